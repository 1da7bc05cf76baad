package com.obvizo.v2.core.forms.fields;

import android.content.Context;

/**
 * Field of a type this engine doesn't show: as a break, it holds no value, and it takes no room.
 */
public class GBFieldEmpty extends GBFieldBreak {

    public GBFieldEmpty(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
