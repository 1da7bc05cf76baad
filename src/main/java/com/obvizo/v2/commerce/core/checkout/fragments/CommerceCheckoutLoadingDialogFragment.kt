/*
 * Shows a full-screen, transparent, non-cancelable loading overlay with an optional title, and
 * closes itself once a shared Boolean LiveData turns false. newInstance puts the section id, text
 * and color into the arguments, but it hands over the caller's LiveData as a plain field, so only
 * the caller changing that value can close the dialog. onCreate reads the arguments and starts
 * observing the flag. onCreateDialog drops the title bar, onCreateView clears the window
 * background, onStart stretches the window over the screen, and onViewCreated fills and styles the
 * title.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

class CommerceCheckoutLoadingDialogFragment : DialogFragment() {
    companion object {
        private val TAG = "CommerceCheckoutLoadingDialogFragment"
        val EXTRA_SECTIONID = "sectionID"
        val EXTRA_TEXT = "text"
        val EXTRA_TEXTCOLOR = "textColor"

        fun newInstance(sectionID: String?, text: String, textColor: Int, isLoading: MutableLiveData<Boolean>): CommerceCheckoutLoadingDialogFragment {
            val f = CommerceCheckoutLoadingDialogFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionID)
            args.putString(EXTRA_TEXT, text)
            args.putInt(EXTRA_TEXTCOLOR, textColor)
            f.arguments = args
            // Back presses and outside touches do nothing, so the dialog leaves only through the
            // flag.
            f.isCancelable = false
            f.mIsLoading = isLoading
            return f
        }
    }

    /**
     * Starts as true, so an instance without a caller's flag stays open until something sets it to
     * false.
     */
    var mIsLoading = MutableLiveData<Boolean>().apply { value = true }

    private var sectionId: String? = null
    private var text: String? = null
    private var textColor: Int? = Color.WHITE

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            // Done here, before the dialog's content is set, because requestFeature is only
            // accepted before content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window

            if (window != null) {
                // Both dimensions are MATCH_PARENT, so the overlay covers the whole screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionId = arguments?.getString(EXTRA_SECTIONID)
        text = arguments?.getString(EXTRA_TEXT)
        // Falls back to white when the key is missing.
        textColor = arguments?.getInt(EXTRA_TEXTCOLOR, Color.WHITE)

        // A dialog restored after a rotation or a restore has lost the caller's flag, so it closes;
        // its caller shows a new one while it is still loading.
        if (savedInstanceState != null) {
            mIsLoading.value = false
        }

        // The observer is bound to the fragment's lifecycle and gets the current value once it is
        // started, so a false value that is already set, as after a restore, dismisses the dialog
        // right away.
        mIsLoading.observe(this) {
            if (!it) {
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.commerce_checkout_loading_dialog, container, false) as ViewGroup
        // Transparent background so only the layout content is visible
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = view.findViewById<GBTextView>(R.id.view_tv_title)
        textView.text = text
        textView.setGBSettingsFont(Settings.getGbsettingsSectionsCheckoutInfosTitlefont(sectionId))
        textView.setTextColor(textColor!!)
        // The title is hidden with GONE when Utils.isStringValid rejects the text, so an untitled
        // overlay shows only the rest of the layout.
        textView.visibility = if (Utils.isStringValid(text)) View.VISIBLE else View.GONE
    }
}
