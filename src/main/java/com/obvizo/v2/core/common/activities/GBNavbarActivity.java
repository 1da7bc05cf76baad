package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Screen of a section under its navbar: subclasses put their views in {@link #mContent}, which
 * starts below the bar unless {@link #isNavbarCollapsed()}, when it runs under it.
 */
public class GBNavbarActivity extends AppCompatActivity {

    protected ViewGroup mContent;
    protected CommonNavbar mNavBar;
    /* From the "sectionId" extra */
    protected String mSectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = getIntent().getStringExtra("sectionId");
        mNavBar = new CommonNavbar(this, mSectionId);
        FrameLayout root = new FrameLayout(this);
        mContent = new FrameLayout(this);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentParams.topMargin = isNavbarCollapsed() ? 0 : mNavBar.getNavBarHeight();
        root.addView(mContent, contentParams);
        root.addView(mNavBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mNavBar.getNavBarHeight(), Gravity.TOP));
        setContentView(root);
    }

    /**
     * @return true when the content runs under the navbar, from the top of the screen
     */
    public boolean isNavbarCollapsed() {
        return false;
    }
}
