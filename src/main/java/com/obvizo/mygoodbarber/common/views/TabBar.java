/*
 * Builds a four-tab bar (stats, push, test, help) from an inflated layout and colours each tab's
 * image button and label as on or off. The constructor inflates the layout and looks up the eight
 * views, and getLayout() hands the root to the caller. initButtons() must then be called to give
 * every tab its images and colours, which the constructor does not set. The tab most recently
 * turned on is kept in current.
 */
package com.obvizo.mygoodbarber.common.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginAndWebzines;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;

import java.util.ArrayList;

@Deprecated
public class TabBar {

	private RelativeLayout view;
	private ImageButton statsImg;
	private TextView statsTxt;
	private ImageButton testImg;
	private TextView testTxt;
	private ImageButton pushImg;
	private TextView pushTxt;
	private ImageButton helpImg;
	private TextView helpTxt;

	private Activity	context;

	/**
	 * Tab set ON by the latest initButtons call; null until then, and left unchanged by a call
	 * that turns no tab on.
	 */
	private ButtonName	current;
	private Webzine		webzine;
	private ArrayList<Webzine>	webzines;
	private LoginInfo	loginInfo;
	private String	returnTo;

	/**
	 * Colours for the on and off looks; each tab sets its image and label background together, so
	 * the pair reads as one button.
	 */
	private static final int	TEXT_ON_COLOR			= Color.parseColor("#ffffff");
	private static final int	TEXT_OFF_COLOR		= Color.parseColor("#b2d0df");
	private static final int	BACKGROUND_ON_COLOR	= Color.parseColor("#009ed9");
	private static final int	BACKGROUND_OFF_COLOR	= Color.parseColor("#006288");

	/**
	 * Only ON and OFF exist, so each tab's default branch gives the same look as OFF.
	 */
	public enum State {
		ON, OFF;
	}

	/**
	 * Order matters: initButtons reads the states array by these ordinals, STATS 0, PUSH 1, TEST
	 * 2, HELP 3.
	 */
	public enum ButtonName {
		STATS, PUSH, TEST, HELP;
	}

	public TabBar(Activity context, Webzine webzine, LoginAndWebzines loginAndWebzines,
			String returnTo) {
		// Inflated without a parent, so the bar shows only once the caller adds getLayout() to a
		// view hierarchy.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mygb_tab_bar, null);
		this.view = view;
		this.statsImg = (ImageButton) view.findViewById(R.id.tabbar_stats);
		this.statsTxt = (TextView) view.findViewById(R.id.tabbar_stats_text);
		this.pushImg = (ImageButton) view.findViewById(R.id.tabbar_push);
		this.pushTxt = (TextView) view.findViewById(R.id.tabbar_push_text);
		this.testImg = (ImageButton) view.findViewById(R.id.tabbar_test);
		this.testTxt = (TextView) view.findViewById(R.id.tabbar_test_text);
		this.helpImg = (ImageButton) view.findViewById(R.id.tabbar_help);
		this.helpTxt = (TextView) view.findViewById(R.id.tabbar_help_text);

		this.context = context;
		this.webzine = webzine;
		this.webzines = loginAndWebzines.getWebzines();
		this.loginInfo = loginAndWebzines.getLoginInfo();
		this.returnTo = returnTo;
	}

	public RelativeLayout getLayout() {
		return this.view;
	}

	/**
	 * Applies the given states to the buttons, indexed by the ordinal of each ButtonName
	 */
	public void initButtons(State[] states) {

		// The states array needs at least four non-null entries: a shorter one throws
		// ArrayIndexOutOfBoundsException, and a null entry throws NullPointerException at the
		// switch. For example, {ON, OFF, OFF, OFF} lights the stats tab and sets current to STATS.
		for (ButtonName bnam : ButtonName.values()) {
			switch (bnam) {

				case STATS:
					switch (states[bnam.ordinal()]) {
						case ON:
							// If several tabs are ON, current ends as the last of them in enum
							// order, since values() visits STATS, PUSH, TEST, HELP; for {ON, OFF,
							// OFF, ON} it is HELP, while both tabs look selected.
							current = ButtonName.STATS;
							statsImg.setImageResource(R.drawable.mygb_tabbar_stats_on);
							statsImg.setBackgroundColor(BACKGROUND_ON_COLOR);
							statsTxt.setTextColor(TEXT_ON_COLOR);
							statsTxt.setBackgroundColor(BACKGROUND_ON_COLOR);
							break;
						case OFF:
							statsImg.setImageResource(R.drawable.mygb_tabbar_stats_off);
							statsImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							statsTxt.setTextColor(TEXT_OFF_COLOR);
							statsTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
							break;
						default:
							statsImg.setImageResource(R.drawable.mygb_tabbar_stats_off);
							statsImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							statsTxt.setTextColor(TEXT_OFF_COLOR);
							statsTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
					}
					break;

				// The order of these case blocks has no effect, because the loop visits tabs in
				// values() order and each block reads only its own ordinal.
				case HELP:
					switch (states[bnam.ordinal()]) {
						case ON:
							current = ButtonName.HELP;
							helpImg.setImageResource(R.drawable.mygb_tabbar_help_on);
							helpImg.setBackgroundColor(BACKGROUND_ON_COLOR);
							helpTxt.setTextColor(TEXT_ON_COLOR);
							helpTxt.setBackgroundColor(BACKGROUND_ON_COLOR);
							break;
						case OFF:
							helpImg.setImageResource(R.drawable.mygb_tabbar_help_off);
							helpImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							helpTxt.setTextColor(TEXT_OFF_COLOR);
							helpTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
							break;
						default:
							helpImg.setImageResource(R.drawable.mygb_tabbar_help_off);
							helpImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							helpTxt.setTextColor(TEXT_OFF_COLOR);
							helpTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
					}
					break;

				case PUSH:
					switch (states[bnam.ordinal()]) {
						case ON:
							current = ButtonName.PUSH;
							pushImg.setImageResource(R.drawable.mygb_tabbar_push_on);
							pushImg.setBackgroundColor(BACKGROUND_ON_COLOR);
							pushTxt.setTextColor(TEXT_ON_COLOR);
							pushTxt.setBackgroundColor(BACKGROUND_ON_COLOR);
							break;
						case OFF:
							pushImg.setImageResource(R.drawable.mygb_tabbar_push_off);
							pushImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							pushTxt.setTextColor(TEXT_OFF_COLOR);
							pushTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
							break;
						default:
							pushImg.setImageResource(R.drawable.mygb_tabbar_push_off);
							pushImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							pushTxt.setTextColor(TEXT_OFF_COLOR);
							pushTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
					}
					break;

				case TEST:
					switch (states[bnam.ordinal()]) {
						case ON:
							current = ButtonName.TEST;
							testImg.setImageResource(R.drawable.mygb_tabbar_test_on);
							testImg.setBackgroundColor(BACKGROUND_ON_COLOR);
							testTxt.setTextColor(TEXT_ON_COLOR);
							testTxt.setBackgroundColor(BACKGROUND_ON_COLOR);
							break;
						case OFF:
							testImg.setImageResource(R.drawable.mygb_tabbar_test_off);
							testImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							testTxt.setTextColor(TEXT_OFF_COLOR);
							testTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
							break;
						default:
							testImg.setImageResource(R.drawable.mygb_tabbar_test_off);
							testImg.setBackgroundColor(BACKGROUND_OFF_COLOR);
							testTxt.setTextColor(TEXT_OFF_COLOR);
							testTxt.setBackgroundColor(BACKGROUND_OFF_COLOR);
					}
					break;
			}
		}
	}
}
