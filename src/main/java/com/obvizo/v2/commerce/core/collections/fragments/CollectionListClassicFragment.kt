/*
 * Classic-style collection list. It lets the base fragment build or reuse the list, then colors
 * the layout's view_container with the classic list background color and opacity from the
 * section's design settings. newInstance stores the section id and index through createBundle.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

class CollectionListClassicFragment : CollectionListBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, index: Int): SimpleNavbarFragment {
            val fragment = CollectionListClassicFragment()
            fragment.createBundle(sectionId, index)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run first, since mViewMainContainer is only set inside the base onCreateView.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val backColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignClassicListbackgroundcolor(mSectionId, DesignType.COMMERCE_COLLECTIONLIST),
                DesignSettings.getGbsettingsSectionsDesignClassicListbackgroundopacity(mSectionId, DesignType.COMMERCE_COLLECTIONLIST))

        val viewContainer: FrameLayout? = mViewMainContainer?.findViewById(R.id.view_container)
        // The color is reapplied on every onCreateView; if no view_container is found, nothing is
        // colored.
        viewContainer?.setBackgroundColor(backColor)

        return view
    }
}
