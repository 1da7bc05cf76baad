package com.obvizo.mygoodbarber.appdetails.push.send.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.mygoodbarber.appdetails.push.send.data.network.GetUserListTask;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.mygoodbarber.common.data.model.UserListFilters;
import com.obvizo.mygoodbarber.common.data.model.Webzine;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the recipient picker: the paged user list for the chosen filter, the "select all" flag
 * and the selected user ids. It starts from a copy of the SendPushViewModel state, which gets the
 * result back through SendPushViewModel.onSelectDoneClick.
 */
public class SelectUsersViewModel extends AndroidViewModel implements GetUserListTask.OnGetUserListListener {

    //------- Filter positions, in the order of the filter spinner ----------
    private static final int FILTER_USERS = 0;
    private static final int FILTER_CUSTOMERS = 1;
    private static final int FILTER_PROSPECTS = 2;

    private SendPushViewModel mSendPushViewModel;

    //------- Webzine ----------
    private MutableLiveData<Webzine> mWebzineLive = new MutableLiveData<>();

    //------- Users ----------
    private MutableLiveData<List<PushUser>> mPushUserListLive;
    private MutableLiveData<UserListFilters> mUserListFiltersLive;
    private MutableLiveData<Boolean> mHasNextPage;
    private MutableLiveData<Integer> mAllUsersCountLive;
    private MutableLiveData<Boolean> mIsLoadingUsersLive;

    //------- Selection ----------
    private MutableLiveData<Boolean> mIsSelectAllLive;
    private MutableLiveData<List<Integer>> mSelectedUsersIdListLive;

    //------- Done button ----------
    private MutableLiveData<Boolean> mIsAtListEndLive;
    private MutableLiveData<Boolean> mShouldDisplaySendButtonLive;

    public SelectUsersViewModel(Application application) {
        super(application);

        // Every value stays null until initViewModel, which must run before any other call.
        mWebzineLive.setValue(null);

        mPushUserListLive = new MutableLiveData<>();
        mPushUserListLive.setValue(null);

        mUserListFiltersLive = new MutableLiveData<>();
        mUserListFiltersLive.setValue(null);

        mHasNextPage = new MutableLiveData<>();
        mHasNextPage.setValue(null);

        mAllUsersCountLive = new MutableLiveData<>();
        mAllUsersCountLive.setValue(null);

        mIsLoadingUsersLive = new MutableLiveData<>();
        mIsLoadingUsersLive.setValue(null);

        mIsSelectAllLive = new MutableLiveData<>();
        mIsSelectAllLive.setValue(null);

        mSelectedUsersIdListLive = new MutableLiveData<>();
        mSelectedUsersIdListLive.setValue(null);

        mIsAtListEndLive = new MutableLiveData<>();
        mIsAtListEndLive.setValue(null);

        mShouldDisplaySendButtonLive = new MutableLiveData<>();
        mShouldDisplaySendButtonLive.setValue(null);
    }

    /**
     * Copies the users, filters and selection held by the send-push view model. A view model that
     * is already initialized (the fragment was re-created) keeps its own state.
     */
    public void initViewModel(SendPushViewModel sendPushViewModel) {
        if (mSendPushViewModel != null) {
            return;
        }
        mSendPushViewModel = sendPushViewModel;

        mWebzineLive.setValue(sendPushViewModel.getWebzineLive().getValue());

        //------- Users: copied so that changes here stay local until done is clicked -------
        List<PushUser> users = sendPushViewModel.getPushUserListLive().getValue();
        mPushUserListLive.setValue(users != null
                ? sendPushViewModel.clonePushUserList(new ArrayList<>(users)) : new ArrayList<PushUser>());

        UserListFilters filters = new UserListFilters();
        UserListFilters sendPushFilters = sendPushViewModel.getUserListFiltersLive().getValue();
        if (sendPushFilters != null) {
            filters.setCustomer(sendPushFilters.isCustomer());
            filters.setProspect(sendPushFilters.isProspect());
            if (sendPushFilters.getPage() != null) {
                filters.setPage(sendPushFilters.getPage());
            }
        }
        mUserListFiltersLive.setValue(filters);

        mHasNextPage.setValue(Boolean.TRUE.equals(sendPushViewModel.getHasNextPage().getValue()));
        Integer allUsersCount = sendPushViewModel.getAllUsersCount().getValue();
        mAllUsersCountLive.setValue(allUsersCount != null ? allUsersCount : 0);
        mIsLoadingUsersLive.setValue(false);

        //------- Selection -------
        Boolean isSelectAll = sendPushViewModel.getIsSelectAllLive().getValue();
        mIsSelectAllLive.setValue(isSelectAll == null || isSelectAll);
        List<Integer> selectedIds = sendPushViewModel.getSelectedUsersIdListLive().getValue();
        mSelectedUsersIdListLive.setValue(selectedIds != null ? new ArrayList<>(selectedIds) : new ArrayList<Integer>());

        mIsAtListEndLive.setValue(false);
        mShouldDisplaySendButtonLive.setValue(false);
        updateSendButtonState();
    }

    /**
     * Requests the page currently set in the filters. Page 1 replaces the list, later pages are
     * appended to it.
     */
    public void getPushUserListFromAPI() {
        mIsLoadingUsersLive.setValue(true);
        new GetUserListTask(mWebzineLive.getValue(), mUserListFiltersLive.getValue(), this, false).execute();
    }

