/*
 * Submits identity details for the signed-in user as request 320 and turns the reply into a
 * notification. submitIdentity checks its inputs and the current user, builds the parameter map
 * and sends it through sendRequest. Early failures call onResult directly with a null JSON.
 * onResult treats a reply whose "result" is "success" as success, and marks the current user
 * identified when the request's app_uid matches.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameVerifier extends BaseHandler {
    public void submitIdentity(String name, String birthday, String identityDoc, String sex
            , String docPlace, String docDate, String identityEmail, String identityMobile) {
        // Only identityDoc is required here; the other fields go into the map as passed, nulls
        // included.
        if (identityDoc == null) {
            // With a null JSON this takes the failure branch of onResult, which shows the toast
            // and reports false with this error code.
            this.onResult(320, null, null, false, 10021002, null);
        } else {
            Map<String, String> params = new HashMap<>();
            SdkManager.getManager().addCommonParams(params);
            AccountComponent accountComponent = (AccountComponent) SdkManager.getManager().getComponent(ManagerCenter.COMPONENT_USER);
            User user = accountComponent.getUser();
            if (user == null) {
                this.onResult(320, null, null, false, 10020013, null);
            } else {
                params.put("app_id", SdkManager.getManager().getConfig().getAppId());
                params.put("app_uid", String.valueOf(user.getAppUid()));
                params.put("app_token", user.getAppToken());
                params.put("name", name);
                params.put("birthday", birthday);
                params.put("identity_code", identityDoc);
                params.put("sex", sex);
                params.put("identity_place", docPlace);
                params.put("identity_date", docDate);
                params.put("identity_email", identityEmail);
                params.put("identity_phone", identityMobile);
                sendRequest(320, params);
            }

        }
    }

    @Override
    public void onResult(int resultCode, Map<String, String> params, Bundle data, boolean isSuccess, int errorCode, JSONObject jsonObject) {
        if (resultCode == 320) {
            Boolean result = true;
            try {
                if (jsonObject == null) {
                    result = false;
                    Toast.makeText(SdkManager.getManager().getContext(), SdkManager.getManager().getContext().getString(R.string.lilith_sdk_new_real_name_toast_content), Toast.LENGTH_LONG).show();
                } else {
                    // getString throws when "result" is absent, so the catch below then reports
                    // failure with its own error code.
                    String baseResult = jsonObject.getString("result");
                    if ("success".equals(baseResult)) {
                        result = true;
                        // Success always reports error code 0, whatever code came in.
                        errorCode = 0;
                        AccountComponent accountComponent = (AccountComponent) SdkManager.getManager().getComponent(ManagerCenter.COMPONENT_USER);
                        User user = accountComponent.getUser();
                        if (user != null) {
                            // Comparing app_uid means a reply for a different user than the one
                            // now signed in does not mark that user identified.
                            if (params != null && String.valueOf(user.getAppUid()).equals(params.get("app_uid"))) {
                                user.userInfo.setIdentified(true);
                            }
                        }
                    } else {
                        result = false;
                    }
                }
                // Failure branches keep the incoming errorCode.
                this.notifyOutcome(resultCode, result, errorCode, params);
            } catch (Exception e) {
                this.notifyOutcome(resultCode, false, 10021005, params);

                e.printStackTrace();
            }
        }
    }
}
