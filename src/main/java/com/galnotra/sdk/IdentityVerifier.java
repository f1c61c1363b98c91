/*
 * Sends real-name identity checks, face-verify starts and identity queries for the signed-in user,
 * and applies the replies to that user's info. verifyIdentity and startFaceVerify both use request
 * code 300, and queryIdentity uses 323; each builds a map holding the current user's app_uid and
 * app_token and hands it to sendRequest. Replies come back through onCallback, which routes 300 to
 * handleIdentifyResult and 323 to handleQueryResult; both update the identified and
 * abuse-prevented flags and report through sendResult. Checks that fail before sending go through
 * onResult instead.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles real name identity verification requests.
 */

public class IdentityVerifier extends BaseHandler {
    public void verifyIdentity(String name, String identityNumber) {
        // Only a null number is rejected here; a null name is still put into the map.
        if (identityNumber == null) {
            onResult(300, null, null, false, 10021002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Common parameters go in first, so the user-specific keys put below would overwrite any
        // same-named ones.
        SdkManager.getInstance().addCommonParams(params);

        AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        User currentUser = accountComponent.getCurrentUser();

        // With no signed-in user there is no uid or token to send, so the request ends with an
        // error result instead.
        if (currentUser == null) {
            onResult(300, null, null, false, 10020013, null);
            return;
        }
        params.put("app_uid", String.valueOf(currentUser.getAppUid()));
        params.put("app_token", currentUser.getAppToken());
        params.put("name", name);
        params.put("identity_code", identityNumber);
        sendRequest(300, params);
    }

    public void startFaceVerify(HashMap<String, String> params) {
        if (params == null) {
            onResult(300, null, null, false, 10021002, null);
            return;
        }
        // The caller's map is changed in place: common parameters, uid, token and, when
        // configured, the face app id are added to it.
        SdkManager.getInstance().addCommonParams(params);

        AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        User currentUser = accountComponent.getCurrentUser();
        if (currentUser == null) {
            onResult(300, null, null, false, 10020013, null);
            return;
        }
        params.put("app_uid", String.valueOf(currentUser.getAppUid()));
        params.put("app_token", currentUser.getAppToken());

    String faceOpenApiAppId = SdkManager.getInstance().getConfig().getFaceOpenApiAppId();
        LLog.d("faceAppId = " + faceOpenApiAppId);
        // The face app id is sent only when the config holds a non-empty value.
        if (!TextUtils.isEmpty(faceOpenApiAppId)) {
            params.put("qcloud_face_app_id", faceOpenApiAppId);
        }

        sendRequest(300, params);
    }

    public void queryIdentity() {
        AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        User currentUser = accountComponent.getCurrentUser();
        if (currentUser == null) {
            onResult(323, null, null, false, 10020013, null);
            return;
        }
        // Unlike the two code-300 requests, this map carries only uid and token; common parameters
        // are not added.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_uid", String.valueOf(currentUser.getAppUid()));
        params.put("app_token", currentUser.getAppToken());
        sendRequest(323, params);
    }

    @Override
    public void onCallback(int requestCode, Map<String, String> params, Bundle bundle, boolean bSuccess, int errCode, JSONObject result, JSONObject fullmsg) {
        LLog.d("identify " + bSuccess);

        switch (requestCode) {
            case 300: {
                handleIdentifyResult(requestCode, params, bSuccess, errCode, result, fullmsg);

            }
            break;

            case 323: {
                handleQueryResult(requestCode, params, bSuccess, result, fullmsg);
            }
            break;
            default:
                break;
        }
    }

    private void handleIdentifyResult(int requestCode, Map<String, String> params, boolean bSuccess, int errCode, JSONObject result, JSONObject fullmsg) {
        LLog.d("bSuccess = " + bSuccess + ", errcode = " + errCode + ",data = " + result + ", result = " + fullmsg);
        if (bSuccess) {
            AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
            User currentUser = accountComponent.getCurrentUser();
            if (currentUser == null) {
                sendResult(requestCode, false, 10020013, params, null, null);
                return;
            }

            // The reply is applied only when the uid sent with the request still equals the
            // current user's. A result for a different account, or a reply without request params,
            // is reported as a failure and changes nothing.
            if (params == null || !String.valueOf(currentUser.getAppUid()).equals(params.get("app_uid"))) {
                sendResult(requestCode, false, 10021004, params, null, null);
                return;
            }

            // Each flag is updated only when the reply contains its key, so a missing key keeps
            // the user's earlier value.
            if (result != null
                    && result.has("is_rn")) {
                boolean real = result.optBoolean("is_rn", false);
                currentUser.userInfo.setIdentified(real);
            }

            if (result != null
                    && result.has("is_adult")) {
                // The stored flag is the inverse of is_adult: is_adult true gives abusePrevented
                // false, and false gives true.
                boolean abusePrevented = !result.optBoolean("is_adult", false);
                currentUser.userInfo.setAbusePrevented(abusePrevented);
            }

            sendResult(requestCode, true, 0, params);
        } else {
            sendResult(requestCode, false, errCode, params, result, fullmsg);
        }
    }

    private void handleQueryResult(int requestCode, Map<String, String> params, boolean bSuccess, JSONObject result, JSONObject fullmsg) {
        boolean isIdentified = false;
        // A missing result counts as a failure before bSuccess is looked at, so even a successful
        // reply without data reports an error.
        if (result == null) {
            sendResult(requestCode, false, 10021003, params);
            return;
        }

        if (bSuccess) {
            AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
            User currentUser = accountComponent.getCurrentUser();
            if (currentUser == null) {
                sendResult(requestCode, false, 10020013, params);
                return;
            }
            if (result.has("is_rn")) {
                isIdentified = result.optBoolean("is_rn", false);
                currentUser.userInfo.setIdentified(isIdentified);
            }
            if (result.has("is_adult")) {
                boolean abusePrevented = !result.optBoolean("is_adult", false);
                currentUser.userInfo.setAbusePrevented(abusePrevented);
            }

            // isIdentified stays false when the reply lacks is_rn, and the success result carries
            // that value to the listener.
            sendResult(requestCode, true, 0, isIdentified, params);
        } else {
            // Here the error code comes from the full message's code field; optInt gives 0 when
            // that field is absent.
            int errCode = fullmsg.optInt("code");
            LLog.d("query result errcode = " + errCode);
            sendResult(requestCode, false, errCode, params);
        }
    }

    @Override
    public void onResult(int requestCode, Map<String, String> params, Bundle data, boolean bSuccess, int errCode, JSONObject result) {
        // Only the failures found before sending come here; replies go through onCallback.
        sendResult(requestCode, bSuccess, errCode, params);
    }
}
