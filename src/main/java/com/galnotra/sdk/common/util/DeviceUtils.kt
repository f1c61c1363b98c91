/*
 * Collects device, locale, network and hardware facts for the SDK and derives persistent device
 * identifiers from them. Most getters read platform services or Build fields directly and turn
 * failures into null or an empty string. Hardware facts come from /proc files, read either
 * directly or through a spawned cat process, and system properties come from getprop through the
 * nested PropertyReader. The emulator and odd-device identifiers check SharedPreferences first,
 * then a properties file handled by FileUtils, and only then generate a random prefixed ID that is
 * written back to both stores. The advertising ID and install referrer are cached in the
 * "<package>.device_info" preferences file, and the odd-device ID is returned only after
 * setStatusToOddDevice has flagged the device.
 */
package com.galnotra.sdk.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.Formatter

import androidx.core.content.ContextCompat

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.galnotra.sdk.AdIdProvider
import com.galnotra.sdk.FileUtils
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.ReferrerCallback
import com.galnotra.sdk.SdkConstants
import com.galnotra.sdk.SdkManager
import com.galnotra.sdk.clIfBothNotNull

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.io.Reader
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.Properties
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

object DeviceUtils {
    const val TAG = "DeviceUtils"

    /**
     * Key for the emulator ID inside the properties file at FileUtils.emulatorConfigPath.
     */
    const val EMULATOR_UUID_KEY = "emulator_uuid"
    /**
     * Key for the odd-device ID inside the properties file at FileUtils.oddDeviceConfigPath.
     */
    const val ODD_DEVICE_UUID_KEY = "odd_device_uuid"

    /**
     * One SecureRandom instance serves both ID generators.
     */
    private val RANDOM = SecureRandom()

    /**
     * isEmulator tests these with matches(), so each pattern must cover the whole CPU model
     * string; "Intel(R) Core(TM) i5-8250U" matches the second pattern.
     */
    private val EMULATOR_CPU_PATTERNS = arrayOf(
        "^Genuine.*\$",
        "^Intel\\(R\\)\\s+Core\\(TM\\).*\$"
    )

    /**
     * Compared with Build.MODEL for whole-string equality, ignoring case; a model that only
     * contains one of these names does not match.
     */
    private val EMULATOR_MODEL_NAMES = arrayOf(
        "virtual machine",
        "Shouyoudao"
    )

