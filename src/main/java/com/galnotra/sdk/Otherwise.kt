package com.galnotra.sdk

/**
 * The Option without a value: orElse runs its block for it.
 */
object Otherwise : Option<Nothing>()
