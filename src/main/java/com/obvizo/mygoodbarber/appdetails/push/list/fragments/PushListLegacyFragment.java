/*
 * Shows a paged list of a webzine's push notifications and receives page results, quota values and
 * progress changes through the PushListLegacyListener callbacks it implements. Page requests go
 * through a PushListPullToRefreshLegacyListener, which starts background tasks that report back to
 * this fragment. At creation, the "full" offer goes straight to getList. Other offers first show a
 * progress circle and start a push-count task. getList draws any cached JSON copy of the list and
 * then requests the current page. setPushList replaces the list for page 1 and appends later
 * pages, while refreshingPage and currentPage keep scrolling from asking for the same page twice.
 */
package com.obvizo.mygoodbarber.appdetails.push.list.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.list.adapters.PushListLegacyAdapter;
import com.obvizo.mygoodbarber.appdetails.push.list.data.GetPushCountLegacyTask;
import com.obvizo.mygoodbarber.appdetails.push.list.listeners.PushListLegacyListener;
import com.obvizo.mygoodbarber.appdetails.push.list.listeners.PushListPullToRefreshLegacyListener;
import com.obvizo.mygoodbarber.common.data.model.Notification;
import com.obvizo.mygoodbarber.common.data.model.PushList;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.common.views.PullToRefreshListView;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PushListLegacyFragment extends Fragment implements PushListLegacyListener {

    private static final String TAG = PushListLegacyFragment.class.getSimpleName();
    private Webzine webzine;
    /**
     * Last value given to showQuota; setPushList redraws the quota bar from it, so it reads 0
     * until showQuota has run once.
     */
    private long quota;
    private View mView;
    /**
     * True from the moment scrolling asks for the next page until setPushList handles a result, so
     * further scroll events cannot start a second request for the same page.
     */
    private boolean refreshingPage;
    private PushListPullToRefreshLegacyListener refreshListener;
    /**
     * One-based page last passed to setPushList; the scroll listener compares it with the
     * adapter's page before asking for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * The list given to the adapter on page 1; later pages are added to this same instance, so
     * notifyDataSetChanged is enough to show them.
     */
    private List<Notification> notifications;
    private boolean lastPage;
    /**
     * Set by getList: at once for the "full" offer, after the push count for other offers.
     */
    private boolean listAllowed;

    /**
     * The intent's extras become the fragment arguments, from which init reads the webzine under
     * "mygb.WEBZINE".
     */
    public static PushListLegacyFragment newInstance(Intent data) {
        PushListLegacyFragment pushListFragment = new PushListLegacyFragment();
        if (data != null) {
            pushListFragment.setArguments(data.getExtras());
        }
        return pushListFragment;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks up views inside mView, so mView must be inflated before it runs.
        mView = inflater.inflate(R.layout.mygb_push_list_fragment, container, false);
        init();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Overrides the Fragment resume hook.
     */
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1 once the list is allowed, unless lastPage has been set.
        if (listAllowed) {
            refresh(1);
        }
    }

    public long getQuota() {
        return quota;
    }

    private void init() {
        Bundle extra = getArguments();
        if (extra != null) {
            webzine = extra.getParcelable("mygb.WEBZINE");
        }

        // The listener is kept in a field because refresh reuses it for every page request, both
        // for the first page and for paging.
        PullToRefreshListView pushList = (PullToRefreshListView) mView.findViewById(R.id.push_list);
        refreshListener = new PushListPullToRefreshLegacyListener(getActivity(), webzine, this);
        pushList.setRefreshListener(refreshListener);
        pushList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both sides count any header rows: with one header and 20 pushes the count is 21,
                // so a last visible position of 20 means the bottom row is on screen.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    && (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1)
                    && !refreshingPage) {

                    // The list view's adapter is a HeaderViewListAdapter wrapper here, so the push
                    // adapter has to be unwrapped before its page can be read.
                    PushListLegacyAdapter pushAdapter = (PushListLegacyAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
                    // Asks for more only when the adapter already shows currentPage. setPushList
                    // sets currentPage before it checks the result. A page past the last one
                    // therefore raises currentPage but not the adapter's page, and from then on
                    // this test fails and paging stops.
                    if (pushAdapter.getCurrentPage() == currentPage) {
                        // It's time to refresh !
                        refreshingPage = true;
                        PushListLegacyFragment.this.refresh(currentPage + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (webzine.getOffer().equals("full")) {
            // Get list only
            getList(true);
        } else {
            // Get push count then list
            UiUtils.showProgressCircle(getActivity());
            // The task gets this fragment as its callback target; the progress circle shown above
            // is hidden later by hideProgressCircle or at the end of setPushList.
            GetPushCountLegacyTask pushCountRequest = new GetPushCountLegacyTask(webzine, PushListLegacyFragment.this);
            pushCountRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webzine);
        }

        // Without push, the history caption is hidden from the start.
        if (!webzine.hasPush()) {
            ((TextView) mView.findViewById(R.id.push_history)).setVisibility(View.GONE);
        }
    }

    /**
     * Marks the list as allowed, so onResume will reload it. It then draws the cached copy, if one
     * can be read, and always requests currentPage from the network.
     */
    @Override
    public void getList(boolean miniProgressShown) {
        listAllowed = true;
        PushList pushList = null;
        // Cache path is the cache directory, then the webzine id, then "_pushlist.json"; for id 42
        // this gives "<cacheDir>/42_pushlist.json".
        File gbFile = new File(getCacheDir()
                                       + "/" + webzine.getWebzineId()
                                       + "_pushlist"
                                       + ".json");

        // Any IOException, whether the file is missing or cannot be parsed, counts as having no
        // cache.
        try {
            pushList = JsonParserFactory.getObjectMapper().readValue(gbFile, PushList.class);
        } catch (IOException e) {
            pushList = null;
        }

        // A cached list is drawn as currentPage, so it stays on screen while the fresh request
        // runs; errors while drawing it are only logged.
        if (pushList != null) {
            try {
                setPushList(pushList, currentPage);
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        } else {
            // With no cache, a progress circle is shown only when the caller asks for it.
            if (miniProgressShown) {
                UiUtils.showProgressCircle(getActivity());
            }
        }
        refresh(currentPage);
    }

    /**
     * Does nothing once lastPage is true. The bottom paging animation starts only for pages after
     * 1, and setPushList stops it again.
     */
    private void refresh(int page) {
        GBLog.d(getClass().getName(), "refreshing page " + page);
        if (!lastPage) {
            refreshListener.refresh(page);
            if (page != 1) {
                startAnimation();
            }
        }
    }

    /**
     * Shows the paging overlay and spins the logo with the infinite-rotation animation until
     * stopAnimation.
     */
    public void startAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mygb_infinite_rotation);
        ((RelativeLayout) mView.findViewById(R.id.paging_animation)).setVisibility(View.VISIBLE);
        ((ImageView) mView.findViewById(R.id.gb_animated_logo)).startAnimation(anim);
    }

    public void stopAnimation() {
        ((ImageView) mView.findViewById(R.id.gb_animated_logo)).clearAnimation();
        ((RelativeLayout) mView.findViewById(R.id.paging_animation)).setVisibility(View.GONE);
    }

    /**
     * Draws one page result. A null or empty list, or a page past pushList's last page, shows the
     * empty-state views. Otherwise page 1 replaces the list and later pages are appended. Every
     * path then ends all loading indicators.
     */
    @Override
    public void setPushList(PushList pushList, int requestedPage) {

        // Set before the result is checked, so it advances even when the page turns out empty.
        this.currentPage = requestedPage;
        PushListLegacyAdapter pushAdapter = null;
        GBLog.d(getClass().getName(),
                "pushes < quota.getMax() || webzine.getOffer().equals(\"full\")");
        PullToRefreshListView pushListView = (PullToRefreshListView) mView.findViewById(R.id.push_list);

        if ((pushList.getNotifications() == null || pushList.getNotifications()
                .isEmpty() || requestedPage > pushList.getLastPage())) {
            GBLog.d(getClass().getName(), "pushList.getNotifications() == null");
            // In both empty-state branches the no_push text is hidden; only the webzine's push
            // flag decides between the patience message and the bare screen.
            mView.findViewById(R.id.no_push).setVisibility(View.GONE);
            if (!webzine.hasPush()) {
                GBLog.d(getClass().getName(), "webzine has not been built");
                ((TextView) mView.findViewById(R.id.push_patience)).setVisibility(View.VISIBLE);
                ((ImageView) mView.findViewById(R.id.no_push_icon)).setVisibility(View.VISIBLE);
            } else {
                GBLog.d(getClass().getName(), "webzine has been built");
                ((TextView) mView.findViewById(R.id.push_patience)).setVisibility(View.GONE);
                ((ImageView) mView.findViewById(R.id.no_push_icon)).setVisibility(View.GONE);

                mView.findViewById(R.id.push_title).setVisibility(View.GONE);
                mView.findViewById(R.id.if_you_need_help).setVisibility(View.GONE);
            }

        } else {

            GBLog.d(getClass().getName(), "pushList.getNotifications() != null");
            mView.findViewById(R.id.push_patience).setVisibility(View.GONE);
            mView.findViewById(R.id.no_push_icon).setVisibility(View.GONE);
            mView.findViewById(R.id.if_you_need_help).setVisibility(View.GONE);
            mView.findViewById(R.id.push_history).setVisibility(View.GONE);
            mView.findViewById(R.id.push_title).setVisibility(View.GONE);
            mView.findViewById(R.id.no_push).setVisibility(View.GONE);

            // Page 1 builds a new adapter over the new list, so a refresh of page 1 drops any
            // pages appended before.
            if (requestedPage == 1) {
                this.notifications = pushList.getNotifications();
                pushListView.setAdapter(new PushListLegacyAdapter(getContext(), R.layout.mygb_push_list_adapter, this.notifications, currentPage));
                pushListView.setVisibility(View.VISIBLE);
            } else {
                List<Notification> newNots = pushList.getNotifications();
                if (newNots != null) {
                    // Appends into the list held since page 1, so page 1 must have been drawn
                    // before any later page arrives.
                    notifications.addAll(newNots);
                    pushAdapter = (PushListLegacyAdapter) ((HeaderViewListAdapter) pushListView.getAdapter()).getWrappedAdapter();
                    pushAdapter.setCurrentPage(requestedPage);
                    pushAdapter.notifyDataSetChanged();
                } else {
                    lastPage = true;
                }
            }
        }

        // The quota bar appears only for the "standard" offer with push, and uses the stored quota
        // field, not a value from this page.
        if (webzine.getOffer().equals("standard") && webzine.hasPush()) {
            if (pushList.getNotifications() != null) {
                showQuota(quota);
            }
        }
        // These steps run for empty and filled pages alike. This releases the scroll guard and
        // hides the pull-to-refresh state, the progress circle and the paging animation.
        pushListView.notifyRefreshed();
        refreshingPage = false;
        UiUtils.hideProgressCircle(getActivity());
        stopAnimation();

    }

    @Override
    public void showQuota(long quota) {
        // Stored so that getQuota and later setPushList calls reuse it.
        this.quota = quota;
        TextView quotaBar = (TextView) mView.findViewById(R.id.quota_bar);
        quotaBar.setVisibility(View.VISIBLE);
        // With quota 12 and a push maximum of 100 the bar reads "<push_this_month> 12/100
        // <push_received>".
        quotaBar.setText(getString(R.string.push_this_month)
                                 + " "
                                 + quota
                                 + "/"
                                 + webzine.getPushMax()
                                 + " "
                                 + getString(R.string.push_received));

        /**
         * Bring the push list below the quota bar
         * Set push list size accordingly
         */

        ListView pushList = (PullToRefreshListView) mView.findViewById(R.id.push_list);
        // New layout params replace the list's existing ones, so any size or rules it had before
        // are dropped in favour of wrap_content below the quota bar.
        RelativeLayout.LayoutParams pushListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
        pushListParams.addRule(RelativeLayout.BELOW, quotaBar.getId());
        pushList.setLayoutParams(pushListParams);
    }

    @Override
    public File getCacheDir() {
        // Uses the application context, so the path does not depend on the fragment still being
        // attached.
        return GBApplication.getAppContext().getCacheDir();
    }

    @Override
    public void hideProgressCircle() {
        UiUtils.hideProgressCircle(getActivity());
    }

    /**
     * Shows the over-quota state: a new clock image, new history text and a subtitle filled with
     * the push maximum and days left. It also hides the empty-state icon and texts.
     */
    @Override
    public void hidePushList() {
        GBLog.d(getClass().getName(), "OVER QUOTA");
        ((ImageView) mView.findViewById(R.id.push_clock)).setImageResource(R.drawable.mygb_over_quota);
        ((TextView) mView.findViewById(R.id.push_history)).setText(getString(R.string.push_over_quota));
        ((TextView) mView.findViewById(R.id.no_push)).setText(String.format(getString(R.string.push_over_quota_sub),
                                                                            webzine.getPushMax(),
                                                                            webzine.getDaysLeft()));

        // The upgrade button belongs to the hosting activity's layout, not to mView, so it is
        // looked up through getActivity.
        View upgradeButton = getActivity().findViewById(R.id.navbar_button_right);
        upgradeButton.setClickable(false);
        upgradeButton.setVisibility(View.GONE);

        mView.findViewById(R.id.push_patience).setVisibility(View.GONE);
        mView.findViewById(R.id.no_push_icon).setVisibility(View.GONE);
        mView.findViewById(R.id.push_title).setVisibility(View.GONE);

        if (!webzine.hasPush()) {
            mView.findViewById(R.id.if_you_need_help).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.if_you_need_help).setVisibility(View.GONE);
        }
    }
}
