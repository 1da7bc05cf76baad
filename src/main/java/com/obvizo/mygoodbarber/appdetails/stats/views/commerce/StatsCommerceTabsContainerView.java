/*
 * Inflates the commerce tabs layout into itself and exposes its title text, period text and tab
 * container so callers can fill them. Every constructor runs initializeLayout, so the getters
 * return the inflated child views right after construction, and this class adds no behavior of its
 * own.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.views.StatsTabContainerView;
import com.obvizo.v2.core.common.views.GBTextView;

public class StatsCommerceTabsContainerView extends RelativeLayout {

    private StatsTabContainerView mViewTabContainer;
    private GBTextView mViewTitle;
    private GBTextView mViewStatsPeriod;

    public StatsCommerceTabsContainerView(Context context) {
        super(context);
        initializeLayout();
    }

    public StatsCommerceTabsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public StatsCommerceTabsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    // Specific setup function
    private void initializeLayout() {
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so findViewById below finds them.
        RelativeLayout.inflate(this.getContext(), R.layout.mygb_stats_commerce_tabs_view, this);

        mViewTitle = (GBTextView) findViewById(R.id.view_title);
        mViewStatsPeriod = (GBTextView) findViewById(R.id.view_stats_period_container);
        mViewTabContainer = (StatsTabContainerView) findViewById(R.id.view_tabs_container);
    }

    public GBTextView getViewTitle() {
        return mViewTitle;
    }
    public GBTextView getViewStatsPeriod() {
        return mViewStatsPeriod;
    }
    public StatsTabContainerView getViewTabContainer() {
        return mViewTabContainer;
    }

}
