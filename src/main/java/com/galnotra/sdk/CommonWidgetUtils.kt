/*
 * Holds stateless helpers for the SDK's screens: building and showing alert dialogs, finding
 * string resources by name, formatting tips, and checking user input such as emails, phone
 * numbers, passwords, codes, names and 18-character ID numbers. Error codes go by reflection to a
 * static handleCommonError method in one of two WidgetUtils classes, picked by
 * SdkManager.isAbroad(), and run on the main thread. The two dialog window helpers must be called
 * before Dialog.show(): they make the window unfocusable and install a show listener that copies
 * the host Activity's system UI visibility, clears that flag and adds any extra flags. Validators
 * build on one another; isValidIdNumber relies on isAllDigits and isValidBirthDate.
 */
package com.galnotra.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galnotra.sdk.common.callback.DialogCallback
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper
import java.lang.reflect.Method
import java.text.MessageFormat
import java.util.Arrays
import java.util.Calendar
import java.util.regex.Pattern

object CommonWidgetUtils {
    const val TAG = "CommonWidgetUtils"

    /**
     * MIN_ACCOUNT_LENGTH is the lower bound for both password checks. MAX_ACCOUNT_LENGTH caps
     * isValidPassword at 32, while MAX_PASSWORD_LENGTH caps isValidPasswordLength at 16.
     */
    const val MIN_ACCOUNT_LENGTH = 6
    const val MAX_ACCOUNT_LENGTH = 32
    const val MIN_CODE_LENGTH = 6
    const val MAX_PASSWORD_LENGTH = 16

    /**
     * Used by isValidPhoneNumber, which accepts exactly this many ASCII digits; SMS_CODE_LENGTH
     * plays the same role for isValidSixDigitCode.
     */
    const val PHONE_NUMBER_LENGTH = 11
    const val SMS_CODE_LENGTH = 6

    /**
     * Weighting factors for characters at specific indices in the national identification number (ID).
     */
    @JvmField
    val ID_NUMBER_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    /**
     * Verification check codes for the calculation of the check digit in the national identification number (ID).
     */
    @JvmField
    val ID_CHECK_CODES = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    /**
     * 账号密码规则
     * 1.长度6-32位
     * 2.可包含数字、字母大小写
     * 3.“-“”_”“@”“.”为特殊符号，可选
     *
     */
    @JvmField
    val SPECIAL_CHARS: MutableSet<Char> = HashSet(Arrays.asList('-', '_', '@', '.'))

    /**
     * 返回一个builder, 21以后版本为LIGHT主题, 其余版本走默认弹窗样式
     * @param context
     * @return
     */
    @JvmStatic
    fun createAlertDialogBuilder(context: Context?): AlertDialog.Builder {
        // On API 21 and up, the plain builder is replaced by one using the Material light alert
        // theme; older versions keep the default dialog style.
        var builder = AlertDialog.Builder(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder =
                AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        }
        return builder
    }

    /**
     * 显示一个确认弹框
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context?, btnLeft: String?, btnRight: String?,
        tips: String?, callBack: DialogCallback?
    ): AlertDialog {
        // Builds the same themed builder as createAlertDialogBuilder, but inline.
        var builder = AlertDialog.Builder(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder =
                AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        }
        // Non-cancelable on both the builder and the created dialog, and outside touches are
        // ignored, so the back key and taps outside cannot close it; only the two buttons close
        // it. Their callbacks run after AlertDialog's own dismiss.
        builder.setCancelable(false).setMessage(tips)
            .setNegativeButton(btnLeft, DialogInterface.OnClickListener { dialog, which ->
                callBack?.agree()
            })
            .setPositiveButton(btnRight, DialogInterface.OnClickListener { dialog, which ->
                callBack?.cancel()
            })

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // The dialog is already showing when it is returned, so the caller can only dismiss it or
        // keep a reference.
        dialog.show()
        return dialog
    }

    /**
     * 根据相应的ID名称和包名获取本地字符串
     *
     * @param context
     * @param id1     字符串ID1
     * @param id2     字符串ID2
     * @param id1Use  当且仅当ID1有效，或ID1，ID2同时有效时为真；
     * @return 字符串或空
     */
    @JvmStatic
    fun getStringResource(context: Context?, id1Use: Boolean, id1: String?, id2: String?): String? {
        // A null context gives null, not an exception.
        if (context == null) {
            return null
        }
        var id = 0
        // id1Use picks which one name is looked up; the other is ignored. If the chosen name is
        // empty or unknown, getIdentifier leaves id at 0 and the result is null. For example, with
        // id1Use true and id1 empty, the result is null even if id2 names a real string.
        if (id1Use) {
            if (!TextUtils.isEmpty(id1)) {
                id = context.resources.getIdentifier(id1, "string", context.packageName)
            }
        } else {
            if (!TextUtils.isEmpty(id2)) {
                id = context.resources.getIdentifier(id2, "string", context.packageName)
            }
        }
        return if (id > 0) {
            context.resources.getString(id)
        } else null
    }

