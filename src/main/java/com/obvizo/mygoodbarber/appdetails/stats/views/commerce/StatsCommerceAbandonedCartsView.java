/*
 * Shows a stats card with the abandoned-cart figure as one bold line of text under the base card's
 * title. It extends the base class's initLayout, which the base constructors call, so the text
 * view exists once construction ends. setAbandonedCartsValue only replaces that text.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class StatsCommerceAbandonedCartsView extends StatsCommerceBaseContainerView {

    /**
     * Has no initializer, so the value that initLayout assigns during the superclass constructor
     * is not reset when this class's field initializers run afterward. Adding "= null" here would
     * wipe it.
     */
    private GBTextView mViewText;

    public StatsCommerceAbandonedCartsView(Context context) {
        super(context);
    }

    public StatsCommerceAbandonedCartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsCommerceAbandonedCartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        // super must run first because it inflates the card and sets mViewContainer, which is used
        // below.
        super.initLayout();

        setTitle(getResources().getString(R.string.commerce_stats_abandoned_carts));

        mViewText = new GBTextView(getContext());
        mViewText.setTextColor(getResources().getColor(R.color.mygb_commerce_stats_abandoned_carts_text));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the
        // dimension to pixels; the default sp unit would scale it a second time.
        mViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.commerce_stats_abandoned_carts_text_size));
        mViewText.setTypeface(Typeface.DEFAULT_BOLD);
        mViewContainer.addView(mViewText);
    }

    public void setAbandonedCartsValue(String abandonedCarts) {
        mViewText.setText(abandonedCarts);
    }
}
