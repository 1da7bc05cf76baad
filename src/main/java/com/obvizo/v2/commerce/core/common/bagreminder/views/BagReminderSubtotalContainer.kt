/*
 * Shows a subtotal label and price for the bag, styled per section and kept current from the
 * shared bag LiveData. Each constructor inflates the same layout, binds the three child views and
 * adds horizontal padding. initUI must then be called with a section id and a context that is a
 * LifecycleOwner. It sets direction, fonts and label text, then starts observing the bag so each
 * new bag value rewrites the price text.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class BagReminderSubtotalContainer : RelativeLayout {

    /**
     * Holds the observer registered in initUI; it stays null until initUI runs.
     */
    private var obsLiveBag: Observer<GBBag>? = null

    var subtotalContainer: GBRelativeLayout
    var labelTextView: GBTextView
    var valueTextView : GBTextView

    /**
     * The layout is inflated with attachToRoot true, so its children join this view and
     * findViewById can resolve them at once. Padding is applied only left and right, using the bag
     * item padding.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)
        subtotalContainer = findViewById(R.id.subtotal_container)
        labelTextView = findViewById(R.id.view_tv_subtotal_label)
        valueTextView = findViewById(R.id.view_tv_subtotal_value)

        val padding = this.resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)
        subtotalContainer = findViewById(R.id.subtotal_container)
        labelTextView = findViewById(R.id.view_tv_subtotal_label)
        valueTextView = findViewById(R.id.view_tv_subtotal_value)

        val padding = this.resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)
        subtotalContainer = findViewById(R.id.subtotal_container)
        labelTextView = findViewById(R.id.view_tv_subtotal_label)
        valueTextView = findViewById(R.id.view_tv_subtotal_value)

        val padding = this.resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }
    fun initUI(sectionId: String, context: Context?) {
        // Layout direction comes from the section's settings, so RTL sections mirror the label and
        // value.
        subtotalContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        labelTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )
        valueTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )

        labelTextView.setText(Languages.getCommerceBagSubtotal())
        // The price keeps left-to-right text direction even in RTL sections, so the formatted
        // amount is laid out the same way everywhere.
        valueTextView.textDirection = View.TEXT_DIRECTION_LTR
        // Runs for every bag the LiveData emits and replaces the value text with the bag's
        // subtotal formatted by CommerceUtils.getFormattedPrice.
        obsLiveBag = Observer<GBBag> {
            valueTextView.text = CommerceUtils.getFormattedPrice(it?.subtotalValue!!)
        }
        // Observation is bound to the given context's lifecycle, so LiveData delivers bag updates
        // only while that owner is started or resumed. The context must implement LifecycleOwner,
        // or the cast throws.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(context as LifecycleOwner, obsLiveBag!!)
    }
}
