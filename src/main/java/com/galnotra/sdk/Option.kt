package com.galnotra.sdk

/**
 * Sealed, so orElse can match WithValue and Otherwise with no else branch.
 */
sealed class Option<out T>

/**
 * block runs only when defEnabled is false.
 */
fun <T : Any> clOption(defEnabled: Boolean, block: () -> T): Option<T> =
    if (defEnabled) Otherwise else WithValue(block())

fun <T : Any> Option<T>.orElse(block: () -> T): T = when (this) {
    is WithValue -> this.value
    is Otherwise -> block()
}

/**
 * Inverse of clOption: block runs only when defEnabled is true.
 */
fun <T : Any> ifOption(defEnabled: Boolean, block: () -> T): Option<T> =
    if (!defEnabled) Otherwise else WithValue(block())
