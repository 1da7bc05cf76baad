package com.obvizo.v2.core.forms.fields;

import android.content.Context;

/**
 * Field of a type this engine doesn't show: it takes no room and holds no value.
 */
public class GBFieldEmpty extends GBFieldCommon {

    public GBFieldEmpty(Context context) {
        super(context);
        setVisibility(GONE);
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
        // nothing shown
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
