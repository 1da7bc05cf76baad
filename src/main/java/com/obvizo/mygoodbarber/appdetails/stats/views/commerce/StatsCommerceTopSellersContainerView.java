/*
 * Shows the top-selling products card by adding one StatsCommerceTopSellerProductView per product
 * to the base class's mViewContainer. initLayout sets the title and the container padding.
 * setTopSellersProducts rebuilds the list from scratch on every call, so repeated calls replace
 * rows rather than adding to them.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsProductVariant;

import java.util.List;

public class StatsCommerceTopSellersContainerView extends StatsCommerceBaseContainerView {

    public StatsCommerceTopSellersContainerView(Context context) {
        super(context);
    }

    public StatsCommerceTopSellersContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsCommerceTopSellersContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initLayout() {
        super.initLayout();
        setTitle(getResources().getString(R.string.commerce_stats_top_sellers));
        // Keeps the existing side padding, sets the top to the 12 dimension and the bottom to
        // zero.
        mViewContainer.setPadding(mViewContainer.getPaddingLeft(),
                getResources().getDimensionPixelSize(R.dimen.margins_and_padding_12),
                mViewContainer.getPaddingRight(),
                0);
    }

    public void setTopSellersProducts(List<StatsProductVariant> products) {
        // Clearing first means a null or empty list leaves the card with no rows at all.
        mViewContainer.removeAllViews();

        if (products != null && !products.isEmpty()) {
            // Rows are added in list order, so the caller's ordering is the display ordering.
            for (StatsProductVariant product : products) {
                StatsCommerceTopSellerProductView productView = new StatsCommerceTopSellerProductView(getContext());
                productView.initUI(product);
                mViewContainer.addView(productView);
            }
        }
    }
}
