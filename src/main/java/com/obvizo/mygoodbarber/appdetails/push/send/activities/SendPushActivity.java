/*
 * Hosts the steps of sending a push: writing, options, preview, recipients and user search, each
 * shown as a fragment. The activity changes screens only when SendPushViewModel's fragment-type
 * LiveData changes. Navbar clicks and back presses are forwarded to the view model instead of
 * navigating directly. On each type the observer retitles the navbar, then either pops the back
 * stack for backward moves or commits the step's fragment. Error types become toasts under the
 * navbar, and the user search bar reports queries that switch to the search results step.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.activities;

import static com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel.FragmentType.USER_SEARCH;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel.ErrorType;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel.FragmentType;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.PreviewPushFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.WritePushFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.options.PushOptionsFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.options.PushUserSearchResultFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.options.SelectRecipientsFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.UserSearchBarView;
import com.obvizo.mygoodbarber.appdetails.root.data.MyGBAppSettings;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.UiUtils;

/**
 * Hosts the send push fragments. Hence all the forth and back actions are handled here.
 */
public class SendPushActivity extends FragmentActivity implements UserSearchBarView.UserSearchBarListener {

    private LinearLayout mNavRightButton;
    private LinearLayout mNavLeftButton;
    private TextView mNavTitleText;
    private SendPushViewModel mSendPushViewModel;
    private Webzine webzine;
    private LoginInfo loginInfo;
    private UserSearchBarView userSearchBarView;

