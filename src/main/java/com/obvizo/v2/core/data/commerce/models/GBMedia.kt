package com.obvizo.v2.core.data.commerce.models

/**
 * A picture given by its address, such as a user's avatar.
 */
class GBMedia(val url: String?)
