/*
 * Builds a traffic statistics screen entirely in code: a pull-to-refresh layout wraps a scroll
 * view holding a title with a period label, a three-button traffic menu, a top chart panel and a
 * bottom downloads panel. Views are found again later through string tags. A refresh or a menu tap
 * calls loadWebView, which builds StatsChartParams from the shared AppDetailsViewModel and runs
 * GetStatsChartTrafficTask with this fragment as listener. The result comes back through
 * setStatsChart: it fills the totals and has prepareChart load an HTML template into the matching
 * WebView, or calls noChart to show a placeholder. The view model holds the state the parts share:
 * the loading flag, the period settings, the selected traffic type and the pager position.
 */
package com.obvizo.mygoodbarber.appdetails.stats.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsChartParams;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.appdetails.stats.data.network.GetStatsChartTrafficTask;
import com.obvizo.mygoodbarber.appdetails.stats.views.traffic.StatsLegacyMenu;
import com.obvizo.mygoodbarber.common.data.model.ChartField;
import com.obvizo.mygoodbarber.common.data.model.StatsChart;
import com.obvizo.mygoodbarber.common.utils.NetworkUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Receives chart results through setStatsChart, which identifies the chart by name: "downloads"
 * means the bottom panel and any other name means the top panel.
 */
public class StatsTrafficLegacyFragment extends Fragment implements GetStatsChartTrafficTask.OnGetStatsChartResponseListener
{
	/**
	 * Built in onCreateView. onResume, the touch listener and noChart all use it, so they need the
	 * view to exist.
	 */
	private StatsLegacyMenu<TrafficType> menu;
	/**
	 * Kept as a field, unlike the other views, which are found by tag. loadWebView and noChart
	 * toggle its visibility directly.
	 */
	private LinearLayout webBotContainer;
	/**
	 * Obtained with ViewModelProviders.of(getActivity()), so it is scoped to the activity and
	 * shared with other fragments of that activity.
	 */
	private AppDetailsViewModel mAppDetailsViewModel;
	/**
	 * Text is set only by the period observer.
	 */
	private TextView mViewPeriodLabel;

