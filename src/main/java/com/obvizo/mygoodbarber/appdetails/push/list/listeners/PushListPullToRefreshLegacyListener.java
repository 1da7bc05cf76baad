/*
 * Starts a GetPushListLegacyTask on the shared AsyncTask thread pool for one page of the webzine's
 * push list, handing it the listener so the result reaches the screen. The no-argument refresh
 * from PullToRefreshListener always asks for page 1; refresh(int) serves paging. Each call builds
 * a new task, as an AsyncTask instance can run only once.
 */
package com.obvizo.mygoodbarber.appdetails.push.list.listeners;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvizo.mygoodbarber.appdetails.push.list.data.GetPushListLegacyTask;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.listeners.PullToRefreshListener;

public class PushListPullToRefreshLegacyListener implements PullToRefreshListener {

    private Activity context;
    private Webzine webzine;
    private PushListLegacyListener listener;

    public PushListPullToRefreshLegacyListener(Activity view, Webzine webzine, PushListLegacyListener listener) {
        super();
        this.context = view;
        this.webzine = webzine;
        this.listener = listener;
    }

    @Override
    public void refresh() {
        GetPushListLegacyTask pushListRequest = new GetPushListLegacyTask(1, listener);
        pushListRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webzine);
    }

    public void refresh(int page) {
        // Pages run in parallel on the thread pool, so results can arrive out of request order.
        GetPushListLegacyTask pushListRequest = new GetPushListLegacyTask(page, listener);
        pushListRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webzine);
    }
}
