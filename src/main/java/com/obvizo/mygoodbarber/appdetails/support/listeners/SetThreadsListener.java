package com.obvizo.mygoodbarber.appdetails.support.listeners;

import com.obvizo.mygoodbarber.common.data.model.SupportThreadList;

/**
 * Sets all threads to the listview when the refresh is done
 * 
 */
public interface SetThreadsListener {
	/**
	 * Sets the threads to the listview
	 * @param threads The threads to set
	 */
	public void setThreads(SupportThreadList threads);
}
