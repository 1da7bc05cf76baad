/*
 * Shows a paged list of push-notification recipients that the user can filter (users, customers or
 * prospects), pick one by one or select all at once, then confirm. onCreate gets the
 * activity-scoped SendPushViewModel and a fragment-scoped SelectUsersViewModel, hands the latter
 * to the former, and fetches page 1 if no users are loaded yet. onCreateView inflates the layout
 * only once and subscribes observers that push LiveData changes into the adapter, the select-all
 * cell, the done button and the swipe layout. A spinner change resets the page to 1 before
 * refiltering, and load-more raises the page number before each fetch.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.adapters.PushUserListRecyclerAdapter;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SelectUsersViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushUserListSelectAllView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.SelectionDoneButtonView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.UserListCustomSpinner;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.UserListFilterSelectorView;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.mygoodbarber.common.data.model.UserListFilters;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for its own filter spinner opening and closing, and receives refresh and load-more
 * callbacks from the swipe layout.
 */
public class SelectRecipientsFragment extends Fragment implements UserListCustomSpinner.OnSpinnerEventsListener, SwipeRefreshLayout.Callbacks {

    //region Member Variables (Private)


    private SwipeRefreshLayout          mSwipeRefreshLayout;
    private PushUserListSelectAllView   mSelectAllView;
    private SelectionDoneButtonView     mSelectionDoneButtonView;
    /**
     * Dimming overlay, shown only while the filter spinner's dropdown is open.
     */
    private View                        mOverlayContainerView;
    private View                        mViewContainer;
    /**
     * Holds the filter spinner and its adapter, which stores the currently selected title used to
     * ignore repeated selections.
     */
    private UserListFilterSelectorView  mUserListFilterSelectorView;

// region Observers
//**********************************************************************************************
//Observers
//**********************************************************************************************
    private Observer<List<PushUser>> pushUserListObserver = pushUserList -> {
        // Any delivered list first stops the load-more indicator, then the list is handed to the
        // adapter.
        if (pushUserList != null) {
            mSwipeRefreshLayout.setLoadingMore(false);
            this.pushUserListRecyclerAdapter.addListData(this.mSelectUsersViewModel.getPushUserListLive().getValue(), true);
        }
    };

    /**
     * Individual selection drives the done-button count only outside select-all mode. In
     * select-all mode allUserCountObserver and isSelectAllObserver show the total instead.
     */
    private Observer<List<Integer>> selectedUserIdListObserver = selectedUserIdList -> {
        if (selectedUserIdList != null && !this.mSelectUsersViewModel.getIsSelectAllLive().getValue()) {
            mSelectionDoneButtonView.updateUI(selectedUserIdList.size());
        }
    };

    /**
     * Turning select-all on shows the server's total on the done button. For example, with 250
     * users in total and 3 ticked, it shows 250.
     */
    private Observer<Boolean> isSelectAllObserver = isSelectAll -> {
        if (isSelectAll != null) {
            mSelectAllView.updateState(isSelectAll);
            if (isSelectAll) {
                mSelectionDoneButtonView.updateUI(this.mSelectUsersViewModel.getAllUsersCount().getValue());
            }
        }
    };

    /**
     * Load-more in the swipe layout follows whether the ViewModel reports another page to fetch.
     */
    private Observer<Boolean> hasMorePages = hasNextPage -> mSwipeRefreshLayout.setLoadMoreEnabled(hasNextPage);

    /**
     * Counterpart of selectedUserIdListObserver: the total count is shown only while select-all is
     * on.
     */
    private Observer<Integer> allUserCountObserver = allUserCount -> {
        if (allUserCount != null && this.mSelectUsersViewModel.getIsSelectAllLive().getValue()) {
            mSelectionDoneButtonView.updateUI(allUserCount);
        }
    };

