/*
 * Spinner that reports when its dropdown opens and closes. performClick marks it open and notifies
 * the listener before the dropdown appears. A later regain of window focus, or a direct call to
 * performClosedEvent, marks it closed and notifies again. Focus changes fire the closed callback
 * at most once per opening, because the flag is cleared then.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class UserListCustomSpinner extends AppCompatSpinner {

    private boolean mIsOpen = false;

    private OnSpinnerEventsListener mListener;

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(UserListCustomSpinner spinner);

        void onSpinnerClosed(UserListCustomSpinner spinner);

    }

    public UserListCustomSpinner(Context context) {
        super(context);
    }

    public UserListCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListCustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // The flag is set before the listener call and before super.performClick(), so isOpen()
        // already returns true inside onSpinnerOpened.
        mIsOpen = true;

        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }

        return super.performClick();
    }

    // Regaining window focus while open means the dropdown was dismissed
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isOpen() && hasFocus) {
            performClosedEvent();
        }
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    public void performClosedEvent() {
        // The flag is cleared first, so onWindowFocusChanged ignores further focus gains until the
        // next performClick.
        mIsOpen = false;

        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }
}
