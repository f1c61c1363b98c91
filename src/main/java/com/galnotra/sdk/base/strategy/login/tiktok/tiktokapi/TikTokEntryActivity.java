/*
 * Receives the TikTok authorization callback and passes its outcome to the rest of the SDK as an
 * in-app broadcast, then closes. onCreate hands the launching intent to the TikTok open API, which
 * calls onResp or onErrorIntent, and both lead to sendAuthResult.
 */
package com.galnotra.sdk.base.strategy.login.tiktok.tiktokapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.base.BaseActivity;

public class TikTokEntryActivity extends BaseActivity implements IApiEventHandler {

    public TikTokOpenApi tikTokApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取 openApi 实例
        this.tikTokApi = TikTokOpenApiFactory.create(this);

        // 处理回调Intent，结果通过onResp或onErrorIntent返回
        tikTokApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof Authorization.Response) {
            Authorization.Response authResp = (Authorization.Response) resp;
            // An Authorization response with an empty auth code is reported as a failure carrying
            // the response's own errorCode. Any other response type sends nothing and leaves the
            // activity open.
            if (!TextUtils.isEmpty(authResp.authCode)) {
                sendAuthResult(authResp.authCode, 0);
            } else {
                sendAuthResult(null, authResp.errorCode);
            }
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // An intent the TikTok API cannot handle is reported as a failure with the fixed code -45.
        sendAuthResult(null, -45);
    }

    private void sendAuthResult(String authcode, int errCode) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(this));
        // The action is the package name followed by tiktok_access_token, and setPackage limits
        // delivery to receivers inside this app.
        intent.setAction(getPackageName() + "tiktok_access_token");
        intent.setPackage(getPackageName());
        if (!TextUtils.isEmpty(authcode)) {
            intent.putExtra("success", true);
            intent.putExtra("authcode", authcode);
        } else {
            intent.putExtra("success", false);
            intent.putExtra("errcode", errCode);
        }

        // The SdkManager context is preferred and the application is the fallback. If both are
        // null no broadcast is sent, but the activity still finishes.
        if (SdkManager.getInstance().getContext() != null) {
            SdkManager.getInstance().getContext().sendBroadcast(intent);
        } else if (LilithSDK.getInstance().getApplication() != null) {
            LilithSDK.getInstance().getApplication().sendBroadcast(intent);
        }
        finish();
    }
}
