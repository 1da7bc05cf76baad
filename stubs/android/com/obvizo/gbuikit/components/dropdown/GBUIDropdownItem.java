/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served):
 * one choice of its dropdowns.
 */
package com.obvizo.gbuikit.components.dropdown;

/**
 * One choice of a dropdown.
 */
public class GBUIDropdownItem {

    private final String mValue;

    public GBUIDropdownItem(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
