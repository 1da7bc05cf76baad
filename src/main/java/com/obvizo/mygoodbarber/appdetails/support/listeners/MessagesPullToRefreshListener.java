package com.obvizo.mygoodbarber.appdetails.support.listeners;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvizo.mygoodbarber.appdetails.support.data.GetSupportMessagesTask;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.listeners.PullToRefreshListener;

/**
 * Updates the current messages on a given thread
 * 
 */
public class MessagesPullToRefreshListener implements PullToRefreshListener {
	private Activity context;
	private Webzine webzine;
	private SupportThread thread;

	/**
	 * Creates the listener
	 * 
	 * @param context
	 *            The current activity
	 */
	public MessagesPullToRefreshListener(Activity context,
			SupportThread thread, Webzine webzine) {
		super();
		this.context = context;
		this.thread = thread;
		this.webzine = webzine;
	}

	/**
	 * Starts the {@link GetSupportMessagesTask}
	 */
	@Override
	public void refresh() {
		// A new task is created on each refresh, because an AsyncTask can be executed only once.
		GetSupportMessagesTask task = new GetSupportMessagesTask(context);
		task.setWebzine(webzine);
		// Runs on the thread pool executor rather than the serial one
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
	}

}
