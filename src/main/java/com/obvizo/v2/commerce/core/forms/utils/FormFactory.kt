/*
 * Builds form field views from the field type that Settings stores for a section and field id.
 * Each type maps to a material field class, and any other type maps to an empty placeholder field.
 * Every created field then gets initField, and may lose its top and bottom padding. Two helpers
 * act on views already built: one pre-fills empty name or mail inputs from the logged-in user, and
 * one forwards a refresh to material fields.
 */
package com.obvizo.v2.commerce.core.forms.utils

import android.content.Context
import android.view.View
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldAddress
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBreak
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCheckboxes
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCommon
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDatePicker
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDropdown
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldFile
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldPrice
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldRadio
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldTimePicker
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFieldEmpty
import com.obvizo.v2.core.forms.fields.GBFieldFile
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

class FormFactory {

    companion object {

        fun createField(
            context: Context?,
            sectionId: String?,
            fieldId: String?,
            fileFieldListener: GBFieldFile.FormFileFieldListener?,
            compactPadding: Boolean,
            childId: Int
        ): GBFieldCommon {
            // Nullable only until the when assigns it; every branch, else included, sets it, which
            // is what the !! below relies on.
            var field: GBFieldCommon? = null
            // Any type value not listed below falls to else and gets a GBFieldEmpty.
            when (Settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId)) {
                // These seven text-like types share one basic field, and only this branch receives
                // childId.
                FormsFieldType.SINGLE_LINE,
                FormsFieldType.MAIL,
                FormsFieldType.NAME,
                FormsFieldType.PHONE,
                FormsFieldType.WEBSITE,
                FormsFieldType.NUMBER,
                FormsFieldType.PARAGRAPH -> {
                    field = GBMatFieldBasic(context)
                    field.setChildId(childId)
                }

                FormsFieldType.SECTIONBREAK -> field = GBMatFieldBreak(context)
                FormsFieldType.RADIO -> field = GBMatFieldRadio(context)
                FormsFieldType.CHECKBOXES -> field = GBMatFieldCheckboxes(context)
                FormsFieldType.DROPDOWN -> field = GBMatFieldDropdown(context)
                FormsFieldType.DATE -> field = GBMatFieldDatePicker(context)
                FormsFieldType.TIME -> field = GBMatFieldTimePicker(context)
                FormsFieldType.PRICE -> field = GBMatFieldPrice(context)
                FormsFieldType.ADDRESS -> field = GBMatFieldAddress(context)
                // The file listener is set before initField, so it is in place when the field
                // initialises.
                FormsFieldType.FILES -> {
                    field = GBMatFieldFile(context)
                    (field as GBMatFieldFile).setFormFieldListener(fileFieldListener)
                }
                else -> field = GBFieldEmpty(context)
            }

            // Runs after construction and after childId or the listener are set, for every type.
            field!!.initField(sectionId, fieldId)

            if (compactPadding) {
                // Runs after initField, so it replaces the top and bottom padding set there, such
                // as GBMatFieldRadio's border. Left and right padding are kept.
                field.setPadding(field.paddingLeft, 0, field.paddingRight, 0)
            }

            return field
        }

        /**
         * Fills a basic field only when its text is empty and a user is logged in, so typed input
         * is never overwritten.
         */
        fun setDefaultFieldValue(formField: View) {
            if (formField is GBMatFieldBasic) {
                val editText = formField.getBasicEditText().text.toString()
                if (GBApiUserManager.instance().isLoggedIn && !Utils.isStringValid(editText)) {
                    val formsFieldType =
                        (formField as GBMatFieldBasic).getFormsFieldType()
                    if (formsFieldType != null) {
                        // MAIL gets the user's email and NAME the display name; other basic types
                        // such as PHONE stay empty.
                        when (formsFieldType) {
                            FormsFieldType.MAIL -> formField.setText(
                                GBAppUser.instance().email
                            )

                            FormsFieldType.NAME -> formField.setText(
                                GBAppUser.instance().displayName
                            )

                            else -> {}
                        }
                    }
                }
            }
        }

        /**
         * Views that are not GBMatFieldCommon are skipped, so this can be called on any child view
         * of a form.
         */
        fun refreshDisplayedContent(formField: View) {
            if (formField is GBMatFieldCommon) {
                (formField as GBMatFieldCommon).refreshDisplayedContent()
            }
        }

    }
}