    /**
     * The tip goes in as a MessageFormat argument, not as pattern text, so quotes or braces inside
     * it print as they are.
     */
    @JvmStatic
    fun formatWithCode(tip: String?, code: Int): String {
        // The code goes in as text, so no locale groups its digits: 1001 gives "tip(1001)". A null
        // tip prints as "null".
        return MessageFormat.format("{0}({1})", tip, code.toString())
    }

    /**
     * 显示服务器错误，进行统一处理操作
     *
     * @param context
     * @param error
     */
    @JvmStatic
    fun showCommonError(context: Context?, error: Int) {
        // Each showCommonError overload only fills defaults and delegates; this one passes an
        // empty message and no login type.
        showCommonErrorInternal(context, error, "", null)
    }

    /**
     * 显示服务器错误，进行统一处理操作
     *
     * @param context
     * @param loginType 登录类型
     * @param error
     */
    @JvmStatic
    fun showCommonError(context: Context?, error: Int, loginType: LoginType?) {
        showCommonErrorInternal(context, error, "", loginType)
    }

    /**
     * 显示服务器错误，进行统一处理操作
     *
     * @param context
     * @param error
     */
    @JvmStatic
    fun showCommonError(context: Context?, error: Int, complexError: ErrorMessageProvider) {
        // This overload goes through showComplexErrorInternal, with a null message and a null
        // login type rather than an empty string.
        showComplexErrorInternal(context, error, null, null, complexError)
    }

    /**
     * 显示服务器错误，进行统一处理操作
     *
     * @param context
     * @param error    错误码
     * @param message  错误信息，可能为空
     */
    @JvmStatic
    fun showCommonError(context: Context?, error: Int, message: String?) {
        showCommonErrorInternal(context, error, message, null)
    }


