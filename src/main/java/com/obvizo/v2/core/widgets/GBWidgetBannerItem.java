package com.obvizo.v2.core.widgets;

import com.obvizo.recyclerindicator.GBRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item that shows other items side by side in a row that swipes horizontally, e.g. the slides of
 * a slideshow, with a page indicator if asked.
 */
public class GBWidgetBannerItem extends GBWidgetItem {

    private final List<GBWidgetItem> mWidgetItemsList;
    private final boolean mOnlyVerticalMargin;
    private final boolean mDisplayPagerIndicator;
    private final GBRecyclerView.SwipeHorizontalEffect mSwipeHorizontalEffect;
    private final int mWidgetHeight;
    private final boolean mShouldBeginUnderNavbar;
    private final float mSpanWidth;
    private final boolean mShouldApplyMarginBottom;
    private final boolean mShouldApplyMarginTop;

    private GBWidgetBannerItem(Builder builder) {
        super(builder);
        mWidgetItemsList = builder.mWidgetItemsList;
        mOnlyVerticalMargin = builder.mOnlyVerticalMargin;
        mDisplayPagerIndicator = builder.mDisplayPagerIndicator;
        mSwipeHorizontalEffect = builder.mSwipeHorizontalEffect;
        mWidgetHeight = builder.mWidgetHeight;
        mShouldBeginUnderNavbar = builder.mShouldBeginUnderNavbar;
        mSpanWidth = builder.mSpanWidth;
        mShouldApplyMarginBottom = builder.mShouldApplyMarginBottom;
        mShouldApplyMarginTop = builder.mShouldApplyMarginTop;
    }

    public List<GBWidgetItem> getWidgetItemsList() {
        return mWidgetItemsList;
    }

    /**
     * @return true when the row keeps no side margins (only top and bottom ones)
     */
    public boolean isOnlyVerticalMargin() {
        return mOnlyVerticalMargin;
    }

    public boolean isDisplayPagerIndicator() {
        return mDisplayPagerIndicator;
    }

    /**
     * @return how the row swipes: PAGER_EFFECT stops on one item at a time; null scrolls freely
     */
    public GBRecyclerView.SwipeHorizontalEffect getSwipeHorizontalEffect() {
        return mSwipeHorizontalEffect;
    }

    /**
     * @return the row's height in pixels, 0 to wrap its items
     */
    public int getWidgetHeight() {
        return mWidgetHeight;
    }

    /**
     * @return true when the row starts at the top of the screen, under the navbar
     */
    public boolean shouldBeginUnderNavbar() {
        return mShouldBeginUnderNavbar;
    }

    /**
     * @return the width of each item as a part of the screen's width (1 for the whole width)
     */
    public float getSpanWidth() {
        return mSpanWidth;
    }

    public boolean shouldApplyMarginBottom() {
        return mShouldApplyMarginBottom;
    }

    public boolean shouldApplyMarginTop() {
        return mShouldApplyMarginTop;
    }

    public static class Builder extends GBWidgetItem.Builder<Builder, GBWidgetBannerItem> {

        private List<GBWidgetItem> mWidgetItemsList = new ArrayList<>();
        private boolean mOnlyVerticalMargin;
        private boolean mDisplayPagerIndicator;
        private GBRecyclerView.SwipeHorizontalEffect mSwipeHorizontalEffect;
        private int mWidgetHeight;
        private boolean mShouldBeginUnderNavbar;
        private float mSpanWidth = 1f;
        private boolean mShouldApplyMarginBottom;
        private boolean mShouldApplyMarginTop;

        public Builder(String widgetId, int itemType) {
            super(widgetId, itemType);
        }

        public Builder setWidgetItemsList(List<GBWidgetItem> widgetItemsList) {
            mWidgetItemsList = widgetItemsList;
            return this;
        }

        public Builder setOnlyVerticalMargin(boolean onlyVerticalMargin) {
            mOnlyVerticalMargin = onlyVerticalMargin;
            return this;
        }

        public Builder setDisplayPagerIndicator(boolean displayPagerIndicator) {
            mDisplayPagerIndicator = displayPagerIndicator;
            return this;
        }

        public Builder setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect effect) {
            mSwipeHorizontalEffect = effect;
            return this;
        }

        public Builder setWidgetHeight(int widgetHeight) {
            mWidgetHeight = widgetHeight;
            return this;
        }

        public Builder setShouldBeginUnderNavbar(boolean shouldBeginUnderNavbar) {
            mShouldBeginUnderNavbar = shouldBeginUnderNavbar;
            return this;
        }

        public Builder setSpanWidth(float spanWidth) {
            mSpanWidth = spanWidth;
            return this;
        }

        public Builder setShoulApplyMarginBottom(boolean apply) {
            mShouldApplyMarginBottom = apply;
            return this;
        }

        public Builder setShoulApplyMarginTop(boolean apply) {
            mShouldApplyMarginTop = apply;
            return this;
        }

        @Override
        public GBWidgetBannerItem build() {
            return new GBWidgetBannerItem(this);
        }
    }
}
