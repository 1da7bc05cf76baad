/*
 * Builds a horizontal row of equal-width tabs from a list of tab descriptions and ties them all to
 * one shared selected-id LiveData. initLayout inflates the container and creates a placeholder
 * LiveData. initUI replaces that placeholder with the caller's LiveData, adds one
 * StatsTabSelectableView per entry, and selects the first entry's id. getSelectedTabId hands the
 * same LiveData back read-only, so callers can observe selection changes made by clicks on the
 * tabs.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.mygbcommerce.R;

import java.util.List;

public class StatsTabContainerView extends RelativeLayout {

    private LinearLayout mViewTabsContainer;
    /**
     * Shared by the container and every tab it creates: tabs write their id here on click, and
     * each tab observes it to update its own selected state.
     */
    private MutableLiveData<String> mSelectedTabId;

    public StatsTabContainerView(Context context) {
        super(context);

        initLayout();
    }

    public StatsTabContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public StatsTabContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        RelativeLayout.inflate(getContext(), R.layout.mygb_stats_tab_container, this);

        mViewTabsContainer = findViewById(R.id.view_container);

        // Keeps getSelectedTabId non-null before initUI runs. initUI swaps in another instance, so
        // callers should observe getSelectedTabId only after initUI; observers on this placeholder
        // never see tab clicks.
        mSelectedTabId = new MutableLiveData<>();
    }

    public void initUI(MutableLiveData<String> selectedTabId, List<StatsTabSelectableView.StatsTabInfo> tabs) {
        mSelectedTabId = selectedTabId;

        // A null or empty list adds no tabs and leaves the selected id unset.
        if(tabs != null && !tabs.isEmpty()) {
            for(int i=0; i<tabs.size(); i++) {
                StatsTabSelectableView.StatsTabInfo tabInfo = tabs.get(i);
                StatsTabSelectableView viewTab = new StatsTabSelectableView(getContext());
                viewTab.initUI(tabInfo, mSelectedTabId);
                mViewTabsContainer.addView(viewTab);

                // The cast holds because addView on a LinearLayout gives the child
                // LinearLayout.LayoutParams. Width 0 with weight 1 splits the row evenly: three
                // tabs each get a third of the width left after the margins. Only tabs after the
                // first get a left margin, so gaps appear between tabs and not at the row's edge.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTab.getLayoutParams();
                layoutParams.leftMargin = i > 0 ? getResources().getDimensionPixelSize(R.dimen.padding_and_margin_8_dp) : 0;
                layoutParams.weight = 1f;
                layoutParams.width = 0;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                viewTab.setLayoutParams(layoutParams);
            }

            // The first tab selected by default
            mSelectedTabId.setValue(tabs.get(0).getId());
        }
    }

    public LiveData<String> getSelectedTabId() {
        return mSelectedTabId;
    }
}
