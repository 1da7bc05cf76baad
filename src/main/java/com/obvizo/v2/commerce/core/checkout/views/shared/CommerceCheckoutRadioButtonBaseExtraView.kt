/*
 * Base class for views that extend a checkout radio button row. It stores the row's UIParams for
 * subclasses and provides a no-op selection hook for them to override.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout

abstract class CommerceCheckoutRadioButtonBaseExtraView : GBRelativeLayout {

    protected var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

	/**
	 * Constructors
	 */
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context) : this(context, null)

	/**
	 * UI init to override
	 */
	open fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        // Always sets the layout to left-to-right here, whatever the params hold; subclasses that
        // override this can apply their own direction.
        setIsRtl(false)
        this.uiParams = uiParams
	}

	/**
	 * Receiver methods
	 * To override
	 */
	open fun setRadioSelected(isSelected: Boolean) {
		// To override
	}
	
}
