/*
 * Shows the confirmation screen after an offline payment, filled from a section id and a
 * serialized payment response passed in the fragment arguments. onCreate restores both values.
 * onViewCreated then binds the views, applies the section's background, alignment and fonts, puts
 * the order number and email into the localized texts, and wires the home button. The hosting
 * activity must be a CommercePaymentSuccessActivity, and its navbar height pushes the content
 * down. The subtitle, which holds the order number, also serves as the screen title for
 * accessibility.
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
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class CommerceMercadoPagoOfflinePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    /**
     * Both values are set only in onCreate, and only when arguments exist; reading either one
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse

    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var textTextView: GBTextView

    lateinit var homeButton: GBButtonIcon
    lateinit var viewContainer: LinearLayout

    private val TAG = CommerceMercadoPagoOfflinePaymentSuccessFragment::class.java.simpleName
    lateinit var mNavbar: CommonNavbar

    companion object {
        private val LAYOUT_ID = R.layout.commerce_offline_payment_success
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceMercadoPagoOfflinePaymentSuccessFragment {
            val fragment = CommerceMercadoPagoOfflinePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! and the cast throw at once if the arguments lack either value, for example
            // when a caller skipped newInstance.
            sectionId = it.getString(EXTRA_SECTIONID)!!
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast requires the layout's root to be a ViewGroup.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        // Background
        val listType = DesignSettings.DesignType.COMMERCE_BAG
        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, listType))

        // Align
        val align = Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)
        // Each listed alignment sets the container and all three text views the same way; any
        // other value keeps the gravities from the layout.
        when (align) {
            HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.gravity = Gravity.CENTER
                subtitleTextView.gravity = Gravity.CENTER
                textTextView.gravity = Gravity.CENTER
            }
            HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.gravity = Gravity.LEFT
                subtitleTextView.gravity = Gravity.LEFT
                textTextView.gravity = Gravity.LEFT
            }
            HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.gravity = Gravity.RIGHT
                subtitleTextView.gravity = Gravity.RIGHT
                textTextView.gravity = Gravity.RIGHT
            }
            else -> {
            }
        }

        // Title
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, listType))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        // Subtitle
        subtitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, listType))
        // Every literal "[X]" is replaced, matching case; for a subtitle "Order [X]" and an
        // orderNum of "1042", the result is "Order 1042".
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum, false)

        // Text
        textTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, listType))
        // The same case-sensitive substitution puts the payment response's email in place of each
        // "[EMAIL]".
        textTextView.text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email, false)

        // Home button
        homeButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, listType))
        homeButton.text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
        // Inside a root browsing activity, the first section is opened through the menu
        // controller; otherwise the app navigates to its root and the hosting activity is
        // finished.
        homeButton.setOnClickListener {
            if (homeButton.context is AbsRootBrowsingActivity) {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            } else {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                activity?.finish()
            }
        }

        // Throws if the fragment is detached or hosted by any other activity type, because the
        // navbar is read from CommercePaymentSuccessActivity.
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Adds the navbar height to the existing top padding so the content starts below the
        // navbar; for example, a top padding of 16 px and a navbar of 56 px give 72 px.
        viewContainer.setPadding(viewContainer.paddingLeft, (viewContainer.paddingTop + mNavbar.navBarHeight), viewContainer.paddingRight, viewContainer.paddingBottom)

        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }

    /**
     * Valid only after onViewCreated has bound subtitleTextView; any earlier call throws from the
     * lateinit access.
     */
    override fun getScreenTitleForAccessibility(): String {
        return subtitleTextView.text.toString()
    }

}
