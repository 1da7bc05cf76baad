/*
 * Shows the results of a user search as a header message above a recycler list, inside a swipe
 * layout that only supports loading more. init must run before updateList, because init creates
 * the list adapter from the view model's current selected-users value. updateList then stops the
 * load-more indicator and picks the empty or non-empty header text with the search word inserted.
 * It then reveals the container and passes the users to the adapter.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.adapters.PushUserListRecyclerAdapter;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;

import java.util.List;

public class UserSearchResultView extends RelativeLayout {

    private RelativeLayout mSearchResultContainer;
    protected GBRecyclerView mRecyclerView;
    protected PushUserListRecyclerAdapter pushUserListRecyclerAdapter;
    private GBTextView mTvSearchHeader;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public UserSearchResultView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public UserSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public UserSearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mygb_push_search_result_view, this, true);
        mSearchResultContainer = findViewById(R.id.search_result_container);
        mTvSearchHeader = findViewById(R.id.tv_search_header);
        mRecyclerView = findViewById(R.id.search_result_recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipe_layout);
        // Pull-to-refresh is off and load-more is on, so the layout offers only its load-more
        // gesture; the owner can reach it through getSwipeRefreshLayout.
        mSwipeRefreshLayout.setLoadMoreEnabled(true);
        mSwipeRefreshLayout.setRefreshEnabled(false);
    }

    private SendPushViewModel mSendPushViewModel;

    public void init(SendPushViewModel sendPushViewModel) {
        mSendPushViewModel = sendPushViewModel;
        GBBaseAdapterConfigs mAdapterConfig = new GBBaseAdapterConfigs.Builder()
                .setLayoutManagerOrientation(RecyclerView.VERTICAL)
                .build();
        // getValue reads the LiveData once, so the adapter receives the object held at this
        // moment. Values posted to that LiveData later are not passed to it here.
        pushUserListRecyclerAdapter = new PushUserListRecyclerAdapter(getContext(), mAdapterConfig, mSendPushViewModel.getSelectUsersViewModelLive().getValue());
        mRecyclerView.setAdapter(pushUserListRecyclerAdapter);
    }

    public void updateList(List<PushUser> valuesList, String searchWord) {
        // Runs before the null checks, so the load-more indicator stops even when valuesList is
        // null and nothing else changes.
        mSwipeRefreshLayout.setLoadingMore(false);
        if (valuesList != null && mSearchResultContainer != null) {
            // post result count
            String searchResultCount;
            String searchMessage = getContext().getString(R.string.push_search_no_results);

            // An empty list keeps the no-results text, and any result switches to the results
            // message. For example, searching "anna" with three matches puts "anna" in place of
            // [SEARCH_KEYWORD] in that message. The container becomes visible only once a non-null
            // result arrives.
            if (valuesList.size() > 0) {
                searchMessage = getContext().getString(R.string.push_search_message);
            }

            searchResultCount = searchMessage.replace("[SEARCH_KEYWORD]", searchWord);
            mTvSearchHeader.setText(searchResultCount);
            mSearchResultContainer.setVisibility(VISIBLE);

            // update list
            pushUserListRecyclerAdapter.addListData(valuesList, true);
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
