// Stand-in for the TikTok open SDK's BaseReq (com.bytedance.sdk.open.tiktok.common.model), served
// only as an AAR.
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {
}
