/*
 * Adapts a list of support messages for a list view; each row is a SupportMessageListCell
 * refreshed with its message and the shared login info.
 */
package com.obvizo.mygoodbarber.appdetails.support.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.mygoodbarber.appdetails.support.views.SupportMessageListCell;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.SupportMessage;

import java.util.List;

public class SupportMessageListAdapter extends BaseAdapter {
    private List<SupportMessage> messages;
    private LoginInfo loginInfo;
    
	public SupportMessageListAdapter(List<SupportMessage> messages, LoginInfo loginInfo) {
		super();

        this.messages = messages;
        this.loginInfo = loginInfo;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SupportMessage message = messages.get(position);
		
		SupportMessageListCell cell;
		
		// A recycled view is always a cell this adapter created, so the cast holds, and refreshUI
		// runs on both paths so that a reused cell shows the current message.
		if (convertView == null) {
			cell = new SupportMessageListCell(parent.getContext());
		}
		
		else {
			cell = (SupportMessageListCell)convertView;
		}

        cell.refreshUI(message, loginInfo);
		
		return cell;
	}
}
