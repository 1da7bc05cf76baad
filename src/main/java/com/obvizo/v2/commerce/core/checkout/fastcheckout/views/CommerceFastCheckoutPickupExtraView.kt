/*
 * Shows the pickup option's extra panel: a description text plus a map that marks the shop's
 * location. The map is prepared asynchronously, and its callback reads the commerce info from
 * `CommerceRepository`. It places a flat marker at the shop's geocode, titled with the legal name
 * and with the address as snippet, and zooms the camera onto it. The panel starts hidden.
 * `setRadioSelected` shows or hides it together with its parent, and `initUI` applies the shared
 * RTL and font settings.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonBaseExtraView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.GBMapView
import com.obvizo.v2.core.common.views.GBTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class CommerceFastCheckoutPickupExtraView @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null, defStyle : Int = 0) : CommerceCheckoutRadioButtonBaseExtraView(context, attrs, defStyle) {

    lateinit var pickupDescription: GBTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_pickup, this,  true)
        pickupDescription = findViewById(R.id.view_pickup_description)
        val mMapView = findViewById<GBMapView>(R.id.view_pickup_map)
        // A `MapView` must receive `onCreate` before `getMapAsync` will deliver a map; passing
        // null means no saved map state is restored.
        mMapView.onCreate(null)
        mMapView.getMapAsync { mGoogleMap ->
            val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
            // If the commerce info has not been loaded when the map becomes ready, the map stays
            // without a marker or camera move, and nothing in this class runs the callback again.
            commerceInfos?.let {
                val latLng = LatLng(it.geo_code.lat, it.geo_code.lng)
                val address = it.commerce_address.toString()
                val markerOption =
                    MarkerOptions()
                        .position(latLng)
                        .title(commerceInfos.legal_name)
                        .snippet(address)
                        .flat(true)
                val mapMarker = mGoogleMap.addMarker(markerOption);
                // `addMarker` can return null, so the info window is only opened when a marker was
                // actually created.
                if (mapMarker != null) {
                    mapMarker.showInfoWindow()
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }
        }
        // The panel stays hidden until the pickup radio button reports a selection through
        // `setRadioSelected(true)`.
        visibility = GONE
    }

    override fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(uiParams)
        setIsRtl(uiParams.isRtl)
        pickupDescription.setGBSettingsFont(uiParams.subtitleFont)
    }

    override fun setRadioSelected(selected: Boolean) {
        visibility = if(selected) VISIBLE else GONE
        (parent as ViewGroup).visibility = visibility
        pickupDescription.useSelectedColor(selected)
    }


}
