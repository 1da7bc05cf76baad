/*
 * Fetches one traffic chart (downloads, sessions, unique launches or page views) for a webzine and
 * date range, then parses it into a StatsChart. It adds derived values: an average per day over
 * the period length, counters summed per collection key, and the interval. The host is the shared
 * stats URL or the webzine's own domain, depending on its version. For the downloads chart, a
 * second request without dates fetches a global total using the same key and secret headers. The
 * chart, or null on failure, reaches the listener on the UI thread together with the chart name.
 */
package com.obvizo.mygoodbarber.appdetails.stats.data.network;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsChartParams;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.common.data.model.ChartField;
import com.obvizo.mygoodbarber.common.data.model.StatsChart;
import com.obvizo.mygoodbarber.common.data.parsers.StatsChartJsonParser;
import com.obvizo.mygoodbarber.common.data.parsers.StatsDownloadJsonParser;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class GetStatsChartTrafficTask  extends AsyncTask<StatsChartParams, Void, StatsChart> {

    private OnGetStatsChartResponseListener listener;
    /**
     * Kept from doInBackground so onPostExecute can report which chart the result belongs to.
     */
    private StatsChartParams chartParams;

    public GetStatsChartTrafficTask(OnGetStatsChartResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected StatsChart doInBackground(StatsChartParams... statsChartParams) {
        // Only the first params object is used.
        chartParams = statsChartParams[0];
        String urlString = "";
        String urlStringBase = "";
        // Versions are compared by their leading number. Version 3 and later use the shared stats
        // host, and older ones use the webzine's own domain.
        if (!chartParams.getWebzine().isLegacyVersion()){
            urlStringBase = GBApplication.getAppContext().getString(R.string.stats_traffic_api_url);
        }else{
            urlStringBase = chartParams.getWebzine().getDomaine();
        }

        switch (chartParams.getChart()) {
            case "downloads":
                urlString = urlStringBase + "/statsapi/agregates/downloads/";
                break;
            case "sessions":
                urlString = urlStringBase + "/statsapi/agregates/launchs/";
                break;
            case "unique":
                urlString = urlStringBase + "/statsapi/agregates/unique_launchs/";
                break;
            // Any other chart name falls back to the page views endpoint.
            default:
                urlString = urlStringBase + "/statsapi/agregates/page_views/";
                break;
        }

        String startDate = "";
        String endDate = "";

        // Number of days the counts cover; it divides the total for the average and is stored as
        // the interval.
        long period = 7;  // Default period is one week

        // Without both dates, the range is the seven days ending yesterday: on day 10 the start is
        // day 3 and the end is day 9, seven days counted inclusively, matching period 7.
        if (chartParams.getStartDate() == null || chartParams.getEndDate() == null) {

            // Remember the today date
            Calendar currCal = Calendar.getInstance(); // today

            Calendar pastCal = (Calendar) currCal.clone();

            // Go back one day, to yesterday
            currCal.add(Calendar.DAY_OF_MONTH, -1);

            // Go back one week
            pastCal.add(Calendar.DAY_OF_MONTH, (int) (-1 * period));

            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            startDate = sdf.format(pastCal.getTime());
            endDate = sdf.format(currCal.getTime());
        } else {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            startDate = sdf.format(chartParams.getStartDate().getTime());
            endDate = sdf.format(chartParams.getEndDate().getTime());
            StatsPeriodSettingsData.Period pChoice = chartParams.getPeriod();

            // Compute the number of days of the interval
            if (pChoice == StatsPeriodSettingsData.Period.DAYS7) {
                period = 7;
            } else if (pChoice == StatsPeriodSettingsData.Period.DAYS30) {
                period = 30;
            } else if (pChoice == StatsPeriodSettingsData.Period.CURRENT_MONTH) {
                // Days of the current month before today, e.g. 14 on the 15th; on the 1st that is
                // 0, so it becomes 1 to keep the average from dividing by zero.
                period = Calendar.getInstance(Locale.getDefault()).get(Calendar.DATE) - 1;
                period = period != 0 ? period : 1;
            } else if (pChoice == StatsPeriodSettingsData.Period.LASTMONTH) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.add(Calendar.MONTH, -1);
                // Length of the previous month, e.g. 28 or 29 when it is March now; Calendar
                // clamps the day, so going back from the 31st still lands in the previous month.
                period = calendar.getActualMaximum(Calendar.DATE);
            } else {
                long diffInMillis = chartParams.getEndDate().getTimeInMillis() - chartParams.getStartDate().getTimeInMillis();
                // 8.64E07 ms is one day, and rounding absorbs a one-hour daylight-saving shift.
                // The +1 counts both ends, so day 1 to day 7 gives 6 + 1 = 7.
                period = Math.round(diffInMillis / 8.64E07) + 1;
            }
        }

        // Uri.Builder percent-encodes each query value, so the id and dates need no escaping.
        Uri statsUri = Uri.parse(urlString)
                .buildUpon()
                .appendQueryParameter("webzine_id", chartParams.getWebzine().getWebzineId())
                .appendQueryParameter("platform", "all") // Get all platforms. OS-specific
                .appendQueryParameter("starting_at", startDate)
                .appendQueryParameter("ending_at", endDate)
                .build();
        String statsUrl = statsUri.toString();           // possibilities are dealt with in dedicated fragments

        GBLog.d(getClass().getName(), "calling url:" + statsUrl);


        Map<String,String> headers = new ArrayMap<>();
        headers.put("API-KEY",chartParams.getWebzine().getApiKey());
        headers.put("API-SECRET",chartParams.getWebzine().getApiSecret());

        HttpResult statsResult = GBNetworkManager.instance().get(statsUrl, null, headers, -1);
        StatsChart statsChart = null;

        try {
            statsChart = new StatsChartJsonParser().parse(statsResult.getDownloadStream());
            // Float division before rounding: a total of 100 over 7 days gives 14.29, stored as
            // 14. If the request failed (no body, or an error body without results), statsChart is
            // null, the global fetch below is skipped and the listener receives null.
            statsChart.setAverage(Math.round((float) statsChart.getTotalCounter() / period));

            // Homogenize downloads chart format
            statsChart.setDownloads(formatDownloads(statsChart.getResults()));
            statsChart.setInterval(period);
        } catch (IOException | RuntimeException e) {
            GBLog.e("parsing", e.toString());
            statsChart = null;
        }

        // The global request runs only for downloads and only after the period chart parsed, so a
        // failed chart never triggers it.
        if (chartParams.getChart().equals("downloads") && statsChart != null) {
            String baseUrlGlobal;
            if (!chartParams.getWebzine().isLegacyVersion()){
                baseUrlGlobal = GBApplication.getAppContext().getString(R.string.stats_traffic_api_url);
            }else{
                baseUrlGlobal = chartParams.getWebzine().getDomaine();
            }

            String urlStringGlobal = baseUrlGlobal + "/statsapi/agregates/downloads_global/";
            // No start or end date is sent, unlike the period request.
            Uri statsUriGlobal = Uri.parse(urlStringGlobal).buildUpon().appendQueryParameter("platform", "all").appendQueryParameter("webzine_id", chartParams.getWebzine().getWebzineId()).build();
            String statsUrlGlobal = statsUriGlobal.toString();

            final HttpResult statsResultGlobal = GBNetworkManager.instance().get(statsUrlGlobal, null, headers, -1);

            try {
                StatsDownloadJsonParser parser = new StatsDownloadJsonParser(); 
                statsChart.setGlobal(parser.parse(statsResultGlobal.getDownloadStream()).getTotalCounter());

            } catch (IOException | RuntimeException e) {
                // A failed global request is only logged; the chart is still returned with its
                // period data, and setGlobal is not called.
                GBLog.e("parsing", e.toString());
            }
        }
        return statsChart;
    }


    /**
     * Sums the counters of entries that share a collected-at key, so two entries with 3 and 5 give
     * 8. TreeMap keeps keys in ascending string order, so the map iterates in key order, not input
     * order.
     */
    private Map<String, Integer> formatDownloads(List<ChartField> results) {
        Map<String, Integer> resultsHashMap = new TreeMap<>();
        for (ChartField element : results) {
            int counter = 0;
            if (resultsHashMap.get(element.getCollectedAt()) != null) {
                counter = resultsHashMap.get(element.getCollectedAt());
            }
            resultsHashMap.put(element.getCollectedAt(), counter + element.getCounter());
        }

        return resultsHashMap;
    }

    @Override
    protected void onPostExecute(StatsChart stats) {
        // Alert the caller that the stats web service has responded
        if (listener != null) {
            listener.setStatsChart(stats, chartParams.getChart());
        }
        // Clearing the listener after the one call means a task reports at most once and drops its
        // reference to the caller.
        listener = null;
    }

    /**
     * stats is null when the request or parsing failed; chart is the name from the params, so one
     * listener can tell several tasks apart.
     */
    public interface OnGetStatsChartResponseListener {
        public void setStatsChart(StatsChart stats, String chart);
    }

}
