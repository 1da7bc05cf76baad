/*
 * Builds one row of a visual collection list: a picture, an optional effect layer and a title.
 * Each constructor inflates the same cell layout into the view and caches six children. initUI
 * then sets the title font, shows at most one of two effect layers according to
 * UIParams.effectImage, and paints the background container. Both layers are hidden before the
 * choice, so a second initUI call on a reused view leaves only the newly chosen effect showing.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.data.SettingsConstants

class CollectionListVisualView : RelativeLayout {

    /**
     * Every constructor resolves these references with identical lookups, so a layout id change
     * must be repeated in all three.
     */
    lateinit var backgroundContainer: RelativeLayout
    lateinit var pictureImageView: GBImageView
    lateinit var overlayEffect: View
    lateinit var containerView: RelativeLayout
    lateinit var bandView: View
    lateinit var titleTextView: GBTextView

    constructor(context: Context?): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_visual_cell, this, true)

        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_visual_cell, this, true)

        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_visual_cell, this, true)

        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    /**
     * titleFont must be set before initUI. effectImageGradient is read only in the GRADIENT
     * branch, so it must be set only when effectImage is GRADIENT.
     */
    class UIParams: BaseUIParameters() {
        var listBackgroundColor: Int = Color.WHITE
        lateinit var titleFont: GBSettingsFont

        lateinit var effectImageGradient: GBSettingsGradient
        var effectImage: SettingsConstants.EffectImage = SettingsConstants.EffectImage.NONE
    }

    fun initUI(uiParams: UIParams) {

        titleTextView.setGBSettingsFont(uiParams.titleFont)

        // Reset both layers first; each branch below turns on only the layer it needs.
        overlayEffect.visibility = View.GONE
        bandView.visibility = View.GONE
        when(uiParams.effectImage) {
            SettingsConstants.EffectImage.BLUR -> {
                // The band gets white at 0.2 opacity through UiUtils.addOpacity, while the overlay
                // stays hidden in this case.
                bandView.setBackgroundColor(UiUtils.addOpacity(Color.WHITE, 0.2f))
                bandView.visibility = View.VISIBLE
            }
            SettingsConstants.EffectImage.GRADIENT -> {
                overlayEffect.alpha = 0.6f
                // With fewer than two colors no drawable is generated, so the overlay keeps
                // whatever background it already had while still shown at alpha 0.6.
                if(uiParams.effectImageGradient.colors.size >= 2) {
                    overlayEffect.background = uiParams.effectImageGradient.generateDrawable()
                }
                overlayEffect.visibility = View.VISIBLE
            }
            SettingsConstants.EffectImage.OPACITY -> {
                // Alpha goes back to 1 because an earlier GRADIENT call may have left it at 0.6.
                overlayEffect.alpha = 1f
                overlayEffect.setBackgroundColor(overlayEffect.resources.getColor(com.obvizo.mygbcommerce.R.color.overlay_effect_opacity_color))
                overlayEffect.visibility = View.VISIBLE
            }
            SettingsConstants.EffectImage.NONE -> {
                // Resetting alpha here stops a 0.6 left by an earlier GRADIENT call from carrying
                // over to the hidden overlay.
                overlayEffect.alpha = 1f
                overlayEffect.visibility = View.GONE
            }
            else -> {}
        }

        // This fixed color is applied on every call, whatever uiParams holds, and runs after the
        // effect choice.
        backgroundContainer.setBackgroundColor(Color.parseColor("#F1F1F1"))
    }
}
