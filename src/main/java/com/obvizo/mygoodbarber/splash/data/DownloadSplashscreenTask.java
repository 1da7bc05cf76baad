package com.obvizo.mygoodbarber.splash.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads an app's splashscreen image and stores it in the "splashscreens" private directory,
 * named after the SHA-1 of its url, where the sandbox app reads it. A null or empty url does
 * nothing.
 */
public class DownloadSplashscreenTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = DownloadSplashscreenTask.class.getSimpleName();

	private final Context mContext;

	public DownloadSplashscreenTask(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params.length > 0 ? params[0] : null;
		if (url == null || url.length() == 0)
			return null;

		HttpResult result = GBNetworkManager.instance().get(url, null);
		InputStream in = result.is2XX() ? result.getDownloadStream() : null;
		if (in == null) {
			GBLog.d(TAG, "no splashscreen downloaded from " + url);
			return null;
		}

		File dir = mContext.getDir("splashscreens", Context.MODE_PRIVATE);
		String name = HashUtils.toSHA1(url.getBytes());
		// Written aside first, so a reader never sees a half-written image.
		File tmp = new File(dir, name + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			out.close();
			out = null;
			if (!tmp.renameTo(new File(dir, name)))
				tmp.delete();
		} catch (IOException e) {
			GBLog.e(TAG, "could not save the splashscreen of " + url, e);
			tmp.delete();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
}
