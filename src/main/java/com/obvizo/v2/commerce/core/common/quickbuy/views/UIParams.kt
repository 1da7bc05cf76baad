package com.obvizo.v2.commerce.core.common.quickbuy.views

import com.obvizo.v2.core.data.models.settings.GBSettingsButton

/**
 * Bundles a section id with the quick-buy button settings as one value.
 */
data class UIParams(val sectionId: String, val quickBuyButtonSettings: GBSettingsButton)
