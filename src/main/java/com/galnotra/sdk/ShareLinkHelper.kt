/*
 * Fetches a share link for the configured app id from the /sharelink endpoint and returns either
 * the link or, when asked, the local path of a QR code image made from it. requestShareLink builds
 * the request and posts it to the SDK thread manager's handler, and its response callback turns
 * the reply into a sendResult call, which delivers to the given callback or, without one, to
 * SdkManager as an Intent.
 */
package com.galnotra.sdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 分享链接请求（qrcode 等）
 */
object ShareLinkHelper {

    /** 分享链接结果回调 */
    fun interface ShareLinkCallback {
        fun onResult(result: ShareResult<String>)
    }

    /**
     * 异步请求分享链接。请求完成后通过 [callback] 或 Intent 返回结果。
     */
    @JvmStatic
    fun requestShareLink(
        context: Context,
        qrCodeWidth: Int,
        qrCodeHeight: Int,
        isGenQrCode: Boolean,
        callback: ShareLinkCallback?
    ) {
        val sdkRuntime = SdkManager.getInstance()
        val configParmsInfo = sdkRuntime.getConfigParmsInfo()
        val appId = configParmsInfo.appId
        // With no app id the request is dropped and no result is produced, so neither the callback
        // nor the Intent fires.
        if (TextUtils.isEmpty(appId)) return
        val params = HashMap<String, String>()
        params["pool_id"] = appId
        val responseCallback = object : HttpsEngine.ResponseCallback {
            override fun onFailure(code: Int, exc: Exception?, bundle: Bundle?) {
                sendResult(context, false, "", callback)
            }

            override fun onSuccess(code: Int, body: String?, bundle: Bundle?) {
                try {
                    if (body == null) {
                        sendResult(context, false, "", callback)
                        return
                    }
                    val jsonObject = JSONObject(body)
                    val msg = jsonObject.optString("msg")
                    val jsonArray: JSONArray? = jsonObject.optJSONArray("data")
                    if (jsonArray != null) {
                        // Success needs msg to be exactly "success" and data to hold at least one
                        // element; only the first element is used as the link.
                        val hasGoodData = ("success" == msg) && jsonArray.length() >= 1
                        val validArray = if (hasGoodData) jsonArray else null
                        if (validArray != null) {
                            val link = validArray.getString(0)
                            var path: String? = link
                            // With isGenQrCode the link is replaced by the saved bitmap's path, or
                            // by null if no bitmap was made, which then reports failure.
                            if (isGenQrCode) {
                                val bitmap = QrCodeGenerator.createQrCode(link, qrCodeWidth, qrCodeHeight)
                                path = if (bitmap != null) {
                                    with(BitmapUtils) { bitmap.saveBitmapToLocalPath(context) }
                                } else {
                                    null
                                }
                            }
                            // A null or empty path, like any failed check above, falls through to
                            // the failure report, which always carries an empty path.
                            if (path != null && path.isNotEmpty()) {
                                sendResult(context, true, path, callback)
                                return
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                sendResult(context, false, "", callback)
            }
        }
        // The link server is the setting's host (its scheme dropped), else the SDK's own link host.
        val linkHost = configParmsInfo.linkHostUrl
        val host = if (TextUtils.isEmpty(linkHost)) SdkConstants.ApiConstants.getLoginHost()
            else linkHost.replaceFirst(Regex("^https?://"), "")
        // The request runs on the thread manager's handler, so requestShareLink returns before any
        // result arrives.
        sdkRuntime.getThreadManager().getHandler().post(Runnable {
            val httpsEngine = SdkManager.getInstance().getHttpsEngine()
            httpsEngine.getHttpsAsyncDefault(
                host, SdkConstants.ApiConstants.getPort(),
                "/sharelink", params, null,
                ResponseCallbackProxy(
                    responseCallback, SdkConstants.ApiConstants.getPort(), "/sharelink", params
                )
            )
        })
    }

    private fun sendResult(context: Context, success: Boolean, qrcodeInsidePath: String, callback: ShareLinkCallback?) {
        if (callback != null) {
            // The second argument is 0 on success and -1 on failure; the path or link goes last.
            callback.onResult(ShareResult("", if (success) 0 else -1, qrcodeInsidePath))
            return
        }
        // Without a callback, the result goes as an Intent to SdkManager.handleIntent, carrying
        // type, success and path extras.
        val intent = Intent(SdkConstants.SdkPaths.getSdkDataDir(context))
        intent.putExtra("type", 25)
        intent.putExtra("success", success)
        intent.putExtra("qrcode_inside_path", qrcodeInsidePath)
        SdkManager.getInstance().handleIntent(intent)
    }
}
