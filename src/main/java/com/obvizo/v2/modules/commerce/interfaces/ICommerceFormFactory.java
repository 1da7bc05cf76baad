package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.core.forms.fields.GBFieldCommon;
import com.obvizo.v2.core.forms.fields.GBFieldFile;

/**
 * Builds the fields of a form section in the commerce module's material style.
 */
public interface ICommerceFormFactory {

    /**
     * @param sectionId      the form's section
     * @param fieldId        the field, under the section's fields in the settings
     * @param listener       chooses the file of a file field
     * @param compactPadding true to drop the field's top and bottom padding
     * @param childId        id of the text input of a text field (its value + 1 once built)
     * @return the field of the field's type, an empty one for a type the module doesn't show
     */
    GBFieldCommon createCommerceFormField(Context context, String sectionId, String fieldId, GBFieldFile.FormFileFieldListener listener,
                                          boolean compactPadding, int childId);

    /**
     * Fills an empty mail or name field with the signed-in shop user's.
     */
    void setDefaultFieldValue(View view);

    /**
     * Shows a field's value again.
     */
    void refreshDisplayedContent(View view);
}
