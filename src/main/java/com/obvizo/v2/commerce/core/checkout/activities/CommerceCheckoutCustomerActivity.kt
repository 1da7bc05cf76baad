/*
 * Lists the current customer's saved cards or saved addresses as one tappable text row each. The
 * whole list is built once in onCreate from the extras and the user singleton. A tap on a row
 * finishes the screen with RESULT_OK and an intent carrying that row's id. The companion helpers
 * launch it for a result from a fragment, which then reads SOURCE_ID, or ADDRESS_ID with
 * IS_SHIPPING, in its onActivityResult.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings

/**
 * The logged-in user's saved addresses, or saved cards, to pick the one a checkout takes: a tap
 * on one gives it back to the checkout (ADDRESS_ID with IS_SHIPPING, or SOURCE_ID); the one the
 * checkout has is marked.
 */
class CommerceCheckoutCustomerActivity : GBNavbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isCard = intent.getBooleanExtra(EXTRA_IS_CARD, false)
        // The flag defaults to true when the extra is missing, as it is for a card pick, and it is
        // only given back for addresses.
        val isShipping = intent.getBooleanExtra(IS_SHIPPING, true)
        val selectedId = intent.getStringExtra(EXTRA_SELECTED_ID)
        mNavBar.setTitle(if (isCard) Languages.getCommerceCheckoutCreditCard() else Languages.getCommerceCheckoutDetails(), true)
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId)) { finish() }

        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        // Converts 16 dp to pixels with the screen density, e.g. 48 px at density 3.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val customer = GBAppUser.instance().customer
        // With no customer, or no saved entries, the list is empty and only the navbar shows.
        val rows: List<Pair<String, CharSequence>> = if (isCard) {
            customer?.stripeData?.sources?.map { it.id to CreditCardFormatter.getOneLineCardInfo(it.card) } ?: emptyList()
        } else {
            // Addresses without an id are dropped, so a null selected id marks no address row.
            customer?.addresses?.filter { it.id != null }?.map { it.id to AddressFormatter.getFormattedAddress(it) } ?: emptyList()
        }
        for ((id, text) in rows) {
            val row = GBTextView(this)
            row.setGBSettingsFont(font)
            // The row whose id equals the checkout's current choice gets a check mark in front of
            // its text.
            row.text = if (id == selectedId) "✓ $text" else text
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener {
                val result = Intent()
                if (isCard) {
                    result.putExtra(SOURCE_ID, id)
                } else {
                    // IS_SHIPPING is echoed back so the caller knows which of its addresses to
                    // set, since one request code serves both.
                    result.putExtra(IS_SHIPPING, isShipping).putExtra(ADDRESS_ID, id)
                }
                setResult(Activity.RESULT_OK, result)
                // Leaving through the back button instead sets no result, so the caller gets
                // Android's default RESULT_CANCELED.
                finish()
            }
            list.addView(row)
        }
        val scroll = ScrollView(this)
        scroll.addView(list)
        mContent.addView(scroll)
    }

    companion object {
        const val IS_SHIPPING = "IS_SHIPPING"
        const val ADDRESS_ID = "ADDRESS_ID"
        const val SOURCE_ID = "SOURCE_ID"
        private const val EXTRA_IS_CARD = "isCard"
        private const val EXTRA_SELECTED_ID = "selectedId"
        /**
         * These codes let the calling fragment's onActivityResult tell an address pick from a card
         * pick.
         */
        const val REQUEST_ADDRESS = 4001
        const val REQUEST_CARD = 4002

        /**
         * Opens the user's addresses for the fragment, which gets the one picked in its
         * onActivityResult (request 4001).
         */
        fun startActivityForAddress(fragment: Fragment, sectionId: String, addressId: String?, isShipping: Boolean) {
            val intent = Intent(fragment.requireContext(), CommerceCheckoutCustomerActivity::class.java)
                    .putExtra("sectionId", sectionId).putExtra(EXTRA_SELECTED_ID, addressId).putExtra(IS_SHIPPING, isShipping)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, REQUEST_ADDRESS)
        }

        /**
         * Opens the user's cards for the fragment, which gets the one picked in its
         * onActivityResult (request 4002).
         */
        fun startActivityForCard(fragment: Fragment, sectionId: String, cardId: String?) {
            val intent = Intent(fragment.requireContext(), CommerceCheckoutCustomerActivity::class.java)
                    .putExtra("sectionId", sectionId).putExtra(EXTRA_SELECTED_ID, cardId).putExtra(EXTRA_IS_CARD, true)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, REQUEST_CARD)
        }
    }
}
