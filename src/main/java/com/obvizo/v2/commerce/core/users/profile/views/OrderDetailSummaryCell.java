package com.obvizo.v2.commerce.core.users.profile.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.mygbcommerce.GBCommerceModule.R;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The Class OrderDetailSummaryCell.
 */
public class OrderDetailSummaryCell extends CommonCell2 {

    /** The Constant TAG. */
    @SuppressWarnings("unused")
    private static final String TAG = OrderDetailSummaryCell.class.getSimpleName();

    // UIs
    /** The status view. */
    GBTextView statusView;

    /** The date view. */
    GBTextView dateView;

    /** The delivery mode view. */
    GBTextView deliveryModeView;

    /** The delivery time view. */
    GBTextView deliveryTimeView;

    /** The payment method view. */
    GBTextView paymentMethodView;

    /** The track order button view. */
    GBButtonIcon trackOrderButtonView;

    /** The buy again button view. */
    GBButtonIcon buyAgainButtonView;

    /** The instructions view. */
    GBButtonIcon instructionsView;

    /** The cell view. */
    GBLinearLayout cellView;

    /** The progress dialog. */
    ProgressDialog progressDialog;

    /**
     * Instantiates a new order detail summary cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public OrderDetailSummaryCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated into mContent in every constructor, so the lookups in initUI find
        // these views.
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_summary_cell, mContent, true);
    }

    /**
     * Instantiates a new order detail summary cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public OrderDetailSummaryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_summary_cell, mContent, true);
    }

    /**
     * Instantiates a new order detail summary cell.
     * 
     * @param context
     *            the context
     */
    public OrderDetailSummaryCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_summary_cell, mContent, true);
    }

    /**
     * Inits the ui.
     * 
     * @param uiparam
     *            the uiparam
     */
    public void initUI(OrderUIParameters uiparam) {
        super.initUI(uiparam);
        // The dialog is built with the view's context and cannot be cancelled, so back or an
        // outside touch cannot dismiss it. This class never shows it; callers get it through
        // getProgressDialog.
        progressDialog = new ProgressDialog(getContext());
        // The loading message reuses the pull-to-refresh loading text.
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // These lookups depend on the layout inflated by the constructor and run after the base
        // initUI.
        cellView = (GBLinearLayout) findViewById(R.id.detail_summary_cell_view);
        statusView = (GBTextView) findViewById(R.id.order_details_status);
        dateView = (GBTextView) findViewById(R.id.order_details_date);
        deliveryModeView = (GBTextView) findViewById(R.id.order_details_delivery_mode);
        deliveryTimeView = (GBTextView) findViewById(R.id.order_details_delivery_time);
        paymentMethodView = (GBTextView) findViewById(R.id.order_details_payment_method);
        trackOrderButtonView = (GBButtonIcon) findViewById(R.id.order_details_track_order);
        buyAgainButtonView = (GBButtonIcon) findViewById(R.id.order_details_buy_again);
        instructionsView = (GBButtonIcon) findViewById(R.id.order_details_instructions);

        // The RTL flag from uiparam is passed to the container, so child order follows the app's
        // direction.
        cellView.setIsRtl(uiparam.mIsRtl);

        // Set fonts
        statusView.setGBSettingsFont(uiparam.mTitleFont);
        deliveryModeView.setGBSettingsFont(uiparam.mTextFont);
        deliveryTimeView.setGBSettingsFont(uiparam.mTextFont);
        dateView.setGBSettingsFont(uiparam.mTextFont);
        paymentMethodView.setGBSettingsFont(uiparam.mTextFont);

        // Set text of buttons
        trackOrderButtonView.setText(Languages.getCommerceOrdersTrackOrder());
        // Track order and instructions are styled at level 1. Buy again is styled at level 2. Each
        // uses its own settings from uiparam.
        trackOrderButtonView.styleButtonWithLevel(1, uiparam.mTrackingButtonsettings);
        buyAgainButtonView.setText(Languages.getCommerceOrdersBuyAgain());
        buyAgainButtonView.styleButtonWithLevel(2, uiparam.mBuyAgainButtonsettings);
        instructionsView.setText(Languages.getCommerceOrdersSeeInstructions());
        instructionsView.styleButtonWithLevel(1, uiparam.mInstructionsButtonsettings);

        // Remove margins around the cell
        this.setBackgroundColor(Color.TRANSPARENT);
        // Horizontal padding goes on the cell and vertical padding on mContent, so the content
        // gets the same inset on all four sides.
        final int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        this.setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    // Getters
    // //////////////////////////

    /**
     * Gets the status view.
     * 
     * @return the status view
     */
    public GBTextView getStatusView() {
        // This getter and the ones below return views found in initUI. They are null until initUI
        // has run.
        return statusView;
    }

    /**
     * Gets the date view.
     * 
     * @return the date view
     */
    public GBTextView getDateView() {
        return dateView;
    }

    /**
     * Gets the delivery mode view.
     * 
     * @return the delivery mode view
     */
    public GBTextView getDeliveryModeView() {
        return deliveryModeView;
    }

    /**
     * Gets the delivery time view.
     * 
     * @return the delivery time view
     */
    public GBTextView getDeliveryTimeView() {
        return deliveryTimeView;
    }

    /**
     * Gets the payment method view.
     * 
     * @return the payment method view
     */
    public GBTextView getPaymentMethodView() {
        return paymentMethodView;
    }

    /**
     * Gets the track order button view.
     * 
     * @return the track order button view
     */
    public GBButtonIcon getTrackOrderButtonView() {
        return trackOrderButtonView;
    }

    /**
     * Gets the buy again button view.
     * 
     * @return the buy again button view
     */
    public GBButtonIcon getBuyAgainButtonView() {
        return buyAgainButtonView;
    }

    /**
     * Gets the instructions view.
     * 
     * @return the instructions view
     */
    public GBButtonIcon getInstructionsView() {
        return instructionsView;
    }

    /**
     * Gets the progress dialog.
     * 
     * @return the progress dialog
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
