package com.obvizo.v2.core.common.views.material.dropdown;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown;

/**
 * Dropdown of the engine, usable from code and from XML layouts (the UI kit's dropdown).
 */
public class GBMatDropdown extends GBUIMatDropdown {

    public GBMatDropdown(Context context) {
        super(context);
    }

    public GBMatDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
