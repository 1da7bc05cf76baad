/*
 * Picks and shows the screen of one section, then runs the app's stats while the screen is
 * started. onCreate takes the section from the "sectionId" extra, else the first root section, and
 * asks createSectionFragment for a fragment chosen by the section's module type and design
 * template. That fragment goes in the activity's content frame; when there is none, only a navbar
 * with the section's title shows. onStart and onStop move an app-wide counter up and down and
 * start or stop stats tracking with it, so they must stay paired.
 */
package com.obvizo.v2.core.common.activities;

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.articles.list.fragments.ArticleListImmersiveFragment;
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.widgets.fragments.WidgetsHomeFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.TemplateType;

/**
 * Shows one section of the current app: the extra "sectionId", else the first section of the app's
 * root. Its screen is chosen by {@link #createSectionFragment}.
 */
public class HomeRootActivity extends AbsRootBrowsingActivity {

    private static final String TAG = HomeRootActivity.class.getSimpleName();

    /**
     * Key of the intent extra read by onCreate; it is the same string GBNavbarActivity reads for
     * its section.
     */
    public static final String SECTION_ID = "sectionId";

    /**
     * The screen of a section, chosen by the type the settings give it and the template of its
     * design.
     *
     * @return the screen, or null if this engine has none for the section's type
     */
    public static Fragment createSectionFragment(String sectionId, int subsectionIndex) {
        ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
        if (type == null) {
            return null;
        }
        switch (type) {
            case COMMERCE_COLLECTIONS:
                // Any template other than the visual one, null included, gets the classic list.
                TemplateType template = DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignType.COMMERCE_COLLECTIONLIST);
                return template == TemplateType.COMMERCE_COLLECTIONS_VISUAL
                        ? CollectionListVisualFragment.newInstance(sectionId, subsectionIndex)
                        : CollectionListClassicFragment.newInstance(sectionId, subsectionIndex);
            /* ---- Articles ---- */
            case ARTICLE:
                // Article sections get a screen only with the immersive list template; any other
                // template gives null, as an unknown type does.
                return DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignType.ARTICLE_LIST) == TemplateType.ARTICLE_LIST_IMMERSIVE
                        ? ArticleListImmersiveFragment.Companion.newInstance(sectionId, subsectionIndex)
                        : null;
            /* ---- Shop ---- */
            case HOME:
                return WidgetsHomeFragment.newInstance(sectionId, subsectionIndex);
            case COMMERCE_BAG:
                return CommerceBagListFragment.newInstance(sectionId, subsectionIndex);
            // Types with no case here give null, as a null type does.
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check on the found fragment matters: when the last run took the navbar fallback
        // there is no fragment to restore, so the code goes on and builds that view again.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            // The fragment manager restores the section's screen
            return;
        }
        String sectionId = getIntent().getStringExtra(SECTION_ID);
        if (sectionId == null) {
            String[] rootSections = Settings.getGbsettingsRootSections();
            // An app with no root sections leaves sectionId null, and it is passed on to
            // createSectionFragment as it is.
            sectionId = rootSections.length > 0 ? rootSections[0] : null;
        }
        Fragment fragment = createSectionFragment(sectionId, 0);
        if (fragment != null) {
            // replace clears anything already in android.R.id.content, the activity's content
            // frame, before adding the fragment.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            // No screen for this type of section: only its title shows
            GBLog.d(TAG, "no screen for section " + sectionId + " of type " + Settings.getGbsettingsSectionsType(sectionId));
            // Fallback is a bare navbar pinned to the top of a full-screen frame; its title is
            // centred only when the section's navbar alignment is CENTER.
            CommonNavbar navbar = new CommonNavbar(this, sectionId);
            navbar.setTitle(Settings.getGbsettingsSectionsTitle(sectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == HorizontalAlign.CENTER);
            FrameLayout root = new FrameLayout(this);
            root.addView(navbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navbar.getNavBarHeight(), Gravity.TOP));
            setContentView(root);
        }
    }

    /* ---- Stats ---- */

    @Override
    protected void onStart() {
        super.onStart();
        GBApplication.incrementCounter();
        // Tracking starts only when the stats manager isn't already tracking, so a second screen
        // starting doesn't start it again.
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        // External stats providers are told of each start, whether or not tracking was already on.
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    protected void onStop() {
        // Decrementing before the check lets it see this screen's stop already counted.
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        // super.onStop comes last, after the stats calls that take this activity.
        super.onStop();
    }
}
