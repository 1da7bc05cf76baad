/*
 * Shows the user's webzines in a grid and reacts to a tap on one of them. Each tap starts a
 * splashscreen download for that webzine. A webzine whose version is exactly "3" gets a dialog
 * that offers to open a separate legacy app, or its store page when that app is not installed. Any
 * other webzine opens the app details screen, which receives the full webzine list and the login
 * info. The webzines, disk cache and login info are stored by newInstance and read later, in
 * onCreateView and in the click handler.
 */
package com.obvizo.mygoodbarber.listapps.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.common.data.model.KeyValuePair;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.DiskLruImageCache;
import com.obvizo.mygoodbarber.listapps.adapters.WebzineGridItemAdapter;
import com.obvizo.mygoodbarber.splash.data.DownloadSplashscreenTask;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WebzineGridFragment extends Fragment{
	
	private ArrayList<Webzine> mWebzines;
	private WebzineGridItemAdapter mAdapter;
	private List<KeyValuePair<Webzine, Bitmap>> mAppsDetails;
	private DiskLruImageCache mCache;
	private LoginInfo mloginInfo;
	
	/**
	 * The three values are assigned straight to fields rather than through fragment arguments;
	 * onCreateView copes with a null webzine list by replacing it with an empty one.
	 */
	public static WebzineGridFragment newInstance(ArrayList<Webzine> webzines, DiskLruImageCache cache, LoginInfo loginInfo) {
		WebzineGridFragment fragment = new WebzineGridFragment();
		fragment.mWebzines = webzines;
		fragment.mCache = cache;
		fragment.mloginInfo = loginInfo;
        return fragment;
    }	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBLog.d(getClass().getName(), "onCreateView");
		final View rootView = inflater.inflate(R.layout.mygb_webzine_grid_fragment, container, false);
		final GridView gridView = (GridView) rootView.findViewById(R.id.webzine_gridview);
		
		// A null list yields an empty grid instead of a failure in the loop below.
		if (mWebzines == null)
			mWebzines = new ArrayList<Webzine>();
		
		// Each webzine is paired with a null bitmap. The two lists are separate but hold the same
		// pair objects: with 3 webzines, kvps and mAppsDetails each hold the same 3 pairs, and
		// both are handed to the adapter.
		final List<KeyValuePair<Webzine, Bitmap>> kvps = new ArrayList<KeyValuePair<Webzine,Bitmap>>(mWebzines.size());
		for (int i = 0; i<mWebzines.size(); i++){
			kvps.add(new KeyValuePair<Webzine, Bitmap>(mWebzines.get(i), null));
		}
		mAppsDetails = new ArrayList<KeyValuePair<Webzine,Bitmap>>(mWebzines.size());
		mAppsDetails.addAll(kvps);
		mAdapter = new WebzineGridItemAdapter(getActivity(), this, kvps, mAppsDetails);
		
		gridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The webzine is read from the adapter's own list, so the clicked position is
				// matched against what the adapter currently holds rather than against mWebzines.
				Webzine webzine = mAdapter.getmAppsDetails().get(position).getKey();
				
				// The splashscreen download is started on the thread pool before the version
				// check, so it also runs for version 3 webzines that only get the dialog.
				new DownloadSplashscreenTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webzine.getSplashscreen());
				
				// The version is compared as a string, so only the exact value "3" leads to the
				// dialog, and a null version would throw here.
				if(webzine.getVersion().equals("3")){
					showIncompatibleAppDialog(webzine.getName());
				}
				else AppDetailsActivity.startAppDetails(getActivity(), webzine, mWebzines, mloginInfo);			

			}
		});
		return rootView;
	}
	
	/**
	 * Shows a dialog to the user in case he tries to open a version 3 app
	 * in this version of MyObviZo that is not compatible.
	 */
	private void showIncompatibleAppDialog(String appName){
		
		// Button and message texts come from the application's resources. The positive button
		// dismisses the dialog and then tries to open the legacy app, and the negative button only
		// dismisses it.
		Resources resources = GBApplication.getAppResources();		
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(appName)
	        .setMessage(resources.getString(R.string.app_version_wrong)).setPositiveButton(resources.getString(R.string.positive_button), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                startMyGBV3();
	            }
	        }).setNegativeButton(resources.getString(R.string.negative_button), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        }).create();
		
		dialog.show();
	}
	
	/**
	 * Tries three things in turn: the launch intent of the installed legacy package, then a market
	 * details URI for that package, and finally a toast when no activity can handle that URI.
	 */
	private void startMyGBV3(){
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.obvizo.legacymygoodbarber");
		if (intent!= null) {
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on this
			// app's back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.obvizo.legacymygoodbarber"));
			if(Utils.canResolveIntent(intent))
				startActivity(intent);
			else
				Toast.makeText(getActivity(), getString(R.string.no_play_store), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns null until onCreateView has run, because that is where the adapter is created.
	 */
	public WebzineGridItemAdapter getAdapter(){
		return mAdapter;
	}
}
