package com.obvizo.recyclerindicator;

/**
 * Base of the display parameters an indicator computes once per cell type and hands to
 * {@link GBRecyclerViewIndicator#initCell} and {@link GBRecyclerViewIndicator#refreshCell}.
 */
public class BaseUIParameters {

    public BaseUIParameters() {
    }
}
