/*
 * Stateless string helpers for random ids and regex checks of input formats.
 */
package com.galnotra.sdk

import android.text.TextUtils
import java.util.UUID
import java.util.regex.Pattern

object StringUtils {
    /**
     * A UUID without dashes has 32 hex characters, so len above 32 returns "" and otherwise the
     * first len characters are returned.
     */
    @JvmStatic
    fun generateRandomId(len: Int): String {
        if (len > 32) {
            return ""
        }
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "").substring(0, len)
    }

    /**
     * The pattern matches an empty string, so "" counts as digits only.
     */
    @JvmStatic
    fun isDigitsOnly(str: String?): Boolean {
        return Pattern.compile("[0-9]*").matcher(str).matches()
    }

    @JvmStatic
    fun containsAtSign(content: String): Boolean {
        return content.contains("@")
    }

    /**
     * 6 to 16 ASCII letters or digits with at least one of each; e.g. "abc123" passes, "abcdef"
     * fails.
     */
    @JvmStatic
    fun isValidPassword(content: String?): Boolean {
        val regex = "(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]{6,16})$"
        return Pattern.matches(regex, content)
    }

    /**
     * True only for lengths 7 through 18.
     */
    @JvmStatic
    fun isLengthInRange(content: String): Boolean {
        return TextUtils.isEmpty(content).not() && content.length < 19 && content.length > 6
    }

    @JvmStatic
    fun isSixDigitCode(content: String?): Boolean {
        val regex = "([0-9]{6,6})$"
        return Pattern.matches(regex, content)
    }
}
