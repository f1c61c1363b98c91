/*
 * Turns an error code into UI text. normalizeCode maps raw codes into the SDK's internal range,
 * getMessage looks up local text, and formatMessage combines the two. Implementations delegate to
 * Defaults, which calls back into the provider's own getMessage and normalizeCode, so a subclass
 * override changes the final result.
 */
package com.galnotra.sdk

import android.content.Context
import android.text.TextUtils

/** 根据错误码返回对应文案的策略接口。 */
interface ErrorMessageProvider {

    /**
     * 将原始错误码转换成 SDK 内部统一使用的码值。
     *
     * - 负数或长度为 8 的码保持不变，其余加上 20000000。
     */
    fun normalizeCode(code: Int): Int

    /**
     * 根据错误码返回对应的本地文案。
     *
     * 这里不负责 fallback 或二次拼装，只关注“原始文案查找”。
     */
    fun getMessage(context: Context, code: Int): String

    /**
     * 生成最终展示给 UI 层使用的文案。
     *
     * @param message 调用方传入的 message，仅在本地文案为空时使用。
     * @return 最终展示文案；context 为 null 时返回空串。
     */
    fun formatMessage(context: Context?, code: Int, message: String?): String

    /** 统一的默认实现，供不同 Provider 复用，避免重复代码。 */
    object Defaults {
        fun normalizeCode(provider: ErrorMessageProvider, code: Int): Int {
            // Negative codes skip the digit-length check. For example, -2 stays -2.
            if (code < 0) return code
            val codeLength = code.toString().length
            // For example, 150 has 3 digits and becomes 20000150, while 10020202 has 8 digits and
            // stays unchanged.
            return if (codeLength == 8) code else code + 20000000
        }

        fun formatMessage(
            provider: ErrorMessageProvider,
            context: Context?,
            code: Int,
            message: String?,
        ): String {
            // Without a Context no resource can be read, so an empty string is returned before any
            // lookup.
            if (null == context) return ""

            val localMsg = provider.getMessage(context, code)
            // Local text wins when present, and the caller's message is used only when local text
            // is empty and message is non-empty. For example, an empty local result with message
            // "timeout" gives "timeout".
            val usedLocal = localMsg.isNotEmpty() || message.isNullOrEmpty()

            val serverMsg = if (usedLocal) localMsg else message
            // When both are empty, the lookup in defaultMessages uses the raw code, not the
            // normalized one.
            val displayMessage = if (TextUtils.isEmpty(serverMsg)) {
                ErrorCodeMessages.defaultMessages[code]
            } else serverMsg

            val finalMessage = if (TextUtils.isEmpty(displayMessage)) {
                // The generic connection text gets the raw code as its format argument.
                context.getString(R.string.lilith_sdk_abroad_err_connection, code.toString())
            } else displayMessage

            // 有可用文案时追加错误码；回落到通用连接错误文案时不追加。
            val messageWithCode = if (TextUtils.isEmpty(displayMessage)) finalMessage else CommonWidgetUtils.formatWithCode(finalMessage, provider.normalizeCode(code))

            // Every path with a Context ends here, so the session id is added to both code-tagged
            // and fallback text.
            return CommonWidgetUtils.formatWithSessionId(messageWithCode)
        }
    }
}
