/*
 * Builds a check-box form field from the section's settings and reports its ticked choices as a
 * JSON array member. initField must run first: it clears the views and the box list, then adds the
 * label, one box per choice and the instructions, so a second call rebuilds the field rather than
 * doubling it. Ticking a box puts back the label colour that animateFieldError turned red.
 * getCheckedChoices feeds both the required check and the value sent.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Field of a form where any of the field's choices are ticked: its label, a check box a choice and
 * its instructions. A required field needs one ticked at least; its label shows red while none is.
 */
public class GBFieldCheckboxes extends GBFieldCommon {

    /**
     * Null when the field has no label; each use checks for that.
     */
    private TextView mLabelView;
    private final List<CheckBox> mCheckBoxes = new ArrayList<>();

    public GBFieldCheckboxes(Context context) {
        super(context);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        removeAllViews();
        // Without this, a second initField would keep the old boxes in the list after their views
        // are removed, and their ticks would still be read.
        mCheckBoxes.clear();
        mLabelView = addLabelView();
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setTextColor(mFieldInsideTextColor);
            checkBox.setButtonTintList(ColorStateList.valueOf(mFieldBorderColor));
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                // Only a tick restores the label colour; unticking the last box of a required
                // field leaves the colour unchanged until the next check.
                if (isChecked && mLabelView != null) {
                    mLabelView.setTextColor(mFieldTextColor);
                }
            });
            mCheckBoxes.add(checkBox);
            addView(checkBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addInstructionsView();
    }

    /**
     * @return the choices ticked, in their order
     */
    public List<String> getCheckedChoices() {
        List<String> choices = new ArrayList<>();
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) {
                choices.add(checkBox.getText().toString());
            }
        }
        return choices;
    }

    @Override
    protected boolean isFieldFilled() {
        // A field that isn't required counts as filled even with nothing ticked.
        return !mIsRequired || !getCheckedChoices().isEmpty();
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
        for (CheckBox checkBox : mCheckBoxes) {
            checkBox.setChecked(false);
        }
    }

    /**
     * @return the member "id":["choice", ...] of the choices ticked
     */
    @Override
    public String getFieldData() {
        // With id colors and Red and Blue ticked the result is "colors":["Red","Blue"]; with none
        // ticked it is "colors":[] rather than "", so an empty field is still sent.
        StringBuilder data = new StringBuilder("\"").append(mId).append("\":[");
        List<String> choices = getCheckedChoices();
        for (int i = 0; i < choices.size(); i++) {
            data.append(i > 0 ? "," : "").append('"').append(cleanQuotes(choices.get(i))).append('"');
        }
        return data.append(']').toString();
    }
}
