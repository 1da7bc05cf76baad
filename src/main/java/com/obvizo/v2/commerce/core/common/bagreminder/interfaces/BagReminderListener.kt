package com.obvizo.v2.commerce.core.common.bagreminder.interfaces

/**
 * Told which of the bag reminder's buttons was tapped, once it has opened its screen.
 */
interface BagReminderListener {
    fun onCheckoutButtonClick()

    fun onSeeBagButtonClick()
}
