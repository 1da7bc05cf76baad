/*
 * Builds the rows, or indicators, of the fast-checkout list for an order. Guests get signup and
 * detail forms, while logged-in users get a recap, their details and an address selector. Both
 * states then share shipping, payment and order rows, and several of these rows are switched by
 * flags in CommerceRepository's commerce infos. The list is built on the first call or when reload
 * is true; any other call only redraws the rows already there.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPickupMandatoryFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingTypeIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsAddressIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

import java.util.ArrayList

class CommerceFastCheckoutOrderAdapter(context: Context, sectionId: String?, fragmentManager: FragmentManager) : CommerceCheckoutOrderAdapter(context, sectionId, fragmentManager) {
    
    override fun updateOrder(order: LiveData<GBOrder>, reload: Boolean) {
        // Once the rows exist, a non-reload call keeps them and their current order and only asks
        // the list to redraw.
        if (isIndicatorsInitialized && !reload) {
            notifyDataSetChanged()
        } else {
            val sectionType = DesignSettings.DesignType.COMMERCE_BAG
            // The info-block background is the list background colour of the COMMERCE_BAG design
            // type with its configured opacity added.
            val transparentColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, sectionType),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, sectionType))
            // May be null. In that case every row that hangs on a commerce-infos flag is left out:
            // optional signup, delivery slots, customer note and promo code.
            val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
            // Worked example: a logged-in user, delivery slots on, a visible customer note and 3
            // items. That gives 5 logged-in rows, then pickup and shipping method, slots, note,
            // payment, title, 3 items and totals, for 15 rows in all.
            val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()

            // With no order value the list stays empty, yet it is still handed over and the
            // initialized flag is still set. Later calls therefore rebuild only when reload is
            // true.
            if (order.value != null) {
                //Pas connecté
                if (!GBApiUserManager.instance().isLoggedIn) {
                    //mSignupForm
                    indicators.add(CommerceCheckoutSignupFormIndicator(order))
                    //mTitleAccountDetails
                    indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(transparentColor, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, sectionType),
                            Languages.getCommerceCheckoutDetails(), 0)))
                    //mUserDetails
                    indicators.add(CommerceFastCheckoutUserDetailsFormIndicator(order))
                    //mSignupOptionalform
                    if (commerceInfos?.guest_order_enabled != null && commerceInfos.guest_order_enabled)
                        // The optional signup form appears only when guest_order_enabled is
                        // non-null and true.
                        indicators.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                    //mShippingTypeSelector
                    indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))
                    //user form
                    indicators.add(CommerceFastCheckoutUserFormIndicator(order))
                }

                //Connecté
                //mOrderRecap
                if (GBApiUserManager.instance().isLoggedIn) {
                    //mOrderRecap
                    indicators.add(CommerceCheckoutOrderRecapIndicator(order as LiveData<GBOrder?>))
                    //mTitleAccountDetails
                    indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(transparentColor, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, sectionType),
                            Languages.getCommerceCheckoutInformations(), 0)))
                    //mUserDetails
                    indicators.add(CommerceFastCheckoutUserDetailsIndicator(mSectionId))
                    //mShippingTypeSelector
                    indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))
                    //mAddressSelector
                    indicators.add(CommerceFastCheckoutUserDetailsAddressIndicator(order, onModifyClickListener!!))
                }

                // From here on, rows are common to both login states. The pickup form and the
                // shipping method selector are always added.
                indicators.add(CommerceFastCheckoutPickupMandatoryFormIndicator(order))
                //mShippingMethodSelector
                indicators.add(CommerceFastCheckoutShippingMethodIndicator(order))
                //mDeliverySlotsSelector
                if (commerceInfos != null && commerceInfos.delivery_slots_enabled)
                    // The delivery slot selector is added only when commerce infos exist and
                    // delivery_slots_enabled is true.
                    indicators.add(CommerceCheckoutDeliverySlotsIndicator(order))
                //mCustomerNote
                if (commerceInfos?.customer_note_visibility != null && commerceInfos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN)
                    // A null visibility hides the note row just as HIDDEN does.
                    indicators.add(CommerceCheckoutCustomerNoteIndicator(order))
                //mPaymentMethodSelector
                indicators.add(CommerceFastCheckoutPaymentMethodIndicator(order))
                //mDiscountSelector
                if (!GBApiUserManager.instance().isLoggedIn && commerceInfos != null && commerceInfos.discountsCodeAvailable)
                    // The promo code row is only for guests; logged-in users never get it.
                    indicators.add(CommerceCheckoutPromoCodeIndicator(order))
                //mTitleOrder
                val background = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, sectionType),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, sectionType))
                // The order title block uses the order-list colours and font, not the info-list
                // ones used above.
                val font = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(mSectionId, sectionType)
                // Logged-in users see the order detail label; guests see the plain order label.
                val title = if (GBApiUserManager.instance().isLoggedIn) Languages.getCommerceCheckoutOrderDetail() else Languages.getCommerceCheckoutOrder()
                indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(background, font, title)))
                //mOrderItems
                if (order.value?.items != null) {
                    // Items are read from the order value at build time. A change to the item list
                    // appears only after a call with reload set to true.
                    for (item in order.value!!.items) {
                        indicators.add(CommerceCheckoutOrderItemIndicator(item, mSectionId))
                    }
                }

                //mOrderTotals
                indicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))
            }
            addGBListIndicators(indicators, true)
            // Set only after the rows are handed over, so that later non-reload calls take the
            // notify-only path.
            isIndicatorsInitialized = true
        }
    }
}
