package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content of the current app: its settings and language texts, loaded from the app's base URL
 * ({@link GBApplication#getAppBaseUrl()}) and kept here for {@code Settings}, {@code DesignSettings}
 * and {@code Languages}, and its images, kept in a memory cache and in a disk cache under the app's
 * cache folder (one folder per sandbox app).
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    private static final String SETTINGS_TIMESTAMP_KEY = "GB_SETTINGS_TIMESTAMP";
    private static final ObjectMapper sMapper = new ObjectMapper();

    private static DataManager sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private volatile File mImagesCacheDir;
    private volatile JsonNode mSettings;
    private final Map<String, JsonNode> mLanguages = new ConcurrentHashMap<>();

    public static synchronized DataManager instance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * Drops the current instance, with the settings, texts and memory cache it holds. The disk
     * caches stay.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    /**
     * @return the drawable of the resource (bitmap or vector), or null if it can't be loaded
     */
    public static Drawable getVectorDrawableFromResource(@DrawableRes int resId) {
        return AppCompatResources.getDrawable(GBApplication.getAppContext(), resId);
    }

    private DataManager() {
        int maxKiloBytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKiloBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        updateCachesPath();
    }

    /**
     * Points the disk cache to the folder of the current app (see
     * {@link GBApplication#getSandboxDirPrefix()}). Call it after the current app changes.
     */
    public void updateCachesPath() {
        String prefix = GBApplication.getSandboxDirPrefix();
        String dirName = prefix != null && prefix.length() > 0 ? "images_" + prefix : "images";
        File dir = new File(GBApplication.getAppContext().getCacheDir(), dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            GBLog.e(TAG, "cannot create image cache " + dir);
        }
        mImagesCacheDir = dir;
    }

    public File getImagesCacheDir() {
        return mImagesCacheDir;
    }

    public Bitmap getCachedImage(String key) {
        return mMemoryCache.get(key);
    }

    public void putCachedImage(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * Stores the timestamp of the settings last downloaded; 0 makes the next load a full one.
     */
    public void setSettingsTimestamp(long timestamp) {
        generalPreferences().edit().putLong(SETTINGS_TIMESTAMP_KEY, timestamp).apply();
    }

    /**
     * Shows an image in an ImageView (see {@link GBImageLoader}): the placeholder at once (null
     * clears the view), then the image at {@code url}. Call on the main thread.
     */
    public void loadItemImage(String url, ImageView imageView, Bitmap placeholder) {
        GBImageLoader.init().url(url).displayInto(imageView).defaultBitmap(placeholder).useCache().loadImage();
    }

    /**
     * Told, on the main thread, whether an image asked with {@link #loadItemFocalImage} was shown.
     */
    public interface OnLoadItemImageListener {
        void onImageLoadedSuccess();

        void onImageLoadedFailed();
    }

    /**
     * Shows an image in an ImageView (see {@link GBImageLoader}), the placeholder until it is had.
     *
     * @param useCache   true to read and keep it in the caches
     * @param focalPoint true to crop it around the focal point its server gives
     * @param fadeIn     true to fade it in
     * @param listener   told whether it was shown, or null
     */
    public void loadItemFocalImage(String url, ImageView imageView, Bitmap placeholder, boolean useCache, boolean focalPoint, boolean fadeIn,
                                   final OnLoadItemImageListener listener) {
        GBImageLoader loader = GBImageLoader.init().url(url).displayInto(imageView).defaultBitmap(placeholder);
        if (useCache) {
            loader.useCache();
        }
        if (focalPoint) {
            loader.addImagePlugin(new FocalPointImagePlugin());
        }
        if (fadeIn) {
            loader.addImagePlugin(new FadeDisplayImagePlugin());
        }
        if (listener != null) {
            loader.addImagePlugin(new AbsSynchronizedImagePlugin() {
                @Override
                public void runPluginAfterDisplay() {
                    listener.onImageLoadedSuccess();
                    finishExecution();
                }
            });
            loader.onLoadFailed(listener::onImageLoadedFailed);
        }
        loader.loadImage();
    }

    /* ---- Settings and language texts ---- */

    /**
     * @return the current app's settings, null until {@link #loadSettings()} had them
     */
    public JsonNode getSettings() {
        return mSettings;
    }

    /**
     * @return the texts of the language, null until {@link #loadLanguage(String)} had them
     */
    public JsonNode getLanguage(String lang) {
        return lang != null ? mLanguages.get(lang) : null;
    }

    /**
     * Blocking: call it from a background thread. Asks {@code <base URL>/apiv3/settings/} for the
     * current app's settings, with the timestamp of those stored on disk: the server answers
     * them when they are newer (they are then stored with their timestamp), else 304 and the stored
     * ones are used. The stored ones are used too when the server can't give them.
     *
     * @return true if the app has settings
     */
    public boolean loadSettings() {
        File file = new File(GBApplication.getAppContext().getFilesDir(), GBApplication.getSandboxDirPrefix() + "_settings.json");
        Map<String, String> params = new HashMap<>();
        params.put("webzine_id", GBApplication.getCurrentAppId());
        params.put("timestamp", String.valueOf(file.isFile() ? generalPreferences().getLong(SETTINGS_TIMESTAMP_KEY, 0) : 0));
        HttpResult result = GBNetworkManager.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/settings/", params, keyHeaders(), -1);
        JsonNode settings = result.getHttpCode() == 200 ? readObject(result.getDownloadStream()) : null;
        if (settings != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                sMapper.writeValue(out, settings);
                setSettingsTimestamp(settings.path("timestamp").asLong(0));
            } catch (IOException e) {
                GBLog.e(TAG, "settings not stored", e);
            }
        } else if (file.isFile()) {
            try {
                settings = sMapper.readTree(file);
            } catch (IOException e) {
                GBLog.e(TAG, "stored settings not read", e);
            }
        }
        mSettings = settings != null && settings.isObject() ? settings : null;
        return mSettings != null;
    }

    /**
     * Blocking: call it from a background thread. Downloads the current app's texts in the
     * language from {@code <base URL>/apiv3/language/}.
     *
     * @return true if the texts were had
     */
    public boolean loadLanguage(String lang) {
        Map<String, String> params = new HashMap<>();
        params.put("webzine_id", GBApplication.getCurrentAppId());
        params.put("lang", lang);
        HttpResult result = GBNetworkManager.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/language/", params, keyHeaders(), -1);
        JsonNode texts = result.is2XX() ? readObject(result.getDownloadStream()) : null;
        if (texts == null) {
            GBLog.d(TAG, "no texts for language " + lang);
            return false;
        }
        mLanguages.put(lang, texts);
        return true;
    }

    private static Map<String, String> keyHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("API-KEY", GBApplication.getApiKey());
        headers.put("API-SECRET", GBApplication.getApiSecretKey());
        return headers;
    }

    /**
     * @return the JSON object of the stream, or null if there is none
     */
    private static JsonNode readObject(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            JsonNode node = sMapper.readTree(in);
            return node != null && node.isObject() ? node : null;
        } catch (IOException e) {
            GBLog.e(TAG, "not a JSON object", e);
            return null;
        }
    }

    private static SharedPreferences generalPreferences() {
        return GBApplication.getAppContext().getSharedPreferences(CommonConstants.APP_GENERAL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /* ---- Items of the sections (articles, sounds), favourites and settings pictures ---- */

    /* Number of items asked for in each page of a section */
    public static final int ITEMS_PER_PAGE = 10;

    /**
     * Blocking: call it from a background thread. Downloads one page of a section's items from the
     * address of its content source ({@code contentSource.requestString} in its settings), with
     * the parameters page (from 1) and per_page; the server answers
     * {@code {"items": [...], "more": true|false}}. Sound sections give {@link GBSound}s, the
     * others {@link GBArticle}s.
     *
     * @return the page, empty when it can't be had
     */
    public IDataManager.ItemsContainer getSectionItems(String sectionId, int page) {
        String url = Settings.readString(Settings.get("gbsettings", "sections", sectionId, "contentSource", "requestString"), null);
        if (url == null) {
            return new IDataManager.ItemsContainer(null, false);
        }
        Map<String, String> params = new HashMap<>();
        params.put("webzine_id", GBApplication.getCurrentAppId());
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(ITEMS_PER_PAGE));
        HttpResult result = GBNetworkManager.instance().get(url, params, keyHeaders(), -1);
        JsonNode answer = result.is2XX() ? readObject(result.getDownloadStream()) : null;
        if (answer == null) {
            GBLog.d(TAG, "no items for section " + sectionId);
            return new IDataManager.ItemsContainer(null, false);
        }
        boolean sounds = Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.SOUND;
        List<GBItem> items = new ArrayList<>();
        for (JsonNode node : answer.path("items")) {
            items.add(sounds ? new GBSound(node) : new GBArticle(node));
        }
        return new IDataManager.ItemsContainer(items, answer.path("more").asBoolean(false));
    }

    public boolean isFavorite(GBItem item) {
        return item.getId() != null && favorites().contains(item.getId());
    }

    /**
     * Keeps the item among the favourites of the current app, with the section it belongs to.
     */
    public void addFavorite(GBItem item, String sectionId) {
        if (item.getId() != null) {
            favorites().edit().putString(item.getId(), sectionId).apply();
        }
    }

    public void deleteFavorite(GBItem item) {
        favorites().edit().remove(item.getId()).apply();
    }

    private static SharedPreferences favorites() {
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "_favorites", Context.MODE_PRIVATE);
    }

    /**
     * @return the picture of the settings at {@code url} as the image caches hold it, null if they
     * don't
     */
    public Bitmap getSettingsBitmap(String url) {
        return GBImageLoader.getCachedBitmap(url);
    }

    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap != null ? new BitmapDrawable(GBApplication.getAppResources(), bitmap) : null;
    }

    public Bitmap getBitmapFromResources(@DrawableRes int resId) {
        return BitmapFactory.decodeResource(GBApplication.getAppResources(), resId);
    }
}
