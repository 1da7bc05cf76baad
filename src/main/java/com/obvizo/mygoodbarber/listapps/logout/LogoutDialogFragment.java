/*
 * Shows a small frameless dialog in the top-left corner with the logged-in user's name, login, app
 * revision and icon, plus a logout button. The icon comes from a disk cache keyed by the photo
 * hash. On a cache miss, DownloadUserIconTask fetches it and calls setUserIcon, which stores and
 * draws it. Tapping logout starts UnregisterUserToken, which calls back onComplete. That method
 * clears the icon caches, notifies the logout listener and opens LoginActivity. The login info
 * must be in the arguments under "mygb.LOGIN_INFO" before the view is built.
 */
package com.obvizo.mygoodbarber.listapps.logout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.utils.DiskLruCacheUtils;
import com.obvizo.mygoodbarber.common.utils.DiskLruImageCache;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.listapps.WebzineGridActivity;
import com.obvizo.mygoodbarber.listapps.data.DownloadUserIconTask;
import com.obvizo.mygoodbarber.listapps.logout.data.LogoutEventListener;
import com.obvizo.mygoodbarber.listapps.logout.data.UnregisterUserToken;
import com.obvizo.mygoodbarber.login.LoginActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.views.RoundedImageView;

import java.io.File;
import java.io.IOException;

public class LogoutDialogFragment extends DialogFragment implements UnregisterUserToken.Callback{
	
	/**
	 * The tag is taken from DialogFragment, so log lines read "DialogFragment" rather than this
	 * class's name.
	 */
	private static final String TAG = DialogFragment.class.getSimpleName();	
	LoginInfo loginInfo;
	Button logoutButton;
	RoundedImageView logo;
	/**
	 * Created in onCreateView, so setUserIcon and deleteIconFromCache only work after the view has
	 * been built.
	 */
	private DiskLruImageCache cache;
	Resources resources;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		resources = getResources();
		// cache init
		cache = new DiskLruImageCache(getActivity(), getString(R.string.user_icon_dir), (1024 * 1024 * 4), Bitmap.CompressFormat.JPEG, 100);
		
		GBLog.d(this.getClass().getName(), "onCreateView");
		View v = inflater.inflate(R.layout.mygb_logout_dialog, container);

		// When no login info is present, the view is returned with none of its fields, listeners
		// or icon set up, and logo stays null.
		loginInfo = getArguments().getParcelable("mygb.LOGIN_INFO");

