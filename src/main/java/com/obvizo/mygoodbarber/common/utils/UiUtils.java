package com.obvizo.mygoodbarber.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginAndWebzines;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.views.TabBar;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.data.content.DataManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {
	// SECTION : STATIC CONST
	// ///////////////////////////////////////////////////////////////////////////
	static public enum CircleType {
		GRAY, BLUE
	};

	// SECTION : ANIMATION
	// STATIC METHODS
	// ---------------------------------------------------------------------------------------
	public static void alphaDimLow(View view) {
		// Start and end alpha are both 0.3, so the view is held at 30% opacity. fillAfter keeps
		// that level after the 20 ms run instead of snapping back.
		AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
		alpha.setDuration(20);
		alpha.setFillAfter(true);
		view.startAnimation(alpha);
	}
	
	
	public static void alphaDimHi(View view) {
		// This replaces any running dim with a full-opacity hold, which undoes alphaDimLow.
		AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
		alpha.setDuration(20);
		alpha.setFillAfter(true);
		view.startAnimation(alpha);
	}
	
	/**
	 * A global utility class method to override pending transitions when going back to the previous activity.
	 * Each transition incorporates both an enter and an exit animation.
	 * @param context - activity from where this was called
	 */
	public static void backTransition(Activity context) {		
		// Only this transition helper tolerates a null activity; the other helpers call through
		// directly.
		if (context != null) {
			context.overridePendingTransition(R.anim.mygb_slide_in_left, R.anim.mygb_slide_out_right);	
		}
	}
	
	/**
	 * A global utility class method to override pending transitions when advancing to the next activity.
	 * Each transition incorporates both an enter and an exit animation.
	 * @param context - activity from where this was called
	 */
	public static void forwardTransition(Activity context) {
		context.overridePendingTransition(R.anim.mygb_slide_in_right, R.anim.mygb_slide_out_left);
	}
	
	/**
	 * A global utility class method to override pending transitions for activities that are pulled up from the bottom.
	 * Each transition incorporates both an enter and an exit animation.
	 * @param context - activity from where this was called
	 */
	public static void popInTransition(Activity context) {
		context.overridePendingTransition(R.anim.mygb_slide_in_top, R.anim.mygb_slide_out_bottom);
	}
	
	/**
	 * A global utility class method to override pending transitions for bottom-drawn activities that are being closed.
	 * Each transition incorporates both an enter and an exit animation.
	 * @param context - activity from where this was called
	 */
	public static void popOutTransition(Activity context) {
		context.overridePendingTransition(R.anim.mygb_slide_in_bottom, R.anim.mygb_slide_out_top);
	}
	
	
	
	

	
	
	
	
	
	// SECTION : UI METHODS
	// STATIC METHODS
	// ---------------------------------------------------------------------------------------
	
	
	/**
	 * For buttons on the navbar (including back buttons), change the string into uppercase.
	 * @param in the text to transform
	 * @return the text in uppercase for the default locale
	 */
	public static String beautifyNavbarString(String in) {
		// Casing follows the default locale's rules; under a Turkish locale, "i" becomes "İ".
		return in.toUpperCase(java.util.Locale.getDefault());
	}
	
	
	public static void beautifyNavbarTitle(TextView tv) {
		
		// enable horizontal marquee scrolling on overflow
		tv.setSingleLine();
		tv.setHorizontallyScrolling(false);
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		// limit the title to half of the screen width so that it doesn't overflow onto the buttons
		tv.setMaxWidth(Math.round(tv.getContext().getResources().getDisplayMetrics().widthPixels
								- tv.getContext().getResources().getDisplayMetrics().widthPixels / 2f));
		
		// pick the text size from the screen density
		switch (tv.getResources().getDisplayMetrics().densityDpi) {
			case 120: // ldpi
				tv.setTextSize(15);
				break;
			case 160: // mdpi
				tv.setTextSize(16);
				break;
			case 240: // hdpi
				tv.setTextSize(17);
				break;
			case 320: // xhdpi
				tv.setTextSize(20);
				break;
			default:
				break;
		}	
	}
	
	
	public static void deleteIconBitmapFromDisk(String path, String fileName) {
		File iconFile = new File(path + "/" + fileName);
		GBLog.d("deleteIconBitmapFromDisk", "does icon bitmap exist before deletion? " + iconFile.exists());
		if (iconFile.exists()) {
			// The delete result is not checked; the log line after it reports whether the file is
			// gone.
			iconFile.delete();
		}
		
		GBLog.d("deleteIconBitmapFromDisk", "was icon bitmap deleted? " + (!iconFile.exists()));
	}
	
	
	
	
	
	

	
	// SECTION : DATE FORMATTING
	// STATIC METHODS
	// -------------------------------------------------------------------------------------
	
	
	/**
	 * Gets a Calendar timestamp as a short-form date consistent to the user's current system settings.
	 * @param timestamp the non-null Calendar timestamp
	 * @param host is the current context
	 * @return a non-null string containing the short-form date
	 */
	public static String toLocalShortDate(Calendar timestamp, Context host) {
		return DateFormat.getDateFormat(host).format(timestamp.getTime());
	}
	
	/**
	 * Formats a "yyyy-MM-dd HH:mm:ss" datetime string as a short-form date.
	 * Takes the date formatting preferences from the user's current device settings.
	 * @param dt_string the datetime as a string
	 * @param host is the current context
	 * @return the short-form date as a string
	 */
	public static String toLocalShortDate(String dt_string, Context host) {
		java.text.DateFormat df = DateFormat.getDateFormat(host);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date dt = null;
		
		try { 
			dt = parser.parse(dt_string);
		} catch (ParseException e) { 
			e.printStackTrace();
			return "";
		}

		return df.format(dt);
	}
	
	
	/**
	 * Formats a "yyyy-MM-dd'T'HH:mm:ss" datetime string as a short-form date.
	 * Takes the date formatting preferences from the user's current device settings.
	 * @param dt_string the datetime as a string
	 * @param host is the current context
	 * @return the short-form date as a string, or an empty string if it cannot be parsed
	 */
	public static String toLocalShortDateFromIso(String dt_string, Context host) {
		java.text.DateFormat df = DateFormat.getDateFormat(host);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dt = null;
		
		// remove the "Z" from the input string
		dt_string = dt_string.replaceAll("Z","");
		
		try { 
			dt = parser.parse(dt_string);
			
		} catch (ParseException e) {
			return "";
		}

		return df.format(dt);
	}
	

	/**
	 * Formats a "yyyy-MM-dd HH:mm:ss" datetime string as a long-form date
	 * consistent with the user's device preferences.
	 * @param dt_string the datetime as a string
	 * @param host is the current context
	 * @return the long-form date as a string
	 */
	public static String toLocalLongDate(String dt_string, Context host) {
		java.text.DateFormat df = DateFormat.getLongDateFormat(host);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		Date dt = null;
		
		try { 
			dt = parser.parse(dt_string);
		} catch (ParseException e) { 
			e.printStackTrace();
			return "";
		}
	
		return df.format(dt);
	}
	
	
	/**
	 * Formats the time of a "yyyy-MM-dd HH:mm:ss" datetime string
	 * consistent with the user's device preferences.
	 * @param dt_string the datetime as a string
	 * @param host is the current context
	 * @return the time as a string
	 */
	public static String toLocalHour(String dt_string, Context host) {
		java.text.DateFormat df = DateFormat.getTimeFormat(host);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		Date dt = null;
		
		try { 
			dt = parser.parse(dt_string);
		} catch (ParseException e) { 
			e.printStackTrace();
			return "";
		}
	
		return df.format(dt);
	}	
	

	/**
	 * Formats the time of a "yyyy-MM-dd'T'HH:mm:ss" datetime string based off the device's date preferences.
	 * @param dt_string the datetime as a string
	 * @param host is the current context
	 * @return the time as a string, or an empty string if it cannot be parsed
	 */
	public static String toLocalHourFromIso(String dt_string, Context host) {
		java.text.DateFormat df = DateFormat.getTimeFormat(host);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dt = null;
		
		// remove the "Z" from the input string
		dt_string = dt_string.replaceAll("Z","");
		
		try { 
			dt = parser.parse(dt_string);
		} catch (ParseException e) { 
			return "";
		}

		return df.format(dt);
	}
	
	
	
	/**
	 * Outputs the time as HH:mm only if the calendar day of the datetime is the same day as today. 
	 * Otherwise, output the result as a short-date formatted string.
	 * @param dt_string the "yyyy-MM-dd HH:mm:ss" datetime as a string
	 * @param host is the current context
	 * @return the time or the short-form date as a string
	 */
	public static String toLocalHourOrShortDate(String dt_string, Context host) {
		java.text.DateFormat df = DateFormat.getDateFormat(host);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date dt = null;
		
		try { 
			dt = parser.parse(dt_string);
			
			Calendar now = Calendar.getInstance();
			Calendar then = new GregorianCalendar(Locale.getDefault());
			then.setTime(dt);
			
			// This compares the calendar day in the device's default time zone, so a value from
			// late the previous day shows as a date even if it is under 24 hours old.
			if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH)) {
				
				// Same-day values use a fixed 24-hour "HH:mm", unlike toLocalHour, which follows
				// the device's 12/24-hour setting.
				SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				return hourFormat.format(then.getTime());
			}
		} catch (ParseException e) { 
			e.printStackTrace();
			return "";
		}
	
		return df.format(dt);
	}	
	
	

	
	

	
	
	
	
	
	
	// SECTION : UI METHODS (STATIC)
	// STATIC METHODS
	// -----------------------------------------------------------------------------------------
	
	/**
	 * Convert a density independent pixel to a pixel for the current screen density.
	 * @param dp any integer value specified for a DP value
	 * @param context any context
	 * @return the pixel value that is consistent with the specified DP for the current screen, or 0 if context is null
	 */
	public static int dpToPixels(int dp, Context context){
		if(context == null)
			return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates toward zero. For example, at density 1.5, 5 dp is 7.5 and becomes 7,
        // and -2 dp becomes -3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics); 
	}
	
	
	
	/**
	 * Prepares a LinearLayout for a Navigation Bar button.
	 * @param target a LinearLayout that is intended to hold the navigation bar button
	 * @param background drawable
	 */
	public static void prepareNavbarButton(LinearLayout target, int background) {
		prepareNavbarButton(target, background, R.string.empty_string);
	}
	
	/**
	 * Prepares a LinearLayout for a Navigation Bar button.
	 * @param target a LinearLayout that is intended to hold the navigation bar button
	 * @param background drawable
	 * @param key the locally-defined string value
	 */
	public static void prepareNavbarButton(LinearLayout target, int background, int key) {
		TextView tv = new TextView(target.getContext());
		tv.setTextColor(Color.WHITE);
		
		// pick the text size from the screen density
		switch (tv.getResources().getDisplayMetrics().densityDpi) {
			case 120: // ldpi
				tv.setTextSize(15);
				break;
			case 160: // mdpi
				tv.setTextSize(16);
				break;
			case 240: // hdpi
				tv.setTextSize(17);
				break;
			case 320: // xhdpi
				tv.setTextSize(20);
				break;
			default:
				break;
		}	
		
		// content padding
		tv.setPadding(dpToPixels(4, target.getContext()), dpToPixels(0, target.getContext()),
				dpToPixels(4, target.getContext()), dpToPixels(0, target.getContext()));
		
		// The back button ignores key and always uses the fixed back label. It adds the arrow
		// first and then the wrapped label, so they appear left to right.
		if (background == R.drawable.mygb_navbar_button_back) {
			GBLog.d("prepareNavbarButton", "preparing back button");
			// prepare for the back button
			ImageView back_arrow = new ImageView(target.getContext());
			LinearLayout.LayoutParams ll_specs_arrow = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dpToPixels(36, target.getContext()));
			LinearLayout.LayoutParams ll_specs = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(ll_specs);
			ll_specs = ((LinearLayout.LayoutParams) tv.getLayoutParams());
			ll_specs.setMargins(dpToPixels(-2, target.getContext()), dpToPixels(0, target.getContext()),
					dpToPixels(2, target.getContext()), dpToPixels(0, target.getContext()));	// margins
			tv.setLayoutParams(ll_specs);
			back_arrow.setPadding(0, 0, 0, 0);								// padding
			back_arrow.setBackgroundResource(R.drawable.mygb_navbar_button_back_arrow);	// background
			ll_specs_arrow.setMargins(0, 0, 0, 0);
			back_arrow.setLayoutParams(ll_specs_arrow);
			
			// wrap the text in a container with the button background
			LinearLayout bkg_wrap = new LinearLayout(target.getContext());
			// The wrapper is 40 dp tall against the 36 dp arrow, and it centres the label inside
			// the background drawable.
			bkg_wrap.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dpToPixels(40, target.getContext())));
			bkg_wrap.setGravity(Gravity.CENTER);
			tv.setText(R.string.button_back);									// text
			bkg_wrap.addView(tv);
			bkg_wrap.setBackgroundResource(background);							// background
			
			target.addView(back_arrow);
			target.addView(bkg_wrap);
		}
		else {
			// target must already carry RelativeLayout.LayoutParams, because they are cast and
			// then written to below.
			GBLog.d("prepareNavbarButton", "preparing other button");
			// prepare for the other buttons
			RelativeLayout.LayoutParams rl_specs = (RelativeLayout.LayoutParams) target.getLayoutParams();
			// -1 marks a text-only bar button with no background. Any other value is a drawable
			// set on a fixed 32 dp square.
			if (background == -1) {
				GBLog.d("prepareNavbarButton", "button is button bar");
				
				// enforce a minimum width
				target.setMinimumWidth(dpToPixels(55, target.getContext()));	// min width
				
				rl_specs.width = ViewGroup.LayoutParams.WRAP_CONTENT;					// width
				rl_specs.height = dpToPixels(40, target.getContext());			// height
			}
			else {
				GBLog.d("prepareNavbarButton", "button is square");
				
				rl_specs.width = dpToPixels(32, target.getContext());			// width
				rl_specs.height = dpToPixels(32, target.getContext());			// height
				target.setBackgroundResource(background);			// background
			}

			// R.string.empty_string is what the two-argument overload passes; it means "no label",
			// so the text stays blank.
			if (key != R.string.empty_string) {	// don't use the default empty string resource
				tv.setText(target.getResources().getString(key));
			}
			target.addView(tv);
			target.setLayoutParams(rl_specs);
		}		
	}
	
	
	
	/**
	 * Prepares a LinearLayout for a Navigation Bar button.
	 * @param target a LinearLayout that is intended to hold the navigation bar button
	 * @param background drawable
	 * @param key the locally-defined string value
	 */
	public static void prepareNavbarButtonV2(LinearLayout target, int background, int key) {
		TextView tv = new TextView(target.getContext());
		tv.setTextColor(Color.WHITE);
		
		// pick the text size from the screen density
		switch (tv.getResources().getDisplayMetrics().densityDpi) {
			case 120: // ldpi
				tv.setTextSize(15);
				break;
			case 160: // mdpi
				tv.setTextSize(16);
				break;
			case 240: // hdpi
				tv.setTextSize(17);
				break;
			case 320: // xhdpi
				tv.setTextSize(20);
				break;
			default:
				// Unlike prepareNavbarButton, densities not listed here fall back to 17 sp.
				tv.setTextSize(17);
				break;
		}	
		
		// content padding
		tv.setPadding(dpToPixels(5, target.getContext()), dpToPixels(0, target.getContext()),
				dpToPixels(5, target.getContext()), dpToPixels(0, target.getContext()));
		
		if (background == R.drawable.mygb_navbar_button_back) {
			GBLog.d("prepareNavbarButton", "preparing back button");
			// prepare for the back button
			ImageView back_arrow = new ImageView(target.getContext());
			LinearLayout.LayoutParams ll_specs_arrow = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dpToPixels(36, target.getContext()));
			LinearLayout.LayoutParams ll_specs = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(ll_specs);
			ll_specs = ((LinearLayout.LayoutParams) tv.getLayoutParams());
			ll_specs.setMargins(dpToPixels(-2, target.getContext()), dpToPixels(0, target.getContext()),
					dpToPixels(2, target.getContext()), dpToPixels(0, target.getContext()));	// margins
			tv.setLayoutParams(ll_specs);
			back_arrow.setPadding(0, 0, 0, 0);								// padding
			back_arrow.setBackgroundResource(R.drawable.mygb_navbar_button_back_arrow);	// background
			ll_specs_arrow.setMargins(0, 0, 0, 0);
			back_arrow.setLayoutParams(ll_specs_arrow);
			
			// wrap the text in a container with the button background
			LinearLayout bkg_wrap = new LinearLayout(target.getContext());
			bkg_wrap.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dpToPixels(40, target.getContext())));
			bkg_wrap.setGravity(Gravity.CENTER);
			tv.setText(R.string.button_back);									// text
			bkg_wrap.addView(tv);
			bkg_wrap.setBackgroundResource(background);							// background
			
			target.addView(back_arrow);
			target.addView(bkg_wrap);
		}
		else {
			GBLog.d("prepareNavbarButton", "preparing other button");
			// prepare for the other buttons
			RelativeLayout.LayoutParams rl_specs = (RelativeLayout.LayoutParams) target.getLayoutParams();
			if (background == -1) {
				GBLog.d("prepareNavbarButton", "button is button bar");
				
				// enforce a minimum width
				target.setMinimumWidth(dpToPixels(55, target.getContext()));	// min width
				
				rl_specs.width = ViewGroup.LayoutParams.WRAP_CONTENT;					// width
				rl_specs.height = dpToPixels(40, target.getContext());			// height
			}
			else {
				GBLog.d("prepareNavbarButton", "button is square");
				// Squares here are 40 dp, versus 32 dp in prepareNavbarButton.
				rl_specs.width = dpToPixels(40, target.getContext());
				rl_specs.height = dpToPixels(40, target.getContext());	

				target.setBackgroundResource(background);
			}

			if (key != R.string.empty_string) {	// don't use the default empty string resource
				tv.setText(target.getResources().getString(key));
				// A label replaces the icon, so the background set just above is cleared.
				target.setBackgroundResource(0);
			}
			// Clearing first lets the button be prepared again without stacking labels. Only this
			// branch does this.
			target.removeAllViews();
			target.addView(tv);
			target.setLayoutParams(rl_specs);
		}		
	}

	

	
	
	public static int getScreenWidth(Context host) {		
		// This is the width in pixels for the current orientation, so it changes on rotation.
		return host.getResources().getDisplayMetrics().widthPixels;
	}
	
	

	

	public static TextView prepareStatsTitle(String text, Context host, boolean hasParams) {
		TextView title = new TextView(host);
		title.setTextColor(host.getResources().getColor(R.color.mygb_commerce_stats_container_title_color));
		// The size is set in raw pixels from the dimension resource, so it is not scaled a second
		// time.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.getResources().getDimensionPixelSize(R.dimen.commerce_stats_container_title_size));
		// Upper-casing uses the configuration locale, which can differ from the default locale
		// used by beautifyNavbarString.
		title.setText((text).toUpperCase(host.getResources().getConfiguration().locale));
		
		// Without hasParams no layout params are set, which leaves them to the parent on addView.
		if (hasParams == true) {	
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_lp.setMargins(dpToPixels(10, host), dpToPixels(10, host), dpToPixels(10, host), dpToPixels(10, host));
			title.setLayoutParams(ll_lp);
		}
		
		return title;
	}

	

	public static ObservableWebView prepareStatsWebView(Context host) {
		ObservableWebView webview = new ObservableWebView(host);
		
		LinearLayout.LayoutParams ll_wv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_wv.setMargins(dpToPixels(10, host), dpToPixels(10, host), dpToPixels(10, host), dpToPixels(10, host));
		webview.setLayoutParams(ll_wv);
		
		return webview;
	}

	
	
	
	public static LinearLayout prepareWebViewPlaceHolder(Context host) {
		LinearLayout ll_pholder = new LinearLayout(host);
		ll_pholder.setOrientation(LinearLayout.VERTICAL);
		ll_pholder.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_lp.setMargins(dpToPixels(10, host), 0, dpToPixels(10, host), dpToPixels(10, host));
		ll_pholder.setLayoutParams(ll_lp);
		
		// add the image and the text
		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(dpToPixels(100, host), dpToPixels(100, host));
		lp_img.setMargins(dpToPixels(10, host), dpToPixels(10, host), dpToPixels(10, host), dpToPixels(10, host));
		
		ImageView img = new ImageView(host);
		img.setLayoutParams(lp_img);
		img.setImageResource(R.drawable.mygb_chart_pie);
		
		TextView tv = new TextView(host);
		tv.setText(host.getResources().getString(R.string.no_stats_available));
		tv.setTextColor(host.getResources().getColor(R.color.dimgrey));
		tv.setGravity(Gravity.CENTER);
		
		ll_pholder.addView(img);
		ll_pholder.addView(tv);
		
		return ll_pholder;
	}

	

	

	
	
	/**
	 * Retrieves and displays the circular progress indicator.
	 * @param context - activity that contains the circle to display
	 */
	public static void showProgressCircle(Activity context) {
		LinearLayout circle_container = (LinearLayout) context.findViewById(R.id.progress_circle_container);
		// If the layout has no container, nothing changes.
		if (circle_container != null) {
			circle_container.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the loading circle icon specified by linearlayout R.id.progress_circle_container.
	 * @param context an activity from which this was called
	 */
	public static void hideProgressCircle(Activity context) {
		// make sure the context is not null before trying to access any of its views
		if (context == null) { return; }
		
		LinearLayout circle_container = (LinearLayout) context.findViewById(R.id.progress_circle_container);
		if (circle_container != null) {
			circle_container.setVisibility(View.GONE);
		}
	}

	

	
	/**
	 * Retrieves and displays the progress bar.
	 * @param context - activity that contains the progress bar to display
	 */
	public static void showProgressBar(Activity context) {
		LinearLayout bar_container = (LinearLayout) context.findViewById(R.id.progress_bar_container);
		// The activity's layout must contain R.id.progress_bar_container; unlike the circle
		// helpers, there is no null check.
		bar_container.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Hides the progress bar specified by linearlayout R.id.progress_bar_container.
	 * @param context an activity from which this was called
	 */
	public static void hideProgressBar(Activity context) {
		LinearLayout bar_container = (LinearLayout) context.findViewById(R.id.progress_bar_container);
		bar_container.setVisibility(View.GONE);
	}

	
	

	
	
	/**
	 * @param layout the layout to mount the tab bar to
	 * @param context the activity used to build the tab bar
	 * @param buttons_order the order of the tab bar buttons
	 * @param data the login and webzines data passed to the tab bar
	 * @param webzine_to_use the webzine passed to the tab bar
	 * @param button_target_id the button id passed to the tab bar
	 */
	public static void buildAndAttachTabBar(RelativeLayout layout, Activity context, TabBar.State[] buttons_order, LoginAndWebzines data,
			Webzine webzine_to_use, String button_target_id) {
		// construct the tab bar
		TabBar tab_bar = new TabBar(context, webzine_to_use, data, button_target_id);
		// Buttons must be initialised before getLayout so that the returned layout already holds
		// them.
		tab_bar.initButtons(buttons_order);
		RelativeLayout tab_bar_layout = tab_bar.getLayout();
		
		// calculate the layout size of this tab bar
		RelativeLayout.LayoutParams rl_specs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				(int) layout.getResources().getDimension(R.dimen.tabbar_total_height));
		// These alignment rules rely on layout being a RelativeLayout. The height is the dimension
		// in pixels, truncated to an int.
		rl_specs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rl_specs.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		tab_bar_layout.setLayoutParams(rl_specs);
		
		// attach the tab bar to the bottom left of the layout
		layout.addView(tab_bar_layout);
	}
	
	
	
	
	/**
	 * Take a message and attempt to transform it to a consistent HTML markup.
	 * 
	 * @param raw_msg			the text message as input to be transformed
	 * @return					the transformed string
	 */
	public static String transformMessageToHtml(String raw_msg) {
		final String newline = "<br/>";
		
		StringBuilder stb_in = new StringBuilder(raw_msg);

		
		// replace newline character sequences with their equivalent HTML
		final String str_search_newline = "\n";
		// Newlines become <br/> first because '.' in the later patterns does not match a line
		// break. Once converted, a tag pair such as b[...]b can span what were separate lines.
		Pattern p_newline = Pattern.compile(str_search_newline);
		Matcher m_newline = p_newline.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_newline.replaceAll(newline));
		
		// look for text that is surrounded with b[...]b tags which will be bolded
		final String str_search_bold = "(?i)b\\[(.*?)\\]b";
		// The pattern is lazy and case-insensitive, so "b[one]b and B[two]b" gives two separate
		// bold spans rather than one span over the middle text.
		Pattern p_bold = Pattern.compile(str_search_bold);
		Matcher m_bold = p_bold.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_bold.replaceAll("<b>$1</b>"));
		
		// look for text that is surrounded with i[...]i tags which will be italicized
		final String str_search_italics = "(?i)i\\[(.*?)\\]i";
		Pattern p_italics = Pattern.compile(str_search_italics);
		Matcher m_italics = p_italics.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_italics.replaceAll("<i>$1</i>"));
		
		// look for text that is surrounded with u[...]u tags which will be underlined
		final String str_search_underline = "(?i)u\\[(.*?)\\]u";
		Pattern p_underline = Pattern.compile(str_search_underline);
		Matcher m_underline = p_underline.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_underline.replaceAll("<u>$1</u>"));

		// look for text that is surrounded with s[...]s tags which will be struck-through
		final String str_search_strikethrough = "(?i)s\\[(.*?)\\]s";
		Pattern p_strikethrough = Pattern.compile(str_search_strikethrough);
		Matcher m_strikethrough = p_strikethrough.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_strikethrough.replaceAll("<del>$1</del>"));
		
		// look for text that is surrounded with l[...]l tags which will be kept without the tags
		final String str_search_literal = "(?i)l\\[(.*?)\\]l";
		// l[...]l runs after the bold, italic, underline and strike steps, so markup inside it has
		// already been converted. This step only drops the l[ and ]l around it.
		Pattern p_literal = Pattern.compile(str_search_literal);
		Matcher m_literal = p_literal.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_literal.replaceAll("$1"));
		
		
		// look for mailto: links surrounded by brackets
		// for example, [user@example.com]mail:Some Name will be converted into <a href="mailto:user@example.com">Some Name</a>
		final String str_search_mailto = "(\\[)([_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}))(\\]mail:)(.*\b?)";
		Pattern p_mailto = Pattern.compile(str_search_mailto);
		Matcher m_mailto = p_mailto.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_mailto.replaceAll("<a href=\"mailto:$2\">$7</a>"));
		
		// look for web url links surrounded by brackets
		// for example, Name[http://www.site.example] will be converted into <a href="http://www.site.example">Name</a>
		final String str_search_weblink = "(\\S+)(\\[)(https?:\\/\\/?[\\da-z\\.-]+\\.[a-z\\.]{2,6}[\\/\\w \\.-]*)*\\/?(\\])";
		Pattern p_weblink = Pattern.compile(str_search_weblink);
		Matcher m_weblink = p_weblink.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_weblink.replaceAll("<a href=\"$3\">$1</a>"));
		
		
		// remove all instances of the tag sequence: g[&nbsp; (note to support encoded nbsp)
		final String str_search_nbsp_left = "(?i)g\\[\\&amp;nbsp;";
		Pattern p_nbsp_left = Pattern.compile(str_search_nbsp_left);
		Matcher m_nbsp_left = p_nbsp_left.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_nbsp_left.replaceAll(""));
		
		// remove all instances of the tag sequence: &nbsp;]g (note to support encoded nbsp)
		final String str_search_nbsp_right = "(?i)\\&amp;nbsp;\\]g";
		Pattern p_nbsp_right = Pattern.compile(str_search_nbsp_right);
		Matcher m_nbsp_right = p_nbsp_right.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_nbsp_right.replaceAll(""));
		
		// remove all instances of the tag sequence: l[
		final String str_search_literal_left = "(?i)l\\[";
		// Any l[ or ]l left over after the paired step is removed here, so an unclosed "l[text"
		// leaves "text".
		Pattern p_literal_left = Pattern.compile(str_search_literal_left);
		Matcher m_literal_left = p_literal_left.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_literal_left.replaceAll(""));
		
		// remove all instances of the tag sequence: ]l
		final String str_search_literal_right = "(?i)\\]l";
		Pattern p_literal_right = Pattern.compile(str_search_literal_right);
		Matcher m_literal_right = p_literal_right.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_literal_right.replaceAll(""));
		
		// transform remaining code tags as code[...] -> <code>...</code>
		final String str_search_code_left = "(?i)code\\[";
		// Opening and closing code tags are replaced independently, so an unbalanced code[ still
		// yields a lone <code>.
		Pattern p_code_left = Pattern.compile(str_search_code_left);
		Matcher m_code_left = p_code_left.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_code_left.replaceAll("<code>"));
		
		final String str_search_code_right = "(?i)\\]code";
		Pattern p_code_right = Pattern.compile(str_search_code_right);
		Matcher m_code_right = p_code_right.matcher(stb_in);
		stb_in.replace(0, stb_in.length(), m_code_right.replaceAll("</code>"));
		
		
		return stb_in.toString();
	}
	
	
	
	
	/**
	 * Determines if a motion event x,y coordinates are within a view's physical boundaries.
	 * 
	 * @param parent		the container that the child is embedded within
	 * @param child			the view to find whether the MotionEvent is touching
	 * @param ev_x			usually from MotionEvent.getX()
	 * @param ev_y			usually from MotionEvent.getY()
	 * @param offsetLeft	horizontal offset in pixels applied to the view's bounds
	 * @param offsetTop		vertical offset in pixels applied to the view's bounds
	 * 
	 * 
	 * @return 				true if the event x,y is within the view's boundaries
	 */
	public static boolean isTouchWithinBounds(View parent, View child, float ev_x, float ev_y, int offsetLeft, int offsetTop) {
		// child view's boundaries are relative to the parent
		float left = parent.getLeft() + child.getLeft();
		// Only one level of nesting is accounted for: the child's position is added to the
		// parent's, and each is relative to its own parent.
		float top = parent.getTop() + child.getTop();
		float right = left + child.getWidth();
		float bottom = top + child.getHeight();
		
		// determine if the event is within bounds and additionally apply an offset in pixels
		// if offset is not needed, simply use 0,0 offset values
		if (ev_x < left + offsetLeft || ev_x > right + offsetLeft) { return false; }
		if (ev_y < top + offsetTop || ev_y > bottom + offsetTop) { return false; }
		
		return true;
	}
	
	
	public static void setStatusBarColor(Activity context) {
		// setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist from API 21. Earlier
		// devices keep their default bar and window background.
		if (Utils.hasLollipop_API21()) {
			Window window = context.getWindow();
			Drawable background = DataManager.getVectorDrawableFromResource(R.drawable.gradient_background);
			// The flag is required for setStatusBarColor to take effect. A transparent bar lets
			// the window background drawable show beneath it.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
	}
	
	public static void setStatusBarColorLogin(Activity context) {
		if (Utils.hasLollipop_API21()) {
			Window window = context.getWindow();
			Drawable background = DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_splash_screen);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
	}
	
	public static String getResourcesColorString(int id){
		// The mask drops the alpha byte, so the result is always six hex digits and any
		// translucency is lost. For example, 0xFF336699 gives "#336699".
		return String.format("#%06X", (0xFFFFFF & GBApplication.getAppResources().getColor(id)));
	}


}
