/*
 * Converts a product stat record into JSON: one object with renamed keys, or that object inside a
 * one-element array serialised to a string.
 */
package com.obvizo.v2.gbfacebookstatsmodule.core.utils

import org.json.JSONArray
import org.json.JSONObject

data class ProductStatContent(
        val productId: String = "",
        val productTitle: String = "",
        val productCategory: String = "",
        val productOptions: String = "",
        val quantity: Long = 0,
        val price: Double = 0.0)

fun ProductStatContent.toJSONObject() : JSONObject {
    val json = JSONObject()

    json.put("id", productId)
    json.put("name", productTitle)
    json.put("category", productCategory)
    json.put("variant", productOptions)
    json.put("quantity", quantity)
    json.put("price", price)

    return json
}

/**
 * Wraps the toJSONObject result in a single-item array, so one product serialises as "[{...}]".
 */
fun ProductStatContent.toJSONArrayString() : String {
    val jsonArray = JSONArray()
    jsonArray.put(this.toJSONObject())
    return jsonArray.toString()
}
