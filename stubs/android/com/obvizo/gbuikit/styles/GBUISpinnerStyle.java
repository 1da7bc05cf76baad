/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served): how its
 * dropdowns show their value and border.
 */
package com.obvizo.gbuikit.styles;

/**
 * How a dropdown shows its selected value: the padding around it, whether it is centred, and at
 * most how many ems wide it is (0 for no limit).
 */
public class GBUISpinnerStyle {

    /**
     * Shape of a dropdown's border.
     */
    public enum BorderType {
        SQUARE,
        ROUNDED,
        SQUAREROUNDED
    }

    private GBUIPadding mContentPadding;
    private boolean mCenterContent;
    private int mValueMaxEms;

    public GBUISpinnerStyle(GBUIPadding contentPadding) {
        mContentPadding = contentPadding;
    }

    public GBUIPadding getContentPadding() {
        return mContentPadding;
    }

    public void setContentPadding(GBUIPadding contentPadding) {
        mContentPadding = contentPadding;
    }

    public boolean getCenterContent() {
        return mCenterContent;
    }

    public void setCenterContent(boolean centerContent) {
        mCenterContent = centerContent;
    }

    public int getValueMaxEms() {
        return mValueMaxEms;
    }

    public void setValueMaxEms(int valueMaxEms) {
        mValueMaxEms = valueMaxEms;
    }
}
