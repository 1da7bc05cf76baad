/*
 * Drives a multi-step flow for composing and sending a push notification, holding all state as
 * MutableLiveData fields that the screens observe. The WRITE, OPTIONS and PREVIEW steps are moved
 * through by nextClickEvent and backClickEvent. initViewModel must run before navigation or
 * sending, because later methods call getValue() on the lists, filters, schedule and selected
 * action it fills and then dereference them. Network work runs in AsyncTask subclasses that report
 * back through the listener interfaces this class implements. sendPushNotification picks a
 * recipient mode: all users, every user matching the filters, or hand-picked ids; in the filtered
 * mode it first fetches ids and only sends from getAllUsersForFilterTaskFinished.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.data;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.URLUtil;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.network.GetAllUserIdsListTask;
import com.obvizo.mygoodbarber.appdetails.push.send.data.network.GetPushProductsTask;
import com.obvizo.mygoodbarber.appdetails.push.send.data.network.GetRecipientsTotalTask;
import com.obvizo.mygoodbarber.appdetails.push.send.data.network.GetUserListTask;
import com.obvizo.mygoodbarber.appdetails.push.send.data.network.SendPushTask;
import com.obvizo.mygoodbarber.appdetails.root.data.MyGBAppSettings;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.mygoodbarber.common.data.model.UserListFilters;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.common.utils.GBContentSource;
import com.obvizo.v2.core.common.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as the callback for every task it starts, so each task result lands back in this class and
 * is republished to observers through the matching LiveData field.
 */
public class SendPushViewModel extends AndroidViewModel implements GetRecipientsTotalTask.OnGetRecipientsResponseListener, SendPushTask.OnSendPushDoneListener, GetUserListTask.OnGetUserListListener, GetAllUserIdsListTask.OnGetAllUsersIdListener, GetPushProductsTask.OnGetPushProductsListener {

    //fragment to display
    public enum FragmentType{WRITE, OPTIONS, PREVIEW, NONE, SEND_TO, USER_SEARCH}
    //type of error
    public enum ErrorType{EMPTY_MESSAGE, NONE, SEND_PUSH_ERROR, NO_RECIPIENTS, INVALID_LINK}

    /**
     * Supplied by initViewModel; its getDomaine() prefixes every action URL built here, and it is
     * passed to each network task.
     */
    private MutableLiveData<Webzine> mWebzineLive = new MutableLiveData<>();
    private MutableLiveData<String> mMessageLive = new MutableLiveData<>();
    /**
     * Null until initViewModel; nextClickEvent and backClickEvent switch on its value, and a
     * switch on a null enum throws NullPointerException, so they must not run before init.
     */
    private MutableLiveData<FragmentType> mFragmentTypeLive;
    private MutableLiveData<ErrorType> mErrorTypeLive;
    private MutableLiveData<Integer> mRecipientsCountLive;
    private MutableLiveData<LoginInfo> mLoginInfoLive;
    /**
     * Also serves as the re-entrancy guard in sendPushNotification: while it is true, a second
     * send request returns without doing anything.
     */
    private MutableLiveData<Boolean> mDisplayProgressCircleLive;
    /**
     * Set before each fragment change so observers can tell whether the latest change was a
     * forward or a backward step.
     */
    private MutableLiveData<Boolean> mIsForwardNavigationLive;

    //push preferences
    private MutableLiveData<Boolean> mIsSendNowLive;
    /**
     * Reset to the current time by initViewModel and whenever send-now is switched on; passed
     * as-is to SendPushTask.
     */
    private MutableLiveData<Calendar> mPushScheduleLive;

