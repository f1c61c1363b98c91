/*
 * Wraps one private SharedPreferences file named lilith_data behind helpers. put dispatches on the
 * value's runtime type, and the getters return the supplied default when a key is absent. Writes
 * use apply, which updates memory at once and writes to disk in the background.
 */
package com.galnotra.sdk

import android.content.Context
import android.content.SharedPreferences

internal object SharedPrefs {

    const val PREFS_NAME = "lilith_data"
    /**
     * Opened on first access, preferring LilithSDK's application over SdkManager's context. The
     * chosen file is then kept for the object's lifetime.
     */
    private val preferences: SharedPreferences by lazy {
        (LilithSDK.getInstance().application
            ?: SdkManager.getInstance().getContext()).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val prefs get() = preferences

    @JvmStatic
    fun <T> put(key: String, value: T) {
        val editor = prefs.edit()
        // Only String, Int, Boolean, Float and Long are stored. Any other type, including null,
        // throws IllegalArgumentException before apply runs, so nothing is written.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw IllegalArgumentException("Unsupported type.")
        }.apply()
    }

    @JvmStatic
    fun getInt(key: String?, default: Int): Int = prefs.getInt(key, default)
    @JvmStatic
    fun getString2(key: String?, default: String?): String? = prefs.getString(key, default)
    @JvmStatic
    fun getBoolean(key: String?, default: Boolean): Boolean = prefs.getBoolean(key, default)
    @JvmStatic
    fun getFloat(key: String?, default: Float): Float = prefs.getFloat(key, default)
    @JvmStatic
    fun getLong(key: String?, default: Long): Long = prefs.getLong(key, default)

    @JvmStatic
    fun remove(key: String?) = prefs.edit().remove(key).apply()
    fun contains(key: String?): Boolean = prefs.contains(key)
    @JvmStatic
    fun clear() = prefs.edit().clear().apply()
}
