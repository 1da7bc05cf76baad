/*
 * Runs a paged user search for a webzine and publishes the results through LiveData. initViewModel
 * must run first: it stores the webzine, copies only the customer and prospect flags into fresh
 * filters, and resets the page, search text, loading flag and results. A new search text starts
 * again at page 1, while loadMoreUserSearchFromAPI advances the page. Both go through the int
 * overload, which writes the page and text into the filters and starts a GetUserListTask with this
 * object as listener. getUserSearchListTaskFinish then replaces the list for page 1, or appends
 * deduplicated users for later pages.
 */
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

public class SearchUsersViewModel extends AndroidViewModel implements GetUserListTask.OnGetUserListListener {

    //------- Webzine ----------
    private MutableLiveData<Webzine> mWebzineLive = new MutableLiveData<>();

    //------- Search ----------
    private MutableLiveData<List<PushUser>> mSearchResultUserListLive;
    private MutableLiveData<String> mUserSearchStringLive;
    private MutableLiveData<Boolean> mHasMorePagesLive;
    private MutableLiveData<Integer> mSearchCurrentPage;
    private MutableLiveData<UserListFilters> mUserFiltersLive;
    private MutableLiveData<Boolean> mIsLoadingUsersLive;

    /**
     * Every LiveData starts holding null, so the getters return null values until initViewModel
     * runs.
     */
    public SearchUsersViewModel(Application application) {
        super(application);

        mWebzineLive.setValue(null);

        mSearchResultUserListLive = new MutableLiveData<>();
        mSearchResultUserListLive.setValue(null);

        mUserSearchStringLive = new MutableLiveData<>();
        mUserSearchStringLive.setValue(null);

        mHasMorePagesLive = new MutableLiveData<>();
        mHasMorePagesLive.setValue(null);

        mSearchCurrentPage = new MutableLiveData<>();
        mSearchCurrentPage.setValue(null);

        mUserFiltersLive = new MutableLiveData<>();
        mUserFiltersLive.setValue(null);

        mIsLoadingUsersLive = new MutableLiveData<>();
        mIsLoadingUsersLive.setValue(null);

    }

    public void initViewModel(Webzine webzine, UserListFilters userFilters ){
        mWebzineLive.setValue(webzine);

        //-------  Reset usersListFilters to take only the filters in arguments to not mess with anything else -------------
        UserListFilters userFiltersSetValue = new UserListFilters();
        userFiltersSetValue.setCustomer(userFilters.isCustomer());
        userFiltersSetValue.setProspect(userFilters.isProspect());
        mUserFiltersLive.setValue(userFiltersSetValue);

        mHasMorePagesLive.setValue(true);

        mSearchCurrentPage.setValue(1);

        mUserSearchStringLive.setValue(null);

        mIsLoadingUsersLive.setValue(false);

        mSearchResultUserListLive.setValue(new ArrayList<>());
    }

    public void getUserSearchListFromAPI(String searchString) {
        mSearchCurrentPage.setValue(1);
        mUserSearchStringLive.setValue(searchString);
        // The Integer from getValue unboxes, so this calls the int overload rather than recursing
        // into this String one.
        getUserSearchListFromAPI(mSearchCurrentPage.getValue());
    }
    public void loadMoreUserSearchFromAPI() {
        // For example, page 3 becomes 4 while the stored search text and filters stay the same.
        mSearchCurrentPage.setValue(mSearchCurrentPage.getValue()+1);
        getUserSearchListFromAPI(mSearchCurrentPage.getValue());
    }
    public void getUserSearchListFromAPI(int page){
        mIsLoadingUsersLive.setValue(true);
        // An empty search string returns before any request is made, leaving the loading flag
        // true.
        if (mUserSearchStringLive.getValue().equals("")){
            return;
        }
        mUserFiltersLive.getValue().setPage(page);
        mUserFiltersLive.getValue().setSearch(mUserSearchStringLive.getValue());
        // The page and search text were written into the filters just above, so the task is built
        // from the current query state, with this view model as its listener.
        new GetUserListTask(mWebzineLive.getValue(), mUserFiltersLive.getValue(), this, true).execute();
    }

    @Override
    public void getUserSearchListTaskFinish(List<PushUser> users, boolean hasMorePages) {
        mIsLoadingUsersLive.setValue(false);
        // Loading is cleared before any check. A null user list, or a result list still null
        // because initViewModel never ran, leaves every other value unchanged.
        if (users!=null && mSearchResultUserListLive.getValue()!=null) {

            //------------ Drop users already present in the current result list ---------------
            if (mUserFiltersLive.getValue().getPage() != 1){
                // Example: the current list holds ids 1, 2 and 3, and page 2 returns 3 and 4. User
                // 3 is collected and removed, so only 4 is appended. Duplicates are gathered first
                // and removed afterward, so users is never changed while it is being iterated.
                List<PushUser> duplicatedUserList = new ArrayList<>();
                for (PushUser userNew : users){
                    for (PushUser userOld : mSearchResultUserListLive.getValue()){
                        if (userOld.getId() == userNew.getId()){
                            duplicatedUserList.add(userNew);
                        }
                    }
                }
                users.removeAll(duplicatedUserList);
            }

            if (mSearchCurrentPage.getValue()!=1) {
                mSearchResultUserListLive.getValue().addAll(users);
                // Setting the same list instance again is what notifies observers, because addAll
                // alone changes the list without a LiveData update.
                mSearchResultUserListLive.setValue(mSearchResultUserListLive.getValue());
                mHasMorePagesLive.setValue(hasMorePages);
            } else {
                    //----- First page replaces the previous search results -----
                   mSearchResultUserListLive.setValue(users);
                   mHasMorePagesLive.setValue(hasMorePages);
            }
        }
    }
    //_______________________________________________________________________________
    //------------------ Observable + Mutators --------------------------
    //_______________________________________________________________________________

    //------------------ Search mutators --------------------------

    public MutableLiveData<List<PushUser>> getSearchResultUserListLive() {
        return mSearchResultUserListLive;
    }

    public MutableLiveData<Boolean> getHasSearchNextPage() {
        // Holds the hasMorePages value from the last applied response. After initViewModel and
        // before any response it is true.
        return mHasMorePagesLive;
    }

    //_______________________________________________________________________________
    //------------------ GetListListener impl --------------------------
    //_______________________________________________________________________________
    @Override
    public void getUserListTaskFinish(List<PushUser> users, boolean hasMorePages, int page) {
    }

}
