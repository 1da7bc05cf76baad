/*
 * A relative-layout row for one support thread. inflateUI inflates the thread cell layout, keeps
 * its child views, fixes the date styling and adds padding. refreshUI marks unread threads with a
 * bullet and a bold title. It turns all three texts silver when the thread status equals the
 * closed status string resource. It shows the separately passed status text only if it is valid,
 * and formats the last response date.
 */
package com.obvizo.mygoodbarber.appdetails.support.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.Utils;

/**
 * View containing a Thread in the support thread list
 * 
 */
public class SupportThreadListCell extends RelativeLayout {

	/**
	 * Child views found once in inflateUI and restyled on each refreshUI call.
	 */
	ImageView readIcon;
	TextView titleView, statusView, dateView;

	public SupportThreadListCell(Context context) {
		super(context);
		inflateUI();
	}

	public SupportThreadListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateUI();
	}

	public SupportThreadListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateUI();
	}

	/**
	 * Binds all children views to the fields from the XML file
	 */
	private void inflateUI() {
		final LayoutInflater layoutInflater = LayoutInflater
				.from(getContext());

		layoutInflater.inflate(R.layout.mygb_support_thread_cell, this, true);
		
		readIcon = (ImageView) findViewById(R.id.thread_read_icon);
		titleView = (TextView) findViewById(R.id.thread_title);
		statusView = (TextView) findViewById(R.id.thread_status);
		dateView = (TextView) findViewById(R.id.thread_date);
		// These date settings are fixed; refreshUI still recolors the date view on every call.
		dateView.setGravity(Gravity.RIGHT);
		dateView.setTextSize(13);
		dateView.setTextColor(getResources().getColor(
				R.color.mygb_navbar_color));
		// Children cannot take focus.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		// 5 dp converted to pixels and applied on all four sides.
		int padding = UiUtils.dpToPixels(5, getContext());
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Sets all elements to the different views contained in the parent
	 */
	public void refreshUI(SupportThread thread, String status) {
		// An unread thread shows the bullet and a bold title; a read one hides the icon and uses
		// normal weight.
		if (thread.isRead()) {
			readIcon.setVisibility(View.GONE);
			titleView.setTypeface(null, Typeface.NORMAL);
		} else {
			readIcon.setVisibility(View.VISIBLE);
			readIcon.setImageResource(R.drawable.mygb_unread_bullet);
			titleView.setTypeface(null, Typeface.BOLD);
		}

		titleView.setText(thread.getSubject());

		// Both branches set all three colors, so no color from an earlier call lingers.
		if (!thread.getStatus().equals(
				getResources().getString(R.string.status_closed_min))) {
			titleView
					.setTextColor(getResources().getColor(R.color.nearly_black_grey));
			dateView.setTextColor(getResources().getColor(
					R.color.mygb_navbar_color));
			statusView.setTextColor(getResources().getColor(R.color.dimgrey));

		} else {
			titleView.setTextColor(getResources().getColor(R.color.silver));
			statusView.setTextColor(getResources().getColor(R.color.silver));
			dateView.setTextColor(getResources().getColor(R.color.silver));
		}
		titleView.setTextSize(17);
		// The status text comes from the caller, not from thread.getStatus(); when it is not valid
		// the view is INVISIBLE and keeps its space.
		if (Utils.isStringValid(status)) {
			statusView.setText(status);
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.INVISIBLE);
		}

		statusView.setTextSize(12);
		// A null last response date leaves the date view empty.
		dateView.setText(thread.getLastResponseDate() != null ? UiUtils
				.toLocalHourOrShortDate(thread.getLastResponseDate(),
						getContext()) : "");
	}

}
