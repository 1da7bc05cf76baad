package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Checkout of the bag, opened from the bag's "checkout" buttons for a section: its screen under
 * a navbar titled with the section's title.
 */
class CommerceCheckoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)
        val navbar = CommonNavbar(this, sectionId)
        navbar.setTitle(Settings.getGbsettingsSectionsTitle(sectionId),
                NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == SettingsConstants.HorizontalAlign.CENTER)
        val root = FrameLayout(this)
        root.addView(navbar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navbar.navBarHeight, Gravity.TOP))
        setContentView(root)
    }

    companion object {
        private const val EXTRA_SECTION_ID = "sectionId"

        fun startActivity(context: Context, sectionId: String) {
            context.startActivity(Intent(context, CommerceCheckoutActivity::class.java).putExtra(EXTRA_SECTION_ID, sectionId))
        }
    }
}
