/*
 * A SpannableStringBuilder whose span-taking append returns this type for chaining; the span
 * covers exactly the appended text, from the old length to the new one.
 */
package com.galnotra.sdk

import android.text.SpannableStringBuilder

class SpannableTextBuilder: SpannableStringBuilder() {

    override fun get(index: Int): Char
    {
        return super.get(index)
    }

    override fun append(text: CharSequence, what: Any, flags: Int): SpannableTextBuilder {
        val start = length

        append(text)
        setSpan(what, start, length, flags)

        return this
    }

    override val length: Int
        get() = super.length
}
