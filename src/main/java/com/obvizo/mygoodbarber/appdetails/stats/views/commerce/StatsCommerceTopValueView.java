/*
 * Shows a single line of text inside the shared base card. Its layout is inflated into
 * mViewContainer during initLayout, and setText writes to that text view, so setText depends on
 * initLayout having already run.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class StatsCommerceTopValueView extends StatsCommerceBaseContainerView {

    private GBTextView mViewText;

    public StatsCommerceTopValueView(Context context) {
        super(context);
    }

    public StatsCommerceTopValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsCommerceTopValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initLayout() {
        super.initLayout();
        inflate(getContext(), R.layout.mygb_stats_commerce_top_value_view, mViewContainer);
        mViewText = (GBTextView) findViewById(R.id.view_text);
    }

    public void setText(String textValue) {
        // mViewText is assigned only in initLayout, after the base setup has created
        // mViewContainer.
        mViewText.setText(textValue);
    }
}
