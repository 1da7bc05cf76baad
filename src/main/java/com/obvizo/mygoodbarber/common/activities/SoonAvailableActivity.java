/*
 * Shows a "soon available" placeholder screen for a webzine, with a tab bar whose highlighted tab
 * follows the section passed in the intent. The webzine list and login info read from the intent
 * are kept in fields so that leaving the screen, by the navbar back button or the system back key,
 * can pass them on to the webzine grid.
 */
package com.obvizo.mygoodbarber.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginAndWebzines;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.common.views.TabBar;
import com.obvizo.mygoodbarber.listapps.WebzineGridActivity;

import java.util.ArrayList;

public class SoonAvailableActivity extends Activity {
	
	private String mReturnTo;
	private ArrayList<Webzine> mWebzines;
	private LoginInfo mLoginInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygb_soonavailable_activity);
        UiUtils.setStatusBarColor(this);
        
        RelativeLayout soonAvailableLayout = (RelativeLayout) findViewById(R.id.soonavailable_container);
        
        Intent intent = getIntent();
        Webzine webzine = intent.getParcelableExtra("mygb.WEBZINE");
        mWebzines = intent.getParcelableArrayListExtra("mygb.WEBZINES");
        mLoginInfo = intent.getParcelableExtra("mygb.LOGIN_INFO");
        String section = intent.getStringExtra("mygb.SECTION");
        mReturnTo = intent.getStringExtra("mygb.RETURN_TO");
        
        // Tabs are ordered stats, push, test, help, and exactly one is ON for a matching section;
        // e.g. "push" turns on the second. Any other section value attaches no tab bar.
        if(section.equals("stats")){
        	UiUtils.buildAndAttachTabBar(soonAvailableLayout, this, new TabBar.State[]{TabBar.State.ON,TabBar.State.OFF,TabBar.State.OFF,TabBar.State.OFF}, new LoginAndWebzines(mLoginInfo, mWebzines), webzine, mReturnTo);
        }
        if(section.equals("push")){
        	UiUtils.buildAndAttachTabBar(soonAvailableLayout, this, new TabBar.State[]{TabBar.State.OFF,TabBar.State.ON,TabBar.State.OFF,TabBar.State.OFF}, new LoginAndWebzines(mLoginInfo, mWebzines), webzine, mReturnTo);
        }
        if(section.equals("test")){
        	UiUtils.buildAndAttachTabBar(soonAvailableLayout, this, new TabBar.State[]{TabBar.State.OFF,TabBar.State.OFF,TabBar.State.ON,TabBar.State.OFF}, new LoginAndWebzines(mLoginInfo, mWebzines), webzine, mReturnTo);
        }
        if(section.equals("help")){
        	UiUtils.buildAndAttachTabBar(soonAvailableLayout, this, new TabBar.State[]{TabBar.State.OFF,TabBar.State.OFF,TabBar.State.OFF,TabBar.State.ON}, new LoginAndWebzines(mLoginInfo, mWebzines), webzine, mReturnTo);
        }
        
        /* Navbar setup */
        
        LinearLayout backButton = (LinearLayout)findViewById(R.id.navbar_button_left);
        // The left navbar button shows the back-to-grid drawable.
        UiUtils.prepareNavbarButton(backButton, R.drawable.mygb_navbar_button_back_togrid);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUp();
			}
		});
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lowers the button's alpha while pressed and raises it on release or cancel;
				// returning false leaves the click listener to handle navigation.
				switch (event.getActionMasked()){
				case MotionEvent.ACTION_DOWN:
					UiUtils.alphaDimLow(v);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					UiUtils.alphaDimHi(v);
					break;
				}
					
				return false;
			}
		});

		TextView title = (TextView)findViewById(R.id.navbar_title_text);
		// The title shows the webzine name after beautifyNavbarString.
		title.setText(UiUtils.beautifyNavbarString(webzine.getName()));
		UiUtils.beautifyNavbarTitle(title);

	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same route as the navbar button instead of the default
		// behavior.
		navigateUp();
	}

	/**
	 * Starts a new WebzineGridActivity carrying the webzine list and login info read in onCreate,
	 * then plays the back transition.
	 */
	private void navigateUp() {
		Intent intent = new Intent(SoonAvailableActivity.this, WebzineGridActivity.class);
		intent.putParcelableArrayListExtra("mygb.WEBZINES", mWebzines).putExtra("mygb.LOGIN_INFO", mLoginInfo);
		SoonAvailableActivity.this.startActivity(intent);
		UiUtils.backTransition(SoonAvailableActivity.this);
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	// Hides any progress indicator left on screen each time the activity resumes.
    	UiUtils.hideProgressCircle(this);
    }
        
}
