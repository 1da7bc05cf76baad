package com.obvizo.v2.core.users.data.userv3

import com.obvizo.v2.core.data.commerce.models.GBMedia

/**
 * A user of a classic V3 account, as the user store keeps it; a new instance is nobody (no id).
 */
class GBClassicUserV3(
    val id: String? = null,
    val isSubscribed: Boolean = false,
    val avatar: GBMedia? = null
)
