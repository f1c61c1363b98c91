package com.galnotra.sdk

/**
 * The shared table of error-code texts: each provider writes its common texts into it
 * (BaseErrorMessages), and formatMessage falls back to it when a provider has no text of its own.
 */
object ErrorCodeMessages {
    @JvmField
    val localMessages: MutableMap<Int, String> = java.util.concurrent.ConcurrentHashMap()

    val defaultMessages: Map<Int, String?>
        get() = localMessages
}
