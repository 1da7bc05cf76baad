/*
 * Shows one top-selling product as a row of thumbnail, name and sales count. Each constructor
 * inflates the row layout and keeps references to its three views. initUI then fills them from a
 * StatsProductVariant, and the getters give callers direct access to the same views.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsProductVariant;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBThumbnails;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.SettingsConstants;

public class StatsCommerceTopSellerProductView extends RelativeLayout {

    private GBImageView mViewThumbnail;
    private GBTextView mViewProductName;
    private GBTextView mViewTotalSales;

    public StatsCommerceTopSellerProductView(Context context) {
        super(context);
        initLayout();
    }

    public StatsCommerceTopSellerProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public StatsCommerceTopSellerProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        inflate(this.getContext(), R.layout.mygb_stats_commerce_top_seller_product, this);
        mViewThumbnail = (GBImageView) findViewById(R.id.view_thumbnail);
        mViewProductName = (GBTextView) findViewById(R.id.view_product_name);
        mViewTotalSales = (GBTextView) findViewById(R.id.view_total_sales);
    }

    /**
     * A null variant leaves every view as inflated; a variant without thumbnails still gets its
     * title and count set, with only the image load skipped.
     */
    public void initUI(StatsProductVariant variant)
    {
        if (variant != null) {
            GBThumbnails thumbnails = variant.thumbnails;
            if (thumbnails != null) {

                // Asks for the square thumbnail at the quarter-screen-width size, and DataManager
                // then loads that URL into the thumbnail view.
                String thumbnailurl = thumbnails.getThumbnailUrl(SettingsConstants.ThumbFormat.SQUARE, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH);
                DataManager.instance().loadItemImage(thumbnailurl, mViewThumbnail, null);
            }

            mViewProductName.setText(variant.title);
            // The count is shown as its plain string form, for example 42 becomes "42" with no
            // formatting or unit.
            mViewTotalSales.setText(String.valueOf(variant.count));
        }
    }

    public GBImageView getViewThumbnail() {
        return mViewThumbnail;
    }
    public GBTextView getViewProductName() {
        return mViewProductName;
    }
    public GBTextView getViewTotalSales() {
        return mViewTotalSales;
    }

}