    //user
    private MutableLiveData<Boolean> mIsToAllUsersLive;
    private MutableLiveData<Boolean> mIsLoadingUsersLive;
    /**
     * Accumulates pages of users: getUserListTaskFinish appends to this list in place rather than
     * replacing it.
     */
    private MutableLiveData<List<PushUser>>  mPushUserListLive;
    /**
     * Its page is reset to 1 before each user fetch; onSelectDoneClick replaces it with a rebuilt
     * instance.
     */
    private MutableLiveData<UserListFilters> mUserListFiltersLive;
    private MutableLiveData<Boolean> mHasNextPage;
    /**
     * Total number of users matching the filters, as reported with the user list; a value of 0
     * blocks the select-all send path with NO_RECIPIENTS.
     */
    private MutableLiveData<Integer> mAllUsersCountLive;
    /**
     * When true and mIsToAllUsersLive is false, the push goes to every user matching the filters
     * instead of to mSelectedUsersIdListLive.
     */
    private MutableLiveData<Boolean> mIsSelectAllLive;
    private MutableLiveData<Boolean> mShouldDisplayUserSearchBarLive;
    private MutableLiveData<List<Integer>> mSelectedUsersIdListLive;
    /**
     * Child view model whose state onSelectDoneClick copies back; initViewModel clears it to null,
     * so it must be set again before that call.
     */
    private MutableLiveData<SelectUsersViewModel> mSelectUsersViewModelLive;
    private MutableLiveData<String> mSearchStringLive;

    //action
    private MutableLiveData<List<PushAction>> mActionsListLive;
    /**
     * Its action type decides whether OPTIONS validates the link, and its section id is passed to
     * every SendPushTask.
     */
    private MutableLiveData<PushAction> mSelectedPushActionLive;
    private MutableLiveData<Boolean> mIsExternalLinkValidLive;
    /**
     * Empty for open-app, typed by the user for an external link, or built from the domain for a
     * section or product.
     */
    private MutableLiveData<String> mActionUrlLive;
    private MutableLiveData<Boolean> mShouldDisplayProductsDialogLive;

    /**
     * True from initViewModel until addSectionsActionsList has run once, which keeps the section
     * entries from being appended twice.
     */
    private MutableLiveData<Boolean> mIsLoadingSectionsLive;
    private MutableLiveData<List<PushProduct>> mPushProductsListLive;
    private MutableLiveData<PushProduct> mSelectedPushProductLive;
    private MutableLiveData<Boolean> mIsLoadingProductsLive;


    /**
     * Creates every LiveData with a placeholder, mostly null; the working starting values are set
     * by initViewModel.
     */
    public SendPushViewModel(Application application) {
        super(application);

        mMessageLive.setValue(null);

        mFragmentTypeLive = new MutableLiveData<>();
        mFragmentTypeLive.setValue(null);

        mErrorTypeLive = new MutableLiveData<>();
        mErrorTypeLive.setValue(null);

        mRecipientsCountLive = new MutableLiveData<>();
        mRecipientsCountLive.setValue(null);

        mLoginInfoLive = new MutableLiveData<>();
        mLoginInfoLive.setValue(null);

        mDisplayProgressCircleLive = new MutableLiveData<>();
        mDisplayProgressCircleLive.setValue(false);

        mIsForwardNavigationLive = new MutableLiveData<>();
        mIsForwardNavigationLive.setValue(true);

        //push preferences
        mIsSendNowLive = new MutableLiveData<>();
        // initViewModel does not touch this field, so this value makes send-now the starting mode.
        mIsSendNowLive.setValue(true);

        mPushScheduleLive = new MutableLiveData<>();
        mPushScheduleLive.setValue(null);

        //user
        mIsToAllUsersLive = new MutableLiveData<>();
        // initViewModel does not touch this field either, so sending to all users is the starting
        // recipient mode.
        mIsToAllUsersLive.setValue(true);

        mIsLoadingUsersLive = new MutableLiveData<>();
        mIsLoadingUsersLive.setValue(false);

        mPushUserListLive= new MutableLiveData<>();
        mPushUserListLive.setValue(null);

        mUserListFiltersLive = new MutableLiveData<>();
        mUserListFiltersLive.setValue(null);

        mHasNextPage = new MutableLiveData<>();
        mHasNextPage.setValue(null);

        mAllUsersCountLive = new MutableLiveData<>();
        mAllUsersCountLive.setValue(null);

        mIsSelectAllLive = new MutableLiveData<>();
        mIsSelectAllLive.setValue(null);

        mShouldDisplayUserSearchBarLive = new MutableLiveData<>();
        mShouldDisplayUserSearchBarLive.setValue(null);

        mSelectedUsersIdListLive = new MutableLiveData<>();
        mSelectedUsersIdListLive.setValue(null);

        mSelectUsersViewModelLive = new MutableLiveData<>();
        mSelectUsersViewModelLive.setValue(null);

        mSearchStringLive = new MutableLiveData<>();
        mSearchStringLive.setValue(null);

        //action
        mActionsListLive = new MutableLiveData<>();
        mActionsListLive.setValue(null);

        mSelectedPushActionLive = new MutableLiveData<>();
        mSelectedPushActionLive.setValue(null);

        mIsExternalLinkValidLive = new MutableLiveData<>();
        mIsExternalLinkValidLive.setValue(null);

        mActionUrlLive = new MutableLiveData<>();
        mActionUrlLive.setValue(null);

        mShouldDisplayProductsDialogLive = new MutableLiveData<>();
        mShouldDisplayProductsDialogLive.setValue(null);

        mIsLoadingSectionsLive = new MutableLiveData<>();
        mIsLoadingSectionsLive.setValue(null);

        mPushProductsListLive = new MutableLiveData<>();
        mPushProductsListLive.setValue(null);

        mSelectedPushProductLive = new MutableLiveData<>();
        mSelectedPushProductLive.setValue(null);

        mIsLoadingProductsLive= new MutableLiveData<>();
        mIsLoadingProductsLive.setValue(null);
    }

