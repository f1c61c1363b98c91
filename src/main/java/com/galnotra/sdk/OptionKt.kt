package com.galnotra.sdk

/**
 * block runs only when defEnabled is false.
 */
fun <T : Any> clOption(defEnabled: Boolean, block: () -> T): Option<T> =
    if (defEnabled) DefaultChannel else WithValue(block())

fun <T : Any> Option<T>.orElse(block: () -> T): T = when (this) {
    is WithValue -> this.value
    is DefaultChannel -> block()
}

/**
 * Inverse of clOption: block runs only when defEnabled is true.
 */
fun <T : Any> ifOption(defEnabled: Boolean, block: () -> T): Option<T> =
    if (!defEnabled) DefaultChannel else WithValue(block())
