package com.obvizo.v2.core.common.utils

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * Helpers for the accessibility services.
 */
class AccessibilityUtils {

    companion object {
        /**
         * Has the screen reader, when one is on, read the text out.
         */
        fun announceAccessibilityEvent(context: Context, text: String?) {
            val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (manager.isEnabled && text != null) {
                val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                event.text.add(text)
                manager.sendAccessibilityEvent(event)
            }
        }
    }
}
