/*
 * Builds one selectable row of a checkout radio group from a fixed inflated layout: a radio
 * indicator, a title, an optional subtitle and icon, and an extra container for more views.
 * Callers first call initUI with a GBRadioGroupHandler and UIParams, then call setContent with an
 * ID and texts. A click goes to the handler through dispatchRadioButtonClick. changeSelectState,
 * from GBRadioGroupHandler.RadioButtonInterface, sets isSelected, and the overridden setSelected
 * restyles the background, texts, icon and extra container. Selection styling reads uiParams, so
 * it depends on initUI having run first.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

open class CommerceCheckoutRadioButtonView : RelativeLayout, View.OnClickListener,
    GBRadioGroupHandler.RadioButtonInterface {

    /**
     * These lateinit views are assigned in init from the inflated layout, so they are ready
     * whichever constructor ran.
     */
    lateinit var viewContainer: GBRelativeLayout
    lateinit var radioButtonImageView: ImageView
    lateinit var textViewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var iconImageView: AppCompatImageView
    lateinit var extraContainer: CommerceCheckoutRadioButtonExtraContainer
    var itemID: String? = null
    var groupHandler: GBRadioGroupHandler? = null
    var uiParams: UIParams? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Runs for every constructor after RelativeLayout's. Inflating with attachToRoot true adds the
     * layout's views under this view, which lets the findViewById calls below find them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        radioButtonImageView = findViewById(R.id.view_iv_radio_button)
        textViewContainer = findViewById(R.id.view_text_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        iconImageView = findViewById(R.id.view_iv_icon)
        extraContainer = findViewById(R.id.view_extra_container)
        // Sets a minimum row height of 50 dp, converted to pixels for the current screen.
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    open fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        this.groupHandler = groupHandler
        this.uiParams = uiParams
        // Starts with the unselected background color. setSelected later swaps it for the selected
        // color.
        background = UiUtils.createRectangleBackground(
            uiParams.backgroundColor,
            0,
            uiParams.borderColor
        )
        viewContainer.setIsRtl(uiParams.isRtl)
        radioButtonImageView.setImageDrawable(
            UiUtils.generateRadioButtonStyle(
                uiParams.radioButtonColor,
                uiParams.selectedRadioButtonColor,
                uiParams.borderRadioButtonColor
            )
        )
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        subtitleTextView.setGBSettingsFont(uiParams.subtitleFont)
        // The extra container keeps these params and passes them on to its extra views.
        extraContainer.initUI(uiParams)
    }

    open fun setContent(
        id: String,
        titleText: String,
        subtitle: String?,
        imageUrl: String?
    ) {
        // getRadioButtonID returns this ID, and it throws if the ID is still null, so setContent
        // must run before the handler asks for it.
        itemID = id
        titleTextView.text = titleText
        subtitleTextView.apply {
            // Hidden when Utils.isStringValid rejects the subtitle, for example when it is null.
            // The text is still assigned.
            isVisible = Utils.isStringValid(subtitle)
            text = subtitle
        }
        iconImageView.apply {
            if (Utils.isStringValid(imageUrl)) {
                isVisible = true
                // With a valid URL, the icon is shown and DataManager loads the image into it.
                // Otherwise the icon is hidden.
                DataManager.instance().loadItemImage(imageUrl, this, null)
            } else {
                isVisible = false
            }
        }
    }

    /**
     * Sets the given drawable on the iconImageView, shown only if the UI params allow an icon
     */
    fun setIconDrawable(drawable: Drawable?) {
        // A null drawable leaves the icon as it was.
        drawable ?: return

        iconImageView.apply {
            // Requires initUI to have set uiParams, because the !! throws while they are null.
            isVisible = uiParams?.hasIcon!!
            setImageDrawable(drawable)
        }
    }

    fun selectRadioButton() {
        // Needs a handler from initUI or setRadioGroupHandler, since the !! throws without one.
        groupHandler!!.dispatchRadioButtonClick(this)
    }

    override fun onClick(v: View) {
        selectRadioButton()
    }

    override fun changeSelectState(state: Boolean) {
        // Assigning isSelected goes through the overridden setSelected below, so the whole row is
        // restyled.
        isSelected = state
    }

    open fun setRadioGroupHandler(radioGroupHandler: GBRadioGroupHandler) {
        groupHandler = radioGroupHandler
    }

    override fun getRadioButtonID(): String {
        return itemID!!
    }

    /**
     * Every selection change rebuilds the background, so uiParams must be set by then.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        iconImageView.isSelected = selected
        titleTextView.useSelectedColor(selected)
        subtitleTextView.useSelectedColor(selected)

        // For example, selected true uses selectedBackgroundColor and false uses backgroundColor.
        // Both default to white, so the background only changes when a caller passes a different
        // selected color.
        background = if (selected) {
            UiUtils.createRectangleBackground(
                uiParams!!.selectedBackgroundColor,
                0,
                uiParams!!.borderColor
            )
        } else {
            UiUtils.createRectangleBackground(
                uiParams!!.backgroundColor,
                0,
                uiParams!!.borderColor
            )
        }

        // Extra container must have same state (selected, not selected) as the radio button
        extraContainer.isSelected = selected
    }

    /**
     * Defaults: gray border, white backgrounds, transparent unselected indicator, and black
     * selected indicator and border. hasIcon is mutable and controls the icon's visibility in
     * setIconDrawable.
     */
    data class UIParams(
        val sectionId: String,
        val titleFont: GBSettingsFont,
        val subtitleFont: GBSettingsFont,
        val borderColor: Int = Color.GRAY,
        val backgroundColor: Int = Color.WHITE,
        val selectedBackgroundColor: Int = Color.WHITE,
        val radioButtonColor: Int = Color.TRANSPARENT,
        val selectedRadioButtonColor: Int = Color.BLACK,
        val borderRadioButtonColor: Int = Color.BLACK,
        val isRtl: Boolean = false,
        var hasIcon: Boolean = true,
        var hasRadioButton: Boolean = true
    )
}
