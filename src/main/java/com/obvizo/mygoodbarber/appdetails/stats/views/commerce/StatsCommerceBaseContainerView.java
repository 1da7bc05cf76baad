/*
 * Provides the shared card layout for the commerce stats views: a title, a content container, a
 * progress bar and a root container with a border drawable and padding. Subclasses override
 * initLayout, call super first, and then add their own content to mViewContainer. initLayout runs
 * from each constructor, so subclass overrides run before the subclass constructor bodies.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;

public class StatsCommerceBaseContainerView extends RelativeLayout {

    private ViewGroup mViewRootContainer;
    private GBTextView mViewTitle;
    /**
     * Protected so subclasses can add their content views into the card body.
     */
    protected LinearLayout mViewContainer;
    private ProgressBar mViewLoading;

    public StatsCommerceBaseContainerView(Context context) {
        super(context);

        initLayout();
    }

    public StatsCommerceBaseContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public StatsCommerceBaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    /**
     * Called from the constructors, so an override runs before the subclass's field initializers
     * and constructor body. Overrides must call super first because the child views are found
     * here.
     */
    protected void initLayout() {
        RelativeLayout.inflate(getContext(), R.layout.mygb_stats_commerce_base_container_view, this);

        mViewTitle = findViewById(R.id.view_title);
        mViewContainer = findViewById(R.id.view_content_container);
        mViewLoading = findViewById(R.id.view_loading);
        mViewRootContainer = findViewById(R.id.view_root_container);

        // Replaces only the bottom padding and keeps the existing left, top and right padding. The
        // bottom padding sits outside the bordered root.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.margins_and_padding_10));

        mViewRootContainer.setBackground(DataManager.getVectorDrawableFromResource(R.drawable.mygb_border_stats));
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.margins_and_padding_10);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.margins_and_padding_15);
        // Inside the border, the horizontal padding uses the 15 dimension and the vertical padding
        // uses the 10 dimension.
        mViewRootContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    public void setTitle(String title) {
        mViewTitle.setText(title);
    }

    public ViewGroup getViewRootContainer() {
        return mViewRootContainer;
    }
}
