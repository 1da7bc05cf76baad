/*
 * Holds a title, a dropdown and a placeholder. initUI styles them, wires the dropdown's selection
 * to the view model and observes the order's delivery slots. Each list of slots either shows the
 * placeholder or refills the dropdown behind a leading empty entry, so dropdown position p stands
 * for slot p - 1. mSlots keeps that mapping for the selection listener.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Delivery slot of the order's shipping method: a list of its slots, "<day> - <start> - <end>",
 * those no longer available greyed out; choosing one sends it to the order. Without any slot
 * available, a placeholder tells so.
 */
class CommerceCheckoutDeliverySlotsView(context: Context) : CommerceCheckoutBaseView(context) {

    val titleTextView = GBTextView(context)
    val slotsDropdown = GBDeliverySlotDropdown(context)
    val emptyTextView = GBTextView(context)
    /**
     * Holds the slots behind the dropdown entries. displayEmptyContainer clears it, so any stale
     * selection maps to no slot.
     */
    private var mSlots: List<GBDeliverySlots> = emptyList()

    init {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.addView(titleTextView)
        container.addView(slotsDropdown)
        container.addView(emptyTextView)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The placeholder stays hidden until a list arrives with no available slot.
        emptyTextView.visibility = View.GONE
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType))
        titleTextView.text = Languages.getCommerceCheckoutDeliverySlotsSubtitle()
        emptyTextView.setGBSettingsFont(textFont)
        emptyTextView.text = Languages.getCommerceCheckoutDeliverySlotsUnavailablePlaceholder()
        slotsDropdown.initFieldMaterialStyle(GBAbsField.UIParams().apply {
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
            mLabelColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }, true)
        slotsDropdown.setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectTimeSlot())
        slotsDropdown.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the empty choice
                val slot = mSlots.getOrNull(position - 1) ?: return
                // Only an available slot that differs from the selected one is sent, so picking
                // the current slot again sends nothing; e.g. position 2 gives mSlots[1].
                if (slot.available == true && !DeliverySlotsUtils.compareDeliverySlots(slot, mViewModel?.mSelectedDeliverySlot?.value)) {
                    mViewModel?.updateDeliverySlotSelection(slot)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        // The view must be built with a context that is a LifecycleOwner, such as an activity, or
        // this cast fails. Without a view model nothing is observed.
        mViewModel?.getOrderDeliverySlotsLiveData()?.observe(context as LifecycleOwner) { slots -> showSlots(slots) }
    }

    private fun showSlots(slots: List<GBDeliverySlots>) {
        if (!DeliverySlotsUtils.hasDeliverySlotsAvailable(slots.toMutableList())) {
            displayEmptyContainer()
            return
        }
        emptyTextView.visibility = View.GONE
        slotsDropdown.visibility = View.VISIBLE
        mSlots = slots
        val labels = slots.map { DeliverySlotsUtils.getDayOfWeekFromDate(it.date) + " - " + DeliverySlotsUtils.getTimeSlotString(it) }
        // indexOfFirst gives -1 when no slot matches the selection, so the position becomes 0, the
        // empty entry; a selected third slot (index 2) gives position 3.
        val selected = slots.indexOfFirst { DeliverySlotsUtils.compareDeliverySlots(it, mViewModel?.mSelectedDeliverySlot?.value) }
        // Disabled indices are shifted by one for the leading empty entry; e.g. availability [yes,
        // no, yes] disables position 2.
        slotsDropdown.setDisabledIndexList(slots.indices.filter { slots[it].available != true }.map { it + 1 })
        slotsDropdown.refreshSpinnerElements(listOf("") + labels, selected + 1)
    }

    /**
     * Shows the placeholder of a shipping method without any slot available.
     */
    fun displayEmptyContainer() {
        mSlots = emptyList()
        slotsDropdown.visibility = View.GONE
        emptyTextView.visibility = View.VISIBLE
    }
}
