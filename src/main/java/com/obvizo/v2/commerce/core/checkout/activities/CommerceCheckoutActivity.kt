package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Checkout of the bag, opened from the bag's "checkout" buttons for a section: the checkout's
 * screen (see [CommerceCheckoutFragment], or [CommerceFastCheckoutFragment] for a shop whose
 * settings offer pickup or delivery by zip code) under a navbar, which the screen titles.
 */
class CommerceCheckoutActivity : AppCompatActivity() {

    lateinit var navbar: CommonNavbar
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)
        navbar = CommonNavbar(this, sectionId)
        navbar.setTitle(Settings.getGbsettingsSectionsTitle(sectionId),
                NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == SettingsConstants.HorizontalAlign.CENTER)
        val root = FrameLayout(this)
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        root.addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(navbar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navbar.navBarHeight, Gravity.TOP))
        setContentView(root)
        // The card payment's sheet must be made while the screen is created
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
            GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().initPaymentSheetManager(this)
        }
        if (savedInstanceState == null && sectionId != null) {
            // A shop that ships otherwise than by carrier gets the fast checkout's one screen
            val fragment = if (CommerceRepository.getInstance().commerceInfos.value?.isFastCheckout == true)
                CommerceFastCheckoutFragment.newInstance(sectionId) else CommerceCheckoutFragment.newInstance(sectionId)
            supportFragmentManager.beginTransaction().add(container.id, fragment, FRAGMENT_TAG).commitNow()
        }
    }

    /**
     * @return the checkout's screen, which card payments confirm from
     */
    fun getCheckoutFragment(): Fragment? = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)

    companion object {
        private const val EXTRA_SECTION_ID = "sectionId"
        private const val FRAGMENT_TAG = "checkout"

        /** Id under which the checkout's banner shows the messages of its requests. */
        @get:JvmName("checkoutBannerIdValue")
        val checkoutBannerId = "CommerceCheckoutBanner"

        fun getCheckoutBannerId(): String = checkoutBannerId

        fun startActivity(context: Context, sectionId: String) {
            context.startActivity(Intent(context, CommerceCheckoutActivity::class.java).putExtra(EXTRA_SECTION_ID, sectionId))
        }
    }
}