    /**
     * Applies the filter at the given spinner position (0 users, 1 customers, 2 prospects) and
     * loads its list from the page set in the filters.
     */
    public void onSelectFilter(int position) {
        UserListFilters filters = mUserListFiltersLive.getValue();
        filters.setCustomer(position == FILTER_CUSTOMERS);
        filters.setProspect(position == FILTER_PROSPECTS);
        mUserListFiltersLive.setValue(filters);

        mPushUserListLive.setValue(new ArrayList<PushUser>());
        mHasNextPage.setValue(false);
        getPushUserListFromAPI();
    }

    /**
     * Toggles "select all". Either way the individual selection is emptied: select all covers
     * every user of the filter, and turning it off deselects everyone.
     */
    public void onClickSelectedAllUsers() {
        mIsSelectAllLive.setValue(!mIsSelectAllLive.getValue());
        mSelectedUsersIdListLive.setValue(new ArrayList<Integer>());
        updateSendButtonState();
    }

    /**
     * Selects or deselects one user. Selecting a user while "select all" is on turns it off, so
     * the selection becomes that user only.
     */
    public void setUserSelectedState(int userId, boolean isSelected) {
        List<Integer> selectedIds = mSelectedUsersIdListLive.getValue();
        if (isSelected) {
            if (mIsSelectAllLive.getValue()) {
                mIsSelectAllLive.setValue(false);
                selectedIds.clear();
            }
            if (!selectedIds.contains(userId)) {
                selectedIds.add(userId);
            }
        } else {
            selectedIds.remove(Integer.valueOf(userId));
        }
        mSelectedUsersIdListLive.setValue(selectedIds);
        updateSendButtonState();
    }

    /**
     * Set when the user has scrolled to the end of a complete list: the done button is then
     * hidden so it does not cover the last rows.
     */
    public void setIsAtListEnd(boolean isAtListEnd) {
        if (mIsAtListEndLive.getValue() == null || mIsAtListEndLive.getValue() != isAtListEnd) {
            mIsAtListEndLive.setValue(isAtListEnd);
            updateSendButtonState();
        }
    }

    /**
     * The done button shows while there is a selection ("select all" or at least one user) and
     * the list is not scrolled to its end. Observers are only notified of changes.
     */
    public void updateSendButtonState() {
        boolean hasSelection = Boolean.TRUE.equals(mIsSelectAllLive.getValue())
                || (mSelectedUsersIdListLive.getValue() != null && !mSelectedUsersIdListLive.getValue().isEmpty());
        boolean shouldDisplay = hasSelection && !Boolean.TRUE.equals(mIsAtListEndLive.getValue());
        if (mShouldDisplaySendButtonLive.getValue() == null || mShouldDisplaySendButtonLive.getValue() != shouldDisplay) {
            mShouldDisplaySendButtonLive.setValue(shouldDisplay);
        }
    }

    //_______________________________________________________________________________
    //------------------ GetListListener impl --------------------------
    //_______________________________________________________________________________

    /**
     * A null list (failed request) only clears the loading flag.
     */
    @Override
    public void getUserListTaskFinish(List<PushUser> users, boolean hasNext, int allUsersCount) {
        mIsLoadingUsersLive.setValue(false);
        if (users != null) {
            if (mUserListFiltersLive.getValue().getPage() != 1) {
                //------------ Drop users already present in the list ---------------
                List<PushUser> currentUsers = mPushUserListLive.getValue();
                List<PushUser> duplicatedUserList = new ArrayList<>();
                for (PushUser userNew : users) {
                    for (PushUser userOld : currentUsers) {
                        if (userOld.getId() == userNew.getId()) {
                            duplicatedUserList.add(userNew);
                        }
                    }
                }
                users.removeAll(duplicatedUserList);
                currentUsers.addAll(users);
                mPushUserListLive.setValue(currentUsers);
            } else {
                mPushUserListLive.setValue(new ArrayList<>(users));
            }
            mHasNextPage.setValue(hasNext);
            mAllUsersCountLive.setValue(allUsersCount);
        }
    }

    /**
     * Search results are handled by SearchUsersViewModel.
     */
    @Override
    public void getUserSearchListTaskFinish(List<PushUser> users, boolean hasMorePages) {
    }

    //_______________________________________________________________________________
    //------------------ Observable + Mutators --------------------------
    //_______________________________________________________________________________

    public MutableLiveData<List<PushUser>> getPushUserListLive() {
        return mPushUserListLive;
    }

    public MutableLiveData<Boolean> getIsSelectAllLive() {
        return mIsSelectAllLive;
    }

    public MutableLiveData<Boolean> getHasNextPage() {
        return mHasNextPage;
    }

    public MutableLiveData<Integer> getAllUsersCount() {
        return mAllUsersCountLive;
    }

    public MutableLiveData<List<Integer>> getSelectedUsersIdListLive() {
        return mSelectedUsersIdListLive;
    }

    public MutableLiveData<UserListFilters> getUserListFiltersLive() {
        return mUserListFiltersLive;
    }

    public MutableLiveData<Boolean> getShouldDisplaySendButton() {
        return mShouldDisplaySendButtonLive;
    }

    public MutableLiveData<Boolean> getIsLoadingUsersLive() {
        return mIsLoadingUsersLive;
    }
}
