package com.galnotra.sdk

/**
 * A share request's outcome: code 0 on success, -1 on failure; data is what was shared or made
 * (ShareLinkHelper: the link, or the saved QR code image's path).
 */
data class ShareResult<T>(val msg: String, val code: Int, val data: T)
