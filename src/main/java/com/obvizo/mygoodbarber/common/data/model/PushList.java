/*
 * Holds one page of notifications along with a status string, an error and the last page number.
 * lastPage is 0 until setLastPage is called, and toString leaves it out.
 */
package com.obvizo.mygoodbarber.common.data.model;

import java.util.List;

public class PushList {

	private List<Notification> notifications;
	private String stat;
	private Err err;
    private int lastPage;

	public List<Notification> getNotifications() {
		return notifications;
	}

    public void setLastPage(int lastPage){
        this.lastPage = lastPage;
    }

    public int getLastPage(){
        return this.lastPage;
    }

	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}

	@Override
	public String toString() {
		return "PushList [notifications=" + notifications + ", stat=" + stat + ", err=" + err + "]";
	}
}
