/*
 * Opens the quick-buy popup by adding a QuickBuyPopupFragment, built from the section, product and
 * variant ids, under its TAG. The context must be a FragmentActivity, and the commit allows state
 * loss.
 */
package com.obvizo.v2.commerce.core.common.quickbuy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment

object QuickBuyPopupManager{

    private val TAG = QuickBuyPopupManager::class.java.simpleName
    fun initalizePopup(context: Context, sectionId: String, productId: String, variantId: String) {
        (context as FragmentActivity).supportFragmentManager.beginTransaction().add(
            QuickBuyPopupFragment.newInstance(sectionId,productId,variantId), QuickBuyPopupFragment.TAG
        ).commitAllowingStateLoss()


    }
}
