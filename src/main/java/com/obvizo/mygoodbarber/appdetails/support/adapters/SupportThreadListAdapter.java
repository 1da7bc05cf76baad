/*
 * Shows support threads in a list, one SupportThreadListCell per thread, with a localized label
 * for the thread's status. The constructor fills a map from the status codes carried by the thread
 * model to string resources. getView looks the status up in that map and passes the resolved text,
 * or an empty string, to the cell.
 */
package com.obvizo.mygoodbarber.appdetails.support.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.views.SupportThreadListCell;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.v2.core.common.utils.Utils;

import java.util.List;
import java.util.Map;

public class SupportThreadListAdapter extends ArrayAdapter<SupportThread> {
	private Activity context;
	private List<SupportThread> threads;
	private final Map<String, Integer> statusMap;
	
	public SupportThreadListAdapter (Activity context, int layoutResourceId, List<SupportThread> threads) {
		super(context, layoutResourceId, threads);
		
		this.context = context;
		// The same list is passed to the superclass, so getCount and getItem below agree with
		// ArrayAdapter's own view of the data.
		this.threads = threads;
		
		// ArrayMap keeps this small fixed set of seven keys compact; a key matches only when it
		// equals the status string exactly, including case.
		statusMap = new ArrayMap<>();
		statusMap.put("en-cours", R.string.status_en_cours);
		statusMap.put("hotline-readed", R.string.status_hotline_readed);
		statusMap.put("client-readed", R.string.status_client_readed);
		statusMap.put("new", R.string.status_new);
		statusMap.put("deleted", R.string.status_deleted);
		statusMap.put("closed", R.string.status_closed);
		statusMap.put("answered", R.string.status_answered);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SupportThread thread = threads.get(position);
		
		SupportThreadListCell cell;
		if (convertView == null) {
			cell = new SupportThreadListCell(parent.getContext());
		}
		else {
			cell = (SupportThreadListCell)convertView;
		}

        // A status that is invalid or missing from the map gives an empty label, so "closed"
        // resolves to the closed string while an unlisted value such as "pending" shows nothing.
        String status = thread.getStatus();
        String statusText = "";
        if (Utils.isStringValid(status) && statusMap.get(status) != null)
            statusText = context.getString(statusMap.get(status));
		
		cell.refreshUI(thread, statusText);
		return cell;
	}

	@Override
	public int getCount() {
		return threads.size();
	}

	@Override
	public SupportThread getItem(int position) {
		return threads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every thread reports id 0.
		return 0;
	}
}
