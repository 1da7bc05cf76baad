/*
 * Loads the app's content on a background thread while a splashscreen image shows, then either
 * hands over to the first root section or shows an error and stays. onCreate builds the views and
 * starts the thread. The thread loads the settings and, only when they exist, the language and the
 * active modules' content, then posts contentLoaded to the main thread. mDestroyed, set in
 * onDestroy, stops a late result from acting on a screen that is gone.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.externalStats.GBExternalStatsModuleManager;

/**
 * Start of the current app: shows its splashscreen while its settings and their language load
 * from the app's base URL (see {@link DataManager#loadSettings()}), and, with the commerce module,
 * the shop's commerce settings and bag, and with the external stats module, the app's stats
 * providers, then opens the first section
 * of its root and closes. If the app has no settings or no section, it stays, with an error text.
 */
public class SplashscreenActivity extends Activity {

    private TextView mMessageView;
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView splashscreen = new ImageView(this);
        splashscreen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashscreen.setImageBitmap(GBApplication.getAppSplashscreen());
        root.addView(splashscreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mMessageView = new TextView(this);
        mMessageView.setTextColor(Color.WHITE);
        // 0xCC000000 is black at about 80% opacity, so the splashscreen stays faintly visible
        // behind the text.
        mMessageView.setBackgroundColor(0xCC000000);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setGravity(Gravity.CENTER);
        // 16dp turned into pixels for this screen's density, e.g. 32 px at a density of 2.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        mMessageView.setPadding(padding, padding, padding, padding);
        // Hidden until contentLoaded has an error to show.
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean hasSettings = DataManager.instance().loadSettings();
                // Runs whatever loadSettings returned, and before the Settings reads below.
                Settings.reset();
                if (hasSettings) {
                    DataManager.instance().loadLanguage(Settings.getLang());
                    if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
                        GBCommerceModuleManager.getInstance().getBridgeImplementation().loadShopContent(Settings.getWebzineid());
                    }
                    if (GBExternalStatsModuleManager.getInstance().isModuleActivated()) {
                        GBExternalStatsModuleManager.getInstance().getBridgeImplementation().initExternalProviders();
                    }
                }
                // Views may only be touched on the main thread, so the result is handed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLoaded(hasSettings);
                    }
                });
            }
        }, "splashscreen").start();
    }

    private void contentLoaded(boolean hasSettings) {
        // The thread keeps running after the activity closes; this flag is set and read only on
        // the main thread, so the check can't race with onDestroy.
        if (mDestroyed) {
            return;
        }
        // Runs on both paths, before any Languages text is read.
        Languages.invalidateLanguage();
        String[] rootSections = Settings.getGbsettingsRootSections();
        // No settings, or settings with no root section, both end here: the error shows over the
        // splashscreen and the activity stays open.
        if (!hasSettings || rootSections.length == 0) {
            mMessageView.setText(Languages.getNoConnectionError());
            mMessageView.setVisibility(View.VISIBLE);
            return;
        }
        GBLinkNavigationController.openSectionNavigation(this, rootSections[0]);
        // finish takes the splashscreen off the back stack, so Back from the section doesn't
        // return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }
}