    /**
     * Resets the flow to the WRITE step with an empty message and fresh empty collections, then
     * rebuilds the action list with open-app selected. Setting mIsLoadingSectionsLive to true lets
     * the next addSectionsActionsList call append the sections exactly once.
     */
    public void initViewModel(Webzine mWebzine, LoginInfo loginInfo) {

        mWebzineLive.setValue(mWebzine);
        mLoginInfoLive.setValue(loginInfo);

        mMessageLive.setValue("");
        mFragmentTypeLive.setValue(FragmentType.WRITE);
        mErrorTypeLive.setValue(ErrorType.NONE);

        mRecipientsCountLive.setValue(0);

        mDisplayProgressCircleLive.setValue(false);
        mIsForwardNavigationLive.setValue(true);

        //push preferences
        mPushScheduleLive.setValue(new GregorianCalendar());

        //user
        mPushUserListLive.setValue(new ArrayList<PushUser>());
        mUserListFiltersLive.setValue(new UserListFilters());
        mIsSelectAllLive.setValue(true);
        mHasNextPage.setValue(false);
        mAllUsersCountLive.setValue(0);
        mShouldDisplayUserSearchBarLive.setValue(false);
        // New list instances, so ids or users selected in an earlier run of the flow are dropped.
        mSelectedUsersIdListLive.setValue(new ArrayList<Integer>());
        mSelectUsersViewModelLive.setValue(null);

        //action
        mActionsListLive.setValue(new ArrayList<PushAction>());
        mIsExternalLinkValidLive.setValue(true);
        mActionUrlLive.setValue("");
        mShouldDisplayProductsDialogLive.setValue(false);

        //If is not app, display loader
        mIsLoadingSectionsLive.setValue(true);
        mSelectedPushProductLive.setValue(new PushProduct());
        mPushProductsListLive.setValue(new ArrayList<PushProduct>());
        mIsLoadingProductsLive.setValue(false);
        //initialise action list without product dialog
        initActionList();
    }

    /**
     * Builds the fixed head of the action list in this order: open app, external link, then a
     * sections header. The first constructor argument is 1 for these entries, while sections
     * appended later use 2.
     */
    private void initActionList(){
        List<PushAction> list = new ArrayList<>();
        //add open app option
        list.add(new PushAction(1, getApplication().getBaseContext().getString(R.string.push_action_open_app), PushAction.ActionType.OPEN_APP));
        //add open external link option
        list.add(new PushAction(1, getApplication().getBaseContext().getString(R.string.push_action_open_external_link), PushAction.ActionType.EXTERNAL_LINK));

        //add section title
        list.add(new PushAction(1, getApplication().getBaseContext().getString(R.string.push_action_sections), false, PushAction.ActionType.SECTIONS_HEADER));
        // Index 0 makes OPEN_APP the default action, so the OPTIONS step skips link validation
        // until another action is chosen.
        mSelectedPushActionLive.setValue(list.get(0));
        mActionsListLive.setValue(list);
    }

