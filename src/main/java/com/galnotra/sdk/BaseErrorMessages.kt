/*
 * Supplies the shared fallback lookup for error text: each getMessage call first writes four
 * common codes into ErrorCodeMessages.localMessages and then reads the requested code back, while
 * normalization and formatting go to ErrorMessageProvider.Defaults.
 */
package com.galnotra.sdk

import android.content.Context

/**
 * 错误码文案的基础实现。
 *
 * 1. 提供通用错误码的本地文案（网络异常、验证码发送上限等）；
 * 2. 子类查询未命中时回落到这里的通用映射；
 * 3. 提供默认的错误码归一化与格式化策略。
 */
open class BaseErrorMessages : ErrorMessageProvider {

    /** 每次查询前把通用错误码文案写入共享映射表。 */
    private fun loadMessages(context: Context) {
        // These entries are written again on every lookup, so their text always comes from the
        // Context passed to the current call.
        ErrorCodeMessages.localMessages.run {
            put(-2, context.getString(R.string.lilith_sdk_abroad_err_network))
            put(150, context.getString(R.string.lilith_sdk_abroad_err_acti_not_correct))
            put(11022, context.getString(R.string.lilith_sdk_send_captcha_limit))
            put(11016, context.getString(R.string.lilith_sdk_old_password_error))

        }
    }

    override fun normalizeCode(code: Int): Int = ErrorMessageProvider.Defaults.normalizeCode(this, code)

    override fun getMessage(context: Context, code: Int): String  {
        loadMessages(context)
        // A code with no entry yields an empty string, and Defaults.formatMessage reads that as
        // having no local text.
        return ErrorCodeMessages.localMessages[code] ?: ""
    }

    override fun formatMessage(
        context: Context?,
        code: Int,
        message: String?,
    ): String = ErrorMessageProvider.Defaults.formatMessage(this, context, code, message)
}