		if(loginInfo != null){
			
			TextView fullname = (TextView)v.findViewById(R.id.logout_dialog_fullname);
			fullname.setText(loginInfo.getFullname());
			
			TextView username = (TextView)v.findViewById(R.id.logout_dialog_username);
			username.setText(loginInfo.getLogin());
			
			//USER ICON
			//init ImageView
			logo = (RoundedImageView)v.findViewById(R.id.logout_user_icon);
			logo.setImageRadius(.1f);
			//init Logout Button
			logoutButton = (Button)v.findViewById(R.id.logout_button);
			logoutButton.setClickable(true);
			// The click restores full alpha and unregisters the user token on the thread pool,
			// passing the user id as a string and this fragment as the completion callback.
			logoutButton.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GBLog.d(this.getClass().getName(), "clicked");
					UiUtils.alphaDimHi(v);
					new UnregisterUserToken(LogoutDialogFragment.this, getActivity(), String.valueOf(loginInfo.getUserId()))
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			// Returning false lets the button's click listener still receive the tap, while this
			// listener dims the button on press and restores it on release or cancel.
			logoutButton.setOnTouchListener( new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					final int action = motionEvent.getActionMasked();
					switch(action){
					case MotionEvent.ACTION_DOWN:
						UiUtils.alphaDimLow(v);break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						UiUtils.alphaDimHi(v); break;
					}
					return false;
				}
			});
			
			//Display version number
			try{
				TextView revision = (TextView) v.findViewById(R.id.logout_dialog_revision);
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				String version = pInfo.versionName;
				String[] versionSplit = version.split("\\.");
				String versionNumber = versionSplit[versionSplit.length-1];
				revision.setText(getResources().getText(R.string.revision_number).toString()
						.replace("[NUMBER]", versionNumber));
				revision.setVisibility(View.VISIBLE);
			}catch(Exception e){
				GBLog.e(LogoutDialogFragment.TAG, "Impossible to display Revision Number");
			}

			// An empty hash means the user has no photo, so the default icon is drawn after the
			// old cached icons are removed.
			String cacheId = loginInfo.getPhotoHash();
			if(!cacheId.equals("")){
				
				Bitmap iconBitmap = cache.getBitmap(cacheId);
				// On a miss, the earlier cached icon files are deleted before the new one is
				// downloaded, so the directory does not keep icons for old hashes.
				if (iconBitmap == null){ // icon is not in the cache
					deleteIconFromCache();
					new DownloadUserIconTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginInfo.getPhoto());	
					GBLog.d(this.getClass().getName(), loginInfo.getPhoto());		
				}
				else{ // icon comes from cache
					GBLog.d("icon from cache", "ok");
					drawUserIcon(iconBitmap);
				}

			}
		
			else{
				deleteIconFromCache();
				drawUserIcon(null); // user has no icon
			}
		
		

		}
		return v;
	}

	/**
	 * Delete user icon in its cache directory
	 */
	private void deleteIconFromCache(){

		// Uses the same directory name the cache was created with and deletes every file in it
		// except the one named "journal". A null listing means there is nothing to delete.
		File cacheDir = cache.getDiskCacheDir(getActivity(), getString(R.string.user_icon_dir));
		File[] list = DiskLruCacheUtils.getFilesFromDir(cacheDir);
		if (list == null){
			return;
		}
		for (File f : list){
			if(!f.getName().contentEquals("journal")){
				f.delete();
				GBLog.d("deleted icon", f.getName());

			}
		}
	}
	
	
	/**
	 * Without an attached activity, nothing is cleared. Otherwise the PNG icon in the app cache
	 * directory is removed, and when the host is WebzineGridActivity its shared image cache is
	 * cleared too. The host is cast to Cacheable, and an IOException from clearing is swallowed.
	 */
	private void clearCache(){
		if (getActivity() == null) {
			GBLog.e(LogoutDialogFragment.class.getSimpleName(), "error on clearing cache");
			return;
		}
		else if (getActivity().getCacheDir() != null)
			UiUtils.deleteIconBitmapFromDisk(getActivity().getCacheDir().toString(), "user_icon.png");
		if (getActivity() instanceof WebzineGridActivity) {

			DiskLruImageCache cache =  ((DiskLruImageCache.Cacheable)getActivity()).getCache();
			try {
				cache.clearCache();
			} catch (IOException e) {}
		}
		
	}
	
	/**
	 * Runs the back transition
	 */
	private void callBackTransition(){
		UiUtils.backTransition(getActivity());

	}

	/**
	 * Adds nothing to the default cancel handling.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	/**
	 * User icon setter
	 * @param bitmap
	 */
	public void setUserIcon(Bitmap bitmap){

    	// The null and detached checks repeat those in DownloadUserIconTask, so direct callers get
    	// the same protection. The bitmap is stored under the current photo hash, which lets the
    	// next onCreateView find it in the cache.
    	if (bitmap != null && !isDetached()){
    		//save in cache
			cache.put(loginInfo.getPhotoHash(), bitmap);
			drawUserIcon(bitmap);

    	}
	}
	
	/**
	 * Draws the user icon or a default one if null
	 * @param bitmap
	 */
	public void drawUserIcon(Bitmap bitmap){
		// This relies on logo having been found in onCreateView, so it must not be called before
		// the view exists or when the login info was missing.
		if(bitmap != null){			
			logo.setImageDrawable(new BitmapDrawable(resources, bitmap));

		}
		else
			logo.setImageResource(R.drawable.mygb_default_user);

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 // The dialog is not dimmed behind and is anchored top-left, offset 12dp right and 56dp
		 // down. At a density of 2 that is 24 px right and 112 px down.
		 Dialog dialog = super.onCreateDialog(savedInstanceState);
		 dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		 dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		 WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		 params.y = UiUtils.dpToPixels(56, getActivity());
		 params.x = UiUtils.dpToPixels(12, getActivity());
		 dialog.getWindow().setAttributes(params);
		 
		 setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LogoutDialogTheme);
		 dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 // Tapping outside the dialog cancels it.
		 dialog.setCanceledOnTouchOutside(true);		 
		 return dialog;
	}

	@Override
	public void onComplete() {
		clearCache();
		LogoutEventListener.getInstance().logout();
		
		if(getActivity() != null){

			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("mygb.CLEAN_UP", true));
			getActivity().finish();
		}
		callBackTransition();
	}
}
