package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.GBCommerceModule.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

/**
 * The Class ProfileCustomerOrdersListCell is the profile screen cell for one
 * customer order.
 */
public class ProfileCustomerOrdersListCell extends CommonCell2 implements ViewTreeObserver.OnPreDrawListener {

    /** The Constant TAG. */
    @SuppressWarnings("unused")
    private static final String TAG = ProfileCustomerOrdersListCell.class.getSimpleName();

    // UIs
    /** The m order image. */
    private PercentageImageView mOrderImage;

    /** The m price. */
    private GBTextView mPrice;

    /** The m number. */
    private GBTextView mNumber;

    /** The m status. */
    private GBTextView mStatus;

    /** The m date. */
    private GBTextView mDate;

    /** The m is rtl. */
    private boolean mIsRtl;

    /** The m cell view. */
    private GBRelativeLayout mCellView;

    /**
     * Instantiates a new profile customer orders list cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public ProfileCustomerOrdersListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated into mContent in every constructor, so the lookups in initUI find
        // these views.
        LayoutInflater.from(context).inflate(R.layout.shop_profile_orders_fragment, mContent, true);
    }

    /**
     * Instantiates a new profile customer orders list cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public ProfileCustomerOrdersListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_profile_orders_fragment, mContent, true);
    }

    /**
     * Instantiates a new profile customer orders list cell.
     * 
     * @param context
     *            the context
     */
    public ProfileCustomerOrdersListCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_profile_orders_fragment, mContent, true);
    }

    /**
     * Inits the ui.
     * 
     * @param uiparam
     *            the uiparam
     */
    public void initUI(OrderUIParameters uiparam) {
        super.initUI(uiparam);

        // Retrieve cell UIs
        mCellView = (GBRelativeLayout) findViewById(R.id.profile_orders_cell_view);
        mOrderImage = (PercentageImageView) findViewById(R.id.order_image);
        mPrice = (GBTextView) findViewById(R.id.order_price);
        mNumber = (GBTextView) findViewById(R.id.order_number);
        mStatus = (GBTextView) findViewById(R.id.order_status);
        mDate = (GBTextView) findViewById(R.id.order_date);

        // The flag is kept because the overlap test in areInfosTooLong compares opposite edges in
        // RTL.
        mIsRtl = uiparam.mIsRtl;
        mCellView.setIsRtl(mIsRtl);

        this.setBackgroundColor(Color.TRANSPARENT);

        // According to the image sizing policy received with uiparams, set the
        // corresponding image percentage
        ViewGroup.LayoutParams lp = mOrderImage.getLayoutParams();
        mOrderImage.setPercentageEnabled(true);
        // Ratios are SQUARE 1.0, WIDE 0.7 and PORTRAIT 1.45. A format not listed leaves the view's
        // current ratio.
        switch (uiparam.mThumbFormat) {
            case SQUARE:
                mOrderImage.setVerticalPercentageRatio(1.0f);
                break;
            case WIDE:
                mOrderImage.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                mOrderImage.setVerticalPercentageRatio(1.45f);
                break;
        }
        mOrderImage.setLayoutParams(lp);

        // Set fonts
        mNumber.setGBSettingsFont(uiparam.mInfosFont);
        mPrice.setGBSettingsFont(uiparam.mPriceFont);
        // The price is forced left to right, so the formatted amount reads in order under RTL.
        mPrice.setTextDirection(View.TEXT_DIRECTION_LTR);

        mDate.setGBSettingsFont(uiparam.mTextFont);
        mStatus.setGBSettingsFont(uiparam.mTitleFont);
    }

    // Getters
    // //////////////////

    /**
     * Gets the order image.
     * 
     * @return the order image
     */
    public ImageView getOrderImage() {
        return mOrderImage;
    }

    /**
     * Gets the price.
     * 
     * @return the price
     */
    public GBTextView getPrice() {
        return mPrice;
    }

    /**
     * Gets the date.
     * 
     * @return the date
     */
    public GBTextView getDate() {
        return mDate;
    }

    /**
     * Gets the number.
     * 
     * @return the number
     */
    public GBTextView getNumber() {
        return mNumber;
    }

    /**
     * Gets the status.
     * 
     * @return the status
     */
    public GBTextView getStatus() {
        return mStatus;
    }

    // Setters
    /**
     * Sets the price.
     * 
     * @param price
     *            the new price
     */
    public void setPrice(double price) {
        mPrice.setVisibility(View.VISIBLE);
        mPrice.setText(CommerceUtils.getFormattedPrice(price));

        // Each call schedules one overlap check before the next draw. It runs once the new text
        // has been laid out, so the edges it compares match this price.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /*
     * This method check there is not too much information. If so, the price is
     * display under the date, instead of at the same level.
     */
    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewTreeObserver.OnPreDrawListener#onPreDraw()
     */
    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so the check runs once per setPrice call. The
        // relayout it may request below is not checked again.
        getViewTreeObserver().removeOnPreDrawListener(this);

        // Both answers rest on the positions from the last layout pass.
        boolean infosTooLong = areInfosTooLong();
        boolean priceBelow = isPriceBelowDate();

        // When the date and price collide while on the same line, the price moves below the date.
        // When they fit while the price is below, it moves back. Returning false cancels this
        // frame, so the old placement is never drawn, and requestLayout draws again with the new
        // rule.
        if (infosTooLong && !priceBelow) {
            putPriceBelowDate();
            this.requestLayout();

            return false;
        } else if (!infosTooLong && priceBelow) {
            putPriceAlignedWithDate();
            this.requestLayout();

            return false;
        }

        return true;
    }

    /**
     * Are infos too long.
     * 
     * @return true, if successful
     */
    private boolean areInfosTooLong() {
        // Touching edges count as fitting. In LTR, a date right edge of 200 with a price left edge
        // of 210 fits, and a price left edge of 190 is too long. RTL mirrors this with the date's
        // left edge against the price's right edge.
        if (mIsRtl) {
            if (mDate.getLeft() >= mPrice.getRight()) {
                return false;
            }
        } else {
            if (mDate.getRight() <= mPrice.getLeft()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if is price below date.
     * 
     * @return true, if is price below date
     */
    private boolean isPriceBelowDate() {
        // The cast needs the price's parent to be a RelativeLayout. The check is true only when
        // the BELOW rule points at the date's own id.
        RelativeLayout.LayoutParams priceLp = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
        return priceLp.getRules()[RelativeLayout.BELOW] == mDate.getId();
    }

    /**
     * Put price below date.
     */
    private void putPriceBelowDate() {
        RelativeLayout.LayoutParams priceLp = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
        // BELOW is added and baseline alignment with the date is dropped, so the price moves to
        // its own line. setLayoutParams applies the changed rules.
        priceLp.addRule(RelativeLayout.BELOW, mDate.getId());
        priceLp.removeRule(RelativeLayout.ALIGN_BASELINE);
        mPrice.setLayoutParams(priceLp);
    }

    /**
     * Put price aligned with date.
     */
    private void putPriceAlignedWithDate() {
        RelativeLayout.LayoutParams priceLp = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
        // The reverse of putPriceBelowDate: the BELOW rule is cleared and the price shares the
        // date's baseline again.
        priceLp.removeRule(RelativeLayout.BELOW);
        priceLp.addRule(RelativeLayout.ALIGN_BASELINE, mDate.getId());
        mPrice.setLayoutParams(priceLp);
    }

}
