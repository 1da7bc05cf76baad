/*
 * Shows the money summary of one order as rows for subtotal, taxes, delivery, promotion and total.
 * Each constructor inflates the same layout into the inherited mContent. initUI must run next: it
 * looks up the rows and sets their label texts, fonts, direction and padding. Only then can
 * setPrice fill the values from a GBOrder, since it uses the fields initUI assigns. setPrice hides
 * rows that have nothing to show and only ever moves views to GONE, so a cell reused for another
 * order keeps the rows hidden by an earlier one.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.mygbcommerce.GBCommerceModule.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The Class OrderDetailTotalCell.
 */
public class OrderDetailTotalCell extends CommonCell2 {

    /** The Constant TAG. */
    @SuppressWarnings("unused")
    private static final String TAG = OrderDetailTotalCell.class.getSimpleName();

    // UIs
    /** The sub tot label. */
    GBTextView subTotLabel;

    /** The taxes label. */
    GBTextView taxesLabel;

    /** The delivery label. */
    GBTextView deliveryLabel;

    /** The promo label. */
    GBTextView promoLabel;

    /** The tot label. */
    GBTextView totLabel;

    /** The sub tot value. */
    GBTextView subTotValue;

    /** The taxes value. */
    GBTextView taxesValue;

    /** The delivery value. */
    GBTextView deliveryValue;

    /** The promo value. */
    GBTextView promoValue;

    /** The tot value. */
    GBTextView totValue;

    /** The m cell view. */
    GBLinearLayout mCellView;

    /** The m containers. */
    LinearLayout mListContainers;

    /** The m container shipping. */
    ViewGroup mContainerShipping;

    /** The m container taxes. */
    ViewGroup mContainerTaxes;

    /** The m container promo. */
    ViewGroup mContainerPromo;

