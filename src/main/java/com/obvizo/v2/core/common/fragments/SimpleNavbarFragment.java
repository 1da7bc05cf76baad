package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

/**
 * Screen of a section: its content, under a navbar drawn over the content's top. Subclasses add
 * their views to {@link #getContentView()}. Root sections show the app's name in the navbar.
 */
public class SimpleNavbarFragment extends Fragment {

    private static final String SECTION_ID = "sectionId";
    private static final String SUBSECTION_INDEX = "subsectionIndex";

    protected String mSectionId;
    protected int mSubsectionIndex;
    protected CommonNavbar mNavbar;
    private FrameLayout mContentView;

    /**
     * Sets the arguments of a new fragment: the section it shows and the index of its subsection.
     */
    public void createBundle(String sectionId, int subsectionIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(SECTION_ID, sectionId);
        bundle.putInt(SUBSECTION_INDEX, subsectionIndex);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSectionId = arguments.getString(SECTION_ID);
            mSubsectionIndex = arguments.getInt(SUBSECTION_INDEX);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mContentView = new FrameLayout(inflater.getContext());
        root.addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mNavbar = new CommonNavbar(inflater.getContext(), mSectionId);
        mNavbar.setTitle(GBApplication.getAppName(), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER);
        root.addView(mNavbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mNavbar.getNavBarHeight(), Gravity.TOP));
        // Place of the sound player's mini player, at the bottom (see GBTransversalPlayerManager)
        FrameLayout playerPlaceholder = new FrameLayout(inflater.getContext());
        playerPlaceholder.setId(R.id.view_transversal_player_placeholder);
        root.addView(playerPlaceholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * Slides the navbar up as the list scrolls down, and back as it scrolls up.
     */
    public void attachNavbarToScroll(RecyclerView scrollView) {
        if (scrollView == null) {
            return;
        }
        scrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                float translation = mNavbar.getTranslationY() - dy;
                mNavbar.setTranslationY(Math.max(-mNavbar.getNavBarHeight(), Math.min(0, translation)));
            }
        });
    }

    /* ---- Arguments, navbar buttons and scroll views ---- */

    private View mBackButton;

    /**
     * Reads the section and subsection index from the arguments, when there are some.
     */
    public void recoverBundle(Bundle arguments) {
        if (arguments != null) {
            mSectionId = arguments.getString(SECTION_ID);
            mSubsectionIndex = arguments.getInt(SUBSECTION_INDEX);
        }
    }

    /**
     * Shows the navbar's back button, which closes the screen, or hides it.
     */
    public void showBackButton(boolean show) {
        if (show && mBackButton == null) {
            mBackButton = CommonNavbarButton.createBackButton(requireContext(), mSectionId);
            mNavbar.addLeftButton(mBackButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireActivity().onBackPressed();
                }
            });
        }
        if (mBackButton != null) {
            mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The screens of this engine have no menu button: a screen asking to show one gets the back
     * button, one asking to hide it gets nothing.
     */
    public void showMenuButton(boolean show) {
        if (show) {
            showBackButton(true);
        }
    }

    /**
     * The screens of this engine open from the app's first screen, which the back button returns
     * to: as {@link #showMenuButton}.
     */
    public void showHomeButton(boolean show) {
        showMenuButton(show);
    }

    /**
     * Slides the navbar up as the view scrolls down, and back as it scrolls up.
     */
    public void attachNavbarToScroll(ObservableScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrolled(int dy) {
                if (!isNavbarCollapsed()) {
                    float translation = mNavbar.getTranslationY() - dy;
                    mNavbar.setTranslationY(Math.max(-mNavbar.getNavBarHeight(), Math.min(0, translation)));
                }
            }
        });
    }

    /**
     * @return true when the navbar keeps its place whatever the content's scroll
     */
    public boolean isNavbarCollapsed() {
        return false;
    }

    /* ---- Stats ---- */

    /**
     * Tracks the page of the section each time it shows: its type and its title.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageView(String.valueOf(Settings.getGbsettingsSectionsType(mSectionId)), Settings.getGbsettingsSectionsTitle(mSectionId));
    }
}
