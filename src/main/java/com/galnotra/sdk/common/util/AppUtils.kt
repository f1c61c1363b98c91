/*
 * Provides static helpers that read app configuration from resources, manifest meta-data, assets
 * and package info, plus string codecs, process lookups and Bundle fillers. Config readers choose
 * between LilithSDK and SdkManager state depending on which process is running, so they need that
 * SDK singleton to be set up first. Most helpers swallow failures, print the stack trace and
 * return a default, null or "" instead of throwing. Event filtering rereads dap.properties from
 * assets on every check, and getRealName maps a caller event name to a per-reporter name from a
 * JSON table.
 */
package com.galnotra.sdk.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import com.galnotra.sdk.AccountComponent
import com.galnotra.sdk.HttpsEngine
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.ManagerCenter
import com.galnotra.sdk.ReporterCenter
import com.galnotra.sdk.SdkManager
import com.galnotra.sdk.base.model.User
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException

object AppUtils {
    /**
     * Picks the context from the process: the SDK process uses SdkManager's context, any other
     * process uses the application. It returns "" when dap.properties can't be read, null when the
     * file lacks sdk_third_media, and otherwise the trimmed value.
     */
    private fun getReportName(): String? {
        val context = if (LilithSDK.getInstance().isSDKProcess)
            SdkManager.getInstance().context
        else LilithSDK.getInstance().application
        val reportName = getDapInfo(context)
        return if (reportName != null) {
            reportName["sdk_third_media"]
        } else {
            LLog.d("ReportCenter", "getReportName: dap.properties missing")
            ""
        }?.trim()
    }

