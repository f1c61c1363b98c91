/*
 * Maps email-binding error codes to string resources. Codes 909, 11404, 12003, 12004, 12017 and
 * 10020204 all share the bind-failure text. Any code not listed goes to
 * BaseErrorMessages.getMessage, and the base class also supplies formatMessage and normalizeCode.
 */
package com.galnotra.sdk

import android.content.Context

/** 邮箱相关接口的错误码文案集中管理。 */
internal object EmailErrorMessages : BaseErrorMessages() {
    /**
     * Defaults.formatMessage calls provider.getMessage, so this override is the lookup it uses
     * when this object is the provider. For example, code 12006 returns
     * lilith_sdk_email_mailhasbind.
     */
    override fun getMessage(context: Context, code: Int): String = when (code) {
        909 -> context.getString(R.string.lilith_sdk_email_bindfail)
        1001 -> context.getString(R.string.lilith_sdk_request_param_error)
        11010 -> context.getString(R.string.lilith_sdk_verify_code_fail)
        // This code is answered directly, so the base loadMessages does not run for it, although
        // the resource is the same one the base maps.
        11022 -> context.getString(R.string.lilith_sdk_send_captcha_limit)
        11404 -> context.getString(R.string.lilith_sdk_email_bindfail)
        12006 -> context.getString(R.string.lilith_sdk_email_mailhasbind)
        12017 -> context.getString(R.string.lilith_sdk_email_bindfail)
        12022 -> context.getString(R.string.lilith_sdk_email_hasbind)
        12003, 12004 -> context.getString(R.string.lilith_sdk_email_bindfail)
        10020202 -> context.getString(R.string.lilith_sdk_input_email_number_error)
        10020203 -> context.getString(R.string.lilith_sdk_email_hasbind)
        10020204 -> context.getString(R.string.lilith_sdk_email_bindfail)
        10020205 -> context.getString(R.string.lilith_sdk_abroad_err_acti_code_format)
        else -> super.getMessage(context, code)
    }
}
