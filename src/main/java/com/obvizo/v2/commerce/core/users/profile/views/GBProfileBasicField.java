package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

/**
 * A text field of the shop's user forms (names, address, phone…): a material text field whose
 * label is its hint.
 */
public class GBProfileBasicField extends GBAbsField {

    private final GBMatEditText mEditTextContainer;

    public GBProfileBasicField(Context context) {
        this(context, null);
    }

    public GBProfileBasicField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBProfileBasicField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEditTextContainer = new GBMatEditText(context);
        addView(mEditTextContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Styles the field.
     */
    public void initField(UIParams uiParams, boolean isRequired) {
        mUIParams = uiParams;
        mIsRequired = isRequired;
        mEditTextContainer.setBackgroundColor(uiParams.mFieldBackgroundColor);
        mEditTextContainer.setSettingsFont(uiParams.mFieldTextFont);
        mEditTextContainer.setColors(new GBUIColor(uiParams.mFieldBorderColor), new GBUIColor(uiParams.mFieldTextFont.getColor()));
        mEditTextContainer.getEditText().setHintTextColor(uiParams.mLabelColor);
        mEditTextContainer.setRTL(uiParams.mIsRtl);
    }

    /**
     * Styles the field as the shop's settings ask for it: hidden, optional or required.
     */
    public void initField(UIParams uiParams, GBCommerceBaseInfos.FieldVisibility visibility) {
        initField(uiParams, visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY);
        if (visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            setVisibility(View.GONE);
        }
    }

    public void setLabel(String label) {
        mEditTextContainer.setHint(label);
    }

    public void setInputType(int inputType) {
        mEditTextContainer.getEditText().setInputType(inputType);
    }

    public GBMatEditText getEditTextContainer() {
        return mEditTextContainer;
    }

    public EditText getEditText() {
        return mEditTextContainer.getEditText();
    }

    public void setText(String text) {
        mEditTextContainer.setText(text != null ? text : "");
    }

    @Override
    public String getFieldData() {
        return mEditTextContainer.getText().trim();
    }

    /**
     * @return false only for a required field left empty; the forms check the field's rules
     * (length, format) apart, to show their own messages
     */
    @Override
    public boolean isFieldReadyToBeSent() {
        return !mIsRequired || !getFieldData().isEmpty();
    }

    @Override
    public void animateFieldError(String message) {
        mEditTextContainer.showError(message);
        shake(mEditTextContainer);
    }

    /**
     * Empties the field and clears its error.
     */
    public void cleanField() {
        mEditTextContainer.clearText();
        mEditTextContainer.updateValidationForAll();
    }
}
