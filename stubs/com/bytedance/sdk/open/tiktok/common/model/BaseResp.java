// Stand-in for the TikTok open SDK's BaseResp (com.bytedance.sdk.open.tiktok.common.model), served
// only as an AAR: 0 is success.
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseResp {
    public int errorCode;
}
