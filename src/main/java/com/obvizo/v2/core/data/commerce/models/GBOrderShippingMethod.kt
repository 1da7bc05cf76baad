/*
 * Models an order's shipping method as an id plus an optional chosen delivery slot, built from
 * JSON or a Parcel and written to a Parcel. The slot is a nested GBDeliverySlots that is parcelled
 * together with its owner. getShippingDeliveryTimeSentence combines that slot with the date
 * formats from the commerce module's base infos to produce a localized delivery-time sentence.
 */
package com.obvizo.v2.core.data.commerce.models

import android.os.Parcel
import android.os.Parcelable

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager

import org.json.JSONObject

class GBOrderShippingMethod : Parcelable {
    /**
     * Constants.
     */
    private val JSON_ID = "id"
    private val JSON_SELECTED_DELIVERY_SUBSLOT = "selected_delivery_subslot"
    /**
     * Properties.
     */
    var id: String? = null
        private set
    var selectedDeliverySlot: GBDeliverySlots? = null
        private set

    /**
     * Reads id, then the nested slot, in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) {
        id = parcel.readString()
        // Passes GBDeliverySlots' class loader so the nested Parcelable can be recreated through
        // its CREATOR.
        selectedDeliverySlot = parcel.readParcelable(GBDeliverySlots::class.java.classLoader)
    }

    constructor(jsonObject: JSONObject) {
        id = jsonObject.optString(JSON_ID)

        // optJSONObject yields null when the key is missing or not an object, and the slot then
        // stays null.
        val jsonSlot = jsonObject.optJSONObject(JSON_SELECTED_DELIVERY_SUBSLOT)
        if(jsonSlot != null) {
            selectedDeliverySlot = GBDeliverySlots(jsonSlot)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(selectedDeliverySlot, flags)
    }

    /* Get the sentence to set the delivery time*/
    fun getShippingDeliveryTimeSentence() : String{
        val shippingDeliveryTimeText = StringBuilder()

        val commerceManager = GBCommerceModuleManager.getInstance().bridgeImplementation
        val commerceBaseInfos = commerceManager.commerceBaseInfos
        // If either the base infos or the slot is missing, nothing is appended and the result is
        // an empty sentence.
        if(commerceBaseInfos != null && selectedDeliverySlot != null) {
            // The day uses dateFormat, while the start and end times use hourDateFormat.
            val date = Utils.getFormattedDate(CommonConstants.CommonFormater(commerceBaseInfos.gbCommerceDateTimeFormat.dateFormat), selectedDeliverySlot!!.date)
            val startDate = Utils.getFormattedDate(CommonConstants.CommonFormater(commerceBaseInfos.gbCommerceDateTimeFormat.hourDateFormat), selectedDeliverySlot!!.info_start)
            val endDate = Utils.getFormattedDate(CommonConstants.CommonFormater(commerceBaseInfos.gbCommerceDateTimeFormat.hourDateFormat), selectedDeliverySlot!!.info_end)
            shippingDeliveryTimeText.append(Languages.getCommerceOrderDeliveryTimeSlotDate(date, startDate, endDate))
        }

        return shippingDeliveryTimeText.toString()
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GBOrderShippingMethod> {
        override fun createFromParcel(parcel: Parcel): GBOrderShippingMethod {
            return GBOrderShippingMethod(parcel)
        }

        override fun newArray(size: Int): Array<GBOrderShippingMethod?> {
            return arrayOfNulls(size)
        }
    }
}
