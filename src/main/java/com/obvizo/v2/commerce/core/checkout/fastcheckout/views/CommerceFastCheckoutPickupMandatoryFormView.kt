/*
 * Changes how the mandatory form sends the order for pickup checkout. Each call first cancels any
 * pending delayed update and returns early while the form is not visible. It then marks the form
 * as no longer being edited. A forced call defers the push by `TIME_TO_UPDATE_MULTIPLE`, while a
 * normal call pushes the order to the LiveData and the view model at once.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel

class CommerceFastCheckoutPickupMandatoryFormView  @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null, defStyle : Int = 0) : CommerceFastCheckoutMandatoryFormView(context, attrs, defStyle) {

    override fun updateOrderOnServer(force: Boolean) {
        // Dropping queued runnables means rapid repeated calls collapse into the last one, so only
        // one delayed update can be pending.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if(this.visibility != View.VISIBLE) return
        (mViewModel as? FastCheckoutViewModel)?.changeEditingFormState(false)
        if(force) {
            mUpdateOrderDelayHandler.postDelayed({
                // The delayed push re-checks the company and VAT fields when it fires, not when it
                // was scheduled; if both are hidden by then, nothing is sent.
                if(mCompanyMandatoryTextField.visibility == View.VISIBLE || mVatMandatoryTextField.visibility == View.VISIBLE) {
                    mCurrentOrder?.toUpdateOnServer = true
                    mOrderLiveData?.value = mCurrentOrder
                    (mViewModel as? FastCheckoutViewModel)?.updateOrder()
                }
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            mCurrentOrder?.toUpdateOnServer = true
            // `postValue` hands the order to observers asynchronously, so they see it only after
            // this call has returned.
            mOrderLiveData?.postValue(mCurrentOrder)
            (mViewModel as? FastCheckoutViewModel)?.updateOrder()
        }
    }
}
