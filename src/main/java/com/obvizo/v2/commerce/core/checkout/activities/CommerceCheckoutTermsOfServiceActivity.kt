/*
 * Shows the shop's terms text, padded inside a scroll view, with the legal name as the title. Both
 * are read once from the repository's current commerce infos, and each falls back to an empty
 * string while no infos are loaded.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.ScrollView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.views.GBTextView

/**
 * The shop's terms of sale, as its commerce settings give them, under its legal name.
 */
class CommerceCheckoutTermsOfServiceActivity : GBNavbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is read only once, so infos that arrive later don't refresh this screen.
        val infos = CommerceRepository.getInstance().commerceInfos.value
        mNavBar.setTitle(infos?.legal_name ?: "", true)
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId)) { finish() }
        val text = GBTextView(this)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.text = infos?.terms_of_service ?: ""
        val scroll = ScrollView(this)
        scroll.addView(text)
        mContent.addView(scroll)
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, CommerceCheckoutTermsOfServiceActivity::class.java)
            // A context that is not an activity, such as an application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
