/*
 * Reports through a NotchCallback whether the activity's screen has a notch, passing the status
 * bar height if so and 0 if not. From API 28 it waits for the decor view's window insets and
 * checks for a display cutout, so the answer arrives later, when insets are dispatched; on older
 * versions it picks a vendor check by manufacturer and answers at once. Each vendor check returns
 * false on any exception, and an exception thrown within requestNotchHeight itself also yields 0.
 */
package com.galnotra.sdk

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowInsets
import com.galnotra.sdk.common.util.LLog
import java.util.Locale

object NotchUtil {
    /**
     * Shared by all requests: each API 28+ request sets it to true and the insets listener clears
     * it on its first dispatch, so later insets passes don't call the listener again.
     */
    private var shouldCheckNotch = true
    @JvmStatic
    fun requestNotchHeight(activity: Activity, listener: NotchCallback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                shouldCheckNotch = true
                val window = activity.window
                window.decorView.setOnApplyWindowInsetsListener { view: View, windowInsets: WindowInsets? ->

                    if (shouldCheckNotch) {
                        shouldCheckNotch = false
                        val cutout = windowInsets?.displayCutout
                        if (cutout != null) {
                            Log.e("lilith_notch", "111111")
                            listener.onHeightResult(getStatusBarHeight(activity))
                        } else {
                            listener.onHeightResult(0)
                        }
                    }
                    // The insets still go through the view's default handling and that result is
                    // returned, so the decor view keeps its normal insets behavior.
                    view.onApplyWindowInsets(windowInsets)
                }
                return
            }

            // Lower-cased and null when blank, so the contains checks below ignore case and a
            // missing manufacturer answers 0.
            val manufacturer = Build.MANUFACTURER?.takeIf {
                it.isNotEmpty()
            }?.lowercase(Locale.getDefault())
            if (manufacturer == null) {
                listener.onHeightResult(0)
                return
            }
            LLog.d("lilith_notch", "branch is $this")
            if (manufacturer.contains("huawei") && isHuaweiNotch(activity)) {
                listener.onHeightResult(getStatusBarHeight(activity))
                return
            } else if (manufacturer.contains("xiaomi") && isXiaomiNotch(activity)) {
                listener.onHeightResult(getStatusBarHeight(activity))
                return
            } else if (manufacturer.contains("oppo") && hasOppoNotch(activity)) {
                listener.onHeightResult(getStatusBarHeight(activity))
                return
            } else if (manufacturer.contains("vivo") && isVivoNotch()) {
                listener.onHeightResult(getStatusBarHeight(activity))
                return
            }
            LLog.d("lilith_notch", "return height is 0")
            listener.onHeightResult(0)
        } catch (e: Exception) {
            LLog.e("lilith_notch", e.message)
            e.printStackTrace()
            listener.onHeightResult(0)
        }
    }

    /**
     * Answers from the package manager's system feature list; any exception leaves false.
     */
    private fun hasOppoNotch(activity: Activity): Boolean {
        var ret = false
        try {
            LLog.d(
                "lilith_notch", "oppo notch ${activity.packageManager.hasSystemFeature(
                    "com.oppo.feature.screen.heteromorphism")}")
            ret = activity.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * Reads the platform dimen "status_bar_height" in pixels; getIdentifier returns 0 when it is
     * not found, and then, as on any exception, the result stays 0.
     */
    fun getStatusBarHeight(activity: Activity): Int {
        var statusBarHeight = 0
        try {
            val resourceId =
                activity.applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = activity.applicationContext.resources.getDimensionPixelSize(resourceId)
            }
            LLog.d("lilith_notch", "Get status bar height is $statusBarHeight")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusBarHeight
    }

    //检查vivo手机是否有刘海
    fun isVivoNotch(): Boolean {
        // Calls android.util.FtFeature.isFeatureSupport reflectively with the literal argument; if
        // the class or method is missing, the exception is printed and false returned.
        var result = false
        try {
            val ftFeature = Class.forName("android.util.FtFeature")
            val get = ftFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            result = get.invoke(
                ftFeature,
                0x00000020
            ) as Boolean
            LLog.d("lilith_notch", "vv notch $result")
            result = get.invoke(
                ftFeature,
                0x00000020
            ) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    //检查华为手机是否有刘海
    fun isHuaweiNotch(activity: Activity): Boolean {
        // Loads HwNotchSizeUtil through the activity's class loader and passes the Class object as
        // receiver, which works only if hasNotchInScreen is static; any exception, including a
        // missing class, gives false.
        var ret = false
        try {
            val cl = activity.classLoader
            val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(hwNotchSizeUtil) as Boolean
            LLog.d("lilith_notch", "hw notch $ret")
            ret = get.invoke(hwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    //检查小米手机是否有刘海
    fun isXiaomiNotch(activity: Activity): Boolean {
        // Reads the system property ro.miui.notch through the hidden SystemProperties.getInt with
        // default 0, and only the value 1 counts as a notch; e.g. an absent property gives 0 and
        // false.
        var ret = false
        try {
            val cl = activity.classLoader
            val systemProperties = cl.loadClass("android.os.SystemProperties")
            //参数类型
            val paramTypes = arrayOfNulls<Class<*>>(2)
            paramTypes[0] = String::class.java
            paramTypes[1] = Int::class.javaPrimitiveType
            val getInt = systemProperties.getMethod("getInt", *paramTypes)
            //参数
            val params = arrayOfNulls<Any>(2)
            params[0] = "ro.miui.notch"
            params[1] = 0
            val hasNotch = getInt.invoke(systemProperties, *params) as Int
            LLog.d("lilith_notch", "xm notch $hasNotch")
            ret = hasNotch == 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * Receives a height in pixels, 0 meaning no notch was found.
     */
    interface NotchCallback {
        fun onHeightResult(height: Int)
    }
}
