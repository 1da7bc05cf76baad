/*
 * Background request that counts pushes sent for one webzine from the first day of the current
 * month up to today, then decides on the main thread whether the push list may be shown.
 * doInBackground builds the query URL from the webzine given to the constructor but takes the API
 * key and secret from the first execute argument. onPostExecute compares the count with the
 * webzine's push maximum: below it, the quota is shown and the listener is asked to load the list;
 * otherwise the progress circle and the list are hidden. The listener is cleared afterwards, so
 * each instance reports once.
 */
package com.obvizo.mygoodbarber.appdetails.push.list.data;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.list.listeners.PushListLegacyListener;
import com.obvizo.mygoodbarber.common.data.model.PushCount;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.PushCountJsonParser;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class GetPushCountLegacyTask extends AsyncTask<Webzine, Void, PushCount> {

	private Webzine mWebzine;
	private PushListLegacyListener listListener;

	public GetPushCountLegacyTask(Webzine webzine, PushListLegacyListener listener) {

		this.mWebzine = webzine;
		this.listListener = listener;
	}

	@Override
	protected PushCount doInBackground(Webzine... params) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// See if the user really can send a push (quota and date)
		// get the beginning of the month, and today
		Calendar calendarBegining = Calendar.getInstance();
		// Moves to day 1 of the current month and keeps today's time; on day 17 the range runs
		// from day 1 to day 17.
		calendarBegining.set(Calendar.DATE, 1);
		String BeginingOfTheMonthDate = dateFormat.format(calendarBegining.getTime());

		Calendar calendarEnd = Calendar.getInstance();
		// Holds today's date, which closes the counted range.
		String EndOfTheMonthDate = dateFormat.format(calendarEnd.getTime());

		String pushUrl = GBApplication.getAppContext().getString(R.string.push_api_url) + "pushCount/";

		//populate the query params
		pushUrl = Uri.parse(pushUrl)
				.buildUpon()
				.appendQueryParameter("webzine_id", mWebzine.getWebzineId())
				.appendQueryParameter("starting_at", BeginingOfTheMonthDate)
				.appendQueryParameter("ending_at", EndOfTheMonthDate)
				.build()
				.toString();

		GBLog.d(getClass().getName(), "calling url:" + pushUrl);

		Map<String, String> headerProperties = new ArrayMap<>();
		// Credentials come from params[0], so execute must receive a webzine even though the id
		// comes from mWebzine.
		headerProperties.put("API-KEY", params[0].getApiKey());
		headerProperties.put("API-SECRET", params[0].getApiSecret());

		GBNetworkManager networkManager = GBNetworkManager.instance();
		HttpResult httpResult = networkManager.get(pushUrl, null, headerProperties, -1);
		// Any non-2xx response yields null, which onPostExecute treats the same as a failed parse.
		if (!httpResult.is2XX()) {
			return null;
		}

		PushCount result = null;
		try {
			// On IOException, result stays null and takes the same null path.
			result = new PushCountJsonParser().parse(httpResult.getDownloadStream());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(PushCount result) {
		// Make the returns available in the current activity
		if(listListener == null)
			return;

		// the list is loaded only when the monthly quota is not reached
		if(result != null && result.getResult() < Integer.valueOf(mWebzine.getPushMax())) {
			// Reached only when the count is strictly below the maximum: with a maximum of 10, a
			// count of 9 loads the list and a count of 10 hides it.
			listListener.showQuota(result.getResult());
			listListener.getList(false);
		}
		else {
			// The quota is reached or the request failed: the list stays hidden, and a null result
			// is shown as 0.
			listListener.hideProgressCircle();
			if(result != null) {
				listListener.showQuota(result.getResult());
			} else {
				listListener.showQuota(0L);
			}
			listListener.hidePushList();
		}

		// Dropping the listener means each task reports only once.
		listListener = null;
	}
}
