/*
 * Shows one section's widgets in a single vertical list. When the view is created, the fragment
 * makes a loader for each widget id of the section and starts it. Each time a loader reports new
 * items, the list is rebuilt from the items of all loaders, in the settings' order. The first item
 * decides whether the list starts under the navbar or below it. Callbacks from loaders of an
 * earlier view, or arriving after the view is gone, are ignored.
 */
package com.obvizo.v2.core.widgets.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.adapters.WidgetsAdapter;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen of a widgets home section: the items of its widgets (gbsettings.widgets, in the order
 * of the section's "widgets"), one under the other, below the navbar unless the first one starts
 * under it.
 */
public class WidgetsHomeFragment extends SimpleNavbarFragment implements WidgetLoader.WidgetLoaderListener {

    /**
     * Insertion order keeps the settings' widget order when items are concatenated. A repeated
     * widget id keeps its first slot but holds its later loader, so only that loader's refreshes
     * pass the identity check in onWidgetItemsRefreshed.
     */
    private final Map<String, WidgetLoader> mLoaders = new LinkedHashMap<>();
    private GBRecyclerView mList;
    private WidgetsAdapter mAdapter;

    public static WidgetsHomeFragment newInstance(String sectionId, int subsectionIndex) {
        WidgetsHomeFragment fragment = new WidgetsHomeFragment();
        fragment.createBundle(sectionId, subsectionIndex);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mList = new GBRecyclerView(inflater.getContext());
        mList.setId(R.id.view_list);
        // Lets rows scroll through the top padding set in onWidgetItemsRefreshed instead of being
        // cut off at it.
        mList.setClipToPadding(false);
        mAdapter = new WidgetsAdapter(inflater.getContext(), mSectionId, RecyclerView.VERTICAL, 1f);
        mList.setGBAdapter(mAdapter);
        getContentView().addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachNavbarToScroll(mList);

        // Drops the loaders of a previous view of this fragment, so their late callbacks fail the
        // identity check in onWidgetItemsRefreshed.
        mLoaders.clear();
        for (String widgetId : Settings.getGbsettingsSectionsWidgets(mSectionId)) {
            WidgetLoader loader = WidgetLoader.createWidgetLoader(inflater.getContext(), mSectionId, widgetId, this);
            if (loader != null) {
                mLoaders.put(widgetId, loader);
                // Started only after being put in the map, so a callback that comes back at once
                // already finds this loader there.
                loader.loadData();
            }
        }
        return root;
    }

    @Override
    public void onWidgetItemsRefreshed(WidgetLoader loader) {
        if (mList == null || mLoaders.get(loader.getWidgetId()) != loader) {
            return;
        }
        // Every refresh rebuilds the whole list. With two loaders holding 2 and 3 items, either
        // one refreshing gives 5 items, with the first loader's 2 on top.
        List<GBWidgetItem> items = new ArrayList<>();
        for (WidgetLoader widgetLoader : mLoaders.values()) {
            items.addAll(widgetLoader.getWidgetItems());
        }
        boolean underNavbar = !items.isEmpty() && items.get(0) instanceof GBWidgetBannerItem
                && ((GBWidgetBannerItem) items.get(0)).shouldBeginUnderNavbar();
        // Top padding is the navbar height unless the first item is a banner asking to begin under
        // the navbar. An empty list also gets the padding.
        mList.setPadding(0, underNavbar ? 0 : mNavbar.getNavBarHeight(), 0, 0);
        mAdapter.addListData(items, true);
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone, so loader callbacks arriving later return at once.
        mList = null;
        super.onDestroyView();
    }
}