    /**
     * toHex masks every index to 0..15, so only '0' through 'F' are ever picked from this table.
     */
    private val HEX_ALPHABET = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
        'U', 'V', 'W', 'X', 'Y', 'Z'
    )

    /**
     * readPropInstantly runs this binary to query a single property by name.
     */
    const val GETPROP_PATH = "/system/bin/getprop"

    /**
     * Builds "EMU-" plus two hex digits per random byte, 24 characters in all; random bytes 0x0A,
     * 0xFF, ... give "EMU-0AFF...".
     */
    private fun generateEmulatorId(): String {
        val byteArray = ByteArray(10)
        RANDOM.nextBytes(byteArray)
        val builder = StringBuilder("EMU-")
        for (i in 0 until 10) {
            builder.append(toHex(byteArray[i]))
        }
        return builder.toString()
    }

    /**
     * The 0x0F mask after the shift also drops sign extension: byte -1 becomes int -1, and both
     * (-1 shr 4) and 0x0F and -1 and 0x0F give 15, so the result is "FF".
     */
    private fun toHex(byte: Byte): String {
        val i = byte.toInt()
        val chars = CharArray(2)
        chars[0] = HEX_ALPHABET[(i shr 4) and 0x0F]
        chars[1] = HEX_ALPHABET[(i and 0x0F)]
        return String(chars)
    }

    /**
     * Gives the trimmed advertising ID, or null when the context is null, the provider returns no
     * info, or the lookup throws.
     */
    private fun getAdvertisingId(context: Context?): String? {
        return try {
            (context?.let { AdIdProvider.getInfo(it)?.adId })?.trim()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the text after the colon on the first "hardware : value" line, in any letter case;
     * "Hardware\t: abc" gives "abc". use closes the reader even on the early return. A null
     * reader, no matching line or a read error all give null.
     */
    private fun parseHardware(reader: Reader?): String? {
        val lReader = reader ?: return null
        try {
            BufferedReader(lReader).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    // matches() needs the whole line to fit, so a line with text before the key is
                    // skipped.
                    val matcher = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)").matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }
                    line = bufferedReader.readLine()
                }
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the interface's sysfs address file and returns its content untrimmed; a missing
     * interface or unreadable file gives null.
     */
    private fun readMacAddress(interfaceName: String): String? {
        return try {
            File("/sys/class/net/$interfaceName/address").readText()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same scheme as generateEmulatorId with the "LLH-" prefix; getOddDeviceCompatUniqueId uses
     * it.
     */
    private fun generateLlhId(): String {
        val byteArray = ByteArray(10)
        RANDOM.nextBytes(byteArray)
        val builder = StringBuilder("LLH-")
        for (i in 0 until 10) {
            builder.append(toHex(byteArray[i]))
        }
        return builder.toString()
    }

    /**
     * Each line is checked for Hardware, then "model name", then Processor, and the first line
     * that matches any key wins. Line order therefore outranks key order: if a "Processor : X"
     * line comes before the Hardware line, X is returned. Only the Processor key is
     * case-sensitive.
     */
    private fun parseCpuInfo(reader: Reader?): String? {
        val lReader = reader ?: return null
        try {
            BufferedReader(lReader).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    var matcher = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)").matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }
                    // Exactly one whitespace character must separate "model" and "name".
                    matcher = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)").matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }
                    matcher = Pattern.compile("Processor\\s*:\\s*(.*)").matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }
                    line = bufferedReader.readLine()
                }
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Two uppercase hex digits per byte, high nibble first; [0x3C, 0xF0] gives "3CF0" and an empty
     * array gives "".
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        val hexArray = "0123456789ABCDEF".toCharArray()
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF maps negative bytes to 128..255, which keeps v ushr 4 within
            // 0..15.
            val v: Int = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Reads the DRM device-unique-ID property for a fixed scheme UUID, hashes it with SHA-256 and
     * returns 64 uppercase hex characters. An unsupported scheme or any other exception gives "".
     */
    @JvmStatic
    fun getDrmDeviceId(): String {
        return try {
            val uuid = UUID(-1301668207276963122L, -6645017420763422227L)
            val mediaDrm = MediaDrm(uuid)
            val id = try {
                mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            } finally {
                // Releasing in finally frees the MediaDrm object even when reading the property
                // throws.
                mediaDrm.release()
            }
            val sha256: MessageDigest = MessageDigest.getInstance("SHA-256")
            sha256.update(id)

            bytesToHex(sha256.digest())
        }catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * "arm64-v8a, armeabi-v7a" gives ["arm64-v8a", "armeabi-v7a"]. The result is null when
     * PropertyReader finds no value.
     */
    private fun getCpuAbiList(): List<String>? {
        val abiListProperty = PropertyReader.getSystemProperty("ro.product.cpu.abilist")?: return null
        return abiListProperty.split(",").map {
            it.trim().lowercase(Locale.getDefault())
        }
    }

    /**
     * Returns "" when the context is null or the secure setting lookup returns null.
     */
    @JvmStatic fun getAndroidId(context: Context?): String {
        return context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""
    }

    /**
     * MemoryInfo is filled in place, and availMem is then formatted as a human-readable size such
     * as "1.52 GB" for the context's locale.
     */
    @JvmStatic fun getAvailableRAM(context: Context): String {
        var memoryInfo = ActivityManager.MemoryInfo()
        var systemService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        systemService.getMemoryInfo(memoryInfo)
        return Formatter.formatFileSize(context, memoryInfo.availMem)
    }

    /**
     * Runs cat on /proc/cpuinfo and returns its Hardware value. The process is destroyed only
     * after parseHardware has consumed its output.
     */
    @JvmStatic
    fun getCPUHardWareName(): String? {
        return try {
            val localProcess = Runtime.getRuntime().exec("cat /proc/cpuinfo")
            parseHardware(InputStreamReader(localProcess.inputStream)).also { localProcess.destroy() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the file directly without spawning a process. A missing file or any failure gives
     * null, and parseCpuInfo closes the FileReader.
     */
    @JvmStatic
    fun getCPUModel(): String? {
        val file = File("/proc/cpuinfo")
        return if (file.exists()) {
            try {
                parseCpuInfo(FileReader(file))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Same parse as getCPUModel, with the output of a cat process as input; isEmulator tries this
     * first.
     */
    @JvmStatic
    fun getCPUModelStrictly(): String? {
        return try {
            val localProcess = Runtime.getRuntime().exec("cat /proc/cpuinfo")
            parseCpuInfo(InputStreamReader(localProcess.inputStream)).also { localProcess.destroy() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Takes packName from LilithSDK's config in the main process and from SdkManager's config
     * otherwise. Any exception is logged and yields "".
     */
    @JvmStatic fun getCbtPackageName(context: Context?): String {
        return try {
            (if (LilithSDK.getInstance().isMainProcess()) LilithSDK.getInstance().configParmsInfo
            else SdkManager.getInstance().configParmsInfo).packName
        } catch (e: Exception) {
            LLog.d(TAG, "getCbtPackageName fail", e)
            ""
        }
    }

    /**
     * Value of ro.product.cpu.abi, trimmed and lowercased, or null when PropertyReader finds none.
     */
    @JvmStatic
    fun getDeviceAbi(): String? {
        return PropertyReader.getSystemProperty("ro.product.cpu.abi")?.trim()?.lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /**
     * Returns the network operator name only when a context is given and READ_PHONE_STATE is
     * granted. Every exception path, and a null operator name, ends in "".
     */
    @JvmStatic
    fun getDeviceCarrier(context: Context?): String {
        return try {
            var telephonyManager =
                if (context == null || ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.READ_PHONE_STATE"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    null
                } else {
                    context.getSystemService(Context.TELEPHONY_SERVICE)
                } as TelephonyManager
            telephonyManager.networkOperatorName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Returns the telephony device ID when READ_PHONE_STATE is granted, and "" for a null context,
     * a denied permission, a throwing call or a null ID.
     */
    @JvmStatic
    fun getDeviceId(context: Context?): String {
        return context?.let {
            return when (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")) {
                    PackageManager.PERMISSION_GRANTED -> {
                        try {
                            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    }
                    else -> ""
                } ?: ""
            } ?: ""
    }

    @JvmStatic
    fun getDeviceModel(): String {
        return Build.MODEL
    }

    /**
     * Maps the screen-size bits of screenLayout: SMALL and NORMAL give "phone", LARGE and XLARGE
     * give "tablet". UNDEFINED or a null context gives null.
     */
    @JvmStatic
    fun getDeviceType(context: Context?): String? {
        var size = context?.resources?.configuration?.screenLayout
        return when(size?.and(Configuration.SCREENLAYOUT_SIZE_MASK)) {
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> "phone"
            Configuration.SCREENLAYOUT_SIZE_SMALL -> "phone"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> "tablet"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "tablet"
            else -> null
        }
    }

    /**
     * On a device isEmulator rejects, this returns the Android ID. On an emulator it returns a
     * stable "EMU-" ID, looked up in SharedPreferences first, then in the emulator properties
     * file, and generated only when both are empty. isEmulator spawns processes, so each call does
     * that work.
     */
    @JvmStatic fun getEmulatorCompatUniqueId(context: Context?): String? {
        if (context == null) { return null }
        val realDevice = !isEmulator()
        if (realDevice) {
            LLog.d(TAG, "is not emulator")
            return getAndroidId(context)
        }

        LLog.d(TAG,"is emulator")
        // The preferences file holds an "is_emulator" flag and a "uuid"; the uuid is read only
        // when the flag is true.
        val preferences = context.getSharedPreferences(SdkConstants.PrefKeys.emulatorKey, Context.MODE_PRIVATE)
        var emulatorUUID: String? = null
        if (preferences?.getBoolean("is_emulator", false) == true) {
            emulatorUUID = preferences.getString("uuid", null)
            LLog.d(TAG, "load from sp emulatorUUID " + emulatorUUID)
        }

        // A non-empty ID found in the properties file is copied into preferences, so the next call
        // finds it there.
        if (emulatorUUID.isNullOrEmpty()) {
            val properties = FileUtils.loadProperties(FileUtils.emulatorConfigPath)
            properties?.getProperty(EMULATOR_UUID_KEY)?.let {
                if (it.isNotEmpty()) {
                    emulatorUUID = it
                }
            }

            if (emulatorUUID.isNullOrEmpty().not()) {
                LLog.d(TAG, "load emulatorUUID " + emulatorUUID)
                preferences?.edit()?.putBoolean("is_emulator", true)
                    ?.putString("uuid", emulatorUUID)?.apply()
            }
        }

        // A freshly generated ID is written to both preferences and the properties file, so later
        // calls return it from either store.
        if (emulatorUUID.isNullOrEmpty()) {
            emulatorUUID = generateEmulatorId()
            preferences?.edit()?.putBoolean("is_emulator", true)
                ?.putString("uuid", emulatorUUID)?.apply()
            val properties = Properties()
            properties.put(EMULATOR_UUID_KEY, emulatorUUID)
            FileUtils.saveProperties(properties, FileUtils.emulatorConfigPath, false)
            LLog.d(TAG, "genetateEmulatorUUID  " + emulatorUUID)
        }

        return emulatorUUID
    }

    /**
     * Returns the advertising ID, cached under "google_aid". Once an ID is cached it is returned
     * without asking the provider again. A null context or an unavailable ID gives "".
     */
    @JvmStatic fun getGoogleAdId(context: Context?): String {
        return context?.let {
            var aid: String? = null
            val preferences = context.getSharedPreferences(it.packageName + ".device_info", Context.MODE_PRIVATE)

            var theAid: String? =
                (if (preferences.contains("google_aid"))
                    preferences
                else null)
                    ?.getString("google_aid", null)
            if (theAid != null) {
                aid = theAid
            } else {
                // A null result is not cached, so the next call queries the provider again.
                theAid = getAdvertisingId(context)
                if (theAid != null) {
                    preferences.edit().putString("google_aid", theAid).apply()
                    aid = theAid
                }
            }
            LLog.d(TAG, "google aid " + aid)
            aid?.trim() ?: ""
        } ?: ""
    }

    /**
     * The safe cast turns a missing manager into null, so a null context or denied permission
     * gives "" without an exception.
     */
    @JvmStatic fun getIMSI(context: Context?): String {
        return try {
            var telephonyManager =
                if (context == null || ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.READ_PHONE_STATE"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    null
                } else {
                    context.getSystemService(Context.TELEPHONY_SERVICE)
                } as? TelephonyManager
            telephonyManager?.subscriberId ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Delivers the install referrer to the callback. A non-empty cached value is delivered
     * synchronously before any connection is made. Otherwise the Install Referrer client connects,
     * and on an OK response the callback receives the referrer on the listener's thread. The
     * callback is never invoked for other response codes, a null referrer, a disconnect or an
     * exception.
     */
    @JvmStatic
    fun getInstallReferrer(context: Context?, callback: ReferrerCallback?) {
        if (context == null || callback == null) {
            LLog.d("DeviceUtil", "getInstallReferrer context or callback is null")
            return
        }
        val sp = context.getSharedPreferences(
            context.packageName + ".device_info", Context.MODE_PRIVATE
        )
        val referrerString = sp.getString("install_referrer", null)
        if (!referrerString.isNullOrEmpty()) {
            LLog.d("DeviceUtil", "getInstallReferrer sp contains install referrer")
            callback.onReferrerReceived(referrerString)
            return
        }
        try {
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            // The result arrives asynchronously, so this method returns before the callback runs.
            referrerClient.startConnection(object: InstallReferrerStateListener {
                override fun onInstallReferrerServiceDisconnected() {
                    LLog.d("DeviceUtil", "getInstallReferrer onInstallReferrerServiceDisconnected")
                }

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            LLog.d("DeviceUtil", "getInstallReferrer OK")
                            try {
                                val response = referrerClient.installReferrer
                                val referrer = response?.installReferrer
                                // The callback runs before the value is cached, and only a
                                // non-null referrer is delivered or stored.
                                if (referrer != null) {
                                    callback.onReferrerReceived(referrer)
                                    sp.edit().putString("install_referrer", referrer).apply()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            LLog.d("DeviceUtil", "getInstallReferrer not support or unavailable")
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            LLog.d("DeviceUtil", "getInstallReferrer not support or unavailable")
                        }
                        else -> {
                            LLog.d("DeviceUtil", "getInstallReferrer default")
                        }
                    }
                    // Every response ends the connection, whatever it gave.
                    referrerClient.endConnection()
                }
            })
        } catch (e:  Exception) {
            LLog.d("DeviceUtil", "getInstallReferrer exception")
            e.printStackTrace()
        }
    }

    /**
     * getLilithLanguageCode
     *
     * Maps a locale to the language code used by the SDK.
     */
    @JvmStatic
    fun getLilithLanguageCode(locale: Locale): String {
        // Starts from the bare language code; only the zh, pt and in branches can change it.
        var language = locale.language
        val lowerCaseLocaleString = locale.toString().lowercase(Locale.getDefault())
        // Examples: fr_CA and fr_FR both give "fr", pt_BR gives "pt_BR", pt_PT gives "pt", and
        // Java's legacy "in" becomes "id".
        when (locale.language) {
            "en" -> language = locale.language
            "zh" -> {
                // zh_CN stays "zh_CN". Every other Chinese locale, such as zh_HK or zh_SG, starts
                // as "zh_TW".
                language = if (locale.toString() == "zh_CN") {
                    locale.toString()
                } else {
                    "zh_TW"
                }
                // A script tag overrides the country check. zh_CN with the Hans script prints as
                // "zh_CN_#Hans", fails the equality above and becomes "zh_TW", and this check
                // turns it back into "zh_CN".
                if (lowerCaseLocaleString.contains("hans")) {
                    language = "zh_CN"
                }
                if (lowerCaseLocaleString.contains("hant")) {
                    language = "zh_TW"
                }
            }
            "es" -> language = locale.language
            "fr" -> if (locale.toString() == "fr_FR") language = locale.language
            "pt" -> if (locale.country == "BR") {
                language = "pt_BR"
            }
            "th" -> language = locale.language
            "in" -> language = "id"
            "ko" -> language = locale.language
            "ja" -> language = locale.language
            "de" -> language = locale.language
            else -> language = locale.language
        }
        LLog.d("lilith", "System language $language")
        return language
    }

    /**
     * Primary locale of the resources' configuration, or null when any link in the chain is null.
     */
    @JvmStatic fun getLocal(context: Context?): Locale? {
        return context?.resources?.configuration?.locale
    }

    /**
     * Returns the language code of getLocal, such as "en", or "" when unavailable; the value is
     * also traced through LLog.tr.
     */
    @JvmStatic fun getLocalLanguage(context: Context?): String {
        val lang = context?.let { getLocal(it)?.language }
        LLog.tr("lang_g", "", "lang=$lang")
        return lang ?: ""
    }

    /**
     * The result comes from the WifiManager connection info: the trimmed MAC address, null for a
     * null context or missing info, and "" if the lookup throws.
     */
    @JvmStatic fun getMacAddress(context: Context?): String? {
        val address = readMacAddress("wlan0")
        val tmp = if (address == null) readMacAddress("eth0") else address
        return context?.run {
            try {
                val wifiInfo = ((applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo)
                return wifiInfo?.run {
                    macAddress?.trim()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }
    }

    /**
     * Prefers the advertising ID and falls back to the SHA-256 DRM ID when that is empty. Since
     * getDrmDeviceId returns "" on failure, the result can still be "". Only a null context gives
     * null.
     */
    @JvmStatic
    fun getMustDeviceId(context: Context?): String? {
        if (context == null) {
            return null
        }
        return try {
            val deviceId = getGoogleAdId(context)
            var ret = ""
            if (!TextUtils.isEmpty(deviceId)) {
                ret = deviceId
            }
            if (ret.isEmpty()) {
                ret = getDrmDeviceId()
            }
            ret
        } catch (e: java.lang.Exception) {
            LLog.e("getMustDeviceId", "$e")
            ""
        }
    }

    /**
     * Active network info from ConnectivityManager, or null for a null context, no active network
     * or an exception.
     */
    @JvmStatic fun getNetworkInfo(context: Context?): NetworkInfo? {
        return try {
            context?.let { (it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The info's type name, such as "WIFI" or "MOBILE", or null with no active network.
     */
    @JvmStatic fun getNetworkType(context: Context?): String? {
        return context?.let { getNetworkInfo(context)?.typeName }
    }

    /**
     * User-visible release string from Build, such as "13".
     */
    @JvmStatic
    fun getOSVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Returns null unless setStatusToOddDevice has stored the "is_odd_device" flag. Once the flag
     * is set, the ID resolves like the emulator ID: preferences, then the properties file, then a
     * newly generated "LLH-" ID saved to both.
     */
    @JvmStatic fun getOddDeviceCompatUniqueId(context: Context?): String? {
        if (context == null) { return null }
        val preferences = context.getSharedPreferences(SdkConstants.PrefKeys.oddDeviceKey, Context.MODE_PRIVATE)
                ?: return null

        val isOddDevice: Boolean? = preferences.getBoolean("is_odd_device", false)
        return when(isOddDevice) {
            true -> {
                var uuid: String? = preferences.getString("uuid", null)

                // A non-empty ID from the properties file is copied back into preferences.
                if (uuid.isNullOrEmpty()) {
                    val properties = FileUtils.loadProperties(FileUtils.oddDeviceConfigPath)
                    uuid = properties?.getProperty(ODD_DEVICE_UUID_KEY)
                    LLog.d(TAG, "uuid from properties $uuid")
                    if (!uuid.isNullOrEmpty()) {
                        preferences.edit().putString("uuid", uuid).apply()
                    }
                }

                // Reached only when neither store holds an ID; the new ID is persisted so later
                // calls return the same value.
                if (uuid.isNullOrEmpty()) {
                    uuid = generateLlhId()
                    LLog.d(TAG, "generate uuid = $uuid")
                    preferences.edit().putString("uuid", uuid).apply()
                    val properties = Properties().apply {
                        put(ODD_DEVICE_UUID_KEY, uuid)
                    }
                    FileUtils.saveProperties(properties, FileUtils.oddDeviceConfigPath, false)
                }

                uuid
            }
            else -> null
        }
    }

    /**
     * Returns the SIM serial when READ_PHONE_STATE is granted; any exception gives "". A null
     * serial from the manager is returned as null.
     */
    @JvmStatic fun getSerialNumber(context: Context?): String? {
        return try {
            var telephonyManager =
                if (context == null || ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.READ_PHONE_STATE"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    null
                } else {
                    context.getSystemService(Context.TELEPHONY_SERVICE)
                } as TelephonyManager
            return telephonyManager.simSerialNumber
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Applies the same mapping as getLilithLanguageCode to Locale.getDefault(), except that "hant"
     * is checked before "hans". The fr branch gives "fr" on both arms.
     */
    @JvmStatic
    fun getSystemLanguage(): String {
        return Locale.getDefault().let { locale ->
            val languageString = locale.toString()
            val lowerCaseLocaleString = languageString.lowercase(Locale.getDefault())
            when (locale.language) {
                "en" -> locale.language
                "zh" -> {
                    val lang = if (languageString == "zh_CN") languageString else "zh_TW"
                    when {
                        lowerCaseLocaleString.contains("hant") -> "zh_TW"
                        lowerCaseLocaleString.contains("hans") -> "zh_CN"
                        else -> lang
                    }
                }
                "es" -> locale.language
                "fr" -> if (languageString == "fr_FR") locale.language else locale.language
                "pt" -> if (locale.country == "BR") "pt_BR" else locale.language
                "th" -> locale.language
                "in" -> "id"
                "ko" -> locale.language
                "ja" -> locale.language
                "de" -> locale.language
                else -> locale.language
            }.also {
            LLog.d("lilith", "System language $it")
            }
        }
    }

    /**
     * Long display name of the default time zone in the default locale, such as "Central European
     * Standard Time".
     */
    @JvmStatic
    fun getTimezoneName(): String? {
        return TimeZone.getDefault()?.displayName
    }

    /**
     * Returns MemTotal from /proc/meminfo in kilobytes as listed. "MemTotal:  3809036 kB" gives
     * 3809036. A missing file, no matching line or a parse failure gives 0.
     */
    @JvmStatic
    fun getTotalMemorySize(): Long {
        val file = File("/proc/meminfo")
        if (!file.exists()) {
            return 0L
        }

        try {
            BufferedReader(FileReader(file)).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    // The reluctant group plus matches() captures only the number between the
                    // colon and the kB suffix.
                    val matcher = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]").matcher(line)
                    if (matcher.matches()) {
                        matcher.group(1).also {
                            return it.toLong()
                        }
                    }
                    line = bufferedReader.readLine()
                }
                return 0L
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 0L
        }
    }

    /**
     * totalMem is read only on API 16 and later; earlier versions format 0.
     */
    @JvmStatic fun getTotalRAM(context: Context): String {
        var memoryInfo = ActivityManager.MemoryInfo()
        var systemService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        systemService.getMemoryInfo(memoryInfo)
        return Formatter.formatFileSize(
            context,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) memoryInfo.totalMem else 0L
        )
    }

    /**
     * Reports an emulator when the CPU model matches EMULATOR_CPU_PATTERNS, Build.MODEL equals a
     * listed name, or the ABI contains "x86". The CPU model comes from the cat process, with a
     * direct file read as fallback.
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        var cpuModel = getCPUModelStrictly()
        val cpuAbi = retrieveDeviceAbi()
        if (TextUtils.isEmpty(cpuModel)) {
            cpuModel = getCPUModel()
        }

        // Without a CPU model this returns false at once, so the model-name and ABI checks run
        // only after a model was read.
        if (TextUtils.isEmpty(cpuModel)) {
            return false
        }

        for (emulatorFeature in EMULATOR_CPU_PATTERNS) {
            val pattern = Pattern.compile(emulatorFeature)
            cpuModel?.let {
                if (pattern.matcher(it).matches()) {
                    return true
                }
            }
        }

        val model = Build.MODEL
        for (name in EMULATOR_MODEL_NAMES) {
            if (name.equals(model, ignoreCase = true)) {
                return true
            }
        }

        // contains covers both "x86" and "x86_64".
        return (!TextUtils.isEmpty(cpuAbi) && cpuAbi!!.contains("x86"))
    }

    /**
     * Uses ro.product.cpu.abi first and falls back to the first entry of ro.product.cpu.abilist.
     * split always yields at least one element, so index 0 exists even for an empty property.
     */
    @JvmStatic fun retrieveDeviceAbi(): String? {
        var cpuAbi = getDeviceAbi()

        if (cpuAbi != null) {
            return cpuAbi
        }

        val cpuAbiList = getCpuAbiList()

        if (cpuAbiList != null) {
            cpuAbi = cpuAbiList[0]
        }

        return cpuAbi
    }

    /**
     * Looks up a vendor build class by reflection and compares its OS brand with "harmony". Any
     * Throwable, including a missing class or method, gives false.
     */
    @JvmStatic
    fun isHarmonyOS(): Boolean {
        return try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            // The method is static, so the receiver passed to invoke is ignored.
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
            "harmony" == osBrand
        } catch (throwable: Throwable) {
            false
        }
    }

    /**
     * Returns the provider's limit-ad-tracking flag, or false when the context or info is null or
     * the lookup throws.
     */
    @JvmStatic fun isLimitAdTrackingEnabled(context: Context?): Boolean {
        return try {
            context?.let { AdIdProvider.getInfo(it) }?.isLimitAdTracking ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Sets the flag that getOddDeviceCompatUniqueId requires, so it must be called before that
     * method can return an ID.
     */
    @JvmStatic fun setStatusToOddDevice(context: Context?) {
        context?.let {
            it.getSharedPreferences(SdkConstants.PrefKeys.oddDeviceKey, Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("is_odd_device", true)?.apply()
        }
    }

    /**
     * Reads Android system properties by running getprop in a shell process.
     */
    object PropertyReader {

        /**
         * Dumps every property with getprop, parses the output into a map and returns the
         * requested value. If the name is absent, it queries that one property directly. The map
         * is local to each call, so every call spawns at least one process.
         */
        @JvmStatic
        fun getSystemProperty(propName: String): String? {
            val props = HashMap<String, String>()
            try {
                var shellUrl = "/system/bin/sh"
                val file = File(shellUrl)
                // Falls back to the bare "sh" when the system shell is missing or not executable.
                if (file.exists().not() || file.canExecute().not()) {
                    shellUrl = "sh"
                }
                // A line "[ro.product.cpu.abi]: [arm64-v8a]" gives key "ro.product.cpu.abi" and
                // value "arm64-v8a"; an empty value "[]" is allowed.
                val pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]")
                val process = Runtime.getRuntime().exec(arrayOf(shellUrl, "-c", "getprop"))
                process.inputStream.bufferedReader().useLines { lines ->
                    lines.forEach { line ->
                        val matcher = pattern.matcher(line.trim())
                        // Both groups are passed to clIfBothNotNull, and its lambda stores the
                        // trimmed pair.
                        if (matcher.find()) {
                            clIfBothNotNull(matcher.group(GROUP_INDEX_PROP_KEY), matcher.group(GROUP_INDEX_PROP_VALUE)) { key, value ->
                                props[key.trim()] = value.trim()
                            }
                        }
                    }
                }
                process.destroy()
            } catch (e: Exception) {
                LLog.d(
                    TAG,
                    "read fail",
                    e
                )
            }

            // An empty value found in the dump is returned as "" without the direct query.
            return propName.takeIf { props.contains(propName) }?.run {
                props[this]
            } ?: run {
                readPropInstantly(propName)?.trim()?.also { value ->
                    props[propName] = value
                }
            }
        }

        /**
         * Returns the first output line of getprop for one property, or null when the command
         * fails or prints nothing. stderr is merged into stdout, so that line may come from either
         * stream. The process is destroyed in finally on every path.
         */
        private fun readPropInstantly(targetPropName: String): String? {
            var process: Process? = null
            try {
                process =
                ProcessBuilder().command(GETPROP_PATH, targetPropName).redirectErrorStream(true)
                    .start()
                val br = BufferedReader(InputStreamReader(process?.inputStream))
                return br.use {
                    it.readLine()
                }
            } catch (e: Exception) {
                LLog.d(
                    TAG,
                    "readPropInstantly fail",
                    e
                )
            } finally {
                process?.destroy()
            }
            return null
        }

        /**
         * Capture-group indexes for the key and value in the getprop line pattern.
         */
        private const val GROUP_INDEX_PROP_KEY = 1
        private const val GROUP_INDEX_PROP_VALUE = 2
    }
}
