/*
 * Builds the checkout screen as a single-column list of rows (indicators) that all read the same
 * order LiveData. A build runs when updateOrder is called for the first time or with force = true.
 * Each build reads the login state and the commerce settings to decide which rows appear, then
 * adds them in a fixed order: forms for guests, recap and details for logged-in users, shipping,
 * payment, an order heading, one row per item and a totals row. Later non-forced calls only redraw
 * the rows already built. The modify listener must be set before a build for a logged-in user, and
 * addListData does nothing, so rows come only from updateOrder.
 */
package com.obvizo.v2.commerce.core.checkout.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutInformations
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOrder
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOrderDetail
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity

open class CommerceCheckoutOrderAdapter(context: Context, sectionId: String?, val fragmentManager: FragmentManager) :
    GBBaseRecyclerAdapter<GBOrder>(context, sectionId) {

    /**
     * Set only after a build; while true and force is false, updateOrder skips rebuilding and just
     * redraws, relying on each row reading the shared LiveData.
     */
    var isIndicatorsInitialized = false
    /**
     * Must be non-null before a build for a logged-in user, because the user details row takes it
     * with !!, which throws if it is null.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    /**
     * Login state, commerce settings and the item list are read only during a build, so a change
     * to any of them shows up only after a call with force = true.
     */
    open fun updateOrder(order: LiveData<GBOrder>, force: Boolean = false) {
        if (isIndicatorsInitialized && !force) {
            notifyDataSetChanged()
        } else {
            // Snapshot of the commerce settings taken at build time; if it is null, every row
            // gated on it (guest checkboxes, delivery slots, customer note, promo code) is left
            // out.
            val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
            val recyclerIndicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
            // With no order value, an empty row list is still passed on and the flag is still set,
            // so later non-forced calls keep showing nothing until a forced rebuild.
            if (order.value != null) {
                if (!GBApiUserManager.instance().isLoggedIn) {
                    /** SIGNUP FORM**/
                    recyclerIndicators.add(CommerceCheckoutSignupFormIndicator(order))

                    /** USER INFORMATIONS FORM**/
                    recyclerIndicators.add(CommerceCheckoutUserFormIndicator(order))

                    /** USER ADDITIONAL CHECKBOXES **/
                    if (commerceInfos?.guest_order_enabled == true) {
                        // Shown only when guest_order_enabled is exactly true; false or missing
                        // settings skip it.
                        recyclerIndicators.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                    }
                }

                /** ORDER RECAP **/
                if (GBApiUserManager.instance().isLoggedIn) {
                    // The cast widens the LiveData to the nullable value type the recap row
                    // expects.
                    recyclerIndicators.add(CommerceCheckoutOrderRecapIndicator(order as LiveData<GBOrder?>))
                }

                /** USER INFORMATIONS **/
                if (GBApiUserManager.instance().isLoggedIn) {
                    // Heading for the logged-in user's details block, colored with the list
                    // background color after its configured opacity is applied.
                    val title = CommerceCheckoutTitleIndicator.UIParams(
                        UiUtils.addOpacity(
                            getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                                mSectionId,
                                DesignType.COMMERCE_BAG
                            ),
                            getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                                mSectionId,
                                DesignType.COMMERCE_BAG
                            )
                        ),
                        getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, DesignType.COMMERCE_BAG),
                        getCommerceCheckoutInformations(),
                        0
                    )
                    recyclerIndicators.add(CommerceCheckoutTitleIndicator(title))
                    recyclerIndicators.add(
                        CommerceCheckoutUserDetailsIndicator(
                            order, onModifyClickListener!!
                        )
                    )
                }

                /** SHIPPING **/
                recyclerIndicators.add(CommerceCheckoutShippingMethodIndicator(order))

                /** DELIVERY SLOTS **/
                if (commerceInfos?.delivery_slots_enabled == true)
                    // Example trace: a logged-in user with delivery slots on, the note HIDDEN and
                    // two items gets recap, heading, details, shipping, slots, payment, heading,
                    // item, item and totals, which is 10 rows.
                    recyclerIndicators.add(CommerceCheckoutDeliverySlotsIndicator(order))

                /** CUSTOMER NOTE **/
                if (commerceInfos?.customer_note_visibility != null && commerceInfos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN)
                    // The note row needs a visibility value that is present and not HIDDEN;
                    // missing settings or a missing value hide it.
                    recyclerIndicators.add(CommerceCheckoutCustomerNoteIndicator(order))

                /** PAYMENT **/
                recyclerIndicators.add(CommerceCheckoutPaymentMethodIndicator(order))

                /** PROMO CODE **/
                if (!GBApiUserManager.instance().isLoggedIn && commerceInfos?.discountsCodeAvailable == true)
                    // Offered only to guests, and only when the settings allow discount codes.
                    recyclerIndicators.add(CommerceCheckoutPromoCodeIndicator(order))

                /** ORDER **/
                val title = CommerceCheckoutTitleIndicator.UIParams(
                    UiUtils.addOpacity(
                        getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                            mSectionId,
                            DesignType.COMMERCE_BAG
                        ),
                        getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                            mSectionId,
                            DesignType.COMMERCE_BAG
                        )
                    ),
                    getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(mSectionId, DesignType.COMMERCE_BAG),
                    if (GBApiUserManager.instance().isLoggedIn) getCommerceCheckoutOrderDetail() else getCommerceCheckoutOrder()
                )
                // The heading text is the order-detail label for logged-in users and the order
                // label for guests.
                recyclerIndicators.add(CommerceCheckoutTitleIndicator(title))

                // Items are copied from the current order value at build time, one row each; a
                // null list adds no item rows but the totals row is still added.
                if (order.value?.items != null)
                    for (item in order.value!!.items) {
                        recyclerIndicators.add(CommerceCheckoutOrderItemIndicator(item, mSectionId))
                    }

                /** ORDER DETAILS **/
                recyclerIndicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))

            }

            addGBListIndicators(recyclerIndicators, true)
            isIndicatorsInitialized = true
        }
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    /**
     * The id equals the position, so it follows the row's index rather than its content.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    /**
     * Left empty because rows are supplied through updateOrder instead of a list of orders.
     */
    override fun addListData(list: MutableList<GBOrder>, force: Boolean) {
    }
}
