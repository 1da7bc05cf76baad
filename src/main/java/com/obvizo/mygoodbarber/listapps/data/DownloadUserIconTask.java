/*
 * Downloads one image off the UI thread from the URL given as the first argument and passes the
 * resulting bitmap to the LogoutDialogFragment that started the task, but only when that fragment
 * was given, the download produced a bitmap, and the fragment is not detached.
 */
package com.obvizo.mygoodbarber.listapps.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obvizo.mygoodbarber.common.utils.NetworkUtils;
import com.obvizo.mygoodbarber.listapps.logout.LogoutDialogFragment;
import com.obvizo.v2.core.common.utils.GBLog;

public class DownloadUserIconTask extends AsyncTask<String , Void , Bitmap> {

	private LogoutDialogFragment mCaller;

	
	public DownloadUserIconTask(LogoutDialogFragment caller) {
		mCaller = caller;
	}

	
	@Override
	protected Bitmap doInBackground(String... params) {
		GBLog.d(this.getClass().getName(), "downloading user icon");
		// Only params[0] is read, so the caller must pass at least one URL; any further arguments
		// are ignored.
		return NetworkUtils.downloadImage(params[0]);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
        //make sure the caller still exists before proceeding
		if (mCaller == null)
            return;
		
        //make sure the bitmap download job was successful before proceeding
		if (result == null)
            return;
		
		boolean detached = mCaller.isDetached();
		if(!detached)
			mCaller.setUserIcon(result);


	}
	
}
