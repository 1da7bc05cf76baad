/*
 * Shows paged search results of push users and lets the user pick recipients for a notification.
 * Selection state lives in the activity-scoped SendPushViewModel, while search results and paging
 * live in a SearchUsersViewModel that belongs to this fragment and is seeded in onCreate with the
 * webzine and current filters. Each new search string starts an API search, the results are shown
 * in the result view, the next-page flag enables or disables load-more, and scrolling sets an
 * end-of-list flag on the shared selection model. onCreate must run before onCreateView, and the
 * select-users LiveData must already hold a value, because both methods dereference it directly.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SearchUsersViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.SelectionDoneButtonView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.UserSearchResultView;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;

import java.util.List;

/**
 * Implementing the swipe layout callbacks lets its load-more gesture request the next results
 * page.
 */
public class PushUserSearchResultFragment extends Fragment implements SwipeRefreshLayout.Callbacks {
    private View mViewContainer;
    private SearchUsersViewModel mSearchUsersViewModel;
    private SendPushViewModel mSendPushViewModel;
    private UserSearchResultView mUserSearchResultView;
    private SelectionDoneButtonView mSelectionDoneButtonView;

    public static PushUserSearchResultFragment newInstance() {
        return new PushUserSearchResultFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);
        // Because this model is scoped to the fragment, results and paging are dropped with the
        // fragment while the selection survives in the activity model.
        mSearchUsersViewModel = ViewModelProviders.of(this).get(SearchUsersViewModel.class);
        mSearchUsersViewModel.initViewModel(mSendPushViewModel.getWebzineLive().getValue(), mSendPushViewModel.getSelectUsersViewModelLive().getValue().getUserListFiltersLive().getValue());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Observers are registered only with the first view, and they receive values only once the
        // fragment is started, which is after the done button is looked up below.
        if (mViewContainer == null) {
            mViewContainer = inflater.inflate(R.layout.mygb_push_user_search_result_fragment, container, false);
            initViews();
            mSendPushViewModel.getSelectUsersViewModelLive().getValue().getSelectedUsersIdListLive().observe(this, selectedUserIdListObserver);
            mSendPushViewModel.getSelectUsersViewModelLive().getValue().getIsSelectAllLive().observe(this, isSelectAllObserver);
            mSendPushViewModel.getSearchStringLive().observe(this, searchStringObserver);
            mSearchUsersViewModel.getSearchResultUserListLive().observe(this, userSearchListObserver);
            mSearchUsersViewModel.getHasSearchNextPage().observe(PushUserSearchResultFragment.this, hasNextPageObserver);
            mSendPushViewModel.getSelectUsersViewModelLive().getValue().getShouldDisplaySendButton().observe(PushUserSearchResultFragment.this, shouldDisplaySendButton);
            mSelectionDoneButtonView = mViewContainer.findViewById(R.id.select_button_container);
            mSelectionDoneButtonView.getButtonContainer().setOnClickListener(onSelectDoneClickListener);
        }

        return mViewContainer;
    }

    /**
     * While select-all is on, the button count comes from isSelectAllObserver, so individual ID
     * changes leave it alone.
     */
    private Observer<List<Integer>> selectedUserIdListObserver = new Observer<List<Integer>>() {
        @Override
        public void onChanged(@Nullable List<Integer> usersIdList) {
            /** update des views si on est pas en select all **/
            if((usersIdList != null) && !mSendPushViewModel.getSelectUsersViewModelLive().getValue().getIsSelectAllLive().getValue()) {
                mSelectionDoneButtonView.updateUI(usersIdList.size());

            }
        }
    };

    public Observer<Boolean> isSelectAllObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isSelectAll) {

            if ((isSelectAll != null) && isSelectAll) {
                // In select-all mode the button shows the total user count instead of the number
                // of selected IDs.
                mSelectionDoneButtonView.updateUI(mSendPushViewModel.getSelectUsersViewModelLive().getValue().getAllUsersCount().getValue());
            }
        }
    };


    private void initViews() {
        mUserSearchResultView = mViewContainer.findViewById(R.id.search_result_view);
        mUserSearchResultView.init(mSendPushViewModel);
        mUserSearchResultView.getSwipeRefreshLayout().setCallbacks(this);
        mUserSearchResultView.getRecyclerView().addOnScrollListener(onScrollChangeListener);
        // Opening the view clears any end-of-list flag left in the shared model and then asks it
        // to refresh the send button state.
        mSendPushViewModel.getSelectUsersViewModelLive().getValue().setIsAtListEnd(false);
        mSendPushViewModel.getSelectUsersViewModelLive().getValue().updateSendButtonState();
    }

    @Override
    public void onLoadMore() {
        mSearchUsersViewModel.loadMoreUserSearchFromAPI();
    }

    private Observer<Boolean> hasNextPageObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean hasNextPage) {
            // When no further page exists, load-more is disabled so the swipe layout stops asking
            // for pages.
            mUserSearchResultView.getSwipeRefreshLayout().setLoadMoreEnabled(hasNextPage);
        }
    };

    private Observer<List<PushUser>> userSearchListObserver = new Observer<List<PushUser>>() {
        @Override
        public void onChanged(List<PushUser> pushUserList) {
            if(pushUserList != null) {
                // A fresh result list means the user is no longer at the end, so the flag is
                // cleared before the list is redrawn with the current search string.
                mSendPushViewModel.getSelectUsersViewModelLive().getValue().setIsAtListEnd(false);
                mUserSearchResultView.updateList(pushUserList, mSendPushViewModel.getSearchStringLive().getValue());
            }
        }
    };

    public Observer<String> searchStringObserver = new Observer<String>() {
        @Override
        public void onChanged(String searchString) {
            // Every emitted search string, including the value delivered when the observer first
            // becomes active, starts a new API search.
            mSearchUsersViewModel.getUserSearchListFromAPI(searchString);
        }
    };

    private Observer<Boolean> shouldDisplaySendButton = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean shouldDisplay) {
            if(shouldDisplay){
                mSelectionDoneButtonView.setButtonVisibility(View.VISIBLE);
            } else {
                mSelectionDoneButtonView.setButtonVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener onSelectDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shared model is notified before the back stack is popped, so the previous screen
            // sees the finished selection.
            mSendPushViewModel.onSelectDoneClick();
            getFragmentManager().popBackStack();
        }
    };

    private RecyclerView.OnScrollListener onScrollChangeListener = new RecyclerView.OnScrollListener() {
        /**
         *  Checks if the scrolling view is at the bottom
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The end flag is set only when the list cannot scroll further down, more than 10 rows
            // are attached and no next page remains; for example, 12 attached rows at the bottom
            // with every page loaded sets it, but 8 rows would not.
            if (!recyclerView.canScrollVertically(1) && recyclerView.getChildCount() > 10 && !mSearchUsersViewModel.getHasSearchNextPage().getValue()) {
                mSendPushViewModel.getSelectUsersViewModelLive().getValue().setIsAtListEnd(true);
            } else if (mSelectionDoneButtonView.getButtonContainer().getVisibility() != View.VISIBLE){
                mSendPushViewModel.getSelectUsersViewModelLive().getValue().setIsAtListEnd(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag when the fragment is destroyed keeps the shared model from carrying
        // this list's end state to other screens.
        mSendPushViewModel.getSelectUsersViewModelLive().getValue().setIsAtListEnd(false);
    }

    @Override
    public void onRefresh()
    {
    }
}
