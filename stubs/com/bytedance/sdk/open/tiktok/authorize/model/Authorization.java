// Stand-in for the TikTok open SDK's Authorization (com.bytedance.sdk.open.tiktok.authorize.model),
// served only as an AAR: the request and response of a sign-in.
package com.bytedance.sdk.open.tiktok.authorize.model;

import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String state;
        /** The class name of the activity that gets the response. */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        public String authCode;
    }
}
