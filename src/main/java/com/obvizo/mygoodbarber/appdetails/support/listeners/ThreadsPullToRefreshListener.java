package com.obvizo.mygoodbarber.appdetails.support.listeners;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvizo.mygoodbarber.appdetails.support.data.GetSupportThreadsTask;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.listeners.PullToRefreshListener;

/**
 * Updates the current threads, passing the listener to the update task
 * 
 */
public class ThreadsPullToRefreshListener implements PullToRefreshListener {
	private Activity context;
	private Webzine webzine;
	private LoginInfo loginInfo;
	/**
	 * This receives the fetched threads, and is the fragment in SupportFragment.
	 */
	private SetThreadsListener listener;

	/**
	 * Creates the listener
	 * 
	 * @param context
	 *            The current activity
	 */
	public ThreadsPullToRefreshListener(Activity context, LoginInfo loginInfo,
			Webzine webzine, SetThreadsListener listener) {
		super();
		this.context = context;
		this.webzine = webzine;
		this.loginInfo = loginInfo;
		this.listener = listener;
	}

	/**
	 * Starts the {@link GetSupportThreadsTask} in order to update the threads
	 */
	@Override
	public void refresh() {
		// A new task is created for every pull, because an AsyncTask instance runs only once. The
		// fetched threads are handed to listener through setThreads.
		GetSupportThreadsTask te = new GetSupportThreadsTask(context,
				loginInfo, false, listener);
		// Runs on the thread pool executor rather than the serial one
		te.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webzine);
	}
}
