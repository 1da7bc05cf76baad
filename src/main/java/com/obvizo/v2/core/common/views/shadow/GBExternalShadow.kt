/*
 * Wraps the kit's external shadow around a child and offsets the parent's margins to make room for
 * the shadow. setViewLayoutParams must be called first: it records the original margins and moves
 * a fixed width onto the first child. setGBSettingsShadow then applies the shadow. If margins were
 * recorded and the view has a parent, it also rewrites that parent's margins.
 */
package com.obvizo.v2.core.common.views.shadow

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvizo.gbuikit.components.shadow.externalshadow.GBUIExternalShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

class GBExternalShadow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GBUIExternalShadow(context, attrs, defStyleAttr) {

    /**
     * These stay null until setViewLayoutParams runs, and updateViewMargins does nothing while the
     * left margin is null.
     */
    private var originalLeftMargin: Int? = null
    private var originalTopMargin: Int? = null
    private var originalRightMargin: Int? = null
    private var originalBottomMargin: Int? = null

    fun setGBSettingsShadow(gbSettingsShadow: GBSettingsShadow, gbSettingsShape: GBSettingsShape) {
        this.setShadow(GBUISettingsHelper.buildGBUIShadow(gbSettingsShadow), GBUISettingsHelper.buildGBUIShape(gbSettingsShape), 0)
        updateViewMargins()
    }

    /**
     * The cast throws if params is null or not MarginLayoutParams. The caller's params object is
     * modified in place.
     */
    fun setViewLayoutParams(params: ViewGroup.LayoutParams?) {
        val marginParams = params as ViewGroup.MarginLayoutParams
        originalLeftMargin = marginParams.leftMargin
        originalTopMargin = marginParams.topMargin
        originalRightMargin = marginParams.rightMargin
        originalBottomMargin = marginParams.bottomMargin
        val width = marginParams.width
        // A fixed width, for example 300 px, turns this view into WRAP_CONTENT. The 300 then goes
        // to the first child if that child's width is MATCH_PARENT or WRAP_CONTENT. A MATCH_PARENT
        // width in params leaves all widths alone.
        if (width > 0 || width == FrameLayout.LayoutParams.WRAP_CONTENT) {
            marginParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
            this.layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT

            // If there is a width, put the value to first view child
            if (childCount > 0 && getChildAt(0).layoutParams.width < 0) {
                getChildAt(0).layoutParams.width = width
            }
        }
    }

    private fun updateViewMargins() {
        originalLeftMargin?.let {
            if (parent != null) {
                // The margins go into the parent's params, which are set back on the parent at the
                // end so it lays out again.
                val parentLayoutParams = (parent as ViewGroup).layoutParams

                val leftMargin = originalLeftMargin!!
                val rightMargin = originalRightMargin!!
                // Without shadow margins the original margins are restored. Otherwise each shadow
                // margin is subtracted; for example, an original left margin of 16 minus a
                // shadowMarginLeft of 6 gives 10.
                if (!hasMargins()) {
                    (parentLayoutParams as ViewGroup.MarginLayoutParams).leftMargin = leftMargin
                    parentLayoutParams.rightMargin = rightMargin
                    parentLayoutParams.bottomMargin = originalBottomMargin!!
                    parentLayoutParams.topMargin = originalTopMargin!!
                } else {
                    (parentLayoutParams as ViewGroup.MarginLayoutParams).leftMargin = leftMargin - shadowMarginLeft
                    parentLayoutParams.rightMargin = rightMargin - shadowMarginRight
                    parentLayoutParams.topMargin = originalTopMargin!! - shadowMarginTop
                    parentLayoutParams.bottomMargin = originalBottomMargin!! - shadowMarginBottom
                }
                ((parent) as ViewGroup).layoutParams = parentLayoutParams
            }
        }
    }
}