    private Observer<Boolean> shouldDisplaySendButton = shouldDisplay -> {
        if (shouldDisplay) {
            mSelectionDoneButtonView.setButtonVisibility(View.VISIBLE);
        } else {
            mSelectionDoneButtonView.setButtonVisibility(View.GONE);
        }
    };
//**********************************************************************************************
//endregion

// region Listeners
//**********************************************************************************************
//Listeners
//**********************************************************************************************
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Positions follow the order of titles added in setupFilterSpinner: 0 users, 1 customers,
        // 2 prospects.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final String item = mUserListFilterSelectorView.getSpinnerAdapter().getItem(position);
            // Acts only when the tapped title differs, ignoring case, from the adapter's stored
            // selection. Because setupFilterSpinner stores the initial title before attaching this
            // listener, the selection event the spinner fires for that initial position is
            // ignored. Nothing happens while no selected value is stored.
            if (item != null
                && mUserListFilterSelectorView.getSpinnerAdapter().getSelectedValue() != null
                && !item.equalsIgnoreCase(mUserListFilterSelectorView.getSpinnerAdapter().getSelectedValue())) { //If its a new different selection
                mUserListFilterSelectorView.getSpinnerAdapter().setSelectedValue(item);
                // The page resets to 1 before the ViewModel gets the new filter, so the new list
                // starts from its first page rather than the page reached under the old filter.
                mSelectUsersViewModel.getUserListFiltersLive().getValue().setPage(1);
                mSelectUsersViewModel.onSelectFilter(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //No Implementation Required
        }
    };

    private View.OnClickListener onSelectAllUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the ViewModel is told. The select-all cell and the button change later, through
            // isSelectAllObserver.
            mSelectUsersViewModel.onClickSelectedAllUsers();
        }
    };

    private View.OnClickListener onSelectDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sent to the activity-scoped ViewModel, so the hosting screen rather than this
            // fragment reacts to the confirmation.
            mSendPushViewModel.onSelectDoneClick();
        }
    };

    private RecyclerView.OnScrollListener onScrollChangeListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The end of the list counts as reached only when the list cannot scroll further down,
            // more than 10 rows are attached and no next page remains. getChildCount counts
            // attached row views, not all items, so a short list that fits on screen never sets
            // the flag.
            if (!recyclerView.canScrollVertically(1) && recyclerView.getChildCount() > 10
                && !mSelectUsersViewModel.getHasNextPage().getValue()) {
                //If user reach the bottom of the UserList
                mSelectUsersViewModel.setIsAtListEnd(true);
            } else {
                // Once the done button is visible the end flag is left as it is, so scrolling back
                // up does not clear it. It is cleared only while the button is hidden.
                if (mSelectionDoneButtonView.getButtonContainer().getVisibility() != View.VISIBLE) {
                    mSelectUsersViewModel.setIsAtListEnd(false);
                }
            }
        }
    };
//**********************************************************************************************
//endregion

    //endregion

// region ViewModels
//**********************************************************************************************
//ViewModels
//**********************************************************************************************
    private SelectUsersViewModel mSelectUsersViewModel;
    //Scoped to the hosting activity so it is shared with it
    private SendPushViewModel mSendPushViewModel;
//**********************************************************************************************
//endregion

    protected GBRecyclerView mRecyclerView;
    /**
     * Built in onCreate from the fragment's SelectUsersViewModel and reused across view
     * recreations.
     */
    protected PushUserListRecyclerAdapter pushUserListRecyclerAdapter;

// region Constructors
    //**********************************************************************************************
    // Constructors & initialization
    //**********************************************************************************************
    public static SelectRecipientsFragment newInstance() {
        // Takes no arguments; all of its state comes from the two ViewModels.
        SelectRecipientsFragment selectRecipientsFragment = new SelectRecipientsFragment();
        return selectRecipientsFragment;
    }

    //**********************************************************************************************
    //endregion

