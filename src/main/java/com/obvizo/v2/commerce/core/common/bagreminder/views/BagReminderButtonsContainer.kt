/*
 * Inflates the bag reminder's two-button layout and pads it on the sides only. initUI must be
 * called after construction to style, label and wire the buttons. The "see" button opens the bag
 * module's section and the checkout button starts checkout for the given section. Each button
 * notifies the BagReminderListener after navigating. Each button disables itself on click, and
 * this class never re-enables it.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Container holding the bag reminder's "see bag" and "checkout" buttons
 */
class BagReminderButtonsContainer : RelativeLayout {

    /**
     * These are assigned from the inflated layout in every constructor, so the layout must contain
     * both ids.
     */
    var seeButton: GBButtonIcon
    var checkoutButton: GBButtonIcon

    /**
     * All three constructors run the same inflate, lookup and padding steps, so a change to one
     * must go to all three.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)
        // The padding is horizontal only; top and bottom are 0.
        val padding  = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding,0,padding,0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)
        val padding  = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding,0,padding,0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)
        val padding  = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding,0,padding,0)
    }

    /**
     * The see button is styled at level 2 and the checkout button at level 1, each from the
     * section's bag design settings.
     */
    fun initUI(sectionId: String, bagReminderListener: BagReminderListener) {

        // Init See Button
        seeButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignSeeBagButton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        seeButton.setText(Languages.getCommerceBagSeeBag())
        seeButton.textView.maxLines = 1
        seeButton.textView.ellipsize = TextUtils.TruncateAt.END
        seeButton.setOnClickListener {
            // Disabling the clicked view blocks repeated taps from opening the bag section twice.
            it?.let { it.isEnabled = false }
            // The bag section id may be null and is passed to navigation unchanged.
            val bagSectionId: String? = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
            GBLinkNavigationController.openSectionNavigation(seeButton.context, bagSectionId)
            bagReminderListener.onSeeBagButtonClick()
        }
        var seeButtonlayoutParams: ViewGroup.LayoutParams = seeButton.layoutParams
        // The see button's height is forced to the level-1 minimum height from the mygbcommerce R
        // class, although the button is styled at level 2.
        seeButtonlayoutParams.height = seeButton.resources.getDimensionPixelSize(com.obvizo.mygbcommerce.R.dimen.gbbutton_lvl1_min_height)
        seeButton.layoutParams = seeButtonlayoutParams


        // Init Checkout Button
        checkoutButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        checkoutButton.setText(Languages.getCommerceBagCheckout())
        checkoutButton.textView.maxLines = 1
        checkoutButton.textView.ellipsize = TextUtils.TruncateAt.END
        checkoutButton.setOnClickListener {
            // Disabling the button blocks a second tap from starting checkout again.
            it?.let { it.isEnabled = false }
            // Checkout gets the reminder's own sectionId, not the bag module's section id.
            CommerceCheckoutActivity.startActivity(checkoutButton.context, sectionId)
            bagReminderListener.onCheckoutButtonClick()
        }
    }
}
