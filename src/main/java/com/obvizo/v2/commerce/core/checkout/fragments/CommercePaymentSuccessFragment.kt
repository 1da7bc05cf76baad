/*
 * Shows the order confirmation screen after a checkout payment. newInstance packs a section id and
 * a payment response into the fragment arguments, and onCreate reads them back into lateinit
 * fields. onViewCreated then styles the views from that section's design and alignment settings
 * and fills the localized texts with the order number and email. onViewCreated needs both fields
 * set and the host to be a CommercePaymentSuccessActivity.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

open class CommercePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    companion object {
        private val LAYOUT_ID = R.layout.commerce_payment_success
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * The values go into arguments rather than constructor parameters, so they survive
         * fragment recreation; the payment response must be Serializable to pass through
         * putSerializable.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse) = CommercePaymentSuccessFragment().apply {
               arguments = Bundle().apply {
                    putString(EXTRA_SECTIONID, sectionId)
                    putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
                }
            }
    }

    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse

    lateinit var mNavbar: CommonNavbar

    lateinit var viewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var textTextView: GBTextView
    lateinit var homeButton: GBButtonIcon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If arguments is null, both lateinit fields stay unset and the first read of sectionId in
        // onViewCreated throws; the !! throws at once if the section id key is missing.
        arguments?.let {
            sectionId = it.getString(EXTRA_SECTIONID)!!
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout's root layout params are not resolved against
        // the container; attaching the view is left to the fragment manager.
        val view = inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Container gravity places child views such as the home button, while each text view's own
        // gravity aligns the lines inside it, so every case sets both.
        when (Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)) {
            SettingsConstants.HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.gravity = Gravity.RIGHT
                subtitleTextView.gravity = Gravity.RIGHT
                textTextView.gravity = Gravity.RIGHT
            }
            SettingsConstants.HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.gravity = Gravity.CENTER
                subtitleTextView.gravity = Gravity.CENTER
                textTextView.gravity = Gravity.CENTER
            }
            SettingsConstants.HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.gravity = Gravity.LEFT
                subtitleTextView.gravity = Gravity.LEFT
                textTextView.gravity = Gravity.LEFT
            }
        }

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        subtitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Every "[X]" token becomes the order number, e.g. "Order [X] received" with orderNum
        // "1042" gives "Order 1042 received"; without the token the text is shown unchanged.
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle()
            .replace("[X]", paymentResponse.orderNum)

        textTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        textTextView.text = Languages.getCommerceCheckoutPaymentConfirmText()
            .replace("[EMAIL]", paymentResponse.email)

        homeButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        homeButton.setText(Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton())
        // Inside a root browsing activity the helper sends an open-first-section action and
        // nothing is finished; elsewhere the app navigates to its root and finishes this host so
        // the confirmation is not left behind it.
        homeButton.setOnClickListener {
            if (homeButton.context is AbsRootBrowsingActivity){
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            } else {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                activity?.finish()
            }
        }

        // This cast throws if the fragment is hosted by any other activity, even though the click
        // listener above allows non-root hosts.
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Top padding grows by the navbar height so the content starts below the navbar; each new
        // view starts from its layout padding, so the extra height is not added twice.
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar.getNavBarHeight(),
            viewContainer.paddingRight, viewContainer.paddingBottom)
        // Stops the container from dispatching nested scroll events to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }

    /**
     * Returns the subtitle with the order number already filled in; subtitleTextView is lateinit,
     * so this is only valid after onViewCreated has run.
     */
    override fun getScreenTitleForAccessibility(): String {
        return subtitleTextView.text.toString()
    }

}
