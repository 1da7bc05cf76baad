/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served):
 * the paddings of its components.
 */
package com.obvizo.gbuikit.styles;

/**
 * Paddings of the UI kit's components, in pixels.
 */
public class GBUIPadding {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public GBUIPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