    /**
     * Appends one SECTION action per configured section id, titled from that section's "title"
     * setting, after the three fixed entries. Example: ids "a" and "b" grow the list from 3 to 5
     * entries.
     */
    public void addSectionsActionsList(){
        // Only once per flow: each new options screen is given the same settings again.
        if (!mIsLoadingSectionsLive.getValue()) return;
        List<PushAction> sectionsList = new ArrayList<>();
        //add sections
        List<String> sectionsIds = MyGBAppSettings.getInstance().getSectionIds();
        if (sectionsIds!= null){
            for (String id: sectionsIds
            ) {
                String title = MyGBAppSettings.getInstance().getGbsettingsSections(id).get("title").textValue();
                sectionsList.add(new PushAction(2, title, PushAction.ActionType.SECTION, id));
            }
            mIsLoadingSectionsLive.setValue(false);
            // addAll mutates the observed list in place, which observers cannot see. Setting the
            // same instance again dispatches it.
            mActionsListLive.getValue().addAll(sectionsList);
            mActionsListLive.setValue(mActionsListLive.getValue());
        }
        // Also reached when getSectionIds returns null; in that case nothing is appended, but the
        // flag is still cleared, so later calls return early too.
        mIsLoadingSectionsLive.setValue(false);
    }

    /**
     * Forward step. Marks the navigation as forward first, then acts on the current screen.
     * Example: in WRITE, the message " " stays on WRITE and sets EMPTY_MESSAGE, while "Hello"
     * moves to OPTIONS.
     */
    public void nextClickEvent(){

        isForwardNavigationLive().setValue(true);
        switch (mFragmentTypeLive.getValue()){
            case NONE:
                mFragmentTypeLive.setValue(FragmentType.WRITE);
                break;
            case WRITE:
                // Only null, the empty string and exactly one space are rejected, so a message of
                // two spaces passes this check.
                if (mMessageLive.getValue()==null || mMessageLive.getValue().equals("") || mMessageLive.getValue().equals(" ")){
                    mErrorTypeLive.setValue(ErrorType.EMPTY_MESSAGE);
                } else {
                    mFragmentTypeLive.setValue(FragmentType.OPTIONS);
                }

                break;
            case OPTIONS:
                // Only EXTERNAL_LINK is validated. The validity flag drives the field state and
                // the error type is raised separately, so both are set.
                if(mSelectedPushActionLive.getValue().getActionType()==PushAction.ActionType.EXTERNAL_LINK && !isExternalLinkValid(mActionUrlLive.getValue())){
                    mIsExternalLinkValidLive.setValue(false);
                    mErrorTypeLive.setValue(ErrorType.INVALID_LINK);
                } else mFragmentTypeLive.setValue(FragmentType.PREVIEW);

                break;
            case PREVIEW:
                // Stays on PREVIEW; the screen only changes once sendNotificationTaskFinish
                // reports success.
                sendPushNotification();
                break;
            case SEND_TO:
            case USER_SEARCH:
                // On the recipient screens, the forward action does not navigate; it asks the view
                // to show the search bar.
                mShouldDisplayUserSearchBarLive.setValue(true);
                break;
            default: break;
        }
    }

    /**
     * Mirrors nextClickEvent in reverse. WRITE goes to NONE, and both PREVIEW and SEND_TO go back
     * to OPTIONS. NONE has no case, so pressing back there changes only the direction flag.
     */
    public void backClickEvent(){
        isForwardNavigationLive().setValue(false);
        switch (mFragmentTypeLive.getValue()){
            case WRITE:
                mFragmentTypeLive.setValue(FragmentType.NONE);
                break;
            case OPTIONS:
                mFragmentTypeLive.setValue(FragmentType.WRITE);
                break;
            case PREVIEW:
                mFragmentTypeLive.setValue(FragmentType.OPTIONS);
                break;
            case SEND_TO:
                mFragmentTypeLive.setValue(FragmentType.OPTIONS);
                break;
            case USER_SEARCH:
                mFragmentTypeLive.setValue(FragmentType.SEND_TO);
                break;
            default: break;
        }
    }

    /**
     * Restarts from page 1 and fetches users; the results are appended by getUserListTaskFinish to
     * the current list, which this method does not clear.
     */
    public void getPushUserListFromAPI(){

        //reset page count
        mUserListFiltersLive.getValue().setPage(1);
        //call API
        AsyncTask mGetPushUserListTask = new GetUserListTask(mWebzineLive.getValue(), mUserListFiltersLive.getValue(), this,false);
        // Set before execute so observers see the loading state before the callback can clear it.
        mIsLoadingUsersLive.setValue(true);
        mGetPushUserListTask.execute();
    }

