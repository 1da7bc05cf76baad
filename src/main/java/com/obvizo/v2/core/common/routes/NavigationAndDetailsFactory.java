package com.obvizo.v2.core.common.routes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.utils.GBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the engine's navigation and detail screens of the current app.
 * Its instance, created by the detail screens, holds the state of one app: {@link #reset()} drops it
 * before a new sandbox app is started.
 */
public class NavigationAndDetailsFactory {

    private static final String TAG = NavigationAndDetailsFactory.class.getSimpleName();

    private static NavigationAndDetailsFactory sInstance;

    /* Items each section's detail screen shows, as last handed to it */
    private final Map<String, List<?>> mDetailItems = new HashMap<>();

    public static synchronized NavigationAndDetailsFactory getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationAndDetailsFactory();
        }
        return sInstance;
    }

    /**
     * Drops the current instance and its state.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    /* ---- Detail screens ---- */

    /**
     * @return the items the section's detail screen shows, empty if none were handed to it
     */
    public List<?> getDetailItems(String sectionId) {
        List<?> items = mDetailItems.get(sectionId);
        return items != null ? items : new ArrayList<>();
    }

    /**
     * @return the intent of the screen that shows the articles one by one, from the one at
     * {@code index}
     */
    public static Intent createArticleDetailIntent(String sectionId, List<?> items, int index, Context context, int subsectionIndex) {
        return createDetailIntent(DetailSwipeActivity.class, sectionId, items, index, context, subsectionIndex);
    }

    /**
     * @param activity a {@link DetailSwipeActivity}, which shows the items one by one from the
     *                 one at {@code index}
     */
    public static Intent createDetailIntent(Class<? extends Activity> activity, String sectionId, List<?> items, int index, Context context, int subsectionIndex) {
        GBLog.d(TAG, "detail of section " + sectionId + " at " + index);
        getInstance().mDetailItems.put(sectionId, new ArrayList<>(items));
        Intent intent = new Intent(context, activity);
        intent.putExtra(DetailSwipeActivity.SECTION_ID, sectionId);
        intent.putExtra(DetailSwipeActivity.SELECTED_INDEX, index);
        intent.putExtra(DetailSwipeActivity.SUBSECTION_INDEX, subsectionIndex);
        return intent;
    }
}
