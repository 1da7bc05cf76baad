package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogSlideshow;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the content of one widget of a widgets home and turns it into the
 * {@link GBWidgetItem}s the home shows, telling its listener each time they change.
 */
public abstract class WidgetLoader {

    /**
     * Told, on the main thread, each time a loader's items change.
     */
    public interface WidgetLoaderListener {
        void onWidgetItemsRefreshed(WidgetLoader loader);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected final Context mContext;
    protected final String mWidgetId;
    /* The widgets home the widget is on */
    protected String mParentSectionWidgetId;
    protected final List<GBWidgetItem> mWidgetItems = new ArrayList<>();
    private final WidgetLoaderListener mListener;

    public WidgetLoader(Context context, String widgetId, WidgetLoaderListener listener) {
        mContext = context;
        mWidgetId = widgetId;
        mListener = listener;
    }

    /**
     * @return the loader of the widget's type, null if this engine shows none of that type
     */
    public static WidgetLoader createWidgetLoader(Context context, String parentSectionId, String widgetId, WidgetLoaderListener listener) {
        WidgetsSettings.WidgetType type = WidgetsSettings.getGbsettingsWidgetsType(widgetId);
        WidgetLoader loader = null;
        if (type == WidgetsSettings.WidgetType.COMMERCE_CATALOG_SLIDESHOW) {
            loader = new WidgetLoaderCatalogSlideshow(context, widgetId, listener);
        }
        if (loader != null) {
            loader.mParentSectionWidgetId = parentSectionId;
        }
        return loader;
    }

    /**
     * Starts loading the widget's content; the listener is told when its items are ready.
     */
    public abstract void loadData();

    public String getWidgetId() {
        return mWidgetId;
    }

    public List<GBWidgetItem> getWidgetItems() {
        return mWidgetItems;
    }

    /**
     * Tells the listener that the items changed, on the main thread.
     */
    protected void notifyDataRefreshed() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onWidgetItemsRefreshed(WidgetLoader.this);
            }
        });
    }
}
