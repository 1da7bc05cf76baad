/*
 * Builds a form field with one choice per radio button, picked from the choices the settings list
 * for its section and field. initField must run first, because every other method reads the radio
 * group it creates. getCheckedChoice turns the checked button back into its text, and both the
 * required check and the JSON pair use it. A failed check turns the label red, and picking any
 * choice restores the label's normal colour.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;

/**
 * Field of a form where one of the field's choices is picked: its label, the choices as radio
 * buttons and its instructions. A required field needs a choice; its label shows red while it
 * misses one.
 */
public class GBFieldRadio extends GBFieldCommon {

    private TextView mLabelView;
    private RadioGroup mRadioGroup;

    public GBFieldRadio(Context context) {
        super(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        // Clearing the children first means a second call to initField replaces the label and
        // group instead of stacking a copy below them.
        removeAllViews();
        mLabelView = addLabelView();
        mRadioGroup = new RadioGroup(getContext());
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup relies on each button's id to keep only one checked and to report it
            // through getCheckedRadioButtonId, so each button needs its own id.
            button.setId(generateViewId());
            button.setText(choice);
            button.setTextColor(mFieldInsideTextColor);
            button.setButtonTintList(ColorStateList.valueOf(mFieldBorderColor));
            mRadioGroup.addView(button);
        }
        // clearCheck also fires this listener, so cleanField resets the label's colour as well.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (mLabelView != null) {
                mLabelView.setTextColor(mFieldTextColor);
            }
        });
        addView(mRadioGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addInstructionsView();
    }

    /**
     * @return the choice picked, null if none
     */
    public String getCheckedChoice() {
        // With nothing checked the id is -1 (View.NO_ID), findViewById finds no view, and the
        // method returns null.
        RadioButton checked = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getText().toString() : null;
    }

    @Override
    protected boolean isFieldFilled() {
        return !mIsRequired || getCheckedChoice() != null;
    }

    @Override
    protected boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        if (mLabelView != null) {
            mLabelView.setTextColor(Color.RED);
        }
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public void cleanField() {
        mRadioGroup.clearCheck();
    }

    @Override
    public String getFieldData() {
        String choice = getCheckedChoice();
        // An unanswered field still yields a pair, with an empty string for its value: a field
        // with id "f1" gives "f1":"".
        return "\"" + mId + "\":\"" + cleanQuotes(choice != null ? choice : "") + "\"";
    }
}
