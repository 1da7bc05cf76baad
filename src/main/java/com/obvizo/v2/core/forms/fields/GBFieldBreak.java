package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Break between two parts of a form: the title and instructions of the next part over a line. It
 * holds no value.
 */
public class GBFieldBreak extends GBFieldCommon {

    public GBFieldBreak(Context context) {
        super(context);
    }

    public GBFieldBreak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldBreak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        removeAllViews();
        addLabelView();
        addInstructionsView();
        View line = new View(getContext());
        line.setBackgroundColor(mFieldBorderColor);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(1)));
    }

    @Override
    protected boolean isFieldFilled() {
        return true;
    }

    @Override
    protected boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        // nothing to show: a break holds no value
    }

    @Override
    public void cleanField() {
        // nothing to empty
    }

    @Override
    public String getFieldData() {
        return "";
    }
}