// region Lifecycle
//**********************************************************************************************
//Lifecycle
//**********************************************************************************************

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters here: the shared ViewModel must exist before the local one is
        // initialised with it and then published through it.
        super.onCreate(savedInstanceState);
        //We initialize the sharedViewModel shared between Fragments
        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);

        //We initialize the SelectUsersViewModel for the Fragment + Adapters
        mSelectUsersViewModel = ViewModelProviders.of(this).get(SelectUsersViewModel.class);
        // Runs before the list check below, so that check sees the ViewModel's own initial list
        // state.
        mSelectUsersViewModel.initViewModel(mSendPushViewModel);

        //We share this instance with the sharedViewModel shared between Fragments
        mSendPushViewModel.getSelectUsersViewModelLive().setValue(mSelectUsersViewModel);

        //Check if the selectUserVM was already initialized and possess a valid pushUserList
        if (mSelectUsersViewModel.getPushUserListLive().getValue().size() == 0) {
            // The fetch runs only when the ViewModel holds no users. Because ViewModels outlive
            // configuration changes, a rotation reuses the loaded pages and filter instead of
            // reloading.
            mSelectUsersViewModel.getUserListFiltersLive().getValue().setPage(1);
            mSelectUsersViewModel.getPushUserListFromAPI();
        }

        // Created here, not in onCreateView, so the adapter lives as long as the fragment instance
        // rather than its view.
        pushUserListRecyclerAdapter = new PushUserListRecyclerAdapter(getContext(),
                                                                      new GBBaseAdapterConfigs.Builder()
                                                                                              .setLayoutManagerOrientation(
                                                                                                                           LinearLayoutManager.VERTICAL)
                                                                                              .build(),
                                                                      mSelectUsersViewModel
                                      );
    }

    /**
     * Observers use the fragment itself as lifecycle owner. They stay registered until the
     * fragment is destroyed, which is why they are added only inside the first-inflation branch.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later call (for example, returning from the back
        // stack) returns the same view without re-registering listeners or observers.
        if (mViewContainer == null) {
            mViewContainer = inflater.inflate(R.layout.mygb_push_select_recipients_fragment, container, false);
            mRecyclerView = mViewContainer.findViewById(R.id.select_recipients_recycler_view);

            // The adapter is normally created in onCreate; this branch only covers the case where
            // it is still null.
            if (pushUserListRecyclerAdapter == null) {
                pushUserListRecyclerAdapter = new PushUserListRecyclerAdapter(getContext(),
                                                                              new GBBaseAdapterConfigs.Builder()
                                                                                                      .setLayoutManagerOrientation(
                                                                                                                                   LinearLayoutManager.VERTICAL)
                                                                                                      .build(),
                                                                              mSelectUsersViewModel
                                              );
            }
            mRecyclerView.setGBAdapter(pushUserListRecyclerAdapter);

            //We add an On Scroll change listener to the recyclerView
            mRecyclerView.addOnScrollListener(onScrollChangeListener);

            // Runs before the observers are added, because every observer dereferences views
            // looked up in initUI.
            initUI();

            //We add the ViewModel UI and ADAPTER observers
            mSelectUsersViewModel.getPushUserListLive().observe(this, pushUserListObserver);
            mSelectUsersViewModel.getIsSelectAllLive().observe(this, isSelectAllObserver);
            mSelectUsersViewModel.getSelectedUsersIdListLive().observe(this, selectedUserIdListObserver);
            mSelectUsersViewModel.getAllUsersCount().observe(this, allUserCountObserver);
            mSelectUsersViewModel.getHasNextPage().observe(this, hasMorePages);
            mSelectUsersViewModel.getShouldDisplaySendButton().observe(this, shouldDisplaySendButton);
        }



        return mViewContainer;
    }

    /**
     * Looks up the child views and wires the click, swipe and spinner listeners. It needs
     * mViewContainer to be inflated first.
     */
    public void initUI() {
        //We initialize SelectAllView
        mSelectAllView = mViewContainer.findViewById(R.id.select_all_cell_view);
        mSelectAllView.getmCellContainer().setOnClickListener(onSelectAllUsersClickListener);

        //We initialize SelectDoneButtonView
        mSelectionDoneButtonView = mViewContainer.findViewById(R.id.select_button_container);
        mSelectionDoneButtonView.getButtonContainer().setOnClickListener(onSelectDoneClickListener);

        //We initialize mOverLayView
        mOverlayContainerView = mViewContainer.findViewById(R.id.overlay_container_view);

        //We initialize the swipeRefresh Layout
        mSwipeRefreshLayout = mViewContainer.findViewById(R.id.swipe_layout);
        // Load-more starts enabled and is then driven by the hasMorePages observer.
        // Pull-to-refresh stays off, which matches the empty onRefresh.
        mSwipeRefreshLayout.setLoadMoreEnabled(true);
        mSwipeRefreshLayout.setRefreshEnabled(false);
        mSwipeRefreshLayout.setCallbacks(this);

        //Initialize our Filter Spinner and set it's listeners.
        setupFilterSpinner();
    }
