/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served):
 * a colour of its components.
 */
package com.obvizo.gbuikit.styles;

/**
 * A colour of the UI kit (ARGB).
 */
public class GBUIColor {

    private final int mColor;

    public GBUIColor(int color) {
        mColor = color;
    }

    public int toInt() {
        return mColor;
    }
}