	public static StatsTrafficLegacyFragment newInstance()
	{
		return new StatsTrafficLegacyFragment();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched in onCreate so that it already exists when onCreateView registers its observers
		// on it.
		mAppDetailsViewModel = ViewModelProviders.of(getActivity()).get(AppDetailsViewModel.class);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		// The application context is used only to read resources. Every view is built with the
		// inflater's context.
		Context context = GBApplication.getAppContext();
		SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
		swipeRefreshLayout.setRefreshEnabled(true);
		swipeRefreshLayout.setRefreshProgressColor(getResources().getColor(R.color.mygb_commerce_stats_pull_to_refresh_color));
		// Only pull-to-refresh is used, so onLoadMore is left empty.
		swipeRefreshLayout.setLoadMoreEnabled(false);
		swipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// The spinner follows the view model's loading flag. refreshData sets it to true, and each
		// setStatsChart call sets it to false.
		mAppDetailsViewModel.getIsLoadingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isLoading) {
				swipeRefreshLayout.setRefreshing(isLoading);
			}
		});

		ScrollView scrollView = new ScrollView(inflater.getContext());
		// Descendants such as the web views cannot take focus, so the scroll view does not scroll
		// to a focused child.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout mainContainer = new LinearLayout(inflater.getContext());
		mainContainer.setPadding(0, 0, 0, UiUtils.dpToPixels(30, inflater.getContext()));
		mainContainer.setOrientation(LinearLayout.VERTICAL);

		/**
		 * Title
		 */

		LinearLayout titleContainer = new LinearLayout(inflater.getContext());
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		titleContainer.setGravity(Gravity.BOTTOM);
		LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleContainerParams.setMargins(
				UiUtils.dpToPixels(10, context),
				UiUtils.dpToPixels(10, context),
				UiUtils.dpToPixels(10, context),
				UiUtils.dpToPixels(10, context)
		);
		titleContainer.setLayoutParams(titleContainerParams);
		titleContainer.addView(
				UiUtils.prepareStatsTitle(
						context.getResources().getString(R.string.sessions_pageviews),
						inflater.getContext(),
						false
				)
		);

		// Filled in by observeStatsPeriodChanges whenever the period settings change.
		mViewPeriodLabel = new TextView(inflater.getContext());
		mViewPeriodLabel.setTextColor(context.getResources().getColor(R.color.mygb_commerce_stats_container_title_period_color));
		mViewPeriodLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.commerce_stats_container_stats_period_size));
		titleContainer.addView(mViewPeriodLabel);

		// The observers are tied to the view's lifecycle and reach the view through getView().
		mAppDetailsViewModel.getStatsPeriodSettingsLiveData().observe(getViewLifecycleOwner(), observeStatsPeriodChanges());
        // Switches both web views' JavaScript and file access on or off as the pager position
        // changes.
        mAppDetailsViewModel.getStatsPagerPosition().observe(getViewLifecycleOwner(), observeStatsPagerSelected());

		/**
		 * Traffic Menu
		 */
		TrafficType.UNIQUE.setString(getResources().getString(R.string.stats_unique));
		// The enum constants are single shared instances, so setString changes their labels
		// everywhere. toString then returns these localized strings, and they are set again each
		// time the view is created.
		TrafficType.SESSIONS.setString(getResources().getString(R.string.stats_sessions));
		TrafficType.PAGE_VIEWS.setString(getResources().getString(R.string.stats_pageviews));
		// Listed in the same order as the background and drawable arrays passed to the menu below.
		TrafficType[] labels = { TrafficType.PAGE_VIEWS, TrafficType.SESSIONS, TrafficType.UNIQUE };

		menu = new StatsLegacyMenu<TrafficType>(inflater.getContext());
		menu.setBackgrounds(new int[]{
				R.drawable.mygb_stats_green_background,
				R.drawable.mygb_stats_orange_background,
				R.drawable.mygb_stats_blue_background
		});
		menu.setDrawables(new int[]{
				R.drawable.mygb_stats_glasses,
				R.drawable.mygb_stats_rockets,
				R.drawable.mygb_stats_rocket
		});
		menu.setTitles(labels);
		menu.init();
		// A tap on a menu button picks the traffic type and reloads only the top chart.
		menu.setOnTouchListener(new View.OnTouchListener() {

			/*
			 * (non-Javadoc)
			 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
			 *
			 * Calls loadTopWebView
			 *
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Clicks stay disabled from a tap until the top page finishes or noChart runs.
				// Touches in that window are consumed and ignored.
				if (!menu.isClickEnabled()) {
					return true;
				}
				// When offline, the touch is consumed and no request is made.
				if (!NetworkUtils.checkConnection(v.getContext())) {
					return true;
				}

				// Only ACTION_DOWN acts. If the menu reports no selected button, the listener
				// returns false and does not consume the event.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					TrafficType selectedButton = ((StatsLegacyMenu<TrafficType>) v).getSelectedButton();
					if (selectedButton == null) {
						return false;
					}
					// The view model must be set before loading, because loadWebView and
					// prepareChart read the type back from getStatsTrafficTypeSelected.
					mAppDetailsViewModel.setStatsTrafficType(selectedButton);
					// Re-enabled by the top client's onPageFinished or by noChart.
					menu.disableClick();
					loadTopWebView();
				}

				return true;
			}
		});

		/**
		 *	Top Webview
		 */
		LinearLayout.LayoutParams totalContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Holds the large total number and its subtitle. They are tagged "totalNumber" and
		// "totalSubt", and loadWebView and setStatsChart find them by those tags.
		LinearLayout totalContainer = new LinearLayout(inflater.getContext());
		totalContainer.setGravity(Gravity.CENTER);
		totalContainer.setOrientation(LinearLayout.VERTICAL);
		totalContainer.setBackgroundColor(Color.WHITE);
		totalContainer.setLayoutParams(totalContainerParams);
		TextView totalNbTv = new TextView(inflater.getContext());
		totalNbTv.setTextSize(36);
		totalNbTv.setGravity(Gravity.CENTER);
		totalNbTv.setTag("totalNumber");
		totalContainer.addView(totalNbTv);
		TextView totalSubtTv = new TextView(inflater.getContext());
		totalSubtTv.setTextSize(16);
		totalSubtTv.setGravity(Gravity.CENTER);
		totalSubtTv.setTag("totalSubt");
		totalContainer.addView(totalSubtTv);

		LinearLayout webTopContainer = new LinearLayout(inflater.getContext());
		webTopContainer.setOrientation(LinearLayout.VERTICAL);
		// loadWebView finds this container by tag to make it visible again.
		webTopContainer.setTag("webTopContainer");
		webTopContainer.setBackgroundResource(R.drawable.mygb_border_stats);
		LinearLayout.LayoutParams webTopContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webTopContainerParams.setMargins(UiUtils.dpToPixels(10, inflater.getContext()),0,UiUtils.dpToPixels(10, inflater.getContext()),0);
		webTopContainer.setLayoutParams(webTopContainerParams);

		ViewGroup.LayoutParams wvContainerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WebView webTop = UiUtils.prepareStatsWebView(inflater.getContext());

		// Finishing a page in the top web view lets the menu accept taps again.
		final WebViewClient wvTopClient = new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				menu.enableClick();
			}
		};
		webTop.setLongClickable(false);
		webTop.setWebViewClient(wvTopClient);
		webTop.setLayoutParams(wvContainerParams);
		WebSettings webTopSettings = webTop.getSettings();
		// JavaScript starts enabled here. The pager observer later switches it, together with file
		// access, according to the pager position.
		webTopSettings.setJavaScriptEnabled(true);
		webTopSettings.setUseWideViewPort(false);

		webTop.setTag("topWebView");
		webTop.setWebChromeClient(new WebChromeClient());
		webTop.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webTopContainer.addView(totalContainer);
		webTopContainer.addView(webTop);

		// The top placeholder is tagged "no" plus the web view tag, giving "notopWebView".
		// loadWebView hides it and noChart shows it.
		LinearLayout webTopNo = UiUtils.prepareWebViewPlaceHolder(inflater.getContext());
		webTopNo.setVisibility(View.GONE);
		webTopNo.setTag("no" + webTop.getTag());
		webTopContainer.addView(webTopNo);

		TextView downloadsTitle = UiUtils.prepareStatsTitle(context.getResources().getString(R.string.downloads), inflater.getContext(), true);

		//Bottom section
		LinearLayout.LayoutParams downloadsContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout downloadsTotalContainer = new LinearLayout(inflater.getContext());
		downloadsTotalContainer.setGravity(Gravity.CENTER);
		downloadsTotalContainer.setOrientation(LinearLayout.VERTICAL);
		downloadsTotalContainer.setBackgroundColor(Color.WHITE);
		downloadsTotalContainer.setLayoutParams(downloadsContainerParams);
		TextView downloadsTotalNbTv = new TextView(inflater.getContext());
		downloadsTotalNbTv.setTextColor(context.getResources().getColor(R.color.rainbow_color_pink));
		downloadsTotalNbTv.setTextSize(36);
		downloadsTotalNbTv.setGravity(Gravity.CENTER);
		// The bottom panel's total views, tagged "botTotalNumber" and "botTotalSubt", are filled
		// only when a "downloads" result arrives.
		downloadsTotalNbTv.setTag("botTotalNumber");
		downloadsTotalContainer.addView(downloadsTotalNbTv);
		TextView downloadsTotalSubtTv = new TextView(inflater.getContext());
		downloadsTotalSubtTv.setTextColor(context.getResources().getColor(R.color.rainbow_color_pink));
		downloadsTotalSubtTv.setTextSize(16);
		downloadsTotalSubtTv.setGravity(Gravity.CENTER);
		downloadsTotalSubtTv.setTag("botTotalSubt");
		downloadsTotalContainer.addView(downloadsTotalSubtTv);

		webBotContainer = new LinearLayout(inflater.getContext());
		webBotContainer.setOrientation(LinearLayout.VERTICAL);
		webBotContainer.setTag("webBotContainer");
		webBotContainer.setBackgroundResource(R.drawable.mygb_border_stats);
		LinearLayout.LayoutParams webBotContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webBotContainerParams.setMargins(UiUtils.dpToPixels(10, inflater.getContext()),0,UiUtils.dpToPixels(10, inflater.getContext()),0);
		webBotContainer.setLayoutParams(webBotContainerParams);

		ViewGroup.LayoutParams wvBotParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// No WebViewClient is set on the bottom web view, so only the top page's completion
		// re-enables the menu.
		WebView wvBot = UiUtils.prepareStatsWebView(inflater.getContext());
		wvBot.setLongClickable(false);
		WebSettings webBotSettings = wvBot.getSettings();
		webBotSettings.setJavaScriptEnabled(true);
		webBotSettings.setUseWideViewPort(false);
		wvBot.setTag("bottomWebView");
		wvBot.setWebChromeClient(new WebChromeClient());
		wvBot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvBot.setLayoutParams(wvBotParams);

		//Bottom section footer
		RelativeLayout webBotFoot = new RelativeLayout(inflater.getContext());
		webBotFoot.setBackgroundColor(Color.WHITE);

		TextView dailyAveTv = new TextView(inflater.getContext());
		dailyAveTv.setTag("footerLeftText");
		dailyAveTv.setTextSize(30);
		dailyAveTv.setTextColor(context.getResources().getColor(R.color.rainbow_color_pink));
		RelativeLayout.LayoutParams dailyTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dailyTvParams.setMargins(UiUtils.dpToPixels(10, inflater.getContext()),0,0,0);
		dailyTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// RelativeLayout.BELOW needs a view id, so the id is taken from the hash code of the tag
		// string.
		dailyAveTv.setId(dailyAveTv.getTag().toString().hashCode());
		dailyAveTv.setLayoutParams(dailyTvParams);

		TextView dailyAveSubtTv = new TextView(inflater.getContext());
		dailyAveSubtTv.setTag("footerLeftSubt");
		dailyAveSubtTv.setTextSize(16);
		dailyAveSubtTv.setTextColor(context.getResources().getColor(R.color.light_silver));
		RelativeLayout.LayoutParams dailySubtTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dailySubtTvParams.setMargins(UiUtils.dpToPixels(10, inflater.getContext()),0,0, UiUtils.dpToPixels(10, inflater.getContext()));
		dailySubtTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Places the left subtitle under the left number using the id derived above.
		dailySubtTvParams.addRule(RelativeLayout.BELOW, dailyAveTv.getId());
		dailyAveSubtTv.setLayoutParams(dailySubtTvParams);

		TextView totalTv = new TextView(inflater.getContext());
		totalTv.setTag("footerRightText");
		totalTv.setTextSize(30);
		totalTv.setTextColor(context.getResources().getColor(R.color.rainbow_color_pink));
		RelativeLayout.LayoutParams totalTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		totalTvParams.setMargins(0,0,UiUtils.dpToPixels(10, inflater.getContext()),0);
		totalTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Same scheme as the left column: the id comes from this tag's hash code so the right
		// subtitle can be placed below it.
		totalTv.setId(totalTv.getTag().toString().hashCode());
		totalTv.setLayoutParams(totalTvParams);

		TextView totalRightSubtTv = new TextView(inflater.getContext());
		totalRightSubtTv.setTag("footerRightSubt");
		totalRightSubtTv.setTextSize(16);
		totalRightSubtTv.setTextColor(context.getResources().getColor(R.color.light_silver));
		totalRightSubtTv.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams totalSubtTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		totalSubtTvParams.setMargins(0,0, UiUtils.dpToPixels(10, inflater.getContext()), UiUtils.dpToPixels(10, inflater.getContext()));
		totalSubtTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		totalSubtTvParams.addRule(RelativeLayout.BELOW, totalTv.getId());
		totalRightSubtTv.setLayoutParams(totalSubtTvParams);

		// Numbers are added before subtitles. Placement comes from the layout rules, not from the
		// order of adding.
		webBotFoot.addView(dailyAveTv);
		webBotFoot.addView(totalTv);
		webBotFoot.addView(dailyAveSubtTv);
		webBotFoot.addView(totalRightSubtTv);

		webBotContainer.addView(downloadsTotalContainer);
		webBotContainer.addView(wvBot);
		webBotContainer.addView(webBotFoot);

		// This placeholder goes into the main container rather than webBotContainer. noChart hides
		// webBotContainer completely, so a placeholder inside it would stay hidden.
		LinearLayout webBottomNo = UiUtils.prepareWebViewPlaceHolder(inflater.getContext());
		webBottomNo.setVisibility(View.GONE);
		webBottomNo.setBackgroundResource(R.drawable.mygb_border_stats);
		webBottomNo.setTag("no" + wvBot.getTag());

		// Vertical order on screen: title, menu, top panel, downloads title, bottom panel, bottom
		// placeholder.
		mainContainer.addView(titleContainer);
		mainContainer.addView(menu);
		mainContainer.addView(webTopContainer);
		mainContainer.addView(downloadsTitle);
		mainContainer.addView(webBotContainer);
		mainContainer.addView(webBottomNo);
		scrollView.addView(mainContainer);
		swipeRefreshLayout.addView(scrollView);
		return swipeRefreshLayout;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * ##################################################################
	 *
	 *	Code related to web views
	 *
	 * ##################################################################
	 */

	public void loadTopWebView() {
		// Needs a created view, since getView() would be null otherwise.
		loadWebView((WebView) getView().findViewWithTag("topWebView"));
	}

	/**
	 * Resets the given web view, builds the request parameters and starts the async fetch. The
	 * chart is drawn later in setStatsChart.
	 */
	public void loadWebView(WebView wv) {

		GBLog.d("chart_debug","calling loadWebView on webView " + wv.getTag());
		// Blanks the previous chart while the new data loads.
		wv.loadUrl("about:blank");
		// The chart's whole container is shown again, since noChart hides the bottom one.
		if (wv.getTag().equals("topWebView")) {
			((LinearLayout) getView().findViewWithTag("webTopContainer")).setVisibility(View.VISIBLE);
		} else {
			// Makes the bottom panel visible again in case an earlier empty result hid it.
			webBotContainer.setVisibility(View.VISIBLE);
		}
		((LinearLayout) getView().findViewWithTag("no" + wv.getTag())).setVisibility(View.GONE);

		// The webzine, language and period fields are the same for both charts. Only the chart key
		// differs.
		StatsChartParams params = new StatsChartParams();
		params.setWebzine(mAppDetailsViewModel.getWebzineLive().getValue());
		try {
			// getISO3Language gives a three-letter code such as "eng" for English and throws
			// MissingResourceException when no such code exists. In that case the language falls
			// back to a string resource.
			params.setLang(Locale.getDefault().getISO3Language());
		} catch (MissingResourceException e) {
			params.setLang(getString(R.string.push_lang));
		}
		// The period settings must already be in the view model. A null value would throw on the
		// next line.
		StatsPeriodSettingsData statsPeriodSettingsData = mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue();
		params.setStartDate(statsPeriodSettingsData.getSelectedCustomFromDate());
		params.setEndDate(statsPeriodSettingsData.getSelectedCustomToDate());
		params.setPeriod(statsPeriodSettingsData.getPeriod());

		if (wv.getTag().equals("topWebView")) {

			String chart = null;
			TextView totalNumberTv = (TextView) getView().findViewWithTag("totalNumber");
			TextView totalSubtTv = (TextView) getView().findViewWithTag("totalSubt");
			// A traffic type must already be selected, because a switch on a null enum throws
			// NullPointerException.
			switch (mAppDetailsViewModel.getStatsTrafficTypeSelected().getValue()) {
				// Each case sets the total's color and subtitle and picks the chart key sent to
				// the server.
				case UNIQUE:
					totalNumberTv.setTextColor(GBApplication.getAppResources().getColor(R.color.turquoise));
					totalSubtTv.setTextColor(GBApplication.getAppResources().getColor(R.color.turquoise));
					totalSubtTv.setText(getString(R.string.stats_total_subt_unique));
					chart = "unique";
					break;
				case SESSIONS:
					totalNumberTv.setTextColor(GBApplication.getAppResources().getColor(R.color.rainbow_color_medium_orange));
					totalSubtTv.setTextColor(GBApplication.getAppResources().getColor(R.color.rainbow_color_medium_orange));
					totalSubtTv.setText(getString(R.string.stats_total_subt_sessions));
					chart = "sessions";
					break;
				case PAGE_VIEWS:
					totalNumberTv.setTextColor(GBApplication.getAppResources().getColor(R.color.green));
					totalSubtTv.setTextColor(GBApplication.getAppResources().getColor(R.color.green));
					totalSubtTv.setText(getString(R.string.stats_total_subt_pageviews));
					chart = "pageviews";
					break;
				// Any other value leaves the chart key null.
				default:
					break;
			}

			// The loading text stays until setStatsChart writes the total or noChart writes "0".
			totalNumberTv.setText(getString(R.string.stats_loading));
			params.setChart(chart);

		} else {
			// "downloads" is the key that setStatsChart and prepareChart test to choose the bottom
			// views and template.
			params.setChart("downloads");
		}

		// THREAD_POOL_EXECUTOR lets the top and bottom requests run in parallel instead of one
		// after another on AsyncTask's default serial executor.
		GetStatsChartTrafficTask task = new GetStatsChartTrafficTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/*
	 * ###################################################################
	 *
	 *	Observers for stats behaviors
	 * 	They are bound to their fragment's lifecycle ( to stop them )
	 *
	 * ###################################################################
	 */

	private Observer<Integer> observeStatsPagerSelected() {

		// At position 1, JavaScript and file access are enabled on both web views and both are
		// reloaded. At any other position, for example 0 or 2, loading stops and both settings are
		// disabled.
		return new Observer<Integer>() {
			@Override
			public void onChanged(Integer position) {
				// The casts need prepareStatsWebView to return ObservableWebView instances.
				WebView topWebView = (ObservableWebView) getView().findViewWithTag("topWebView");
				WebView bottomWebView = (ObservableWebView) getView().findViewWithTag("bottomWebView");

				// Comparing the Integer with 1 unboxes it, so a null position would throw.
				if (position == 1) {
					topWebView.getSettings().setJavaScriptEnabled(true);
					bottomWebView.getSettings().setJavaScriptEnabled(true);
					topWebView.getSettings().setAllowFileAccess(true);
					bottomWebView.getSettings().setAllowFileAccess(true);
					// The reload runs the current pages again with the settings enabled above.
					topWebView.reload();
					bottomWebView.reload();
				} else {
					topWebView.stopLoading();
					bottomWebView.stopLoading();
					topWebView.getSettings().setJavaScriptEnabled(false);
					bottomWebView.getSettings().setJavaScriptEnabled(false);
					topWebView.getSettings().setAllowFileAccess(false);
					bottomWebView.getSettings().setAllowFileAccess(false);
				}

			}
		};
	}

	private Observer<StatsPeriodSettingsData> observeStatsPeriodChanges() {
		// Turns the selected period into the label under the title. A null value is ignored, and a
		// period without a case leaves the text unchanged.
		return new Observer<StatsPeriodSettingsData>() {
			@Override
			public void onChanged(StatsPeriodSettingsData statsPeriod) {
				if (statsPeriod != null) {
					switch (statsPeriod.getPeriod()) {
						case CURRENT_WEEK:
							mViewPeriodLabel.setText(R.string.commerce_stats_period_current_week);
							break;
						case PREVIOUS_WEEK:
							mViewPeriodLabel.setText(R.string.commerce_stats_period_previous_week);
							break;
						case DAYS7:
							mViewPeriodLabel.setText(R.string.stats_7_days);
							break;
						case CURRENT_MONTH:
							mViewPeriodLabel.setText(R.string.stats_this_month);
							break;
						case LASTMONTH:
							mViewPeriodLabel.setText(R.string.stats_last_month);
							break;
						case DAYS30:
							mViewPeriodLabel.setText(R.string.stats_30_days);
							break;
						case CURRENT_YEAR:
							mViewPeriodLabel.setText(R.string.commerce_stats_period_current_year);
							break;
						case PREVIOUS_YEAR:
							mViewPeriodLabel.setText(R.string.commerce_stats_period_previous_year);
							break;
						// The custom label is a resource string with [DATE_FROM] and [DATE_TO]
						// tokens. Each token is replaced by the matching custom date, read again
						// from the view model and formatted by toLocalShortDate.
						case CUSTOM:
							String periodLabel = GBApplication.getAppResources()
                                        .getString(R.string.commerce_stats_period_custom_label)
                                        .replace(
                                                "[DATE_FROM]",
                                                UiUtils.toLocalShortDate(
                                                        mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue().getSelectedCustomFromDate(), getContext()));
                                periodLabel = periodLabel.replace(
                                        "[DATE_TO]",
                                        UiUtils.toLocalShortDate(
                                                mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue().getSelectedCustomToDate(), getContext())
                                );
                                mViewPeriodLabel.setText(periodLabel);
							break;
					}
				}
			}
		};
	}

	/*
	 * ###################################################################
	 *
	 *	Methods that trigger stats behaviors
	 *
	 * ###################################################################
	 */

	@Override
	public void onResume() {
		// The menu is rebuilt with each new view, so the selected button is restored from the view
		// model before its triangles are redrawn.
		super.onResume();

		TrafficType selectedTrafficType = mAppDetailsViewModel.getStatsTrafficTypeSelected().getValue();
		if(selectedTrafficType != null) {
			menu.setSelectedButton(selectedTrafficType);
			menu.redrawTriangles();
		}
		// When offline, the charts keep whatever they last showed.
		if (!NetworkUtils.checkConnection(GBApplication.getAppContext())) {
			return;
		}

		// Every resume reloads both charts.
		refreshData();
	}

	private void refreshData() {
		// Turns the spinner on. setStatsChart turns it off when a response arrives.
		mAppDetailsViewModel.setIsLoadingData(true);
		loadWebView((WebView) getView().findViewWithTag("topWebView"));
		loadWebView((WebView) getView().findViewWithTag("bottomWebView"));
	}

	/**
	 * Handles a missing result. The top panel shows "0" in the given label and its inner
	 * placeholder. The bottom panel hides its whole container and shows the placeholder outside
	 * it. The menu is re-enabled in both cases.
	 */
	private void noChart(final WebView wv, final TextView label) {
		if (wv.getTag().equals("topWebView")) {
			label.setText("0");
		} else {
			webBotContainer.setVisibility(View.GONE);
		}
		((LinearLayout)getView().findViewWithTag("no" + wv.getTag())).setVisibility(View.VISIBLE);
		menu.enableClick();
	}

	/**
	 * Reads an HTML template from a raw resource and replaces its [VALUE], [INTERVAL], [COLORS]
	 * and [BULLET_COLOR] tokens with data and colors. The result is loaded into the given web
	 * view.
	 */
	public void prepareChart(StatsChart statsChart, WebView wv, String name) {

		StringBuilder chartBuilder = new StringBuilder();
		// A "downloads" name selects the download template. Every other name uses the traffic
		// template.
		InputStream rawData = name.equals("downloads") ? GBApplication.getAppResources().openRawResource(R.raw.stats_download) : GBApplication.getAppResources().openRawResource(R.raw.stats_traffic);
		// readLine drops line breaks, so the template lines are joined without newlines. An
		// IOException keeps only what was read before it.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(rawData, StandardCharsets.UTF_8))) {
			String chartStr;
			while ((chartStr = reader.readLine()) != null) {
				chartBuilder.append(chartStr);
			}
		} catch (IOException e) {
		}

		String build = chartBuilder.toString();
		StringBuilder valueBuilder = new StringBuilder();
		// Data keys and collection dates are parsed as year-month-day. If one fails to parse, the
		// calendar keeps its previous date, which at first is the current time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		if (name.equals("downloads")) {
			Map<String, Integer> downloads = statsChart.getDownloads();
			// Each map entry becomes one object, in the map's key iteration order.
			for (String key : downloads.keySet()) {
				try {
					calendar.setTime(formatter.parse(key));
				} catch (ParseException e) {
				}

				// Calendar.MONTH is zero-based. A March key with value 12 therefore gives
				// {"cpt1":12,"date":"new Date(year, 2, day)"}.
				valueBuilder.append(String.format("{\"cpt1\":%d,\"date\":\"new Date(%d, %d, %d)\"}",
						downloads.get(key),
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)));
				// A comma follows every object, including the last. An empty map yields an empty
				// string.
				valueBuilder.append(",");
			}
		} else {
			List<ChartField> results = statsChart.getResults();
			for (ChartField chartField : results) {
				try {
					calendar.setTime(formatter.parse(chartField.getCollectedAt()));
				} catch (ParseException e) {
				}

				// Uses the same object format as the download points, built from each result's
				// counter and collection date.
				valueBuilder.append(String.format("{\"cpt1\":%d,\"date\":\"new Date(%d, %d, %d)\"}",
						chartField.getCounter(),
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)));
				valueBuilder.append(",");
			}
		}

		// [VALUE] receives the comma-joined objects and [INTERVAL] receives the chart's interval.
		String chartToLoad = build.replace("[VALUE]", valueBuilder.toString());
		chartToLoad = chartToLoad.replace("[INTERVAL]", String.valueOf(statsChart.getInterval()));

		// The color choice depends on the selected traffic type even when drawing the downloads
		// chart. The default branch covers PAGE_VIEWS and any other value.
		switch (mAppDetailsViewModel.getStatsTrafficTypeSelected().getValue()) {
			case UNIQUE:
				String colorUnique = "[\"" + UiUtils.getResourcesColorString(R.color.turquoise) + "\", \"" + UiUtils.getResourcesColorString(R.color.blue) + "\", \"" + UiUtils.getResourcesColorString(R.color.blue) + "\"]";
				chartToLoad = chartToLoad.replace("[COLORS]", colorUnique);
				chartToLoad = chartToLoad.replace("[BULLET_COLOR]", UiUtils.getResourcesColorString(R.color.turquoise));
				break;
			case SESSIONS:
				String colorSessions = "[\"" + UiUtils.getResourcesColorString(R.color.orange) + "\",\"" + UiUtils.getResourcesColorString(R.color.blue) + "\", \"" + UiUtils.getResourcesColorString(R.color.blue) + "\"]";
				chartToLoad = chartToLoad.replace("[COLORS]", colorSessions);
				chartToLoad = chartToLoad.replace("[BULLET_COLOR]", UiUtils.getResourcesColorString(R.color.orange));
				break;
			default:
				String colorPageviews = "[\"" + UiUtils.getResourcesColorString(R.color.green2) + "\", \"" + UiUtils.getResourcesColorString(R.color.blue) + "\", \"" + UiUtils.getResourcesColorString(R.color.blue) + "\"]";
				chartToLoad = chartToLoad.replace("[COLORS]", colorPageviews);
				chartToLoad = chartToLoad.replace("[BULLET_COLOR]", UiUtils.getResourcesColorString(R.color.green2));
				break;
		}
		// Relative references in the template resolve against the app's asset folder.
		wv.loadDataWithBaseURL("file:///android_asset",chartToLoad,"text/html","utf-8",null);

	}

	/**
	 * Each response clears the loading flag. With a chart and a live view, it fills the totals and
	 * draws the chart. With no chart and a live view, it shows the empty state. If the view is
	 * gone, the result is dropped.
	 */
	@Override
	public void setStatsChart(final StatsChart statsChart, String name) {

		mAppDetailsViewModel.setIsLoadingData(false);

		if (statsChart != null && getView() != null) {
			if (!name.equals("downloads")) {
				TextView totalNumber = getView().findViewWithTag("totalNumber");
				// Returns without drawing if the top total view is not found.
				if(totalNumber == null) {
					return ;
				}
				totalNumber.setText(String.valueOf(statsChart.getTotalCounter()));
			} else {
				// A downloads result fills all six bottom-panel text views as well as the chart.
				TextView totalNumber = getView().findViewWithTag("botTotalNumber");
				GBLog.d(getClass().getName(), "is botTotalNumber null? " + (totalNumber == null));
				totalNumber.setText(String.valueOf(statsChart.getTotalCounter()));
				((TextView) getView().findViewWithTag("botTotalSubt")).setText(getString(R.string.downloads).toLowerCase(Locale.getDefault()));
				((TextView) getView().findViewWithTag("footerLeftText")).setText(String.valueOf(statsChart.getAverage()));
				((TextView) getView().findViewWithTag("footerLeftSubt")).setText(getString(R.string.daily_average));
				((TextView) getView().findViewWithTag("footerRightText")).setText(String.valueOf(statsChart.getGlobal()));
				((TextView) getView().findViewWithTag("footerRightSubt")).setText(getString(R.string.total_downloads));
			}

			// Chooses the web view by name, the same way the totals were chosen above.
			WebView wv = !name.equals("downloads") ? (ObservableWebView) getView().findViewWithTag("topWebView") : (ObservableWebView) getView().findViewWithTag("bottomWebView");
			prepareChart(statsChart, wv, name);

		} else if (getView() != null) {
			// The top total label is passed for both panels. noChart only writes to it for the top
			// web view.
			WebView wv = !name.equals("downloads") ? (ObservableWebView) getView().findViewWithTag("topWebView") : (ObservableWebView) getView().findViewWithTag("bottomWebView");
			TextView totalNumber = (TextView) getView().findViewWithTag("totalNumber");
			noChart(wv, totalNumber);
		}
	}

	/**
	 * Menu labels for the traffic types. They are set at run time through setString, and toString
	 * returns null until setString has been called.
	 */
	public enum TrafficType {
		UNIQUE,
		SESSIONS,
		PAGE_VIEWS;

		private String stringValue;

		TrafficType() {
		}

		TrafficType(String string) {
			stringValue = string;
		}

		public void setString(String string) {
			stringValue = string;
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

}