    /**
     * Maps a requested class to the Android resource type name used by getIdentifier.
     * Int::class.java and Boolean::class.java are the primitive classes, so callers must pass
     * those rather than boxed classes. Any other class, or null, gives null, which getConfigValue
     * rejects.
     */
    private fun <T> resolveTypeName(clazz: Class<T>?): String? {
        return if (clazz != null) {
            if (clazz.isAssignableFrom(String::class.java)) {
                "string"
            } else if (clazz.isAssignableFrom(Int::class.java) ||
                clazz.isAssignableFrom(Long::class.java)
            ) {
                "integer"
            } else if (clazz.isAssignableFrom(Boolean::class.java)) {
                "bool"
            } else {
                null
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun base64DecodeToString(str: String): String {
        return try {
            val bytes = Base64.decode(
                str.replace("_".toRegex(), "=")
                    .toByteArray(charset("UTF-8")), Base64.NO_WRAP
            )
            String(bytes, charset("UTF-8"))
        } catch (exception: Exception) {
            exception.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun base64EncodeToString(str: String): String {
        return try {

            val bytes = str.toByteArray(charset("UTF-8"))
            Base64.encodeToString(bytes, Base64.NO_WRAP).replace("=".toRegex(), "_")
        } catch (exception: Exception) {
            exception.printStackTrace()
            ""
        }
    }


    @JvmStatic
    fun getApkComment(context: Context?): String? {
        if (context != null && context.packageCodePath != null && context.packageCodePath!!.isNotEmpty()) {
            try {
                RandomAccessFile(context.packageCodePath, "r").use { packageInfoRandomAccessFile ->
                    packageInfoRandomAccessFile.seek(packageInfoRandomAccessFile.length() - 2)
                    // ZIP length fields are little-endian, while RandomAccessFile.readShort reads
                    // big-endian, so the bytes are swapped.
                    val commentLen = java.lang.Short.reverseBytes(
                        packageInfoRandomAccessFile.readShort()
                    )

                    var commentData: String? = null
                    if (commentLen > 0) {
                        // Steps back over the payload, its trailing length and the ZIP
                        // comment-length field itself (two bytes each) to check that field.
                        packageInfoRandomAccessFile.seek(packageInfoRandomAccessFile.length() - commentLen - 2 - 2)
                        val lenByte = packageInfoRandomAccessFile.readShort()
                        val len = java.lang.Short.reverseBytes(lenByte).toInt()
                        if (len == commentLen + 2) {
                            val byteArray = ByteArray(commentLen.toInt())
                            packageInfoRandomAccessFile.read(byteArray)
                            commentData = String(byteArray, Charsets.UTF_8)
                        }
                    }
                    return commentData
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    @JvmStatic
    fun getAppLocale(context: Context?): Locale {
        return if (context != null && context.resources != null && context.resources.configuration != null) {
            context.resources.configuration.locale ?: Locale.getDefault()
        } else Locale.getDefault()
    }

    @JvmStatic
    fun getAppName(context: Context?): String? {
        var result: String? = null
        try {
            val packageInfo =
                context?.packageManager?.getApplicationInfo(context.packageName, 0)
            if (packageInfo != null) {
                val appName =
                    context?.packageManager?.getApplicationLabel(packageInfo)
                LLog.tr("ap_name_g", "", "appName=$appName")
                result = appName.toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return result
    }

    @JvmStatic
    fun getChannelID(context: Context?): String? {
        if (context == null) return null
        val configParmsInfo = if (LilithSDK.getInstance().isMainProcess) {
            LilithSDK.getInstance().configParmsInfo
        } else {
            SdkManager.getInstance().configParmsInfo
        }
        var channelId = configParmsInfo.channelId
        if (channelId.isNullOrEmpty()) {
            try {
                channelId = context.assets.open("lilith_uni_channel.properties").use {
                    val prop = Properties()
                    prop.load(it)
                    prop.getProperty("lilith.uni.channel", null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return channelId
    }


    @JvmStatic
    fun getConfigValue(
        context: Context?,
        key: String?,
        defaultVal: Boolean
    ): Boolean? {
        // Looks up a bool resource named key, passing the primitive boolean class.
        return getConfigValue(context, key, Boolean::class.java, defaultVal)
    }

    @JvmStatic
    fun getConfigValue(
        context: Context?,
        key: String?,
        defaultVal: Int
    ): Int? {
        return getConfigValue(context, key, Int::class.java, defaultVal)
    }

    @JvmStatic
    fun <T> getConfigValue(
        context: Context?,
        key: String?,
        clazz: Class<T>?,
        defaultVal: T?
    ): T? {
        val typeName = resolveTypeName(clazz)
        if (TextUtils.isEmpty(typeName)) {
            throw IllegalArgumentException("return type not valid...")
        }
        var targetValue: T? = defaultVal
        if (context != null && !TextUtils.isEmpty(key)) {
            val resource = context.resources
            val resId = resource.getIdentifier(key, typeName, context.packageName)
            if (resId > 0) {
                try {
                    when (typeName) {
                        "string" -> if (!TextUtils.isEmpty(resource.getString(resId))) {
                            targetValue = resource.getString(resId) as T
                        }
                        "integer" -> targetValue = resource.getInteger(resId) as T
                        "bool" -> targetValue = resource.getBoolean(resId) as T
                        else -> {}
                    }
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        return targetValue
    }

    @JvmStatic
    fun getConfigValue(
        context: Context?,
        key: String?,
        defaultVal: String?
    ): String? {
        return getConfigValue(context, key, String::class.java, defaultVal)
    }

    @JvmStatic
    fun getDapInfo(context: Context?): Map<String, String>? {
        if (context == null) {
            return null
        }
        try {
            context.assets.open("dap.properties").use {
                val pro = Properties()
                pro.load(it)
                val info: MutableMap<String, String> = HashMap()
                info["aos_channel"] = pro.getProperty("aos_channel")
                info["aos_adid"] = pro.getProperty("aos_adid")
                info["game_id"] = pro.getProperty("game_id")

                val reportName = pro.getProperty("sdk_third_media")
                if (reportName != null) {
                    info["sdk_third_media"] = reportName
                }
                return info
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    @JvmStatic
    fun getEncryptString(enCodeString: String): String {
        return if (enCodeString.isEmpty()) {
            ""
        } else {
            val random: String = getStringRandom(8)
            random + base64EncodeToString(enCodeString)
        }
    }

    @JvmStatic
    fun getGameID(context: Context?): String {
        val gameId = if (LilithSDK.getInstance().isMainProcess) {
            LilithSDK.getInstance().configParmsInfo.gameId

        } else {
            SdkManager.getInstance().configParmsInfo.gameId
        }
        return gameId
    }

    @JvmStatic
    fun getMainActivityInfo(context: Context?): ActivityInfo? {
        context ?: return null
        val resolveIntent = Intent()
        resolveIntent.setPackage(context.packageName)
        resolveIntent.action = "android.intent.action.MAIN"
        resolveIntent.addCategory("android.intent.category.LAUNCHER")
        val resolveInfo = context.packageManager.queryIntentActivities(resolveIntent, 0)
        return if (resolveInfo.isNotEmpty()) resolveInfo[0].activityInfo else null
    }

    @JvmStatic
    fun <T> getMetaValue(
        context: Context?,
        key: String?,
        clazz: Class<T>?,
        defaultVal: T?
    ): T? {
        var targetValue: T? = defaultVal
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                val metaData =
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    ).metaData
                val value = metaData?.get(key)
                if (value != null) {
                    targetValue = value as T?
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return targetValue
    }

    @JvmStatic
    fun getOpenId(context: Context?): String {
        var user: User? = LilithSDK.getInstance().queryCurrentUser()
        val appUid: String? = user?.appUid.toString()


        val configParmsInfo = if (LilithSDK.getInstance().isMainProcess) {
            LilithSDK.getInstance().configParmsInfo
        } else {
            SdkManager.getInstance().configParmsInfo
        }

        val appId = configParmsInfo.appId
        return "$appId-$appUid"
    }

    @JvmStatic
    fun getRealName(reportJson: String?, reportName: String, type: Int): Pair<String, String>? {
        var realName: Pair<String, String>? = null
        try {
            val jsonArray = JSONArray(reportJson)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                val cpEventName =
                    jsonObject.optString("cpEventName")
                if (reportName.equals(
                        cpEventName,
                        true
                    )
                ) {
                    val realReportName: String
                    var key = ""
                    // The type code picks the event-name field. Only ADJUST also returns a token,
                    // and missing fields give "".
                    when (type) {
                        ReporterCenter.Method.FIREBASE -> {
                            realReportName = jsonObject.optString("firebaseEventName")
                            key = ""
                        }
                        ReporterCenter.Method.KUAISHOU -> {
                            realReportName = jsonObject.optString("kuaishouEventName")
                            key = ""
                        }

                        ReporterCenter.Method.ADJUST -> {
                            realReportName = jsonObject.optString("adjustEventName")
                            key = jsonObject.optString("adjustToken")
                        }

                        else -> {
                            realReportName = jsonObject.optString("cpEventName")
                            key = ""
                        }
                    }
                    realName = Pair(realReportName, key)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return realName
    }

    @JvmStatic
    fun getRunningProcessName(context: Context?): String? {
        val pid = android.os.Process.myPid()
        val cmdLineFile = File("/proc/$pid/cmdline")
        var processName: String? = null
        try {
            BufferedReader(FileReader(cmdLineFile)).use { reader ->
                val sb = StringBuilder()
                var c = 0
                do {
                    c = reader.read()
                    // cmdline holds NUL-separated arguments, so reading stops at the first NUL (0)
                    // or at end of file (-1), which keeps only the process name.
                    if (c <= 0) break
                    sb.append(c.toChar())
                } while (true)
                processName = if (sb.isNotEmpty()) sb.toString() else null
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (processName == null && context != null) {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val procList = activityManager.runningAppProcesses
            if (null != procList && procList.isNotEmpty()) {
                for (item in procList) {
                    if (item?.pid == pid) {
                        processName = item.processName
                        break
                    }
                }
            }
        }
        return processName
    }

    @JvmStatic
    fun getSDKInfo(sdkVersion: String?): String? {
        val context = LilithSDK.getInstance().application.applicationContext
        // The cast throws ClassCastException if the user component is not an AccountComponent.
        val accountComponent = SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER) as AccountComponent
        val appUid = accountComponent.currentUser?.appUid ?: 0L
        val sp = context.getSharedPreferences("oaid", Context.MODE_PRIVATE)
        val oaid = sp.getString("msa_oaid", "")



        return """SDK Version: $sdkVersion
            |App ID: ${LilithSDK.getInstance().appId}
            |Appuid: $appUid
            |Device Mode: ${DeviceUtils.getDeviceModel()}
            |Android id: ${DeviceUtils.getAndroidId(context)}
            |ABI: ${DeviceUtils.getDeviceAbi()}
            |Google id: ${DeviceUtils.getGoogleAdId(context)}
            |oaid: $oaid
            |SDK Host: ${HttpsEngine.refreshHostUrl()}
            |DeviceId: ${DeviceUtils.getDeviceId(context)}
            |Network Type: ${DeviceUtils.getNetworkType(context)}""".trimMargin()
    }

    @JvmStatic
    fun getSDKVersionCode(context: Context?): Int? {
        // Reads the integer resource lilith_sdk_version_code, giving 0 when it is absent.
        return getConfigValue(context, "lilith_sdk_version_code", Int::class.java, 0)
    }

    @JvmStatic
    fun getSDKVersionName(context: Context?): String? {
        return getConfigValue(context, "lilith_sdk_version_name", String::class.java, null)
    }

    @JvmStatic
    fun getStringRandom(length: Int): String {
        if (length > 32)
            return ""
        return try {
            UUID.randomUUID().toString().replace("-".toRegex(), "").substring(0, length)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            System.currentTimeMillis().toString()
        }
    }

    @JvmStatic
    fun getStringToMap(parameter: String?): Map<*, *> {
        val map = HashMap<String, String>(16)
        try {
            if (parameter != null && parameter.isNotEmpty()) {
                val parameters = parameter.split("\\&".toRegex()).toTypedArray()
                for (item in parameters) {
                    val pair = item.split("=".toRegex()).toTypedArray()
                    if (pair.size > 1) {
                        val key =  pair[0]
                        val value =  pair[1]
                        map[key] = value
                    } else {
                        val key = pair[0]
                        map[key] = ""
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return map
    }

    @JvmStatic
    fun getVersionCode(context: Context?): Int {
        var versionCode = 0
        try {
            versionCode =
                context?.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    ?.versionCode ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * 获取app的versionName
     */
    @JvmStatic
    fun getVersionName(context: Context?): String? {
        var versionName: String? = null
        try {
            versionName =
                context?.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    ?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    @JvmStatic
    fun isDebuggable(context: Context?): Boolean {
        var debuggable = false
        if (context != null) {
            val appInfo = context.applicationInfo
            if (appInfo != null && appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE) {
                debuggable = true
            }
        }
        return debuggable
    }

    //过滤事件
    @JvmStatic
    fun isFilter(name: String): Boolean {
        var filtered = true
        if (TextUtils.isEmpty(getReportName())) {
            filtered = false
        } else if ("default" == getReportName()) {
            filtered = true
        } else {
            filtered = name != getReportName()
        }

        return filtered
    }

    // 判断app是否安装
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        try {
            if (packageName != null && context?.packageManager?.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                ) != null
            ) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return false
    }

    @JvmStatic
    fun putBoolValueToConfig(context: Context?, bundle: Bundle?, key: String?): Bundle? {
        if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
            val value = getConfigValue(context, key, false)
            if (value != null) {
                bundle.putBoolean(key, value)
            }
        }
        return bundle
    }

    @JvmStatic
    fun putBoolValueToConfig(bundle: Bundle?, key: String?, value: Int): Bundle? {
        if (bundle == null) {
            return null
        }
        val boolValue = value == 1
        bundle.putBoolean(key, boolValue)
        return bundle
    }

    @JvmStatic
    fun putIntValueToConfig(bundle: Bundle?, key: String?, value: Int): Bundle? {
        if (bundle == null) {
            return null
        }
        if (value > 0) {
            bundle.putInt(key, value)
        }
        return bundle
    }

    @JvmStatic
    fun putStringValueToConfig(context: Context?, bundle: Bundle?, key: String?): Bundle? {
        if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
            val value = getConfigValue(context, key, null)
            if (!TextUtils.isEmpty(value)) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    @JvmStatic
    fun putStringValueToConfig(bundle: Bundle?, key: String?, value: String?): Bundle? {
        if (bundle == null) {
            return null
        }
        val stringValue = if (TextUtils.isEmpty(value)) "" else value
        bundle.putString(key, stringValue)
        return bundle
    }

    @JvmStatic
    fun readStringFromAssets(context: Context?, fileName: String?): String? {
        if (context == null || fileName == null) {
            LLog.e("LilithSDK", "readStringFromAssets context null")
            return null
        }

        var result: String? = null
        try {
            result = BufferedReader(InputStreamReader(context.assets.open(fileName))).use {
                val buf = CharArray(8094)
                val sb: StringBuilder = StringBuilder()
                var len = 0
                // read returns -1 at end of stream, so the loop appends each positive-length chunk
                // until then.
                while (it.read(buf).also { count -> len = count } > 0) {
                    sb.append(buf, 0, len)
                }
                sb.toString()
            }
        } catch (e: Exception) {
            // a missing or unreadable asset yields null
        }
        return result
    }

    @JvmStatic
    fun stringCheckNull(str: String?): String {
        // Turns null into "" and leaves other strings as they are.
        return str ?: ""
    }

    /**
     * Compares thread identity with the main looper's thread, so it holds only on the UI thread.
     */
    fun isMainThread(): Boolean {
        return Looper.getMainLooper().thread === Thread.currentThread();
    }
}
