/*
 * Fetches one page of a webzine's sent pushes from the push API in the background and passes the
 * parsed list to the listener on the main thread. The page number is fixed at construction, and
 * the webzine comes from the first execute argument. When page 1 parses and a listener is set, the
 * parsed list is also written as JSON into the listener's cache directory. A failed request or a
 * null parse result produces no callback at all.
 */
package com.obvizo.mygoodbarber.appdetails.push.list.data;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.list.listeners.PushListLegacyListener;
import com.obvizo.mygoodbarber.common.data.model.PushList;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.PushListJsonParser;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class GetPushListLegacyTask extends AsyncTask<Webzine, Void, PushList> {

	private int mPushPage;
	private PushListLegacyListener listListener;

	public GetPushListLegacyTask(int pageToLoad, PushListLegacyListener listener) {

		this.mPushPage = pageToLoad;
		this.listListener = listener;
	}

	@Override
	protected PushList doInBackground(Webzine... params) {

		// Used for the cache file name; the URL and the headers read params[0] directly, which is
		// the same object.
		Webzine webzInfo = params[0];

		String pushUrl = GBApplication.getAppContext().getString(R.string.push_api_url) + "list/";

		//populate the query params
		pushUrl = Uri.parse(pushUrl)
				.buildUpon()
				.appendQueryParameter("webzine_id", params[0].getWebzineId())
				.appendQueryParameter("page", String.valueOf(mPushPage))
				.build()
				.toString();

		Map<String, String> headerProperties = new ArrayMap<>();
		headerProperties.put("API-KEY", params[0].getApiKey());
		headerProperties.put("API-SECRET", params[0].getApiSecret());

		GBLog.d(getClass().getName(), "calling url:" + pushUrl);

		GBNetworkManager networkManager = GBNetworkManager.instance();
		HttpResult httpResult = networkManager.get(pushUrl, null, headerProperties, -1);
		if (!httpResult.is2XX()) {
			return null;
		}

		InputStream mInputS = httpResult.getDownloadStream();
		FileWriter f = null;
		PushList result = null;

		try {
			result = new PushListJsonParser().parse(mInputS);

			// Only page 1 is cached, to cacheDir/webzineId_pushlist.json, and any earlier file
			// there is overwritten.
			if(result != null && listListener != null && mPushPage == 1) {
				// json write the result we get
				f = new FileWriter(listListener.getCacheDir() + "/" + webzInfo.getWebzineId() + "_pushlist.json");
				// Serialises the parsed PushList through the shared ObjectMapper rather than
				// copying the raw response.
				JsonParserFactory.getObjectMapper().writeValue(f, result);
			}

			return result;
		} catch (IOException ex) {
			// a failed cache write still returns the parsed list
			return result;
		} finally {
			// Closes the writer on every exit path; an error while closing is ignored.
			if(f != null) {
				try {
					f.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(PushList result) {

		// A null result leaves the listener set and calls nothing.
		if (result != null) {
			if (listListener != null) {
				listListener.setPushList(result, mPushPage);
			}

			// Cleared after a list is delivered, so the task no longer holds the listener.
			listListener = null;
		}
	}
}
