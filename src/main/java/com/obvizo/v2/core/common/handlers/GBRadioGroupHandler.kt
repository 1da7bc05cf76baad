/*
 * Keeps one selected item among custom radio button views laid out in a container. addRadioButton
 * registers and places each button, and every selection change goes through
 * dispatchRadioButtonClick, which unselects the old button, selects the new one and notifies the
 * listener. The chosen ID is kept in selectedID. reset does not clear selectedID, so a button
 * re-added later with that ID is selected again. listData holds the strings the buttons were built
 * from, for comparison in isNewDataEquals.
 */
package com.obvizo.v2.core.common.handlers

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvizo.mygbcommerce.R

class GBRadioGroupHandler(private val containerView: ViewGroup){

    private var selectedID: String? = null

    val listRadioButtons = ArrayList<RadioButtonInterface>()
    var currentSelection: RadioButtonInterface? = null
        private set
    private var radioGroupListener: RadioGroupListener? = null
    private var listData: MutableList<String> = ArrayList()

    fun setRadioGroupListener(listener: RadioGroupListener?) { radioGroupListener = listener }

    fun setListData(data: MutableList<String>) { listData = data }

    interface RadioGroupListener {
        /** Notify the new selection.
         */
        fun onSelectionChange(currentSelection: RadioButtonInterface?)
    }

    interface RadioButtonInterface{
        fun changeSelectState(selected: Boolean)
        fun getRadioButtonID(): String
    }

    /**
     * Clicking the button that is already selected only selects it again, with no listener call.
     * Any other argument, null included, unselects the old button and passes the new selection to
     * the listener.
     */
    fun dispatchRadioButtonClick(currentSelection: RadioButtonInterface?){
        if (this.currentSelection != null && this.currentSelection?.getRadioButtonID().equals(currentSelection?.getRadioButtonID(),false)) {
            this.currentSelection = currentSelection
            this.currentSelection?.changeSelectState(true)
        } else {
            this.currentSelection?.changeSelectState(false)
            this.currentSelection = currentSelection
            this.currentSelection?.changeSelectState(true)
            radioGroupListener?.onSelectionChange(this.currentSelection)
        }

        selectedID = this.currentSelection?.getRadioButtonID()
    }

    /**
     * An ID that matches no button changes nothing, while null clears the selection.
     */
    fun selectRadioButtonById(id: String?){
        if (id != null) {
            listRadioButtons.forEach {
                if (it.getRadioButtonID() == id) {
                    dispatchRadioButtonClick(it)
                }
            }
        } else {
            dispatchRadioButtonClick(null)
        }
    }


    fun addRadioButton(radioButton: RadioButtonInterface){
        listRadioButtons.add(radioButton)

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = containerView.resources.getDimension(R.dimen.customer_radiobox_padding).toInt()
        }

        // The button must also be a View; it is stacked full width below the previous one with a
        // top margin.
        containerView.addView(radioButton as View, params)
        if (selectedID != null) {
            if (radioButton.getRadioButtonID() == selectedID) {
                dispatchRadioButtonClick(radioButton)
            }
        }
    }

    fun reset(){
        listRadioButtons.clear()
        // Clears the very list that was passed to setListData, because only its reference was
        // stored.
        listData.clear()
        containerView.removeAllViews()
    }

    /**
     * Order matters: ["a","b"] against ["b","a"] gives false.
     */
    fun isNewDataEquals(listData: List<String>): Boolean {
        if (listData.size != this.listData.size) {
            return false
        }
        listData.indices.forEach {
            if (listData[it] != this.listData[it]) {
                return false
            }
        }
        return true
    }
}
