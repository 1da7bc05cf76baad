/*
 * A bag-reminder list cell that shows one item: a thumbnail, a title and subtitle, an out-of-stock
 * label, a quantity, and a price with an optional struck-through old price. The nested parameters
 * class reads fonts, thumbnail format and colours for a section from DesignSettings. initUI
 * applies those values, attaches the cell to a view model scoped to the activity, and reports the
 * cell's measured height once. The constructors inflate the layout and bind every child view, so
 * initUI and setPrice can be called in either order after construction. The parameters must
 * already be generated before they are passed to initUI.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.google.android.flexbox.FlexboxLayout

class BagReminderItemView : RelativeLayout {

    /**
     * Stays null until initUI runs. The same section id inside the same activity returns the same
     * instance, so every cell of a section shares one view model.
     */
    private var mViewModel : BagReminderViewModel? = null

    lateinit var foregroundView     : GBRelativeLayout
    lateinit var imageContainer     : FrameLayout

    lateinit var imageView          : ImageView
    lateinit var infosContainer     : LinearLayout
    lateinit var titleTextView      : GBTextView
    lateinit var subtitleTextView   : GBTextView
    lateinit var outOfStockTextView : GBTextView
    lateinit var quantityContainer  : LinearLayout
    lateinit var quantityTextView   : GBTextView
    lateinit var priceContainer     : FlexboxLayout
    lateinit var priceTextView      : GBTextView
    lateinit var strikePriceTextView: GBTextView
    lateinit var separatorView      : View

    /**
     * The setters are private, so only generateParameters fills these values. It returns this,
     * which lets a caller chain it directly into initUI.
     */
    class BagReminderItemUIParams: CommonListCellBaseUIParameters() {

        var salePriceFont   : GBSettingsFont? = null
            private set
        var strikePriceFont : GBSettingsFont? = null
            private set
        var titleFont       : GBSettingsFont? = null
            private set
        var subtitleFont    : GBSettingsFont? = null
            private set

        var thumbFormat: SettingsConstants.ThumbFormat? = null
            private set
        /**
         * Until generateParameters runs, this is 0, which Android reads as a fully transparent
         * colour.
         */
        var separatorColor: Int = 0
            private set

        private var backgroundColor : Int = 0

        override fun generateParameters(sectionId:String): BagReminderItemUIParams {
            super.generateParameters(sectionId)

            // Every lookup below uses the commerce bag design type, so these cells follow the
            // bag's design settings and not the generic list settings.
            val designType = DesignSettings.DesignType.COMMERCE_BAG
            salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, designType)
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, designType)
            titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, designType)
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, designType)
            thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, designType)
            backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, designType)
            separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, designType)

            return this
        }
    }

    constructor(context: Context) : super(context) {
        // Passing attachToRoot as true makes the inflated views children of this layout, which is
        // why findViewById on this works next. All three constructors repeat this binding, so a
        // changed view id must be updated in each one.
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)

        foregroundView      = findViewById(R.id.view_foreground)
        imageContainer      = findViewById(R.id.view_image_container)
        imageView           = findViewById(R.id.view_iv_image)
        infosContainer      = findViewById(R.id.view_infos_container)
        titleTextView       = findViewById(R.id.view_tv_title)
        subtitleTextView    = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView  = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer   = findViewById(R.id.view_container_quantity)
        quantityTextView    = findViewById(R.id.view_tv_quantity)
        priceContainer      = findViewById(R.id.view_price_container)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        priceTextView       = findViewById(R.id.view_tv_price)
        separatorView       = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)

        foregroundView      = findViewById(R.id.view_foreground)
        imageContainer      = findViewById(R.id.view_image_container)
        imageView           = findViewById(R.id.view_iv_image)
        infosContainer      = findViewById(R.id.view_infos_container)
        titleTextView       = findViewById(R.id.view_tv_title)
        subtitleTextView    = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView  = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer   = findViewById(R.id.view_container_quantity)
        quantityTextView    = findViewById(R.id.view_tv_quantity)
        priceContainer      = findViewById(R.id.view_price_container)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        priceTextView       = findViewById(R.id.view_tv_price)
        separatorView       = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)

        foregroundView      = findViewById(R.id.view_foreground)
        imageContainer      = findViewById(R.id.view_image_container)
        imageView           = findViewById(R.id.view_iv_image)
        infosContainer      = findViewById(R.id.view_infos_container)
        titleTextView       = findViewById(R.id.view_tv_title)
        subtitleTextView    = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView  = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer   = findViewById(R.id.view_container_quantity)
        quantityTextView    = findViewById(R.id.view_tv_quantity)
        priceContainer      = findViewById(R.id.view_price_container)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        priceTextView       = findViewById(R.id.view_tv_price)
        separatorView       = findViewById(R.id.view_separator_bottom)
    }

    fun initUI(uiParameters: BagReminderItemUIParams) {

        // This cast throws ClassCastException if the view was created with a context that is not a
        // FragmentActivity. The section id is the store key, so cells from different sections get
        // separate view models.
        val activity = context as FragmentActivity
        mViewModel = ViewModelProviders.of(activity).get(
            uiParameters.mSectionId,
            BagReminderViewModel::class.java
        )

        foregroundView.setIsRtl(Settings.getGbsettingsSectionsIsrtl(uiParameters.mSectionId))

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        foregroundView.setPadding(padding, padding, padding, padding)

        titleTextView.gbSettingsFont = uiParameters.titleFont
        // The quantity reuses the sale price font, so it matches the price text beside it.
        quantityTextView.gbSettingsFont = uiParameters.salePriceFont
        subtitleTextView.gbSettingsFont = uiParameters.subtitleFont
        strikePriceTextView.gbSettingsFont = uiParameters.strikePriceFont
        // Both price views are forced left-to-right so formatted amounts keep their digit and
        // symbol order inside right-to-left sections.
        strikePriceTextView.textDirection = View.TEXT_DIRECTION_LTR
        priceTextView.gbSettingsFont = uiParameters.salePriceFont
        priceTextView.textDirection = View.TEXT_DIRECTION_LTR

        separatorView.setBackgroundColor(uiParameters.separatorColor)

        // The !! throws if the subtitle font was never resolved. Only the size is copied, so the
        // label keeps its own typeface and colour. A plain setTextSize float is read as sp.
        outOfStockTextView.textSize = uiParameters.subtitleFont!!.size.toFloat()

        val layoutParams = imageView.layoutParams
        // With SQUARE, the height is set to the image width dimension. With PORTRAIT, the height
        // is 1.5 times the current width, so a width of 200 px gives 300 px. A null or any other
        // format leaves the inflated height unchanged.
        when(uiParameters.thumbFormat) {
            SettingsConstants.ThumbFormat.SQUARE -> {
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_image_width)
            }

            SettingsConstants.ThumbFormat.PORTRAIT -> {
                layoutParams.height = (layoutParams.width * 1.5).toInt()
            }

            else -> {}
        }
        // Setting layoutParams again is what makes the view request a new layout with the changed
        // height.
        imageView.layoutParams = layoutParams
        // The thumbnail border reuses the separator colour, so it matches the line at the bottom
        // of the cell.
        imageView.background = UiUtils.generateBackgroundBorder(context, uiParameters.separatorColor)

        // Reports the cell height to the view model once the view has been measured
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Before the first measure, measuredHeight is 0, so the listener stays registered
                // and tries again on the next pre-draw pass. Once the height is known, it is
                // published and the listener removes itself, so the value is sent a single time
                // per listener. Each call to initUI adds a new listener.
                if (measuredHeight > 0) {
                    mViewModel?.itemCellHeight?.value = measuredHeight
                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                // Returning true lets the current frame draw normally, whether or not the height
                // has been reported yet.
                return true
            }
        })
    }

    /**
     * The new price is always shown. The old price appears struck through only when it is greater
     * than 0. For example, (19.99, 29.99) shows both prices, while (19.99, 0.0) hides the old one.
     */
    fun setPrice(newPrice: Double, oldPrice: Double) {
        priceContainer.visibility = View.VISIBLE

        priceTextView.text = CommerceUtils.getFormattedPrice(newPrice)
        priceTextView.visibility = View.VISIBLE

        if (oldPrice > 0) {
            strikePriceTextView.visibility = View.VISIBLE
            strikePriceTextView.text = CommerceUtils.getFormattedPrice(oldPrice)
            strikePriceTextView.let {
                // The flag is OR-ed into the existing paint flags, so other paint flags are kept
                // and repeated calls leave the result unchanged.
                it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            // GONE instead of INVISIBLE removes the old price's space from the flexbox, so the new
            // price moves into its place.
            strikePriceTextView.visibility = View.GONE
        }
    }
}
