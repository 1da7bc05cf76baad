/*
 * Binds one collection entry to a visual list row built on a CollectionListVisualView. initCell
 * applies UIParams, and refreshCell sets the title, picture, spacing and a click handler.
 * getUIParameters reads a section's visual design settings under the commerce collection list
 * design type. A click routes the same way as the classic row: click-to-call sections go to the
 * link handler, and all others open HomeRootActivity for the entry's sectionId.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView.UIParams
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

class CollectionListVisualIndicator(model: CollectionItem?) : GBRecyclerViewIndicator<CollectionListVisualView, CollectionItem, UIParams>(model) {

    /**
     * params is force-unwrapped, so a null value throws a NullPointerException, while a null
     * holder or view skips styling.
     */
    override fun initCell(view: GBRecyclerViewHolder<CollectionListVisualView>?, params: UIParams?) {
        view?.getView()?.initUI(params!!)
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CollectionListVisualView {
        return CollectionListVisualView(context)
    }

    override fun refreshCell(view: GBRecyclerViewHolder<CollectionListVisualView>?, innerAdapter: GBBaseRecyclerAdapter<*>?, params: UIParams?, section: Int, row: Int) {

        view?.getView()?.titleTextView?.text = objectData.title
        view?.getView()?.pictureImageView?.setGBSettingsImage(objectData.collectionImage, false)

        // view is force-unwrapped here, so a null holder throws instead of being skipped as in the
        // two lines above.
        val padding = view!!.view.resources.getDimensionPixelSize(R.dimen.collection_list_visual_padding)
        // Rows in section 0 get the full top padding and all others half, with half at the bottom.
        // With padding 16, a section 0 row has top 16 and bottom 8, and a later row has top 8, so
        // rows end up separated by 8 + 8 = 16.
        view.view?.setPadding(padding, if (section == 0) padding else padding / 2, padding, padding / 2)

        // The listener is replaced on each refresh, so a reused row acts on the entry of the
        // indicator that bound it last.
        view.view?.setOnClickListener { v ->
            val context = v.context
            val sectionId = objectData.sectionId
            val moduleType = Settings.getGbsettingsSectionsType(sectionId)
            // Click-to-call sections never open a screen; only other module types start
            // HomeRootActivity with the "sectionId" extra.
            if (moduleType == ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(context, sectionId)
            } else {
                val intent = Intent(context, HomeRootActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                context.startActivity(intent)

                if (context is Activity) {
                    // The animations come from com.obvizo.mygbcommerce.R, not the imported
                    // module R used for the dimension above.
                    context.overridePendingTransition(
                        com.obvizo.mygbcommerce.R.anim.activity_forward_enter_lateral_animation,
                        com.obvizo.mygbcommerce.R.anim.activity_forward_exit_lateral_animation
                    )
                }
            }
        }
    }

    /**
     * All four values are read for the given sectionId, so rows of different sections can be
     * styled differently.
     */
    override fun getUIParameters(sectionId: String?): UIParams {
        val uiParams = UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_COLLECTIONLIST

        // The background colour is the configured colour combined with the configured opacity
        // through UiUtils.addOpacity, both read for the same section and design type.
        uiParams.listBackgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(sectionId, designType), DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(sectionId, designType))
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignVisualTitlefont(sectionId, designType)
        uiParams.effectImage = DesignSettings.getGbsettingsSectionsDesignVisualEffectimage(sectionId, designType)
        uiParams.effectImageGradient = DesignSettings.getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(sectionId, designType)

        return uiParams
    }


}
