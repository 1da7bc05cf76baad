/*
 * Callbacks through which the push list tasks and the refresh listener drive the screen: loading,
 * drawing pages, quota, cache directory, progress and the over-quota state.
 */
package com.obvizo.mygoodbarber.appdetails.push.list.listeners;

import com.obvizo.mygoodbarber.common.data.model.PushList;

import java.io.File;

public interface PushListLegacyListener {

    public void getList(boolean miniProgressShown);

    public void setPushList(PushList pushList, int requestedPage);

    public void showQuota(long quota);

    public File getCacheDir();

    public void hideProgressCircle();

    public void hidePushList();

}
