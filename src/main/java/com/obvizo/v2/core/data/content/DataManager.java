package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Content access of the current app: drawables and remote images. Images are downloaded on
 * background threads and kept in a memory cache and in a disk cache under the app's cache folder
 * (one folder per sandbox app).
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    private static final String SETTINGS_TIMESTAMP_KEY = "GB_SETTINGS_TIMESTAMP";

    /* Shared by all instances, so the downloads still running after a reset() end normally */
    private static final ExecutorService sImageExecutor = Executors.newFixedThreadPool(3);

    private static DataManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mMemoryCache;
    /* URL each ImageView is waiting for; only read and written on the main thread */
    private final Map<ImageView, String> mWantedUrls = new WeakHashMap<>();
    private volatile File mImagesCacheDir;

    public static synchronized DataManager instance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * Drops the current instance, with its memory cache. The disk cache stays.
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

    /**
     * Stores the time of the settings last loaded; 0 makes the next load a full one.
     */
    public void setSettingsTimestamp(long timestamp) {
        GBApplication.getAppContext()
                .getSharedPreferences(CommonConstants.APP_GENERAL_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putLong(SETTINGS_TIMESTAMP_KEY, timestamp)
                .apply();
    }

    /**
     * Shows an image in an ImageView: the placeholder at once (null clears the view), then the
     * image at {@code url} once it is read from the caches or downloaded. If the view was asked
     * for another image in the meantime, the older one is not shown. Call on the main thread.
     */
    public void loadItemImage(final String url, final ImageView imageView, Bitmap placeholder) {
        if (imageView == null) {
            return;
        }
        if (!Utils.isStringValid(url)) {
            mWantedUrls.remove(imageView);
            imageView.setImageBitmap(placeholder);
            return;
        }
        Bitmap cached = mMemoryCache.get(url);
        if (cached != null) {
            mWantedUrls.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        mWantedUrls.put(imageView, url);
        imageView.setImageBitmap(placeholder);

        final File cacheFile = new File(mImagesCacheDir, hashUrl(url));
        sImageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readOrDownload(url, cacheFile);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mMemoryCache.put(url, bitmap);
                        }
                        if (url.equals(mWantedUrls.get(imageView))) {
                            mWantedUrls.remove(imageView);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a background thread. Reads the image from the disk cache, else downloads it and
     * writes it there.
     *
     * @return the decoded image, or null if it can't be had
     */
    private static Bitmap readOrDownload(String url, File cacheFile) {
        if (cacheFile.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        HttpResult result = GBNetworkManager.instance().get(url, null);
        InputStream in = result.getDownloadStream();
        if (!result.is2XX() || in == null) {
            GBLog.d(TAG, "image not downloaded: " + url);
            return null;
        }
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            data = bytes.toByteArray();
        } catch (IOException e) {
            GBLog.e(TAG, e.getMessage(), e);
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            GBLog.d(TAG, "not an image: " + url);
            return null;
        }
        File parent = cacheFile.getParentFile();
        if (parent != null && (parent.isDirectory() || parent.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                out.write(data);
            } catch (IOException e) {
                GBLog.e(TAG, e.getMessage(), e);
                cacheFile.delete();
            }
        }
        return bitmap;
    }

    /**
     * @return the SHA-1 of the URL in hex, used as the cache file name
     */
    private static String hashUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
