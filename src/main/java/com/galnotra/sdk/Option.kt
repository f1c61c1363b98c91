package com.galnotra.sdk

/**
 * Sealed, so orElse can match WithValue and DefaultChannel with no else branch.
 */
sealed class Option<out T>
