package com.galnotra.sdk

/**
 * The Option that holds a value: orElse returns it without running its block.
 */
class WithValue<out T>(val value: T) : Option<T>()
