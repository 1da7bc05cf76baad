/*
 * Picks the default icon for a section: the section's configured thumbnail when its URL passes
 * Utils.isStringValid, otherwise the bundled user-profile placeholder drawable.
 */
package com.obvizo.v2.core.common.utils

import android.graphics.Bitmap

import com.obvizo.mygbcommerce.R
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.Settings

object ChatUtils {
    fun getDefaultIcon(sectionId: String): Bitmap {
        val bitmap : Bitmap
        // The settings URL is read twice, once here for the test and once to load the bitmap.
        if(Utils.isStringValid(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId))) {
            bitmap = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId))
        } else {
            bitmap = DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder)
        }
        return bitmap
    }
}
