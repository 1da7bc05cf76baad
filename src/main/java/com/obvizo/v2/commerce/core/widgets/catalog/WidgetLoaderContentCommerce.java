package com.obvizo.v2.commerce.core.widgets.catalog;

import android.content.Context;
import android.net.Uri;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.Settings;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loader of a widget showing products: it asks the widget's shop section for the products of its
 * collection (the section's contentSource request, with its commerceSource collection_id) and
 * hands their variants to {@link #createGBWidgetItemsFromDataList}, on the main thread; an
 * unanswered request hands an empty list.
 */
public abstract class WidgetLoaderContentCommerce extends WidgetLoader {

    private static final String TAG = WidgetLoaderContentCommerce.class.getSimpleName();

    /* How many products the widget shows at most */
    protected final int mNbItems;

    public WidgetLoaderContentCommerce(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(widgetId);
    }

    /**
     * @return true when the widget draws a border above its header
     */
    public boolean applyTopBorderToHeader() {
        return false;
    }

    /**
     * Turns the products' variants into the widget's items, then calls
     * {@link #notifyDataRefreshed()}.
     */
    protected abstract void createGBWidgetItemsFromDataList(List<GBVariant> dataList);

    /**
     * @return true when the item at that position starts at the top of the screen, under the
     * navbar: the first item of the first widget of its home, if the widget's settings ask for it
     */
    protected boolean isUnderNavbarEnabled(int position) {
        String[] widgets = Settings.getGbsettingsSectionsWidgets(mParentSectionWidgetId);
        return position == 0 && widgets.length > 0 && widgets[0].equals(mWidgetId)
                && WidgetsSettings.getGbsettingsWidgetsUndernavbar(mWidgetId);
    }

    @Override
    public void loadData() {
        String sectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId);
        final String request = Settings.getGbsettingsSectionsContentsource(sectionId).getRequestString();
        final String collectionId = Settings.getGbsettingsSectionsCommercesource(sectionId).getCollectionId();
        GBThreadPoolExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                final List<GBVariant> variants = new ArrayList<>();
                if (Utils.isStringValid(request)) {
                    String url = Uri.parse(request).buildUpon().appendQueryParameter("collection_id", collectionId).build().toString();
                    HttpResult result = GBNetworkManager.instance().get(url, null);
                    try {
                        if (result.is2XX()) {
                            JSONArray items = new JSONObject(IOUtils.toString(result.getDownloadStream(), StandardCharsets.UTF_8)).getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                variants.add(new GBVariant(items.getJSONObject(i)));
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "products of widget " + mWidgetId + " unreadable", e);
                    }
                }
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        createGBWidgetItemsFromDataList(variants);
                    }
                });
            }
        });
    }
}
