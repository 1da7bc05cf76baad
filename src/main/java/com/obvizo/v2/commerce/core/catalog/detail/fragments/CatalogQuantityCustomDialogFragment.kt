/*
 * Builds a number-entry AlertDialog bound to the same ProductDetailsViewModel as the product
 * screen. It finds that view model through the activity, under the product id as key. Only a
 * positive quantity within the available stock is written to productQuantity; anything else shows
 * a toast and changes nothing.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.languages.Languages

/**
 * Asks for a quantity of the product above the dropdown's choices, and sets it as the product's
 * quantity (in its activity's ProductDetailsViewModel) if it is one its stock allows.
 */
class CatalogQuantityCustomDialogFragment() : DialogFragment() {

    constructor(productId: String?) : this() {
        // The id goes in the arguments rather than a field, so it survives the fragment being
        // recreated through the no-argument constructor.
        arguments = Bundle().apply { putString(EXTRA_PRODUCT_ID, productId) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val productId = arguments?.getString(EXTRA_PRODUCT_ID) ?: ""
        // The activity scope and the productId key, or "" when it is missing, match
        // CatalogProductDetailActivity's lookup. The dialog therefore gets the screen's view model
        // instead of a new one.
        val viewModel = ViewModelProviders.of(requireActivity()).get(productId, ProductDetailsViewModel::class.java)
        val field = EditText(requireContext())
        field.inputType = InputType.TYPE_CLASS_NUMBER
        field.hint = Languages.getCommerceDetailsInsertQuantity()
        return AlertDialog.Builder(requireContext())
            .setTitle(Languages.getCommerceDetailsQuantity())
            .setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val quantity = field.text.toString().toIntOrNull()
                val stock = viewModel.availableStock
                // A null or negative stock counts as no limit. With stock 5: "3" is set, "7" or
                // "0" shows the toast, and text that toIntOrNull cannot read also shows it,
                // including a number too large for Int.
                if (quantity != null && quantity > 0 && (stock == null || stock < 0 || quantity <= stock)) {
                    viewModel.productQuantity.value = quantity
                } else {
                    Toast.makeText(requireContext(), Languages.getCommerceDetailsInvalidQuantity(), Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        val TAG: String = CatalogQuantityCustomDialogFragment::class.java.simpleName
        private const val EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID"
    }
}
