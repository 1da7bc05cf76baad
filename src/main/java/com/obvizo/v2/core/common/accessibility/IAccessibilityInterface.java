package com.obvizo.v2.core.common.accessibility;

/**
 * A screen that tells accessibility services its title when it shows.
 */
public interface IAccessibilityInterface {

    String getScreenTitleForAccessibility();
}
