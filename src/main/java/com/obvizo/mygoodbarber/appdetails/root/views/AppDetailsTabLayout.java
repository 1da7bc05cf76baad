/*
 * Builds a four-tab bar whose tabs swap between "on" and "off" icon drawables as the selection
 * moves, and reports each newly selected position to one optional listener. initUI must be called
 * once after construction: it adds the tabs, paints the icons, and only then registers the view as
 * its own selection listener.
 */
package com.obvizo.mygoodbarber.appdetails.root.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.mygbcommerce.R;
import com.google.android.material.tabs.TabLayout;

public class AppDetailsTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener {

    private OnTabSelectedChanged mOnTabSelectedChanged;

    /**
     * Indexed by tab position in the order initUI adds tabs. Both arrays need an entry for every
     * tab, or updateTabIcons reads past their end.
     */
    private int[] tabIconsSelected = {
            R.drawable.mygb_tabbar_stats_on,
            R.drawable.mygb_tabbar_push_on,
            R.drawable.mygb_tabbar_test_on,
            R.drawable.mygb_tabbar_help_on
    };

    private int[] tabIconsUnselected = {
            R.drawable.mygb_tabbar_stats_off,
            R.drawable.mygb_tabbar_push_off,
            R.drawable.mygb_tabbar_test_off,
            R.drawable.mygb_tabbar_help_off
    };

    public AppDetailsTabLayout(Context context) {
        super(context);
    }

    public AppDetailsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDetailsTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initUI() {
        // A height of zero hides the underline, so the icon swap is the only selection cue.
        setSelectedTabIndicatorHeight(0);
        addTab(newTab().setText(getResources().getString(R.string.stats_tab_title)));
        addTab(newTab().setText(getResources().getString(R.string.push_tab_title)));
        addTab(newTab().setText(getResources().getString(R.string.test_your_app_tab_title)));
        addTab(newTab().setText(getResources().getString(R.string.support_tab_title)));
        updateTabIcons();
        // Registered after the tabs exist, so the automatic selection of the first added tab never
        // reaches mOnTabSelectedChanged. The call above has already given that tab its "on" icon.
        addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Repaints every tab, which is why onTabUnselected can stay empty.
        updateTabIcons();
        if (mOnTabSelectedChanged != null) {
            mOnTabSelectedChanged.onTabChanged(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    private void updateTabIcons() {
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            // Only one position matches, so exactly one tab shows its selected icon.
            boolean selected = (i == getSelectedTabPosition());
            Tab tab = getTabAt(i);
            tab.setIcon(selected ? tabIconsSelected[i] : tabIconsUnselected[i]);
        }
    }

    public void setOnTabSelectedChanged(OnTabSelectedChanged onTabSelectedChanged) {
        mOnTabSelectedChanged = onTabSelectedChanged;
    }

    public interface OnTabSelectedChanged {

        void onTabChanged(int tabPosition);
    }
}
