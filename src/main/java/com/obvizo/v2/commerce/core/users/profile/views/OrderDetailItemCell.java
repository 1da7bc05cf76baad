package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.mygbcommerce.GBCommerceModule.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

/**
 * The Class OrderDetailItemCell.
 */
public class OrderDetailItemCell extends CommonCell2 {

    /** The Constant TAG. */
    @SuppressWarnings("unused")
    private static final String TAG = OrderDetailItemCell.class.getSimpleName();

    /** The m order image container. */
    // UIs
    private ViewGroup mOrderImageContainer;

    /** The m order image. */
    private PercentageImageView mOrderImage;

    /** The m title. */
    private GBTextView mTitle;

    /** The m infos. */
    private GBTextView mInfos;

    /** The m sale price. */
    private GBTextView mSalePrice;

    /** The m strike price. */
    private GBTextView mStrikePrice;

    /** The m quantity. */
    private GBTextView mQuantity;

    /** The m cell view. */
    private GBLinearLayout mCellView;

    /**
     * Instantiates a new order detail item cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public OrderDetailItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into mContent in every constructor, so the lookups in initUI find
        // these views. initUI must run before setPrice or any getter is used.
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_item_cell, mContent, true);
    }

    /**
     * Instantiates a new order detail item cell.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public OrderDetailItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_item_cell, mContent, true);
    }

    /**
     * Instantiates a new order detail item cell.
     * 
     * @param context
     *            the context
     */
    public OrderDetailItemCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_item_cell, mContent, true);
    }

    /**
     * Inits the ui.
     */
    public void initUI(OrderUIParameters uiparam) {
        // Base setup runs before this cell's own views are looked up and styled.
        super.initUI(uiparam);

        // Retrieve layout params parent
        ViewGroup.LayoutParams lp;

        // Retrieve order images and layout datas
        mOrderImageContainer = (ViewGroup) findViewById(R.id.order_details_item_image_container);
        mOrderImage = (PercentageImageView) findViewById(R.id.order_details_item_image);
        mTitle = (GBTextView) findViewById(R.id.order_details_item_title);
        mInfos = (GBTextView) findViewById(R.id.order_details_item_infos);
        mStrikePrice = (GBTextView) findViewById(R.id.order_details_item_strike_price);
        mSalePrice = (GBTextView) findViewById(R.id.order_details_item_sale_price);
        mQuantity = (GBTextView) findViewById(R.id.order_details_item_quantity);
        mCellView = (GBLinearLayout) findViewById(R.id.detail_item_cell_view);

        mCellView.setIsRtl(uiparam.mIsRtl);

        // According to the image sizing policy received with uiparams, set the
        // corresponding image percentage
        lp = mOrderImage.getLayoutParams();
        // Percentage mode is turned on before the ratio is chosen. Ratios are SQUARE 1.0, WIDE 0.7
        // and PORTRAIT 1.45. A format not listed leaves the view's current ratio.
        mOrderImage.setPercentageEnabled(true);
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
        // Setting the same params object again makes the view request a new layout, so the new
        // ratio takes effect.
        mOrderImage.setLayoutParams(lp);

        // Prices are always displayed left to right
        mSalePrice.setTextDirection(View.TEXT_DIRECTION_LTR);
        mStrikePrice.setTextDirection(View.TEXT_DIRECTION_LTR);

        // Set fonts
        mTitle.setGBSettingsFont(uiparam.mItemTitleFont);
        mQuantity.setGBSettingsFont(uiparam.mItemTextFont);
        mInfos.setGBSettingsFont(uiparam.mItemSubtitleFont);
        mStrikePrice.setGBSettingsFont(uiparam.mItemStrikePriceFont);
        mSalePrice.setGBSettingsFont(uiparam.mItemSalePriceFont);

        // Remove margins around the cell
        this.setBackgroundColor(Color.TRANSPARENT);
        // Horizontal padding goes on the cell and vertical padding on mContent, so the content
        // gets the same inset on all four sides.
        final int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        this.setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);

    }

    /**
     * Sets the price.
     * 
     * @param salePrice
     *            the sale price
     * @param strikePrice
     *            the strike price
     */
    public void setPrice(double salePrice, double strikePrice) {
        // Display prices with pricing GBRules
        mSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));
        // The strike price shows only when it is strictly positive. A value of 0.0 or below hides
        // it with GONE, so it takes no space. Visibility is set in both branches, so a later call
        // with a positive value shows it again after an earlier call hid it.
        if (strikePrice > 0.0) {
            mStrikePrice.setVisibility(View.VISIBLE);
            // The strike-through flag below is OR'ed into the existing paint flags. Other flags
            // are kept, and repeating the call changes nothing.
            mStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            // Add a line through texte to display a fresh promotion
            mStrikePrice.setPaintFlags(mStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mStrikePrice.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the title.
     * 
     * @return the title
     */
    public GBTextView getTitle() {
        // This getter and the ones below return views found in initUI. They are null until initUI
        // has run.
        return mTitle;
    }

    /**
     * Gets the infos.
     * 
     * @return the infos
     */
    public GBTextView getInfos() {
        return mInfos;
    }

    /**
     * Gets the order image.
     * 
     * @return the order image
     */
    public ImageView getOrderImage() {
        return mOrderImage;
    }

    /**
     * Gets the order image container.
     * 
     * @return the order image container
     */
    public ViewGroup getOrderImageContainer() {
        return mOrderImageContainer;
    }

    /**
     * Gets the quantity.
     * 
     * @return the quantity
     */
    public GBTextView getQuantity() {
        return mQuantity;
    }

    /**
     * Gets the sale price.
     * 
     * @return the sale price
     */
    public GBTextView getSalePrice() {
        return mSalePrice;
    }

    /**
     * Gets the strike price.
     * 
     * @return the strike price
     */
    public GBTextView getStrikePrice() {
        return mStrikePrice;
    }

}
