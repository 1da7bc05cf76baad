/*
 * Provides a search input bar that reports searches and cancellation to a single listener.
 * Pressing the keyboard's search action sends the current text through onSearchClick. The cancel
 * button clears the text, hides the keyboard and calls onSearchCancelClick. displaySearchBar
 * reveals the bar with a short delayed transition and opens the keyboard, while hideSearchBar
 * clears the text, closes the keyboard and removes the bar from layout.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBTextView;

public class UserSearchBarView extends RelativeLayout {

    private RelativeLayout mSearchBarContainer;
    private GBEditText mSearchBarEditText;
    private ImageView mClearButton;
    private GBTextView mCancelButton;
    private UserSearchBarListener userSearchBarListener;

    public UserSearchBarView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public UserSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public UserSearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mygb_user_search_bar, this, true);
        mSearchBarContainer = findViewById(R.id.search_bar_container);
        mSearchBarEditText = findViewById(R.id.search_bar_edit);
        // Only the search IME action is consumed (returns true), even when no listener is set.
        // Other actions return false, so their default handling still runs.
        mSearchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(userSearchBarListener != null) {
                        userSearchBarListener.onSearchClick(mSearchBarEditText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        mClearButton = findViewById(R.id.search_bar_clear_text);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text; the keyboard and focus stay, and no listener call is made.
                mSearchBarEditText.setText("");
            }
        });

        mCancelButton = findViewById(R.id.search_bar_cancel);
        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the cancel button does nothing at all, not even
                // clearing the text or closing the keyboard.
                if(userSearchBarListener != null) {
                    hideKeyboard();
                    userSearchBarListener.onSearchCancelClick();
                }
            }
        });
    }

    /**
     * Also empties the input, so both cancelling and hiding the bar discard the typed search word.
     */
    private void hideKeyboard() {
        mSearchBarEditText.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchBarEditText.getApplicationWindowToken(), 0);
    }

    public void setUserSearchBarListener(UserSearchBarListener userSearchBarListener) {
        this.userSearchBarListener = userSearchBarListener;
    }

    public void displaySearchBar() {
        mSearchBarContainer.setVisibility(View.INVISIBLE);
        // The container is hidden first, then 100 ms later shown inside beginDelayedTransition so
        // its appearance animates, and the keyboard is forced up. Focus is requested immediately
        // after posting and again once the bar is visible.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionManager.beginDelayedTransition(mSearchBarContainer);
                mSearchBarContainer.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(mSearchBarEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                mSearchBarEditText.requestFocus();
            }
        }, 100);
        mSearchBarEditText.requestFocus();
    }

    public void hideSearchBar() {
        hideKeyboard();

        // GONE, unlike the INVISIBLE used while displaying, frees the bar's layout space.
        mSearchBarContainer.setVisibility(View.GONE);
    }

    /**
     * Only one listener is kept; setting another through setUserSearchBarListener replaces the
     * previous one.
     */
    public interface UserSearchBarListener {
        void onSearchClick(String searchWord);
        void onSearchCancelClick();
    }
}
