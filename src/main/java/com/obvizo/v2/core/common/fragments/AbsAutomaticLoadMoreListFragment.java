package com.obvizo.v2.core.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of a section that lists its items (see {@link DataManager#getSectionItems}) page by page:
 * the first page loads when the screen shows, the next one when the list scrolls near the end of
 * those loaded. Subclasses give the adapter that turns the items into rows and what a tap on a row
 * does.
 */
public abstract class AbsAutomaticLoadMoreListFragment extends SimpleNavbarFragment {

    /* The next page loads when a row this close to the last loaded one shows */
    private static final int LOAD_MORE_THRESHOLD = 2;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private GBRecyclerView mRecyclerView;
    private GBBaseRecyclerAdapter<?> mAdapter;
    private final List<Object> mItemsList = new ArrayList<>();
    private int mNextPage = 1;
    private boolean mHasMore = true;
    private boolean mLoading;

    /**
     * @return the adapter of the list's rows
     */
    public abstract GBBaseRecyclerAdapter<?> generateAdapter(Context context, String sectionId);

    /**
     * Called when the row of {@code indicator} at {@code position} is tapped.
     */
    public abstract void processOnCellClick(View view, GBRecyclerViewIndicator<?, ?, ?> indicator, int position);

    public abstract void recyclerViewScrollToTop();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = new GBRecyclerView(inflater.getContext());
        mRecyclerView.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        mAdapter = generateAdapter(inflater.getContext(), mSectionId);
        mAdapter.setOnClickRecyclerAdapterViewListener(new GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener() {
            @Override
            public void onItemClick(View view, GBRecyclerViewIndicator<?, ?, ?> indicator, int position) {
                processOnCellClick(view, indicator, position);
            }
        });
        mRecyclerView.setGBAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    triggerAutomaticLoadMore(((LinearLayoutManager) layoutManager).findLastVisibleItemPosition(), true);
                }
            }
        });
        getContentView().addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachNavbarToScroll(mRecyclerView);
        if (!Settings.isSectionOnRoot(mSectionId)) {
            mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mItemsList.isEmpty()) {
            loadNextPage();
        }
    }

    public GBRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public int getSubsectionIndex() {
        return mSubsectionIndex;
    }

    /**
     * @return the items loaded so far, in the list's order
     */
    public List<Object> getmItemsList() {
        return mItemsList;
    }

    /**
     * Sets the space around the list's rows, in pixels.
     *
     * @param belowNavbar true to start the rows below the navbar
     */
    public void setTemplateMargins(int left, int top, int right, int bottom, boolean belowNavbar) {
        mRecyclerView.setPadding(left, top + (belowNavbar ? mNavbar.getNavBarHeight() : 0), right, bottom);
        mRecyclerView.setClipToPadding(false);
    }

    /**
     * Loads the next page when the row at {@code position} is near the end of the loaded items and
     * the section has more.
     *
     * @param isScrolling true when called as the list scrolls
     */
    public void triggerAutomaticLoadMore(int position, boolean isScrolling) {
        if (position >= mItemsList.size() - 1 - LOAD_MORE_THRESHOLD) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        final String sectionId = mSectionId;
        final int page = mNextPage;
        GBThreadPoolExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                final IDataManager.ItemsContainer itemsContainer = DataManager.instance().getSectionItems(sectionId, page);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        if (getView() != null) {
                            mNextPage = page + 1;
                            mHasMore = itemsContainer.hasMore();
                            itemsRetrieved(itemsContainer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds a page of items after those of the list.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer) {
        mItemsList.addAll(itemsContainer.getItems());
        ((GBBaseRecyclerAdapter) mAdapter).addListData(itemsContainer.getItems(), false);
    }
}