    @Override
    public void getUserListTaskFinish(List<PushUser> userList, boolean hasNext, int allUsersCount) {
        mIsLoadingUsersLive.setValue(false);
        //if list isn't null do the job
        if (userList !=null){
            mPushUserListLive.getValue().addAll(userList);
            mPushUserListLive.setValue(mPushUserListLive.getValue());
            mHasNextPage.setValue(hasNext);
            mAllUsersCountLive.setValue(allUsersCount);
        }
    }

    @Override
    public void getUserSearchListTaskFinish(List<PushUser> pushUsers, boolean b) {
    }

    @Override
    public void getAllUsersForFilterTaskFinished(List<Integer> ids) {
        if (ids != null && ids.size()>0){
            //send push to all users (form selected filter)
            //send notification
            AsyncTask mSendPushTask;

            mSendPushTask = new SendPushTask(this, getMessageLive().getValue(),
                    getWebzineLive().getValue(), getmLoginInfoLive().getValue(), getPushScheduleLive().getValue(), ids, mActionUrlLive.getValue(), mSelectedPushActionLive.getValue().getSectionId());

            mSendPushTask.execute();
        } else {
            mDisplayProgressCircleLive.setValue(false);
            //display error (array must be non null)
            mErrorTypeLive.setValue(ErrorType.NO_RECIPIENTS);
        }
    }

