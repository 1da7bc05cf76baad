/*
 * Shows the messages of one support thread in a pull-to-refresh list, taking the thread, webzine,
 * webzines, login info and return target from the launching intent. onCreate rejects a thread
 * without a usable id, shows any cached messages right away, and then always starts a refresh
 * through MessagesPullToRefreshListener, which is given this activity, the thread and the webzine.
 * setMessages swaps in a new adapter for a given message list. The navbar offers a back button,
 * which finishes with a back transition, and an answer button, which opens SupportWriteActivity
 * with the same extras passed along.
 */
package com.obvizo.mygoodbarber.appdetails.support.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.adapters.SupportMessageListAdapter;
import com.obvizo.mygoodbarber.appdetails.support.listeners.MessagesPullToRefreshListener;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.SupportMessage;
import com.obvizo.mygoodbarber.common.data.model.SupportMessagesList;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.listeners.PullToRefreshListener;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.common.views.PullToRefreshListView;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * This activity displays the list of messages in a support thread 
 */
public class SupportListMessagesActivity extends Activity {
	
	private ArrayList<Webzine> webzines;
	private Webzine webzine;	
	private LoginInfo loginInfo;	
	private String returnTo;	
	private SupportThread thread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygb_support_activity_list_messages);
		UiUtils.setStatusBarColor(this);
		UiUtils.hideProgressCircle(this);
		
		final PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.messages_list);

		Intent intent = getIntent();
		
		webzines = intent.getParcelableArrayListExtra("mygb.WEBZINES");
		webzine = (Webzine)intent.getParcelableExtra("mygb.WEBZINE");
		loginInfo = (LoginInfo)intent.getParcelableExtra("mygb.LOGIN_INFO");
		returnTo = intent.getStringExtra("mygb.RETURN_TO");
		
		thread = (SupportThread)intent.getParcelableExtra("mygb.THREAD");
		
		// An id equal to the text "null" also counts as missing. In that case the activity shows
		// an error toast and closes before any listener or view is set up.
		if (thread == null || !Utils.isStringValid(thread.getIdThread()) || thread.getIdThread().contentEquals("null")) 
		{
			Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		PullToRefreshListener listener = new MessagesPullToRefreshListener(this, thread, webzine);
		list.setRefreshListener(listener);

		SupportMessagesList messages = null;
		// Messages cached for this thread id are read from the cache directory. A missing or
		// unreadable file throws IOException and leaves messages null, so the progress circle
		// shows until the refresh below supplies data.
		try {
			messages = JsonParserFactory.getObjectMapper().readValue(new File(getCacheDir() + "/" + thread.getIdThread() + "_messages.json"),SupportMessagesList.class);
		}catch (IOException e) {}
		
		if(messages != null) 
			setMessages(messages);
		else 
			UiUtils.showProgressCircle(this);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{				
				// A tap opens an attachment only when the row has a visible view tagged
				// "attachment" and the last touch point recorded by the list falls within that
				// view, using the tolerances passed; other taps are ignored.
				View attachements = view.findViewWithTag("attachment");
				if(attachements != null) {
					if(attachements.getVisibility() != View.VISIBLE)	
						return;
						
					if(UiUtils.isTouchWithinBounds(view, attachements, list.getTouchX(), list.getTouchY(), 10, 5)) 
					{
						String url = ((SupportMessage)list.getItemAtPosition(position)).getAttachement();
						// The URL is opened only if some app can handle the view intent, so an
						// unhandled link does nothing instead of making startActivity throw.
						if(url != null) 
						{
							Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
							if(IntentUtils.canResolveIntent(view.getContext(), intent))
								view.getContext().startActivity(intent);		
						}
					}						
				}
			}
		}); 	
		
	    // Back button				
		LinearLayout back = (LinearLayout)findViewById(R.id.navbar_button_left);
		UiUtils.prepareNavbarButton(back, R.drawable.mygb_navbar_button_back, R.string.empty_string);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUp();
			}
		});		
		back.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dims the button while pressed and restores it on release or cancel; returning
				// false keeps the click listener firing.
				switch(event.getActionMasked()){
				case MotionEvent.ACTION_DOWN:
					UiUtils.alphaDimLow(v);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					UiUtils.alphaDimHi(v);  
					break;
				default:
					break;
				}
				return false;
			}
		}); 	
		
	    // Title
		
		TextView title = (TextView)findViewById(R.id.navbar_title_text);
		title.setText(UiUtils.beautifyNavbarString(thread.getSubject()));
		UiUtils.beautifyNavbarTitle(title);
		
	    // Answer button	
		
		LinearLayout answer = (LinearLayout)findViewById(R.id.navbar_button_right);		
		UiUtils.prepareNavbarButton(answer, R.drawable.mygb_answer_button, R.string.empty_string);
		
		answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the thread and every extra this activity received, unchanged.
				Intent intent = new Intent(SupportListMessagesActivity.this, SupportWriteActivity.class)
				.putExtra("mygb.THREAD", thread)
				.putExtra("mygb.WEBZINE", webzine)
				.putParcelableArrayListExtra("mygb.WEBZINES", webzines)
				.putExtra("mygb.LOGIN_INFO", loginInfo)
				.putExtra("mygb.RETURN_TO", returnTo);
				
				startActivity(intent);
			    UiUtils.forwardTransition(SupportListMessagesActivity.this);
			}
		});	

		answer.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getActionMasked()){
				case MotionEvent.ACTION_DOWN:
					UiUtils.alphaDimLow(v);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					UiUtils.alphaDimHi(v);  
					break;
				default:
					break;
				}
				return false;
			}
		}); 			
		
		// Force the first refresh to get the most fresh data.
		listener.refresh();
	}
	
	/**
	 * Replaces the list's adapter with one over the given items and the stored login info, then
	 * tells the list the refresh has ended. It relies on loginInfo, which onCreate sets.
	 */
	public void setMessages(SupportMessagesList messages) 
	{
	    final PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.messages_list);
	    list.setAdapter(new SupportMessageListAdapter(messages.getItems(), loginInfo));	    
	    list.notifyRefreshed();
	}

	@Override
	public void onBackPressed()
	{
		navigateUp();
	}
	
	private void navigateUp()
	{
		// Both the navbar button and the system back key end up here, so both leave with the same
		// transition.
		finish();
		UiUtils.backTransition(this);	
	}
}