    /**
     * Only a true value shows the bar; false does nothing here, as hiding is done by
     * backButtonPressed and the search callbacks.
     */
    private Observer<Boolean> shouldDisplaySearchBarObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean shouldDisplay) {
            if (userSearchBarView != null && shouldDisplay) {
                userSearchBarView.displaySearchBar();
            }
        }
    };

    /**
     * Puts the webzine and login info under the same keys that onCreate reads back, then plays the
     * forward transition.
     */
    public static void startSendNotificationActivity(Activity activity, Webzine webzine, LoginInfo loginInfo) {
        Intent intent = new Intent(activity, SendPushActivity.class);
        intent.putExtra("mygb.WEBZINE", webzine);
        intent.putExtra("mygb.LOGIN_INFO", loginInfo);
        activity.startActivity(intent);
        UiUtils.forwardTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygb_send_notification_activity);
        UiUtils.setStatusBarColor(this);

        webzine = (Webzine) getIntent().getParcelableExtra("mygb.WEBZINE");
        loginInfo = (LoginInfo) getIntent().getParcelableExtra("mygb.LOGIN_INFO");

        // ViewModelProviders keeps the same view model across configuration changes, and
        // initViewModel is called again on every onCreate.
        mSendPushViewModel = ViewModelProviders.of(this).get(SendPushViewModel.class);
        mSendPushViewModel.initViewModel(webzine, loginInfo);
        // LiveData sends values to these observers only once the activity is started, after
        // onCreate returns, so the navbar and search bar set up below already exist when the first
        // value arrives.
        mSendPushViewModel.getFragmentTypeLive().observe(this, fragmentObserver());
        mSendPushViewModel.getErrorTypeLive().observe(this, errorTypeObserver());
        mSendPushViewModel.getShouldDisplayUserSearchBarLive().observe(this, shouldDisplaySearchBarObserver);

        navbarSetup();
        userSearchBarView = (UserSearchBarView) findViewById(R.id.user_search_bar);
        userSearchBarView.setUserSearchBarListener(this);

        MyGBAppSettings.getInstance().loadSettings(webzine);
    }

    private Observer<FragmentType> fragmentObserver() {
        return new Observer<FragmentType>() {
            @Override
            public void onChanged(@Nullable FragmentType fragmentType) {
                replaceFragment(fragmentType);
            }
        };
    }

    private Observer<ErrorType> errorTypeObserver() {
        return new Observer<ErrorType>() {
            @Override
            public void onChanged(@Nullable ErrorType errorType) {
                Toast pushError = null;
                // NONE and any unlisted type leave pushError null, so no toast is shown.
                switch (errorType) {
                    case EMPTY_MESSAGE:
                        pushError = Toast.makeText(getApplicationContext(), R.string.toast_fill_push, Toast.LENGTH_SHORT);
                        break;
                    case INVALID_LINK:
                        pushError = Toast.makeText(getApplicationContext(), R.string.push_invalid_external_link_error, Toast.LENGTH_SHORT);
                        break;
                    case NO_RECIPIENTS:
                        pushError = Toast.makeText(getApplicationContext(), R.string.push_no_customers_error, Toast.LENGTH_SHORT);
                        break;
                    case SEND_PUSH_ERROR:
                        pushError = Toast.makeText(getApplicationContext(), R.string.push_error, Toast.LENGTH_SHORT);
                        break;
                    case NONE:
                    default:
                        break;
                }

                if (pushError != null) {
                    /** display the error toast right below the navBar */
                    pushError.setGravity(Gravity.TOP, 0, UiUtils.dpToPixels(50, getApplicationContext()));
                    pushError.show();
                }
            }
        };
    }

    private void navbarSetup() {
        mNavTitleText = (TextView) findViewById(R.id.navbar_title_text);
        mNavRightButton = (LinearLayout) findViewById(R.id.navbar_button_right);
        mNavRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does not change screens itself; the view model decides the next fragment
                // type.
                mSendPushViewModel.nextClickEvent();
            }
        });
        // Both navbar buttons share the same press-dimming touch listener.
        mNavRightButton.setOnTouchListener(onTouchListener());

        mNavLeftButton = (LinearLayout) findViewById(R.id.navbar_button_left);
        mNavLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the left button and the system back key both
                // reach the view model the same way.
                onBackPressed();
            }
        });
        mNavLeftButton.setOnTouchListener(onTouchListener());
    }

    private void replaceFragment(FragmentType fragmentType) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The navbar is updated before the direction check, so backward moves also show the title
        // and buttons of the type now in force.
        updateNavBar(fragmentType);

        // Backward navigation pops the back stack instead of showing a new fragment
        if (!mSendPushViewModel.isForwardNavigationLive().getValue()) {
            backButtonPressed();
            return;
        }

        switch (fragmentType) {
            case WRITE:
                // WRITE is added without a back stack entry and is the base step; popping OPTIONS
                // returns to it, and a back press with an empty stack lets FragmentActivity finish
                // the activity.
                transaction.add(R.id.content, WritePushFragment.newInstance()).commit();
                break;
            case OPTIONS:
                // The four animations are enter, exit, pop-enter and pop-exit, so going forward
                // slides left and popping this entry slides back right.
                transaction.setCustomAnimations(R.anim.mygb_slide_in_right, R.anim.mygb_slide_out_left, R.anim.mygb_slide_in_left,
                        R.anim.mygb_slide_out_right);
                transaction.addToBackStack(PushOptionsFragment.class.getName());
                transaction.replace(R.id.content, PushOptionsFragment.newInstance()).commit();
                break;
            case PREVIEW:
                transaction.setCustomAnimations(R.anim.mygb_slide_in_right, R.anim.mygb_slide_out_left, R.anim.mygb_slide_in_left,
                        R.anim.mygb_slide_out_right);
                transaction.addToBackStack(PreviewPushFragment.class.getName());
                transaction.replace(R.id.content, PreviewPushFragment.newInstance()).commit();
                break;
            case SEND_TO:
                transaction.setCustomAnimations(R.anim.mygb_slide_in_right, R.anim.mygb_slide_out_left, R.anim.mygb_slide_in_left,
                        R.anim.mygb_slide_out_right);
                transaction.addToBackStack(SelectRecipientsFragment.class.getName());
                transaction.replace(R.id.content, SelectRecipientsFragment.newInstance()).commit();
                break;
            case USER_SEARCH:
                transaction.setCustomAnimations(R.anim.mygb_slide_in_right, R.anim.mygb_slide_out_left, R.anim.mygb_slide_in_left,
                        R.anim.mygb_slide_out_right);
                transaction.addToBackStack(PushUserSearchResultFragment.class.getName());
                transaction.replace(R.id.content, PushUserSearchResultFragment.newInstance()).commit();
                break;
            case NONE:
                // NONE ends the whole flow with the back transition instead of showing a fragment.
                UiUtils.backTransition(this);
                SendPushActivity.super.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the search bar before popping so it does not stay over the previous step.
     */
    public void backButtonPressed() {
        userSearchBarView.hideSearchBar();
        super.onBackPressed();
    }

    /**
     * Update the navbar title and buttons depending on the currently displayed fragment
     */
    public void updateNavBar(FragmentType fragmentType) {
        // Stays empty for NONE and unlisted types.
        String navbarTitle = "";

        switch (fragmentType) {
            case WRITE:
                navbarTitle = UiUtils.beautifyNavbarString(getString(R.string.push_navbar_title));
                UiUtils.prepareNavbarButtonV2(mNavRightButton, -1, R.string.button_next);
                UiUtils.prepareNavbarButtonV2(mNavLeftButton, -1, R.string.button_cancel);
                break;
            case OPTIONS:
                navbarTitle = UiUtils.beautifyNavbarString(getString(R.string.push_options_navbar_title));
                UiUtils.prepareNavbarButtonV2(mNavRightButton, -1, R.string.button_next);
                UiUtils.prepareNavbarButtonV2(mNavLeftButton, R.drawable.mygb_navbar_button_back_arrow, R.string.empty_string);
                break;
            case PREVIEW:
                navbarTitle = UiUtils.beautifyNavbarString(getString(R.string.push_preview_navbar_title));
                UiUtils.prepareNavbarButtonV2(mNavRightButton, -1, R.string.button_send);
                UiUtils.prepareNavbarButtonV2(mNavLeftButton, R.drawable.mygb_navbar_button_back_arrow, R.string.empty_string);
                break;
            case SEND_TO:
            case USER_SEARCH:
                navbarTitle = UiUtils.beautifyNavbarString(getString(R.string.push_preview_sent_to));
                // On the recipient steps the right button shows a search icon, but its click still
                // goes to nextClickEvent.
                UiUtils.prepareNavbarButtonV2(mNavRightButton, R.drawable.mygb_navbar_button_search, R.string.empty_string);
                UiUtils.prepareNavbarButtonV2(mNavLeftButton, R.drawable.mygb_navbar_button_back_arrow, R.string.empty_string);
                break;
            default:
                break;
        }

        mNavTitleText.setText(navbarTitle);
        UiUtils.beautifyNavbarTitle(mNavTitleText);
    }

    /**
     * Dims the view on press and restores it on release or cancel; returning false leaves the
     * event to the click listener, so the click still fires.
     */
    public View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(v);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(v);
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Back never pops directly; the view model sets the next type, and replaceFragment pops when
     * the navigation is backward.
     */
    @Override
    public void onBackPressed() {
        mSendPushViewModel.backClickEvent();
    }

    @Override
    public void onSearchClick(String searchString) {
        // The search string is stored in the view model before the fragment type can change.
        mSendPushViewModel.setSearchString(searchString);
        userSearchBarView.hideSearchBar();

        // Setting a LiveData to the value it already holds still notifies observers, so this check
        // stops a second search from pushing another results fragment.
        if (mSendPushViewModel.getFragmentTypeLive().getValue() != USER_SEARCH) {
            mSendPushViewModel.setFragmentTypeLive(USER_SEARCH);
        }
    }

    @Override
    public void onSearchCancelClick() {
        if (userSearchBarView != null) {
            userSearchBarView.hideSearchBar();
            // Cancelling on the results screen also steps back one screen through the view model;
            // elsewhere only the bar is hidden.
            if (mSendPushViewModel.getFragmentTypeLive().getValue() == USER_SEARCH) {
                onBackPressed();
            }
        }
    }
}
