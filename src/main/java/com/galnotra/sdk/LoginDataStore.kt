/*
 * Persists Serializable objects in a private SharedPreferences file by Java-serializing them and
 * storing the bytes as an upper-case hex string under a key. saveObject and saveLoginResult go
 * object, ObjectOutputStream, bytesToHex, putString; loadObject reverses this through hexToBytes
 * and ObjectInputStream, so it only reads values written by those savers. Failures are printed or
 * logged and swallowed: a failed save writes nothing and a failed load returns null.
 */
package com.galnotra.sdk

import android.content.Context
import com.galnotra.sdk.common.util.LLog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException
import java.util.Locale

object LoginDataStore {
    const val KEY_LOGIN_RESULT = "loginResult"
    const val KEY_LOGIN_RESULT_DETAIL = "loginResult_detail"
    const val LOGIN_PREF_NAME = "login_data_save"


    /**
     * Returns null when the key is absent or stores an empty string (the "" default), or when
     * deserialization throws one of the caught exceptions; the caller must cast the result to the
     * type that was saved.
     */
    @JvmStatic
    fun loadObject(context: Context, key: String?): Any? {
        var `object`: Any? = null
        try {
            val prefs = context.getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE)
            var loginResultStr = prefs.getString(key, "")
            if (loginResultStr?.length ?: 0 > 0) {
                val bytes = hexToBytes(loginResultStr)
                val byteArrayInputStream = bytes?.let { ByteArrayInputStream(it) }
                val objectInputStream = ObjectInputStream(byteArrayInputStream)
                `object` = objectInputStream.readObject()
            }
        } catch (e: StreamCorruptedException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return `object`
    }

    /**
     * Two upper-case hex digits per byte, so the output is twice the input length; e.g. bytes {10,
     * -1} give "0AFF". A null array gives null and an empty one gives "".
     */
    @JvmStatic
    fun bytesToHex(data: ByteArray?): String? {
        if (data == null) {
            return null
        }
        val len = data.size
        if (len <= 0) {
            return ""
        }
        var hex: String
        val hexString = StringBuffer(data.size)
        for (b in data) {
            // Masking with 0xFF maps a negative byte to 0..255, so toHexString yields at most two
            // digits instead of a sign-extended form.
            hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length < 2) {
                hexString.append(0)
            }
            hexString.append(hex.uppercase(Locale.getDefault()))
        }
        return hexString.toString()
    }


    /**
     * The object must be Serializable, else writeObject throws, the IOException is logged and
     * nothing is written; apply() persists asynchronously but updates the in-memory preferences at
     * once.
     */
    @JvmStatic
    fun saveObject(context: Context, key: String?, `object`: Any?) {
        try {
            val editor = context.getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE).edit()
            val byteStream = ByteArrayOutputStream()
            val objectStream = ObjectOutputStream(byteStream)
            objectStream.writeObject(`object`)
            val bytes = byteStream.toByteArray()
            val objStr = bytesToHex(bytes)
            editor.putString(key, objStr)
            editor.apply()
        } catch (e: IOException) {
            LLog.e("", "failed to save obj", e)
        }
    }

    /**
     * Same steps as saveObject but always under KEY_LOGIN_RESULT, so loadObject(context,
     * KEY_LOGIN_RESULT) reads it back.
     */
    fun saveLoginResult(context: Context, loginResult: Any?) {
        try {
            val editor = context.getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE).edit()
            val byteStream = ByteArrayOutputStream()
            val objectStream = ObjectOutputStream(byteStream)
            objectStream.writeObject(loginResult)
            val bytes = byteStream.toByteArray()
            val objStr = bytesToHex(bytes)
            editor.putString(KEY_LOGIN_RESULT, objStr)
            editor.apply()
        } catch (e: IOException) {
            e.printStackTrace()
            LLog.e("", "保存obj失败")
        }
    }

    /**
     * Input is upper-cased and trimmed first, so either case is accepted; returns null for null,
     * empty, odd-length or non-hex input.
     */
    fun hexToBytes(hexString: String?): ByteArray? {
        if (null == hexString || hexString.isEmpty()) {
            return null
        }
        val hexStr = hexString.uppercase(Locale.getDefault()).trim()
        val len = hexStr.length
        if (len % 2 != 0) {
            return null
        }
        var c1 = ' '
        var c2 = ' '
        var b: Byte
        val bytes = ByteArray(len / 2)
        var j = 0
        var i = 0
        while (i < len) {
            c1 = hexStr[i]
            i++
            if (c1.code < 48 || c1.code > 57) {
                if (c1.code < 65 || c1.code > 70) {
                    return null
                }
                c1 = ((c1.code - 55) * 16).toChar()
            } else c1 = ((c1.code - 48) * 16).toChar()
            c2 = hexStr[i]
            i++
            if (c2.code < 48 || c2.code > 57) {
                if (c2.code < 65 || c2.code > 70) {
                    return null
                }
                // Both branches give first value times 16 plus second value; the c1 == 0 case only
                // skips adding zero.
                c2 = if (c1.code == 0) (c2 - 55).toChar() else (c2.code + c1.code - 55).toChar()
            } else {
                c2 = if (c1.code == 0) (c2 - 48).toChar() else (c2.code + c1.code - 48).toChar()
            }
            b = c2.code.toByte()
            bytes[j++] = b
        }
        return bytes
    }
}
