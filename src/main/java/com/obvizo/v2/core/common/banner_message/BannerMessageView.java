/*
 * Binds to a LiveData that BannerMessageManager hands out for a banner id and turns each value
 * into a coloured, timed banner. setBannerId swaps the observed LiveData. showMessage sets the
 * text, the colour and an optional delayed hide. onDetachedFromWindow drops the observer and tells
 * the manager; since the observer is added with observeForever, no lifecycle removes it.
 */
package com.obvizo.v2.core.common.banner_message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Banner at the top of a screen that shows the messages {@link BannerMessageManager} routes to
 * its id: errors in the error colour, warnings in orange, successes in green. A message goes away
 * after its timeout, unless it is permanent, or when the manager hides it.
 */
public class BannerMessageView extends FrameLayout {

    private static final int WARNING_COLOR = Color.rgb(0xF5, 0x7C, 0x00);
    private static final int SUCCESS_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private final TextView mTextView;
    /**
     * One shared instance, so removeCallbacks can cancel the hide that postDelayed queued.
     */
    private final Runnable mHideRunnable = () -> setVisibility(GONE);
    /**
     * Kept in a field because a method reference may yield a new object each time it is evaluated,
     * and removeObserver needs this same instance.
     */
    private final Observer<BannerMessageManager.BannerMessageData> mObserver = this::showMessage;
    /**
     * Used for errors and any unlisted type; setErrorBgColor overrides it.
     */
    private int mErrorBgColor = Color.rgb(0xC6, 0x28, 0x28);
    private String mBannerId;
    private MutableLiveData<BannerMessageManager.BannerMessageData> mLiveData;

    public BannerMessageView(Context context) {
        this(context, null);
    }

    public BannerMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public BannerMessageView setErrorBgColor(int color) {
        mErrorBgColor = color;
        return this;
    }

    public BannerMessageView setTextColor(int color) {
        mTextView.setTextColor(color);
        return this;
    }

    public String getBannerId() {
        return mBannerId;
    }

    /**
     * Shows from now on the messages sent to that id.
     */
    public void setBannerId(String bannerId) {
        // Stops the old id's LiveData from still reaching this banner after a switch.
        if (mLiveData != null) {
            mLiveData.removeObserver(mObserver);
        }
        mBannerId = bannerId;
        mLiveData = BannerMessageManager.getInstance().attachBannerView(bannerId);
        mLiveData.observeForever(mObserver);
    }

    /**
     * Puts the banner just below the navbar.
     */
    public void attachNavbar(CommonNavbar navbar) {
        // Does nothing while navbar is null or before a parent has given the view margin layout
        // params.
        if (navbar != null && getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).topMargin = navbar.getNavBarHeight();
            requestLayout();
        }
    }

    /**
     * @return the text shown, "" when the banner is hidden
     */
    public String getMessage() {
        return getVisibility() == VISIBLE ? mTextView.getText().toString() : "";
    }

    private void showMessage(BannerMessageManager.BannerMessageData data) {
        // Cancels a hide left pending by the previous message, so a 3000 ms timeout set for it
        // can't cut short the message shown now.
        removeCallbacks(mHideRunnable);
        // A null value or null text hides the banner.
        if (data == null || data.getMessage() == null) {
            setVisibility(GONE);
            return;
        }
        mTextView.setText(data.getMessage());
        switch (data.getType()) {
            case SUCCESS:
                setBackgroundColor(SUCCESS_COLOR);
                break;
            case WARNING:
            case ORANGE_WARNING:
                setBackgroundColor(WARNING_COLOR);
                break;
            default:
                setBackgroundColor(mErrorBgColor);
        }
        setVisibility(VISIBLE);
        // A timeout of 0 or less keeps the message until another value arrives; e.g. 3000 hides it
        // 3 seconds after it shows.
        if (data.getTimeout() > 0) {
            postDelayed(mHideRunnable, data.getTimeout());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, messages stop reaching the view until setBannerId is called again, since
        // mLiveData is then null.
        removeCallbacks(mHideRunnable);
        if (mLiveData != null) {
            mLiveData.removeObserver(mObserver);
            BannerMessageManager.getInstance().detachBannerView(mBannerId);
            mLiveData = null;
        }
    }
}
