/*
 * Binds one collection entry to a classic list row. getViewCell creates a
 * CollectionListClassicView, initCell styles it with UIParams, and refreshCell fills in the title
 * and thumbnail and wires a click handler. getUIParameters builds those UIParams from a section's
 * classic design settings under the commerce collection list design type. A click reads the
 * entry's sectionId and either hands it to the click-to-call link handler or opens
 * HomeRootActivity for that section.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import com.obvizo.mygbcommerce.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView.UIParams
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

class CollectionListClassicIndicator(model: CollectionItem?) : GBRecyclerViewIndicator<CollectionListClassicView, CollectionItem, UIParams>(model) {

    /**
     * params is force-unwrapped, so a null value throws a NullPointerException. A null holder or
     * view just skips styling.
     */
    override fun initCell(view: GBRecyclerViewHolder<CollectionListClassicView>?, params: UIParams?) {
        view?.getView()?.initUI(params!!)
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CollectionListClassicView {
        return CollectionListClassicView(context)
    }

    override fun refreshCell(view: GBRecyclerViewHolder<CollectionListClassicView>?, innerAdapter: GBBaseRecyclerAdapter<*>?, params: UIParams?, section: Int, row: Int) {

        view?.getView()?.titleTextView?.text = getObjectData().title
        // Elvis binds tighter than ==, so a null params gives null == SQUARE, which is false. Only
        // SQUARE gets the rectangle, and every other format, including null, gets the oval, both
        // in the same light grey.
        view?.getView()?.imageView?.background = if (params?.thumbFormat
                    ?: null == ThumbFormat.SQUARE) UiUtils.createRectangleBackground(Color.parseColor("#F1F1F1"), 0) else UiUtils.createOvalBackground(Color.parseColor("#F1F1F1"))
        view?.getView()?.imageView?.setGBSettingsImage(objectData.collectionImage, true)

        // Setting the listener on every refresh replaces any earlier one, so a reused row opens
        // the section of the indicator that bound it last.
        view?.view?.setOnClickListener { v ->
            val context = v.context
            val sectionId = objectData.sectionId
            val moduleType = Settings.getGbsettingsSectionsType(sectionId)
            // Click-to-call sections never open a screen; only other module types start
            // HomeRootActivity, with the id under the "sectionId" extra.
            if (moduleType == ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(context, sectionId)
            } else {
                val intent = Intent(context, HomeRootActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                context.startActivity(intent)

                // overridePendingTransition exists only on Activity, so from any other context the
                // launch keeps the default transition.
                if (context is Activity) {
                    context.overridePendingTransition(
                            R.anim.activity_forward_enter_lateral_animation,
                            R.anim.activity_forward_exit_lateral_animation
                    )
                }
            }
        }
    }

    /**
     * Every field is looked up by sectionId, and mIsRtl comes from the general section settings
     * rather than the design settings.
     */
    override fun getUIParameters(sectionId: String?): UIParams {
        val uiParams = UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_COLLECTIONLIST

        uiParams.separatorColor = DesignSettings.getGbsettingsSectionsDesignClassicSeparatorcolor(sectionId, designType)
        uiParams.thumbFormat = DesignSettings.getGbsettingsSectionsDesignClassicThumbformat(sectionId, designType)
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignClassicTitlefont(sectionId, designType)
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        return uiParams
    }


}