//**********************************************************************************************
//endregion

    private void setupFilterSpinner() {
        // The title order here fixes the spinner positions passed to onSelectFilter: users,
        // customers, prospects.
        mUserListFilterSelectorView = mViewContainer.findViewById(R.id.filter_spinner_view);
        List<String> filterSpinnerTitles = new ArrayList<>();
        filterSpinnerTitles.add(getContext().getString(R.string.push_your_users));
        filterSpinnerTitles.add(getContext().getString(R.string.push_your_customers));
        filterSpinnerTitles.add(getContext().getString(R.string.push_your_prospects));

        mUserListFilterSelectorView.getSpinnerAdapter().setValues(filterSpinnerTitles);

        //Pick the spinnerItem selection from the current UserListFilters, default selection is the YOUR USERS list.
        int selectedPosition = mUserListFilterSelectorView.getSpinnerAdapter()
                                                          .getItemPosition(getContext().getString(R.string.push_your_users));
        // Prospects are checked before customers, so a filter that reports both shows prospects.
        // If neither is set, the users entry stays selected.
        if (mSelectUsersViewModel.getUserListFiltersLive().getValue().isProspect()) {
            selectedPosition = mUserListFilterSelectorView.getSpinnerAdapter()
                                                          .getItemPosition(getContext().getString(R.string.push_your_prospects));
        } else if (mSelectUsersViewModel.getUserListFiltersLive().getValue().isCustomer()) {
            selectedPosition = mUserListFilterSelectorView.getSpinnerAdapter()
                                                          .getItemPosition(getContext().getString(R.string.push_your_customers));
        }

        //Set the selection on the spinner + it's selected value.
        mUserListFilterSelectorView.getFiltersSpinner().setSelection(selectedPosition);
        // The stored selected value must match the spinner's initial item, because onItemSelected
        // compares against it to skip the automatic initial event.
        mUserListFilterSelectorView.getSpinnerAdapter()
                                   .setSelectedValue(mUserListFilterSelectorView.getSpinnerAdapter()
                                                                                .getItem(selectedPosition));

        //Add listeners to the spinner.
        mUserListFilterSelectorView.getFiltersSpinner().setOnItemSelectedListener(onItemSelectedListener);
        // Open and close events reach onSpinnerOpened and onSpinnerClosed below.
        mUserListFilterSelectorView.getFiltersSpinner().setSpinnerEventsListener(this);


    }

// region OnSpinnerListeners
//**********************************************************************************************
//OnSpinnerListeners
//**********************************************************************************************
    @Override
    public void onSpinnerOpened(UserListCustomSpinner spinner) {
        // Shows the overlay and turns the dropdown arrow to its open state; onSpinnerClosed
        // reverses both.
        mOverlayContainerView.setVisibility(View.VISIBLE);
        mUserListFilterSelectorView.getSpinnerAdapter().updateArrowState(true);
    }

    @Override
    public void onSpinnerClosed(UserListCustomSpinner spinner) {
        // Mirror of onSpinnerOpened, hiding the overlay and resetting the arrow.
        mOverlayContainerView.setVisibility(View.GONE);
        mUserListFilterSelectorView.getSpinnerAdapter().updateArrowState(false);
    }
//**********************************************************************************************
//endregion

// region Load more++ Listeners
//**********************************************************************************************
// Load more++ Listeners
//**********************************************************************************************
    @Override
    public void onRefresh() {
        //No implementation
    }

    /**
     * Guarded against overlapping requests: no fetch starts while one is loading or when no next
     * page exists.
     */
    @Override
    public void onLoadMore() {
        if (!(mSelectUsersViewModel.getIsLoadingUsersLive().getValue()) && mSelectUsersViewModel.getHasNextPage().getValue()) {
            // The filter's page goes up by one before the fetch. For example, after page 3 has
            // loaded, this sets page 4 and requests it. The observer then appends the result and
            // stops the indicator.
            mSelectUsersViewModel.getUserListFiltersLive()
                                 .getValue()
                                 .setPage(mSelectUsersViewModel.getUserListFiltersLive().getValue().getPage() + 1);
            mSelectUsersViewModel.getPushUserListFromAPI();
        }
    }
//**********************************************************************************************
//endregion
}
