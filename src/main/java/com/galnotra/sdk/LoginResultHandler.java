/*
 * Routes login results from onUpdate to overridable callbacks that do nothing by default, so
 * subclasses override only the ones they need. Each handled type expects result[0] to be a Boolean
 * success flag. Arrays shorter than three are dropped, and unlisted types are ignored. Separately,
 * fillLoginParams copies credentials from a response JSON into a request parameter map for one
 * login type.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

import org.json.JSONObject;

public class LoginResultHandler extends AsyncUpdater {

    @Override
    public final void onUpdate(int type, Object[] result) {

        switch (type) {
            case 3:
            case 11:
            case 12:
            case 312:
                // Params size check
                if (result == null || result.length < 3) {
                    return;
                }

                // The detail callbacks also get result[3] as the response JSON; failures found
                // before a reply carry none.
                JSONObject json = result.length > 3 ? (JSONObject) result[3] : null;
                // For example, {true, 0, map, json} calls onSuccessDetail(0, map, json), and
                // {false, code, map} calls onFailureDetail with a null json.
                if ((Boolean) result[0]) {
                    onSuccessDetail((int) result[1], (Map<String, String>) result[2], json);
                } else {
                    onFailureDetail((int) result[1], (Map<String, String>) result[2], json);
                }
                break;
            case 318:
                // Params size check
                if (result == null || result.length < 3) {
                    return;
                }

                // For type 318, result[1] holds the token string on success but an int code on
                // failure, so its cast differs by branch.
                if ((Boolean) result[0]) {
                    onToken((String) result[1]);
                } else {
                    onFailure((int) result[1], (Map<String, String>) result[2]);
                }
                break;
            case 6:
                // Params size check
                if (result == null || result.length < 3) {
                    return;
                }

                // For type 6, success means the login type was unbound.
                if ((Boolean) result[0]) {
                    onUnbind((int) result[1], (Map<String, String>) result[2]);
                } else {
                    onFailure((int) result[1], (Map<String, String>) result[2]);
                }
                break;
        }
    }

    public void onSuccess(int code, Map<String, String> params) {

    }

    public void onFailure(int code, Map<String, String> params) {

    }

    public void onToken(String token) {

    }

    public void onUnbind(int code, Map<String, String> params) {

    }

    /**
     * Returns false only for login type 15 when the response's data object lacks a non-empty
     * open_id or access_token; params is then left unchanged. Every other login type returns true
     * without touching params. For example, data {"open_id":"a","access_token":"b"} puts
     * player_id=a and pass=b.
     */
    public boolean fillLoginParams(Map<String, String> loginParams, JSONObject jsonObject, Map<String, String> params) {
        LoginType loginType = SdkConstants.ApiConstants.parseLoginType(loginParams);
        switch (loginType.getLoginType()) {
            case 15: {
                String openId = null;
                String accessToken = null;
                try {
                    if (jsonObject != null && jsonObject.has("data")) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        if (json.has("open_id")) openId = json.optString("open_id");
                        if (json.has("access_token")) accessToken = json.optString("access_token");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                    return false;
                }

                params.put("player_id", openId);
                params.put("pass", accessToken);

                break;
            }
        }
        return true;
    }

    /**
     * The json argument is result[3] when the update carried one, otherwise null.
     */
    public void onSuccessDetail(int code, Map<String, String> paramsMap, JSONObject jsonObject) {

    }

    public void onFailureDetail(int code, Map<String, String> paramsMap, JSONObject jsonObject) {

    }
}
