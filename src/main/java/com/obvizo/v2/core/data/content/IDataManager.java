package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.GBPushSetting;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Types of the answers {@link DataManager} and the managers beside it hand back.
 */
public interface IDataManager {

    /**
     * Answers of a load or save of the user's push settings.
     */
    interface PushSettingsCallback {

        void onSucess();

        /**
         * @param settings the settings of each section title
         */
        void onSettingsLoaded(Map<String, List<GBPushSetting>> settings);

        void onError(String message);
    }

    /**
     * One page of the items of a section.
     */
    class ItemsContainer {

        private final List<?> mItems;
        private final boolean mHasMore;

        public ItemsContainer(List<?> items, boolean hasMore) {
            mItems = items != null ? items : Collections.emptyList();
            mHasMore = hasMore;
        }

        public List<?> getItems() {
            return mItems;
        }

        /**
         * @return true when the section has items after this page
         */
        public boolean hasMore() {
            return mHasMore;
        }
    }
}
