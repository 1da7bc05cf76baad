package com.obvizo.mygoodbarber.common.listeners;

/**
 * Interface for a refresh listener.
 */
public interface PullToRefreshListener
{

	/**
	 * Refresh method. Called to refresh data in the view.
	 */
	public void refresh();
}