    /**
     * Instantiates a new order detail total cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public OrderDetailTotalCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached under the inherited mContent container, so every id looked up in
        // initUI is found inside this cell's own view tree.
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_total_cell, mContent, true);
    }

    /**
     * Instantiates a new order detail total cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public OrderDetailTotalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_total_cell, mContent, true);
    }

    /**
     * Instantiates a new order detail total cell.
     * 
     * @param context
     *            the context
     */
    public OrderDetailTotalCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_total_cell, mContent, true);
    }

    /**
     * Inits the ui.
     * 
     * @param uiparam
     *            the uiparam
     */
    public void initUI(OrderUIParameters uiparam) {

        // Each lookup is cast to the type the layout declares; an id missing from the layout
        // leaves the field null, and the first call on it then fails.
        subTotLabel = (GBTextView) findViewById(R.id.order_details_subtot);
        taxesLabel = (GBTextView) findViewById(R.id.order_details_taxes);
        deliveryLabel = (GBTextView) findViewById(R.id.order_details_delivery);
        promoLabel = (GBTextView) findViewById(R.id.order_details_promo);
        totLabel = (GBTextView) findViewById(R.id.order_details_tot);

        subTotValue = (GBTextView) findViewById(R.id.order_details_subtot_content);
        taxesValue = (GBTextView) findViewById(R.id.order_details_taxes_content);
        deliveryValue = (GBTextView) findViewById(R.id.order_details_delivery_content);
        promoValue = (GBTextView) findViewById(R.id.order_details_promo_content);
        totValue = (GBTextView) findViewById(R.id.order_details_tot_content);
        mListContainers = (LinearLayout) findViewById(R.id.order_totals_containers);
        mContainerShipping = (ViewGroup) findViewById(R.id.order_details_shipping_container);
        mContainerTaxes = (ViewGroup) findViewById(R.id.order_details_taxes_container);
        // mContainerPromo wraps the whole promotion row, so setPrice can hide its label and value
        // together.
        mContainerPromo = (ViewGroup) findViewById(R.id.order_details_promo_container);
        mCellView = (GBLinearLayout) findViewById(R.id.detail_total_cell_view);

        // Mirrors the row layout for right-to-left languages; the amounts themselves are kept left
        // to right below.
        mCellView.setIsRtl(uiparam.mIsRtl);

        ((View) findViewById(R.id.separator)).setBackgroundColor(uiparam.mDividerColor);

        // Set fonts
        subTotLabel.setText(Languages.getCommerceCheckoutSubtotal());
        subTotLabel.setGBSettingsFont(uiparam.mItemTextFont);
        subTotValue.setGBSettingsFont(uiparam.mItemSalePriceFont);
        // Formatted amounts are forced left to right, so a currency sign or minus sign keeps its
        // place inside an RTL layout.
        subTotValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        deliveryLabel.setGBSettingsFont(uiparam.mItemTextFont);
        deliveryValue.setGBSettingsFont(uiparam.mItemSalePriceFont);
        deliveryValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        // The taxes label comes from the configured tax mode rather than a fixed string; the
        // delivery label is not set here because setPrice chooses it from the shipping cost.
        taxesLabel.setText(CommerceUtils.getTaxesModeString());
        taxesLabel.setGBSettingsFont(uiparam.mItemTextFont);
        taxesValue.setGBSettingsFont(uiparam.mItemSalePriceFont);
        taxesValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        promoLabel.setText(Languages.getCommerceCheckoutPromotionLabel());
        promoLabel.setGBSettingsFont(uiparam.mItemTextFont);
        promoValue.setGBSettingsFont(uiparam.mItemSalePriceFont);
        promoValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        totLabel.setText(Languages.getCommerceOrdersTotal());
        totLabel.setGBSettingsFont(uiparam.mItemTextFont);
        totValue.setGBSettingsFont(uiparam.mItemSalePriceFont);
        totValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        // Horizontal padding goes on the cell and vertical padding on its content, the same split
        // the other order cells use.
        final int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        this.setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    /**
     * Sets the price.
     * 
     * @param order
     *            the new price
     */
    public void setPrice(GBOrder order) {
        // Set and display prices
        if (order.getSubtotal() > -1.0)
            subTotValue.setText(CommerceUtils.getFormattedPrice(order.getSubtotal()));
        else {
            // A subtotal of -1.0 or lower means there is none, so both label and value are hidden;
            // a subtotal of 0.0 passes the check and shows as a formatted zero price.
            subTotLabel.setVisibility(View.GONE);
            subTotValue.setVisibility(View.GONE);
        }

        // Taxes show only when pricing details exist and the tax amount is above zero; a null
        // pricingDetails or a tax of 0.0 hides both tax views.
        if (order.getPricingDetails() != null && order.getPricingDetails().getTaxAmount() > 0.0)
            taxesValue.setText(CommerceUtils.getFormattedPrice(order.getPricingDetails().getTaxAmount()));
        else {
            taxesLabel.setVisibility(View.GONE);
            taxesValue.setVisibility(View.GONE);
        }

        // A shipping cost of 0.0 or below prints the localized free text instead of an amount.
        if (order.getShippingCost() > 0.0)
            deliveryValue.setText(CommerceUtils.getFormattedPrice(order.getShippingCost()));
        else
            deliveryValue.setText(Languages.getCommerceCheckoutFree());

        // This second test writes the same value text again and also sets the label. With a
        // positive cost, the tax-included label is chosen only when the pricing details carry a
        // shipping tax above zero. Free delivery always gets the tax-included label.
        if (order.getShippingCost() > 0.0) {
            deliveryValue.setText(CommerceUtils.getFormattedPrice(order.getShippingCost()));
            deliveryLabel.setText(order.pricingDetails != null && order.pricingDetails.shipping.tax_amount > 0.0 ? Languages.getCommerceCheckoutOrderShippingTaxIncl()
                    : Languages.getCommerceCheckoutOrderShipping());
        } else {
            deliveryValue.setText(Languages.getCommerceCheckoutFree());
            deliveryLabel.setText(Languages.getCommerceCheckoutOrderShippingTaxIncl());
        }
        // A discount of 5.0 shows as "-" followed by the formatted 5.0. With no pricing details or
        // a zero discount, the whole promotion container is hidden.
        if (order.getPricingDetails() != null && order.getPricingDetails().discount > 0.0) {
            promoValue.setText("-" + CommerceUtils.getFormattedPrice(order.getPricingDetails().discount));
        } else {
            mContainerPromo.setVisibility(View.GONE);
        }

        // Set and display the total
        totValue.setText(CommerceUtils.getFormattedPrice(order.getTotal()));
    }
}
