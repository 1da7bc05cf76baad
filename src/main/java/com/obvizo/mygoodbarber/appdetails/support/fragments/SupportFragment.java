/*
 * Shows the support threads of a login in a pull-to-refresh list. When the view is created,
 * initFragment reads the webzine, webzine list, login info and return target from the fragment
 * arguments. It then shows a thread list cached as JSON in the cache directory if that file
 * parses, or the progress circle if it does not, and in both cases starts a
 * ThreadsPullToRefreshListener refresh that is given this fragment as its SetThreadsListener.
 * setThreads drops deleted threads, binds the adapter and makes each row open
 * SupportListMessagesActivity with the same extras plus the chosen thread.
 */
package com.obvizo.mygoodbarber.appdetails.support.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.activities.SupportListMessagesActivity;
import com.obvizo.mygoodbarber.appdetails.support.adapters.SupportThreadListAdapter;
import com.obvizo.mygoodbarber.appdetails.support.listeners.SetThreadsListener;
import com.obvizo.mygoodbarber.appdetails.support.listeners.ThreadsPullToRefreshListener;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.data.model.SupportThreadList;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.common.views.PullToRefreshListView;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the support threads of the current {@link LoginInfo}
 * 
 */
public class SupportFragment extends Fragment implements SetThreadsListener {
	/**
	 * Log tag, used when the cached thread file cannot be read.
	 */
	private static final String TAG = SupportFragment.class.getSimpleName();

	private View mView;
	private Intent mIntent;

	private LoginInfo loginInfo;
	private Webzine webzine;
	private ArrayList<Webzine> webzines;
	/**
	 * Stays null when no cache file could be parsed, which decides whether the progress circle is
	 * shown.
	 */
	private SupportThreadList threads;
	private String returnTo;

	/**
	 * Creates the fragment with the extras of the given intent as arguments
	 */
	public static SupportFragment newInstance(Intent intent) {
		// The intent's extras become the fragment arguments that initFragment reads; with a null
		// intent no arguments are set and the fields read from them stay null.
		SupportFragment f = new SupportFragment();
		f.mIntent = intent;
		if (intent != null)
			f.setArguments(intent.getExtras());
		return f;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached here because the fragment framework attaches the returned view
		// itself.
		mView = inflater.inflate(R.layout.mygb_support_fragment, container,
				false);
		initFragment(mView);
		return mView;
	}

	/**
	 * Initialize the current fragment
	 * 
	 * @param view
	 */
	private void initFragment(final View view) {
		// Clears any progress circle already on the activity before deciding below whether to show
		// it again.
		UiUtils.hideProgressCircle(getActivity());
		Bundle extras = this.getArguments();
		if (extras != null) {
			webzine = extras.getParcelable("mygb.WEBZINE");
			webzines = extras.getParcelableArrayList("mygb.WEBZINES");
			loginInfo = extras.getParcelable("mygb.LOGIN_INFO");
			returnTo = extras.getString("mygb.RETURN_TO");
		}

		PullToRefreshListView listView = view.findViewById(R.id.threads_list);

		final ThreadsPullToRefreshListener refreshListener = new ThreadsPullToRefreshListener(
				getActivity(), loginInfo, webzine, this);
		listView.setRefreshListener(refreshListener);

		// The cache file name is the webzine identifier followed by "_threads.json", so a webzine
		// must have come in through the arguments.
		File f = new File(getActivity().getCacheDir() + "/"
				+ webzine.getIdentifiant() + "_threads.json");
		try {
			// A missing or malformed file throws IOException, which is only logged, so threads
			// stays null.
			SupportThreadList cache_list = JsonParserFactory.getObjectMapper()
					.readValue(f, SupportThreadList.class);
			threads = cache_list;

		} catch (IOException e) {
			GBLog.e(TAG, e.getMessage(), e);
		}

		// Cached threads are shown at once; with no cache the progress circle stays up until the
		// refresh delivers.
		if (threads != null) {
			setThreads(threads);
		} else {
			UiUtils.showProgressCircle(this.getActivity());
		}
		RelativeLayout rly = mView.findViewById(R.id.support_container);

		// The refresh runs even when the cache was shown, so the cached list is later replaced by
		// the fetched one.
		refreshListener.refresh();

	}

	/**
	 * Fill the listview with the given threads
	 * 
	 * @param threadList
	 */
	@Override
	public void setThreads(SupportThreadList threadList) {

		// Called on every delivery, from the cache or from a refresh, so the list is made visible
		// each time.
		final PullToRefreshListView listView = initListView();

		// Must run before the adapter is built, because it swaps in the filtered items and
		// guarantees they are non-null.
		cleanThreadList(threadList);

		SupportThreadListAdapter adapter = new SupportThreadListAdapter(
				getActivity(), R.layout.mygb_support_thread_list_adapter,
				threadList.getItems());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				GBLog.d(getClass().getName(), "onItemClick");
				// Puts the list back in its idle state before leaving for the messages screen.
				listView.setState(PullToRefreshListView.State.IDLE);
				final SupportThread thread = (SupportThread) listView
						.getItemAtPosition(position);
				// Forwards the extras this fragment received, plus the clicked thread.
				final Intent intent = new Intent(view.getContext(),
						SupportListMessagesActivity.class)
						.putParcelableArrayListExtra("mygb.WEBZINES", webzines)
						.putExtra("mygb.WEBZINE", webzine)
						.putExtra("mygb.LOGIN_INFO", loginInfo)
						.putExtra("mygb.RETURN_TO", returnTo)
						.putExtra("mygb.THREAD", thread);

				SupportFragment.this.startActivity(intent);
				UiUtils.forwardTransition(getActivity());
			}
		});

		listView.notifyRefreshed();

		hideUnusedUIStuff();

	}

	/**
	 * Clean the threads that have the deleted status
	 * 
	 * @param threadList
	 */
	private void cleanThreadList(SupportThreadList threadList) {
		// With a raw array present, items is rebuilt from it without threads whose status is
		// "deleted": statuses open, deleted, closed leave two items. With no array, the existing
		// items are kept.
		if (threadList.getArray() != null) {
			List<SupportThread> array = new ArrayList<>();
			for (SupportThread thread : threadList.getArray()) {
				if (!thread.getStatus().equals("deleted")) {
					array.add(thread);
				}
			}
			threadList.setItems(array);
		}

		// Gives the adapter an empty list rather than null.
		if (threadList.getItems() == null) {
			threadList.setItems(new ArrayList<SupportThread>());
		}
	}

	/**
	 * Sets all the properties for the list view adapter
	 * 
	 * @return the list view that contains all threads
	 */
	private PullToRefreshListView initListView() {
		final PullToRefreshListView listView = (PullToRefreshListView) mView
				.findViewById(R.id.threads_list);
		listView.setHeaderDividersEnabled(false);
		// The overscroll header takes the nearly white grey color.
		Drawable draw = new ColorDrawable(getResources().getColor(
				R.color.nearly_white_grey));
		listView.setOverscrollHeader(draw);
		listView.setVisibility(View.VISIBLE);
		return listView;
	}

	/**
	 * Hides the views of the layout that are not used here
	 */
	private void hideUnusedUIStuff() {
		mView.findViewById(R.id.nothing_to_report).setVisibility(View.GONE);
		mView.findViewById(R.id.no_push).setVisibility(View.GONE);
		mView.findViewById(R.id.support_bottle).setVisibility(View.GONE);
		mView.findViewById(R.id.nothing_to_report).setVisibility(View.GONE);
		mView.findViewById(R.id.if_you_need_help).setVisibility(View.GONE);
	}
}