    /**
     * 显示服务器错误，进行统一处理操作
     *
     * @param strMsg   错误信息，可能为空
     * @param context
     * @param loginType 登录方式
     * @param error
     */
    @JvmStatic
    fun showCommonErrorInternal(
        context: Context?,
        error: Int,
        strMsg: String?,
        loginType: LoginType?
    ) {
        // With no context nothing is shown, and the error code is dropped without notice.
        if (context == null) {
            return
        }
        try {
            val sdkManager = SdkManager.getInstance()
            val handleError: Method
            // isAbroad() picks which WidgetUtils class is loaded by name. Both must expose a
            // public static handleCommonError(Context, int, String, LoginType, boolean), because
            // getMethod matches the parameter types exactly, including the primitive int and
            // boolean.
            if (sdkManager.isAbroad()) {
                val clazz =
                    Class.forName("com.galnotra.sdk.abroad.utils.WidgetUtils")
                handleError = clazz.getMethod(
                    "handleCommonError",
                    Context::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LoginType::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } else {
                val clazz: Class<*> = Class.forName("com.galnotra.sdk.domestic.utils.WidgetUtils")
                handleError = clazz.getMethod(
                    "handleCommonError",
                    Context::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LoginType::class.java,
                    Boolean::class.javaPrimitiveType
                )
            }
            // Posting to the main looper lets callers on any thread reach UI code. The null
            // receiver means the method is invoked as static, and the last argument passed is
            // always true.
            Handler(Looper.getMainLooper()).post {
                handleError.invoke(null, context, error, strMsg, loginType, true)
            }
        } catch (e: Exception) {
            // Only the class and method lookups are covered here, so ClassNotFoundException or
            // NoSuchMethodException is printed and nothing is shown. The invoke runs later inside
            // the posted Runnable, outside this try block.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showComplexErrorInternal(
        context: Context?,
        error: Int,
        strMsg: String?,
        loginType: LoginType?,
        complexError: ErrorMessageProvider
    ) {
        // Same flow as showCommonErrorInternal, except that the looked-up method has a seventh
        // parameter taking the ErrorMessageProvider.
        if (context == null) {
            return
        }
        try {
            val sdkManager = SdkManager.getInstance()
            val handleError: Method
            if (sdkManager.isAbroad()) {
                val clazz =
                    Class.forName("com.galnotra.sdk.abroad.utils.WidgetUtils")
                handleError = clazz.getMethod(
                    "handleCommonError",
                    Context::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LoginType::class.java,
                    Boolean::class.javaPrimitiveType,
                    ErrorMessageProvider::class.java
                )
            } else {
                val clazz: Class<*> = Class.forName("com.galnotra.sdk.domestic.utils.WidgetUtils")
                handleError = clazz.getMethod(
                    "handleCommonError",
                    Context::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LoginType::class.java,
                    Boolean::class.javaPrimitiveType,
                    ErrorMessageProvider::class.java
                )
            }
            Handler(Looper.getMainLooper()).post {
                // The provider is passed through unchanged, after the same fixed true flag.
                handleError.invoke(null, context, error, strMsg, loginType, true, complexError)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置textview的左侧图标
     *
     * @param textview
     * @param drawableResId 图标资源ID
     */
    @JvmStatic
    fun setLeftDrawableRes(textview: TextView?, drawableResId: Int) {
        if (textview == null) {
            return
        }
        // getDrawable(int) resolves the resource without a theme, and an unknown resource ID
        // throws here before setLeftDrawable runs.
        val context = textview.context ?: return
        setLeftDrawable(textview, context.resources.getDrawable(drawableResId))
    }

    /**
     * 设置textview的左侧图标
     *
     * @param textview
     * @param drawable 图标
     */
    @JvmStatic
    fun setLeftDrawable(textview: TextView?, drawable: Drawable?) {
        if (textview == null) {
            return
        }
        // compoundDrawables is ordered left, top, right, bottom; only slot 0 is replaced, so icons
        // already set on the other three sides are kept.
        val drawables = textview.compoundDrawables
        if (drawables == null || drawables.size < 4) {
            return
        }
        // Intrinsic bounds size the icon to its own width and height. Passing a null drawable
        // removes the left icon.
        textview.setCompoundDrawablesWithIntrinsicBounds(
            drawable,
            drawables[1],
            drawables[2],
            drawables[3]
        )
    }

    private fun isLeapYear(year: Int): Boolean {
        // && binds tighter than ||: 2000 is leap (divisible by 400), 1900 is not (divisible by
        // 100), and 2024 is.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0
    }


    /**
     * 弹窗显示时同步Activity的系统UI可见性(如隐藏虚拟键), 设置 [DialogInterface.OnShowListener]
     * 在Dialog#show前调用, 显示前添加[WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE]标志, 显示后移除
     *
     * @param dialog
     * @param listener
     * @param flags 对话框显示时, 窗口的额外标志
     */
    @JvmStatic
    @JvmOverloads
    fun applyWindowFlag(
        dialog: Dialog?,
        listener: DialogInterface.OnShowListener?,
        flags: Int = 0
    ) {
        // A dialog that is already showing is skipped, since its show event has passed and the new
        // listener would never run for it.
        if (dialog == null || dialog.isShowing) {
            return
        }
        // Below API 19 nothing is changed at all, and the caller's listener is not installed
        // either.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        // The window stays unfocusable while it first appears; the show listener below copies the
        // Activity's system UI flags and only then clears FLAG_NOT_FOCUSABLE.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // This replaces any show listener set earlier on the dialog; the caller's listener is
        // called from inside it instead.
        dialog.setOnShowListener { di ->
            if (di is Dialog) {
                val window = di.window
                if (window != null) {
                    val context = activityOf(di)
                    if (context is Activity) {
                        // A finishing Activity skips only the copy of system UI visibility; the
                        // flag is still cleared below.
                        if (!context.isFinishing) {
                            try {
                                window.decorView.systemUiVisibility =
                                    context.window.decorView.systemUiVisibility
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            }
                        }
                        // The flag is cleared and the extra flags are added only when the dialog
                        // was made for an Activity; otherwise FLAG_NOT_FOCUSABLE stays set.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        if (flags != 0) {
                            window.addFlags(flags)
                        }
                    }
                }
                // The caller's listener runs whether or not an Activity was found.
                listener?.onShow(di)
            }
        }
    }

    /** The Activity under the dialog's context, which wraps the one the dialog was made for. */
    private fun activityOf(dialog: Dialog): Activity? {
        var context: Context? = dialog.context
        // The dialog's context is often a ContextThemeWrapper around the Activity, so the chain of
        // base contexts is walked until an Activity or a non-wrapper is reached.
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        // Null when the chain ends without an Activity, for example at an application context.
        return context as? Activity
    }

    /**
     * 设置textview的右侧图标
     *
     * @param textview
     * @param drawableResId 图标资源ID
     */
    @JvmStatic
    fun setRightDrawableRes(textview: TextView?, drawableResId: Int) {
        if (textview == null) {
            return
        }
        val context = textview.context ?: return
        // Same as setRightDrawable's left counterpart: no theme is used, and an unknown resource
        // ID throws.
        setRightDrawable(textview, context.resources.getDrawable(drawableResId))
    }

    /**
     * 设置textview的右侧图标
     *
     * @param textview
     * @param drawable 图标
     */
    @JvmStatic
    fun setRightDrawable(textview: TextView?, drawable: Drawable?) {
        if (textview == null) {
            return
        }
        val drawables = textview.compoundDrawables
        if (drawables == null || drawables.size < 4) {
            return
        }
        // Only slot 2 (right) changes; left, top and bottom icons stay as they were.
        textview.setCompoundDrawablesWithIntrinsicBounds(
            drawables[0],
            drawables[1],
            drawable,
            drawables[3]
        )
    }

    fun isAllDigits(c: CharSequence?): Boolean {
        // Null gives false, but an empty sequence gives true because the loop never runs. Only
        // ASCII '0'..'9' pass, so full-width or other Unicode digits are rejected.
        if (c == null) {
            return false
        }
        for (i in 0 until c.length) {
            val chr = c[i]
            if (chr < '0' || chr > '9') {
                return false
            }
        }
        return true
    }

    /**
     *
     * @param dateOfBirth 格式形如：YYYYMMDD
     * @param year 合理范围上限
     * @return
     */
    fun isValidBirthDate(dateOfBirth: CharSequence, year: Int): Boolean {
        var ret: Int
        // Expects at least 8 characters in YYYYMMDD order; shorter input makes subSequence throw.
        // A part that fails to parse becomes -1 and fails the range check after it.
        val yearStr = dateOfBirth.subSequence(0, 4)
        try {
            ret = yearStr.toString().toInt()
        } catch (ex: NumberFormatException) {
            ret = -1
            ex.printStackTrace()
        }
        // The year must lie in 1900..year inclusive, where the caller passes the upper bound.
        if (ret < 1900) {
            return false
        }
        if (ret > year) {
            return false
        }
        val monthStr = dateOfBirth.subSequence(4, 6)
        try {
            ret = monthStr.toString().toInt()
        } catch (ex: NumberFormatException) {
            ret = -1
            ex.printStackTrace()
        }
        if (ret < 1 || ret > 12) {
            return false
        }
        val dayStr = dateOfBirth.subSequence(6, 8)
        try {
            ret = dayStr.toString().toInt()
        } catch (ex: NumberFormatException) {
            ret = -1
            ex.printStackTrace()
        }
        // Every month allows days 1..31. February is then capped at 29 in a leap year and 28
        // otherwise.
        if (ret < 1 || ret > 31) {
            return false
        } else {
            // Parsing month and year again cannot fail here, because both already parsed to
            // in-range values above. Example: 20230229 fails, since 2023 is not leap and 29 > 28,
            // while 20240229 passes.
            val monthRet = monthStr.toString().toInt()
            if (monthRet == 2) {
                val yearRet = yearStr.toString().toInt()
                if (isLeapYear(yearRet)) {
                    if (ret > 29) {
                        return false
                    }
                } else {
                    if (ret > 28) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 根据相应的ID名称和包名获取本地字符串
     *
     * @param context
     * @param id1     字符串ID1
     * @param id2     字符串ID2
     * @param id3     字符串ID3
     * @param id1Use  当且仅当ID1有效，或ID1，ID2同时有效时为true；
     * @return 字符串或null
     */
    fun getStringResourceWithFallback(
        context: Context?,
        id1Use: Boolean,
        id1: String?,
        id2: String?,
        id3: String?
    ): String? {
        if (context == null) {
            return null
        }
        // Works as getStringResource, with id3 as a fallback name.
        var id = 0
        if (id1Use) {
            if (!TextUtils.isEmpty(id1)) {
                id = context.resources.getIdentifier(id1, "string", context.packageName)
            }
        } else {
            if (!TextUtils.isEmpty(id2)) {
                id = context.resources.getIdentifier(id2, "string", context.packageName)
            }
        }
        // The fallback runs only when the first lookup gave 0. For example, id1Use false with an
        // unknown id2 and a known id3 returns id3's string.
        if (id == 0 && !TextUtils.isEmpty(id3)) {
            val idDefault = context.resources.getIdentifier(id3, "string", context.packageName)
            if (idDefault != 0) {
                id = idDefault
            }
        }
        return if (id > 0) {
            context.resources.getString(id)
        } else null
    }

    @JvmStatic
    fun formatWithSessionId(tip: String?): String {
        // The tip, a newline, then the current log session ID. The tip is an argument, so its
        // quotes are printed as they are.
        return MessageFormat.format(
            "{0}\n{1}",
            tip,
            LogConfigSettingHelper.getInstance().getLogSessionId()
        )
    }

    /**
     * 从sdk中取提示信息
     *
     * @param key
     * @return
     */
    fun getMessageFromSdk(key: String?): String {
        val sdkManager = SdkManager.getInstance()
        // The component is fetched on every call; if it is absent, the result is the empty string.
        val secManager = sdkManager.getComponent(ManagerCenter.COMPONENT_SERVER_ERROR_CODE)
        if (secManager != null) {
            try {
                // A null or non-String result throws in the cast and, like any exception from
                // invoke, ends in the empty string below.
                return secManager.invoke("getMessageForMsg", key) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    @JvmStatic
    fun isValidEmail(c: CharSequence?): Boolean {
        // Null or empty gives false.
        if (TextUtils.isEmpty(c)) {
            return false
        }
        val pattern = Pattern.compile("\\S+@\\S+\\.\\S+")
        return pattern.matcher(c).matches()
    }

    @JvmStatic
    fun isValidPhoneNumber(c: CharSequence): Boolean {
        // Exactly 11 ASCII digits; no prefix or range is checked beyond that.
        if (TextUtils.isEmpty(c) || c.length != PHONE_NUMBER_LENGTH) {
            return false
        }
        for (i in 0 until c.length) {
            val chr = c[i]
            if (chr > '9' || chr < '0') {
                return false
            }
        }
        return true
    }


    @JvmStatic
    fun isValidAccount(account: CharSequence): Boolean {
        // An email is tried first, then an 11-digit phone number.
        return isValidEmail(account) || isValidPhoneNumber(account)
    }

    @JvmStatic
    fun isAlphanumericCode(code: String): Boolean {
        if (TextUtils.isEmpty(code)) {
            return false
        }
        // Exactly 8 characters, each an ASCII letter of either case or a digit; "Ab3dE6g9" passes,
        // while "Ab3dE6g!" fails.
        if (code.length != 8) {
            return false
        }
        val chrs = code.toCharArray()
        for (chr in chrs) {
            if (chr in 'a'..'z') {
                continue
            }
            if (chr in 'A'..'Z') {
                continue
            }
            if (chr in '0'..'9') {
                continue
            }
            return false
        }
        return true
    }

    /**
     * Validates an 18-character national identification number:
     * - The first 17 characters must be digits.
     * - Characters 7 to 14 must be a valid birth date in the format
     * [YYYYMMDD], with the year in the range (1900-current year).
     * - The last character must equal the check code computed from the
     * weighted sum of the first 17 digits.
     *
     * @param idNum The national identification number.
     * @return True if the number is valid according to the above criteria,
     * or false otherwise.
     */
    @JvmStatic
    fun isValidIdNumber(idNum: CharSequence): Boolean {
        if (TextUtils.isEmpty(idNum)) {
            return false
        }
        if (idNum.length != 18) {
            return false
        }
        // The first 17 characters must be only numeric characters
        if (!isAllDigits(idNum.subSequence(0, 17))) {
            return false
        }
        // The current year from the default Calendar is the upper bound for the birth year.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // The birth date is from the 7th character to the 14th character
        if (!isValidBirthDate(idNum.subSequence(6, 14), year)) {
            return false
        }
        // Perform weighted summation for the first 17 characters using the provided weights
        var sum = 0
        for (i in ID_NUMBER_WEIGHTS.indices) {
            // ID_NUMBER_WEIGHTS has 17 entries, so i covers indices 0..16, all already checked as
            // digits. Character.digit gives 0..9 here, and since the weights add up to 100, the
            // sum is at most 900.
            val digit = Character.digit(idNum[i], 10)
            // Worked case: a sum of 100 gives 100 % 11 = 1, so the last character must be
            // ID_CHECK_CODES[1] = '0'. A remainder of 2 needs 'X', and upper-casing lets a
            // lower-case 'x' match.
            sum += digit * ID_NUMBER_WEIGHTS[i]
        }
        // Dividing the weighted sum by 11, then reminder will be used as an index from ID_CHECK_CODES array
        val check = ID_CHECK_CODES[sum % 11]
        // upperCase of the 18th character (index 17 in the input) must equal to ID_CHECK_CODES[sum % 11]
        return Character.toUpperCase(idNum[17]) == check
    }

    /**
     * 根据身份证号中的出生日期判断是否已满18周岁
     *
     * @param idNumber 18位身份证号
     * @return 已满18周岁时为true
     */
    fun isAdult(idNumber: CharSequence): Boolean {
        if (TextUtils.isEmpty(idNumber)) {
            return false
        }
        // Checks the same length, the 17 leading digits and the year, month and day ranges as
        // isValidIdNumber, then compares the birth date with today.
        if (idNumber.length != 18) {
            return false
        }
        if (!isAllDigits(idNumber.subSequence(0, 17))) {
            return false
        }
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so 1 is added to compare with the 01..12 month in the
        // number.
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val birthDate = idNumber.subSequence(6, 14)
        val birthYear: Int = try {
            birthDate.subSequence(0, 4).toString().toInt()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            -1
        }
        if (birthYear < 1900 || birthYear > currentYear) {
            return false
        }
        val birthMonth: Int = try {
            birthDate.subSequence(4, 6).toString().toInt()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            -1
        }
        if (birthMonth < 1 || birthMonth > 12) {
            return false
        }
        val birthDay: Int = try {
            birthDate.subSequence(6, 8).toString().toInt()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            -1
        }
        if (birthDay < 1 || birthDay > 31) {
            return false
        }
        // A year difference above 18 is adult and below 18 is not; exactly 18 is decided by month,
        // then by day. Born 20070315: on 2025-03-15 this gives true (15 >= 15), and on 2025-03-14
        // it gives false.
        val age = currentYear - birthYear
        if (age > 18) {
            return true
        }
        if (age < 18) {
            return false
        }
        if (currentMonth > birthMonth) {
            return true
        }
        if (currentMonth < birthMonth) {
            return false
        }
        return currentDay >= birthDay
    }

    @JvmStatic
    fun isValidChineseName(name: CharSequence): Boolean {
        if (TextUtils.isEmpty(name)) {
            return false
        }

        val len = name.length
        // At least 2 characters, each a CJK ideograph in U+4E00..U+9FA5 or one of '.', '·', '、'.
        if (len < 2) {
            return false
        }

        val pattern = Pattern.compile("^[\\u4e00-\\u9fa5\\.·、]+$")
        val matcher = pattern.matcher(name)
        return matcher != null && matcher.matches()
    }

    fun isValidUrl(urls: String): Boolean {
        // The input is trimmed, and matches() needs the whole trimmed string to fit the pattern,
        // so surrounding spaces are ignored but any other trailing text must also match. The
        // pattern is compiled on each call.
        val regex = """(((https|http)?://)?([a-z0-9]+[.])|(www.))\w+[.|\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)""".trim()
        val regexStr = Pattern.compile(regex)
        return regexStr.matcher(urls.trim()).matches()
    }


    @JvmStatic
    fun isValidPasswordLength(password: CharSequence): Boolean {

        val len = password.length

        // Length only, 6..16 inclusive: 5 characters fail, 16 pass and 17 fail. Characters are not
        // checked.
        if (TextUtils.isEmpty(password) || len < MIN_ACCOUNT_LENGTH || len > MAX_PASSWORD_LENGTH) {
            return false
        }

        return true
    }

    /**
     * Exam if a specified password meets all following requirements.
     * 1. Contains at least six and at most 32 characters;
     * 2. Contains only lower case(a-z) letters, or upper case(A-Z) letters, or numbers(0-9), or special characters(_ . - @);
     * @param pwd
     * @return
     */
    @JvmStatic
    fun isValidPassword(pwd: CharSequence): Boolean {
        // Length must be 6..32 inclusive. Each character must be an ASCII letter, a digit or a
        // member of SPECIAL_CHARS, so "user_01@x" passes and "pass word" fails on the space.
        if (TextUtils.isEmpty(pwd) || pwd.length < MIN_ACCOUNT_LENGTH || pwd.length > MAX_ACCOUNT_LENGTH) {
            return false
        }
        for (i in 0 until pwd.length) {
            val chr = pwd[i]
            if (chr in 'a'..'z') { //lower case letter
                continue
            }
            if (chr in 'A'..'Z') { //upper case letter
                continue
            }
            if (chr in '0'..'9') { //digit
                continue
            }
            // SPECIAL_CHARS is a shared mutable set, so adding to it at runtime widens what this
            // check accepts.
            if (!SPECIAL_CHARS.contains(chr)) {
                return false
            }
        }
        return true
    }

    /**
     * Check if the given character sequence is a valid 6-digit numeric code.
     * @param code The character sequence to be checked.
     * @return True if the code is a valid 6-digit numeric code, false otherwise.
     */
    @JvmStatic
    fun isValidSixDigitCode(code: CharSequence): Boolean {
        // Exactly 6 ASCII digits. The code is not parsed, so "012345" keeps its leading zero and
        // passes.
        if (TextUtils.isEmpty(code) || code.length != SMS_CODE_LENGTH) {
            return false
        }
        for (i in 0 until code.length) {
            val chr = code[i]
            if (chr > '9' || chr < '0') {
                return false
            }
        }
        return true
    }

    /**
     * 显示前添加[WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE]标志, 显示时同步Activity的系统UI可见性,
     * 移除[WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE]并附加 flags; 在Dialog#show前调用
     */
    @JvmStatic
    @JvmOverloads
    fun applyFullscreenFlag(dialog: Dialog?,
                            listener: DialogInterface.OnShowListener?,
                            flags: Int = 0) {
        // Same rules as applyWindowFlag, but the show logic lives in WindowFlagShowListener.
        if (dialog == null || dialog.isShowing) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // If the window is null, no flag is added, but the listener is still installed.
        val window: Window? = dialog.getWindow();
        if (window != null) {
            // As in applyWindowFlag, the dialog stays unfocusable until the listener clears
            // FLAG_NOT_FOCUSABLE on show.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // This replaces any show listener already set on the dialog.
        dialog.setOnShowListener(WindowFlagShowListener(dialog, flags, listener));
    }

    /**
     * The extra flag and the caller's listener are applied on show. Flags are changed only when
     * the dialog was made for an Activity.
     */
    class WindowFlagShowListener(val dialog: Dialog, val flag: Int,
                                 val listener: DialogInterface.OnShowListener?) : DialogInterface.OnShowListener {

        override fun onShow(di: DialogInterface) {
            if (di is Dialog) {
                // The window comes from the stored dialog, while the Activity lookup uses the
                // dialog passed to onShow. The two are the same when the listener is installed
                // only on its own dialog, as applyFullscreenFlag does.
                val window: Window? = dialog.getWindow();
                if (window != null) {
                    val context: Context? = activityOf(di);
                    if (context is Activity) {
                        // A finishing Activity skips the visibility copy only; FLAG_NOT_FOCUSABLE
                        // is still cleared.
                        if (!context.isFinishing()) {
                            try {
                                window.getDecorView().setSystemUiVisibility(
                                        context.getWindow().getDecorView().getSystemUiVisibility());
                            } catch (e: NullPointerException) {
                                e.printStackTrace();
                            }
                        }
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        if (flag != 0) {
                            window.addFlags(flag);
                        }
                    }
                }
                // The caller's listener runs whenever the shown object is a Dialog, even if no
                // Activity or window was found.
                if (listener != null) {
                    listener.onShow(di);
                }
            }
        }

    }

}
