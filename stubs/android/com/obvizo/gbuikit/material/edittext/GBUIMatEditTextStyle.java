/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served): the styles of
 * its material text field.
 */
package com.obvizo.gbuikit.material.edittext;

/**
 * Styles of a {@link GBUIMatEditText}.
 */
public class GBUIMatEditTextStyle {

    /**
     * Side the text of the field starts from.
     */
    public enum FieldAlignment {
        LEFT, RIGHT
    }
}
