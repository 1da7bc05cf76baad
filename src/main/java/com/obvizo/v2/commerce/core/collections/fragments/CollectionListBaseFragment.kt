/*
 * Shared base for the collection-list fragments. On its first onCreateView it inflates the list
 * layout into the navbar fragment's content view and attaches a CommerceCollectionsAdapter for
 * this section. It also ties the navbar to the list's scrolling and sets the navbar title. Later
 * calls reuse the cached views, while the stats tracking runs on every call. Subclasses call this
 * first and then style mViewMainContainer.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

abstract class CollectionListBaseFragment : SimpleNavbarFragment() {

    companion object

    protected var mViewMainContainer: ViewGroup? = null
        private set

    private var mViewParentContainer: ViewGroup? = null


    private var mAdapter: CommerceCollectionsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The views are built once per instance; later calls skip straight to stats tracking and
        // return the cached parent.
        if (mViewMainContainer == null) {

            mViewParentContainer = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?

            mViewMainContainer = inflater.inflate(R.layout.commerce_collection_list,
                    contentView, true) as ViewGroup

            // Because inflate was given attachToRoot true, mViewMainContainer is contentView
            // itself, and the list is found within it.
            val viewList = mViewMainContainer!!.findViewById<GBRecyclerView>(R.id.view_list)

            mAdapter = CommerceCollectionsAdapter(context!!, mSectionId)

            viewList?.setGBAdapter(mAdapter!!)

            attachNavbarToScroll(viewList)

            val navbarSizeInit = mNavbar.navBarHeight
            // Top padding equal to the navbar height keeps the first row from starting under the
            // navbar.
            viewList?.setPadding(0, navbarSizeInit, 0, 0)



            //Navbar title
            if (!Settings.isSectionOnRoot(mSectionId)) {
                val title = Settings.getGbsettingsSectionsTitle(mSectionId)
                val isNavbarAlignCenter = NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER
                mNavbar.setTitle(title, isNavbarAlignCenter)
            }

        }

        // Track Item list for stats manager
        if (StatsManager.getInstance().commerceStatsManager != null && Settings.getGbsettingsSectionsTitle(mSectionId) != null)
            StatsManager.getInstance().commerceStatsManager!!.trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId))

        return mViewParentContainer
    }

}
