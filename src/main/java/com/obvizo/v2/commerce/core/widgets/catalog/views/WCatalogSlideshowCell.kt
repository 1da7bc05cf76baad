/*
 * Lays out one cell of a catalog slideshow widget: a thumbnail with a colour overlay, a block with
 * a title and subtitle, and an action button. The nested parameters class reads a widget's
 * settings through WidgetsSettings when generateWidgetParameters is called. initUI then applies
 * those values to the views. The views are found in init, so they exist before any initUI call.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class WCatalogSlideshowCell : WidgetCommonCell {

    var thumbnailImageView: GBImageView
    var titleTextView: GBTextView
    var subtitleTextView: GBTextView
    var infosContainer: LinearLayout
    var cellButton: GBButtonIcon
    var effectContainer: FrameLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after whichever constructor's super call, so all three constructors inflate the layout
     * into mContent and bind every view. The layout is attached to mContent, so findViewById
     * searches it from the cell root.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)
        effectContainer = findViewById(R.id.view_effect_container)
        thumbnailImageView = findViewById(R.id.view_widget_cell_thumbnail)
        infosContainer = findViewById(R.id.view_widget_cell_infos_container)
        titleTextView = findViewById(R.id.view_widget_cell_title)
        subtitleTextView = findViewById(R.id.view_widget_cell_subtitle)
        cellButton = findViewById(R.id.view_widget_cell_button)
    }

    // Views are bound in init, once the layout has been inflated
    override fun findViews() {}

    /**
     * Each accessor returns the same instance that init bound, not a copy.
     */
    val viewImageThumbnail: GBImageView get() = thumbnailImageView

    val viewTextTitle: GBTextView get() = titleTextView

    val viewTextSubtitle: GBTextView get() = subtitleTextView

    val viewButton: GBButtonIcon get() = cellButton

    /**
     * Call this after generateWidgetParameters has filled the parameters, because every value it
     * reads starts as a default. super.initUI runs first, and the settings after it take priority
     * over what it set.
     */
    fun initUI(uiParameters: CatalogSlideshowCellUIparams) {
        super.initUI(uiParameters)

        titleTextView.setGBSettingsFont(uiParameters.mTitleFont)
        subtitleTextView.setGBSettingsFont(uiParameters.mSubtitleFont)

        val contentParams = mContent.layoutParams as FrameLayout.LayoutParams
        // Makes the content exactly screen width minus both side margins, for example 1080 - 24 -
        // 24 = 1032 px.
        contentParams.width = UiUtils.getScreenWidth(context) - uiParameters.mMarginLeft - uiParameters.mMarginRight
        mContent.layoutParams = contentParams
        invalidate()

        // Centered widget: center the infos block and its texts
        if (uiParameters.horizontalAlign.gravityRTL == Gravity.CENTER_HORIZONTAL) {
            infosContainer.gravity = Gravity.CENTER
            titleTextView.gravity = Gravity.CENTER
            subtitleTextView.gravity = Gravity.CENTER
        }

        // Uses the same common padding on both sides and none on top or bottom, so the texts are
        // inset from the cell edges.
        infosContainer.setPadding(getResources().getDimensionPixelOffset(com.obvizo.mygbcommerce.R.dimen.widget_common_padding), 0, resources.getDimensionPixelOffset(com.obvizo.mygbcommerce.R.dimen.widget_common_padding), 0)

        // Set after the gravity step, so the configured alignment still controls how text sits
        // inside each text view.
        titleTextView.textAlignment = uiParameters.textAlignment
        subtitleTextView.textAlignment = uiParameters.textAlignment

        cellButton.setText(uiParameters.buttonTitle)
        // The rounded border is set before styleButtonWithLevel, so the level 2 style is applied
        // on top of it.
        cellButton.setBackgroundResource(com.obvizo.mygbcommerce.R.drawable.edit_text_rounded_border)
        cellButton.styleButtonWithLevel(2, uiParameters.actionButtonSettings)
        // GONE, unlike INVISIBLE, leaves no empty space in the layout for the hidden button.
        cellButton.visibility = if (uiParameters.buttonDisplay) View.VISIBLE else View.GONE

        // Clears both backgrounds so the image and the effect layer are not covered by a solid
        // colour.
        mContent.setBackgroundColor(Color.TRANSPARENT)
        mWidgetContent.setBackgroundColor(Color.TRANSPARENT)

        // Image effect: 1 = gradient overlay, 2 = black overlay
        when (uiParameters.mEffectImage) {
            1 -> {
                effectContainer.background = UiUtils.generateGradientBackground(uiParameters.mGrandient)
                // The image is drawn at half opacity so the overlay colour mixes with it. Any
                // other effect value leaves the container and the alpha unchanged.
                thumbnailImageView.alpha = 0.5f
            }
            2 -> {
                effectContainer.setBackgroundColor(Color.BLACK)
                thumbnailImageView.alpha = 0.5f
            }
        }
    }

    /**
     * Each property keeps its default until generateWidgetParameters runs. Its setters are
     * private, so only that method changes them.
     */
    class CatalogSlideshowCellUIparams : WidgetCommonBaseUIParameters() {

        var horizontalAlign: HorizontalAlign = HorizontalAlign.LEFT
            private set
        /**
         * The default is TEXT_START, but the settings lookup falls back to VIEW_START when it is
         * given a widget id.
         */
        var textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            private set
        var actionButtonSettings: GBSettingsButton = GBSettingsButton()
            private set
        var buttonTitle: String = "Buy now"
            private set
        var buttonDisplay: Boolean = false
            private set
        var mEffectImage: Int = 1
            private set
        var mGrandient: GBSettingsGradient = GBSettingsGradient()
            private set

        private var mCellOpacity: Float = 1f
        private var mWidgetBackgroundOpacity: Float = 1f
        private var mCellBackgroundOpacity: Float = 1f

        /**
         * Runs the base class lookup first, then reads this widget's own values by widgetId. It
         * returns this, so the call can be chained straight into initUI.
         */
        override fun generateWidgetParameters(sectionId: String, widgetId: String): CatalogSlideshowCellUIparams {
            super.generateWidgetParameters(sectionId, widgetId)

            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId)
            textAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START)

            mCellOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)
            mWidgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId)
            mCellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)

            actionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId)
            buttonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId)
            buttonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId)

            mGrandient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId)
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId)

            return this
        }
    }
}