    /**
     * Copies each element with clone(), so the returned list does not share PushUser objects with
     * the source. An element whose clone throws is left out after printing its stack trace, so the
     * copy can be shorter than the source.
     */
    public ArrayList<PushUser> clonePushUserList(ArrayList<PushUser>  originList){
        ArrayList<PushUser>  clone = new ArrayList<>();
        for (PushUser pu: originList
        ) {
            try {
                clone.add((PushUser)pu.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }
        return clone;
    }

    /**
     * The count arrives in getRecipientsTaskFinish. Until then it stays at the 0 set by
     * initViewModel, and a send to all users in that window ends with NO_RECIPIENTS.
     */
    public void getRecipientsCountFromAPI() {
        //get recipients count from Web Service
        AsyncTask mGetUsersTotalTask;
        mGetUsersTotalTask = new GetRecipientsTotalTask(this, getWebzineLive().getValue());
        mGetUsersTotalTask.execute();
    }

    /**
     * Sets the progress flag before starting any task. Each branch that cannot send clears it
     * again and sets NO_RECIPIENTS, so the guard is released on every early exit.
     */
    private void sendPushNotification(){
        //check if sending is already running
        if (mDisplayProgressCircleLive.getValue()){
            return;
        } else {
            mDisplayProgressCircleLive.setValue(true);
            AsyncTask mSendPushTask;

            //SEND PUSH TO ALL
            if (mIsToAllUsersLive.getValue()){
                //check if there are recipients
                if (getRecipientsCountLive().getValue()>0) {
                    // The all-users branch passes null as the id list, while the other branches
                    // pass explicit ids.
                    mSendPushTask = new SendPushTask(this, getMessageLive().getValue(),
                            getWebzineLive().getValue(), getmLoginInfoLive().getValue(), getPushScheduleLive().getValue(), null, mActionUrlLive.getValue(), mSelectedPushActionLive.getValue().getSectionId());
                    mSendPushTask.execute();
                } else {
                    mDisplayProgressCircleLive.setValue(false);
                    mErrorTypeLive.setValue(ErrorType.NO_RECIPIENTS);
                }

            } else {
                //SEND PUSH TO FILTERED USERS
                //check if we will select all users from filter
                if (mIsSelectAllLive.getValue()){
                    //check users count
                    if (mAllUsersCountLive.getValue()>0) {
                        //get all the ids from the WS
                        AsyncTask mGetAllIdsListTask;
                        // This path does not send here; the send continues in
                        // getAllUsersForFilterTaskFinished once the ids arrive.
                        mGetAllIdsListTask = new GetAllUserIdsListTask(mWebzineLive.getValue(), mUserListFiltersLive.getValue(), mAllUsersCountLive.getValue(), this);
                        mGetAllIdsListTask.execute();
                    } else {
                        mDisplayProgressCircleLive.setValue(false);
                        mErrorTypeLive.setValue(ErrorType.NO_RECIPIENTS);
                    }
                } else{
                    //check if selected user ids list is not empty
                    if (mSelectedUsersIdListLive.getValue().size()>0) {
                        //send push to this array
                        mSendPushTask = new SendPushTask(this, getMessageLive().getValue(),
                                getWebzineLive().getValue(), getmLoginInfoLive().getValue(), getPushScheduleLive().getValue(), mSelectedUsersIdListLive.getValue(), mActionUrlLive.getValue(), mSelectedPushActionLive.getValue().getSectionId());

                        // Sends to a single ArrayList instance, the one that onSelectDoneClick
                        // copied from the child view model.
                        mSendPushTask.execute();
                    } else{
                        mDisplayProgressCircleLive.setValue(false);
                        //display error (array must be non null)
                        mErrorTypeLive.setValue(ErrorType.NO_RECIPIENTS);
                    }
                }
            }
        }
    }

    @Override
    public void sendNotificationTaskFinish(boolean taskSucceeded) {
        // On success the progress circle stays visible for 1500 ms, then the screen moves to NONE
        // to leave the flow. On failure it is hidden at once and SEND_PUSH_ERROR is set. new
        // Handler() binds to the looper of the thread running this callback, and setValue inside
        // the Runnable requires that thread to be the main thread.
        if (taskSucceeded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDisplayProgressCircleLive.setValue(false);
                    mFragmentTypeLive.setValue(FragmentType.NONE);
                }
            }, 1500);
        } else {
            //display error
            mDisplayProgressCircleLive.setValue(false);
            mErrorTypeLive.setValue(ErrorType.SEND_PUSH_ERROR);
        }
    }

    @Override
    public void getRecipientsTaskFinish(int recipientsCount) {
        // Feeds the count checked by the all-users branch of sendPushNotification.
        setRecipientsCountLive(recipientsCount);
    }

    /**
     * Copies the child view model's state into this one: cloned users, select-all, paging, total
     * count, and a copy of the selected ids. It then returns to OPTIONS as a backward step. It
     * dereferences mSelectUsersViewModelLive, which must be non-null.
     */
    public void onSelectDoneClick(){

        //reload top view and operate navigation
        mPushUserListLive.setValue(clonePushUserList((ArrayList<PushUser>) mSelectUsersViewModelLive.getValue().getPushUserListLive().getValue()));
        mIsSelectAllLive.setValue(mSelectUsersViewModelLive.getValue().getIsSelectAllLive().getValue());
        mHasNextPage.setValue(mSelectUsersViewModelLive.getValue().getHasNextPage().getValue());
        mAllUsersCountLive.setValue(mSelectUsersViewModelLive.getValue().getAllUsersCount().getValue());
        // A new ArrayList, so later edits to the child's id list do not change the ids this view
        // model sends to.
        mSelectedUsersIdListLive.setValue(new ArrayList<Integer>(mSelectUsersViewModelLive.getValue().getSelectedUsersIdListLive().getValue()));
        //user list filters have to be reset because we want to keep the ones chosen before.
        UserListFilters filters = new UserListFilters();

        filters.setCustomer(mSelectUsersViewModelLive.getValue().getUserListFiltersLive().getValue().isCustomer());
        filters.setProspect(mSelectUsersViewModelLive.getValue().getUserListFiltersLive().getValue().isProspect());
        //keep page number
        if (mSelectUsersViewModelLive.getValue().getUserListFiltersLive().getValue().getPage()!=null) {
            filters.setPage(mSelectUsersViewModelLive.getValue().getUserListFiltersLive().getValue().getPage());
        }
        mUserListFiltersLive.setValue(filters);

        isForwardNavigationLive().setValue(false);
        mFragmentTypeLive.setValue(FragmentType.OPTIONS);
    }

    /**
     * Updates only the validity flag and sets no error type, unlike the OPTIONS step in
     * nextClickEvent.
     */
    public void processExternalLink(){
        if (isExternalLinkValid(mActionUrlLive.getValue())){
            mIsExternalLinkValidLive.setValue(true);
        } else mIsExternalLinkValidLive.setValue(false);

    }

    public boolean isExternalLinkValid(String url){
        return Utils.isStringNonNull(url) && URLUtil.isValidUrl(url);
    }

    /**
     * If the selected product is not the default entry, the URL becomes domain + "/products/" +
     * slug; domain D and slug s give "D/products/s". Otherwise it falls back to the section URL.
     * The match is by title against push_default_product, so a product whose title equals that
     * label also takes the section path.
     */
    public void setProductActionUrl(){
        StringBuilder stringBuilder = new StringBuilder()
                .append(mWebzineLive.getValue().getDomaine());

        //check if selected item is default
        if (!mSelectedPushProductLive.getValue().getTitle().equals(getApplication().getResources().getString(R.string.push_default_product))){

            stringBuilder.append("/products/")
                    .append(mSelectedPushProductLive.getValue().getSlug());

            mActionUrlLive.setValue(stringBuilder.toString());
        }  else{
            setSectionActionUrl();
        }

    }

    /**
     * Builds domain + "/" + the rewrite string of the selected action's section; domain D and
     * rewrite "shop" give "D/shop". It is used for a SECTION action directly and for the default
     * product.
     */
    public void setSectionActionUrl(){
        String mainUrl = mWebzineLive.getValue().getDomaine();
        String sectionTitle = MyGBAppSettings.getInstance().getGbsettingsSectionsRewriteUrl(mSelectedPushActionLive.getValue().getSectionId());
        mActionUrlLive.setValue(mainUrl+"/"+ sectionTitle);
    }

    /**
     * Shows the product loader and sets the section URL first, so a usable URL exists even if no
     * products come back. It then queries products using the section's content-source request
     * string and commerce collection id; the result arrives in getPushProductsTaskFinished.
     */
    private void processActionSections(){
        //display progressbar
        mIsLoadingProductsLive.setValue(true);
        setSectionActionUrl();
        //call API to check if collectionID exist
        GBContentSource contentSource = MyGBAppSettings.getInstance().getGbsettingsSectionsContentsourceObject(mSelectedPushActionLive.getValue().getSectionId());
        GBCommerceSource commerceSource = MyGBAppSettings.getInstance().getGbsettingsSectionsCommercesource(mSelectedPushActionLive.getValue().getSectionId());

        new GetPushProductsTask(this, contentSource.getRequestString(), commerceSource.getCollectionId()).execute();

    }

    /**
     * Stores the action, then adjusts by type. OPEN_APP clears the URL and hides the dialog, and
     * SECTION starts the product lookup. Types without a case, such as SECTIONS_HEADER, are only
     * stored.
     */
    public void setSelectedPushAction(PushAction action){
        mSelectedPushActionLive.setValue(action);
        switch (action.getActionType()){
            case OPEN_APP:
                //reset product dialog state
                mShouldDisplayProductsDialogLive.setValue(false);
                mActionUrlLive.setValue("");
                break;
            case SECTION:
                processActionSections();
                break;

            case EXTERNAL_LINK:
                //reset product dialog state
                mShouldDisplayProductsDialogLive.setValue(false);
                // The current URL is kept, so a section URL from an earlier choice remains until
                // the user edits it; nextClickEvent validates whatever is there.
                break;
        }
    }

    @Override
    public void getPushProductsTaskFinished(List<PushProduct> productList) {
        // hide progressbar
        mIsLoadingProductsLive.setValue(false);
        //fill productList
        if (productList !=null && productList.size()>0){
            List<PushProduct> pushProductsList = new ArrayList<>();
            //add default product option
            pushProductsList.add(new PushProduct(getApplication().getResources().getString(R.string.push_default_product), ""));
            //add others products or collections
            pushProductsList.addAll(productList);
            mPushProductsListLive.setValue(pushProductsList);
            //set default selected product
            mSelectedPushProductLive.setValue(pushProductsList.get(0));
            //display choice dialog
            mShouldDisplayProductsDialogLive.setValue(true);
        } else{
            mShouldDisplayProductsDialogLive.setValue(false);
        }
    }

    public MutableLiveData<Boolean> isForwardNavigationLive() {
        return mIsForwardNavigationLive;
    }

    public MutableLiveData<Boolean> getDisplayProgressCircleLive() {
        return mDisplayProgressCircleLive;
    }

    public MutableLiveData<LoginInfo> getmLoginInfoLive() {
        return mLoginInfoLive;
    }

    public MutableLiveData<Webzine> getWebzineLive() {
        return mWebzineLive;
    }

    public MutableLiveData<String> getMessageLive() {
        return mMessageLive;
    }

    public MutableLiveData<FragmentType> getFragmentTypeLive() {
        return mFragmentTypeLive;
    }

    public MutableLiveData<ErrorType> getErrorTypeLive() {
        return mErrorTypeLive;
    }

    public void setMessageLive(String message) {
        mMessageLive.setValue(message);
    }

    /**
     * Updates the direction before the fragment type, so observers reacting to the fragment change
     * already see the new direction.
     */
    public void setFragmentTypeForNavigation(FragmentType fragmentType, boolean isForward) {
        isForwardNavigationLive().setValue(isForward);
        setFragmentTypeLive(fragmentType);
    }

    public void setFragmentTypeLive(FragmentType fragmentType) {
        mFragmentTypeLive.setValue(fragmentType);
    }

    public void setRecipientsCountLive(int recipientsCountLive) {
        this.mRecipientsCountLive.setValue(recipientsCountLive);
    }

    public MutableLiveData<Integer> getRecipientsCountLive() {
        return mRecipientsCountLive;
    }

    /**
     * Switching send-now on resets the schedule to the current time; switching it off keeps the
     * existing schedule until setPushSchedule replaces it.
     */
    public void setIsSendNowLive(boolean isSendNowLive) {
        mIsSendNowLive.setValue(isSendNowLive);
        if (isSendNowLive){
            getPushScheduleLive().setValue(new GregorianCalendar());
        }
    }

    public MutableLiveData<Boolean> getIsSendNow() {
        return mIsSendNowLive;
    }

    public MutableLiveData<Calendar> getPushScheduleLive() {
        return mPushScheduleLive;
    }

    public void setPushSchedule(Calendar scheduledDate) {
        mPushScheduleLive.setValue(scheduledDate);
    }

    public MutableLiveData<Boolean> getIsToAllUsersLive() {
        return mIsToAllUsersLive;
    }

    public void setIsToAllUsersLive(Boolean isToAllUsers) {
        mIsToAllUsersLive.setValue(isToAllUsers);
    }

    public MutableLiveData<Boolean> getIsLoadingUsersLive() {
        return mIsLoadingUsersLive;
    }

    public MutableLiveData<List<PushUser>> getPushUserListLive() {
        return mPushUserListLive;
    }

    public MutableLiveData<List<Integer>> getSelectedUsersIdListLive() {
        return mSelectedUsersIdListLive;
    }

    public MutableLiveData<UserListFilters> getUserListFiltersLive() {
        return mUserListFiltersLive;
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

    public MutableLiveData<Boolean> getShouldDisplayUserSearchBarLive() {
        return mShouldDisplayUserSearchBarLive;
    }

    public MutableLiveData<SelectUsersViewModel> getSelectUsersViewModelLive() {
        return mSelectUsersViewModelLive;
    }

    public MutableLiveData<String> getSearchStringLive() {
        return mSearchStringLive;
    }

    public void setSearchString(String searchString) {
        mSearchStringLive.setValue(searchString);
    }

    public MutableLiveData<List<PushAction>> getActionsListLive() {
        return mActionsListLive;
    }

    public MutableLiveData<PushAction> getSelectedPushActionLive() {
        return mSelectedPushActionLive;
    }

    public MutableLiveData<Boolean> getIsExternalLinkValid() {
        return mIsExternalLinkValidLive;
    }

    public void setActionUrl(String actionUrl) {
        mActionUrlLive.setValue(actionUrl);
    }

    public MutableLiveData<Boolean> getShouldDisplayProductsDialogLive() {
        return mShouldDisplayProductsDialogLive;
    }

    public MutableLiveData<List<PushProduct>> getPushProductsListLive() {
        return mPushProductsListLive;
    }

    public MutableLiveData<PushProduct> getSelectedPushProductLive() {
        return mSelectedPushProductLive;
    }

    /**
     * Storing a product immediately recomputes the action URL, which reads the product's title and
     * slug, so the product passed in must not be null.
     */
    public void setSelectedPushProductLive(PushProduct selectedPushProduct) {
        mSelectedPushProductLive.setValue(selectedPushProduct);
        //compute product action url
        setProductActionUrl();
    }

    public MutableLiveData<String> getActionUrlLive() {
        return mActionUrlLive;
    }

    public MutableLiveData<Boolean> getIsLoadingProductsLive() {
        return mIsLoadingProductsLive;
    }
}
