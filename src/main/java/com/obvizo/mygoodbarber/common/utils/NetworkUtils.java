/*
 * Checks connectivity, runs the login request, and downloads raw streams and images. requestLogin
 * builds a signed listWebzines URL and hands it to DownloadLoginInfoAndWebzinesTask, running
 * UnregisterUserToken first when user ids are stored; offline it routes the calling activity
 * instead. downloadImage buffers the body through copy, measures it with a bounds-only decode,
 * then decodes it down-sampled by this class's power-of-two calculateInSampleSize.
 */
package com.obvizo.mygoodbarber.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.network.DownloadLoginInfoAndWebzinesTask;
import com.obvizo.mygoodbarber.listapps.logout.data.UnregisterUserToken;
import com.obvizo.mygoodbarber.login.LoginActivity;
import com.obvizo.mygoodbarber.splash.MyGBSplashScreenActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

public class NetworkUtils
{
	/**
	 * True only when an active network exists and reports itself both connected and available.
	 */
	public static boolean checkConnection(Context aContext)
	{
		ConnectivityManager conMng = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMng.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}

	/**
	 * With withSave, the password becomes hex SHA-1(mail + "@" + SHA-1(password)) and is saved
	 * with the mail in private preferences; otherwise password is taken to already be that hash.
	 */
	public static void requestLogin(String mail, String password, final Activity caller, boolean withSave)
	{
		final String hash;

		if (withSave)
		{
			hash = HashUtils.toSHA1((mail + "@" + HashUtils.toSHA1(password.getBytes())).getBytes());

			SharedPreferences prefs = caller.getSharedPreferences(caller.getString(R.string.preferences), Context.MODE_PRIVATE);
			prefs.edit().putString("hash", hash).putString("accountId", mail).apply();
		}
		else
			hash = password;

		// The api_sig is the lower-case hex MD5 of the secret, key and method string resources
		// joined in that order.
		String signature = caller.getString(R.string.api_secret) + caller.getString(R.string.api_key) + caller.getString(R.string.api_list_webzines);
		signature = HashUtils.md5(signature);

		final String url;

		url = caller.getString(R.string.api_base_url) + "?method=user.listWebzines&format=xml&api_key="
				+ caller.getString(R.string.api_key) + "&api_sig=" + signature + "&hash=" + hash + "&platform=android&gb_type=shop";

		// The full url carries the user's hash and the api signature, so only the base url is logged
		GBLog.d("calling url", caller.getString(R.string.api_base_url));

		if (NetworkUtils.checkConnection(caller))
		{
			// When user ids are stored, UnregisterUserToken runs first, and the login download
			// starts only from its onComplete callback.
			Set<String> userApp = caller.getSharedPreferences(caller.getString(R.string.preferences), Context.MODE_PRIVATE).getStringSet("userId", null);

			if (userApp != null && !userApp.isEmpty())
			{
				final UnregisterUserToken unregister = new UnregisterUserToken(new UnregisterUserToken.Callback()
				{
					@Override
					public void onComplete()
					{
						downloadLoginInfoAndWebzines(caller, url);
					}
				}, caller, userApp);
				unregister.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else
				downloadLoginInfoAndWebzines(caller, url);
		}
		else
		{
			// Offline, a LoginActivity shows the error and re-enables its button, while the splash
			// screen opens LoginActivity with the NO_CONNECTION flag and any incoming link; other
			// callers get no feedback.
			if (caller instanceof LoginActivity)
			{
				LoginActivity activity = (LoginActivity) caller;
				activity.showError(caller.getString(R.string.err_no_connection));
				activity.setLoginButtonClickable();
			}
			else if (caller instanceof MyGBSplashScreenActivity)
			{
				Intent myIntent = new Intent(caller, LoginActivity.class);
				Bundle data = caller.getIntent().getExtras();

				if (data != null)
				{
					myIntent.putExtra("link", data.getString("link"));
				}

				caller.startActivity(myIntent.putExtra("mygb.NO_CONNECTION", true));
				caller.overridePendingTransition(0, 0);
			}
		}
	}

	private static void downloadLoginInfoAndWebzines(final Activity caller, final String url)
	{
		DownloadLoginInfoAndWebzinesTask downloadTask = new DownloadLoginInfoAndWebzinesTask(caller);
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Opens a GET with 8 s connect and 15 s read timeouts and returns the body stream for the
	 * caller to close. A 301, 302 or 303 is followed once to its Location, where a non-200 reply
	 * throws IOException; other first-reply codes fall through to getInputStream.
	 */
	static public InputStream downloadUrl(String urlString) throws IOException
	{
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(15000);
		conn.setConnectTimeout(8000);
		conn.setRequestMethod("GET");
		conn.connect();

		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			// Follow a single redirect
			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
					|| conn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER)
			{
				urlString = conn.getHeaderField("Location");
				conn.disconnect();
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(8000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("Accept-Charset", "UTF-8");
				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					conn.disconnect();
					throw new IOException();
				}
			}
		}

		return conn.getInputStream();
	}

	/**
	 * Download an image from url using GBNetworkManager.
	 * 
	 * @param urlImage
	 *            The url of the image to download and decode.
	 * @return The image.
	 */
	public static Bitmap downloadImage(final String urlImage)
	{
		// Returns null for a non-2xx reply, a failed copy, or bytes BitmapFactory cannot decode.
		HttpResult response = GBNetworkManager.instance().get(urlImage, null);

		if (!response.is2XX())
		{
			return null;
		}

		InputStream downloadStream = response.getDownloadStream();

		// decode inputStream on bitmap options
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try
		{
			// save inputeStream data
			copy(downloadStream, bos);
		}
		catch (IOException e)
		{
			try
			{
				// close bos, fix leak
				bos.close();
			}
			catch (IOException e1)
			{
			}

			return null;
		}

		// The whole body is held in memory so fresh streams can be made for the bounds pass and
		// the real decode.
		byte[] data = bos.toByteArray();
		InputStream imageStream = new ByteArrayInputStream(data);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, options);

		// the bounds pass consumed the stream, reopen it for the real decode
		imageStream = new ByteArrayInputStream(data);

		// With the power-of-two sizing below, a 1200x900 image against this 300x300 target gets
		// factor 2 and decodes to 600x450.
		int requestedWidth = 300;
		int requestedHeight = 300;
		options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bm = BitmapFactory.decodeStream(imageStream, null, options);

		try
		{
			imageStream.close();
		}
		catch (IOException e)
		{
		}

		return bm;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Halving first keeps both sides at or above the target: for 1200x900 against 300x300,
		// halves 450 and 600 both exceed 300 so the factor becomes 2, then 450/2 = 225 stops the
		// loop.
		if (height > reqHeight || width > reqWidth)
		{

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Find the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Copies in 16 KB chunks until end of stream and returns the byte count; neither stream is
	 * closed here.
	 */
	public static int copy(final InputStream in, final OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024 * 16];
		int count = 0;
		int n = 0;
		while (-1 != (n = in.read(buffer)))
		{
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
