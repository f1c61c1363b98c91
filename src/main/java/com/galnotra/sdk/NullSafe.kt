/*
 * Run a lambda only when every argument is non-null, passing them as non-null types; otherwise
 * they return null without calling it.
 */
package com.galnotra.sdk

fun <T1 : Any, T2 : Any, R : Any?> clIfBothNotNull(o1: T1?, o2: T2?, block: (T1, T2) -> R?): R? =
    if (o1 != null && o2 != null) block(o1, o2) else null

fun <T1 : Any, T2 : Any, T3 : Any, R : Any?> ifAllNotNull(
    o1: T1?,
    o2: T2?,
    o3: T3?,
    block: (T1, T2, T3) -> R?,
): R? =
    if (o1 != null && o2 != null && o3 != null) block(o1, o2, o3) else null
