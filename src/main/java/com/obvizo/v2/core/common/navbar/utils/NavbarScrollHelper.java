package com.obvizo.v2.core.common.navbar.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Slides a navbar up out of the screen while a list scrolls down, and back when it scrolls up.
 */
public class NavbarScrollHelper {

    private final CommonNavbar mNavbar;
    private final int mAnimThreshold;

    private NavbarScrollHelper(Builder builder) {
        mNavbar = builder.mNavbar;
        mAnimThreshold = builder.mAnimThreshold;
        if (builder.mRecycler != null) {
            builder.mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    onListScrolled(dy);
                }
            });
        }
    }

    private void onListScrolled(int dy) {
        if (Math.abs(dy) <= mAnimThreshold && mAnimThreshold > 0) {
            return;
        }
        float translation = Math.max(-mNavbar.getNavBarHeight(), Math.min(0, mNavbar.getTranslationY() - dy));
        mNavbar.setTranslationY(translation);
    }

    /**
     * Builds the helper of a navbar.
     */
    public static class Builder {
        private final CommonNavbar mNavbar;
        private RecyclerView mRecycler;
        private int mAnimThreshold;

        public Builder(CommonNavbar navbar) {
            mNavbar = navbar;
        }

        public Builder setRecycler(RecyclerView recycler) {
            mRecycler = recycler;
            return this;
        }

        /**
         * @param threshold scrolls of at most that many pixels leave the bar; 0 for none
         */
        public Builder setAnimThreshold(int threshold) {
            mAnimThreshold = threshold;
            return this;
        }

        public NavbarScrollHelper build() {
            return new NavbarScrollHelper(this);
        }
    }
}
