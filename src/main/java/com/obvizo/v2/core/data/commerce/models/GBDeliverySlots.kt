/*
 * Models one delivery slot (start info, end info, date and an availability flag) that can be built
 * from a JSON object or a Parcel and written back to either form. The Parcel constructor reads
 * fields in the same order that writeToParcel writes them, so the two must change together. The
 * JSON constructor and getJSONObject share the private key constants, so a slot written to JSON
 * reads back under the same keys.
 */
package com.obvizo.v2.core.data.commerce.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

@SuppressLint("ParcelCreator")
class GBDeliverySlots() : Parcelable {
    /**
     * Constants.
     */
    private val JSON_INFO_START = "info_start"
    private val JSON_INFO_END = "info_end"
    private val JSON_DATE = "date"
    private val JSON_AVAILABLE = "available"
    /**
     * Properties.
     */
    var info_start: String? = null
        private set
    var info_end: String? = null
        private set
    var date: String? = null
        private set
    var available: Boolean? = null
        private set

    /**
     * Reads the strings, then one byte for available; the order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        info_start = parcel.readString()
        info_end = parcel.readString()
        date = parcel.readString()
        // Any nonzero byte decodes as true, matching the 1 or 0 written by writeToParcel.
        available = parcel.readByte() != 0.toByte()
    }

    constructor(jsonObject: JSONObject) : this() {
        // optString and optBoolean fall back to their defaults rather than throwing when a key is
        // missing.
        info_start = jsonObject.optString(JSON_INFO_START)
        info_end = jsonObject.optString(JSON_INFO_END)
        date = jsonObject.optString(JSON_DATE)
        available = jsonObject.optBoolean(JSON_AVAILABLE)
    }

    /**
     * Get the JSON Object from this delivery slot.
     *
     * @return The JSON Object.
     */
    fun getJSONObject(): JSONObject {

        val jsonObject = JSONObject()

        // Any put failure is swallowed, so the object returned may hold only the keys written
        // before the failure.
        try {
            jsonObject.put(JSON_INFO_START, info_start)
            jsonObject.put(JSON_INFO_END, info_end)
            jsonObject.put(JSON_DATE, date)
            jsonObject.put(JSON_AVAILABLE, available)
        } catch (ignored: Exception) {
        }
        return jsonObject
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(info_start)
        parcel.writeString(info_end)
        parcel.writeString(date)
        // Encodes available as 1 for true and 0 for false.
        parcel.writeByte((if (available!!) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GBDeliverySlots> {
        override fun createFromParcel(parcel: Parcel): GBDeliverySlots {
            return GBDeliverySlots(parcel)
        }

        override fun newArray(size: Int): Array<GBDeliverySlots?> {
            return arrayOfNulls(size)
        }
    }
}
