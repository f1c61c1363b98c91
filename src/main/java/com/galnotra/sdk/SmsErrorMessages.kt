/*
 * Maps SMS verification error codes to string resources, letting several codes share one text, and
 * passes every other code to BaseErrorMessages.getMessage.
 */
package com.galnotra.sdk

import android.content.Context

/** 短信（SMS）链路的错误码文案集中管理。 */
internal object SmsErrorMessages : BaseErrorMessages() {
    override fun getMessage(context: Context, code: Int): String = when (code) {
        1001 -> context.getString(R.string.lilith_sdk_request_param_error)
        // Code 10020202 returns the same resource here as in EmailErrorMessages.
        11012, 10020202 -> context.getString(R.string.lilith_sdk_input_email_number_error)
        11022 -> context.getString(R.string.lilith_sdk_send_captcha_limit)
        11026, 11008, 10020204 -> context.getString(R.string.lilith_sdk_send_captcha_fail)
        11009 -> context.getString(R.string.lilith_sdk_operations_too_frequent)
        10020203 -> context.getString(R.string.lilith_sdk_email_hasbind)
        else -> super.getMessage(context, code)
    }
}
