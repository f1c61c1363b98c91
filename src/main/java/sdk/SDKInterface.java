/*
 * Maps the game's platform calls onto one LilithSDK instance obtained with LilithUILess.class.
 * Setup, login, payment, share, reporting and customer-service calls mostly pass straight through.
 * The activity lifecycle hooks forward to matching report methods, using the activity that
 * Platform holds. initApp has to run before the other calls, and initSDKConfig holds back
 * hgameInterface.sdkonCreate until the SDK reports success. Results the native game side needs,
 * such as SKU prices, device data and conversation notifications, are packed into JSON or strings
 * and sent through nativeMsgCallback under fixed keys. onCreate registers the inherited mObserver
 * and onDestroy removes it again, as a pair.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.special.uiless.LilithUILess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilithgame.hgame.IJavaInterface;
import sh.lilithgame.hgame.IPlatform;
import sh.lilithgame.hgame.JavaInterface;
import sh.lilithgame.hgame.NotchScreenHandler;
import sh.lilithgame.hgame.platform.Platform;
import sh.lilithgame.hgame.tools.AlertDialogUnit;
import sh.lilithgame.hgame.tools.HgameInterface;

public class SDKInterface extends ISDKInterface {
    private static String TAG = "SDKInterface";

    @Override
    public void initApp(Application app) {
        // init runs first, before the locale, layout and orientation settings below are applied to
        // the same instance.
        LilithSDK.getInstance(LilithUILess.class).init(app);

        //only for default language
        LilithSDK.getInstance(LilithUILess.class).setLocale(Locale.getDefault());
        //only for ui
        Bundle initConf = new Bundle();
        // Gravity values are bit flags, so BOTTOM | LEFT combines into a bottom-left placement
        // stored under the PlayPhoneGravity key.
        initConf.putInt("PlayPhoneGravity", Gravity.BOTTOM | Gravity.LEFT);
        LilithSDK.getInstance(LilithUILess.class).setInitConfig(initConf);
        //only for ui
        LilithSDK.getInstance(LilithUILess.class).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void login(Activity activity) {
        //LilithSDK
        LilithSDK.getInstance(LilithUILess.class).startLogin(activity);
    }

    @Override
    public void pay(Activity activity, String productCode, String productCodeType) {

        String chargeType = "";

        Bundle extraData = SDKHelper.getExtraData();

        // If SDKHelper returns no Bundle, getString throws. The catch then keeps chargeType as the
        // empty string, so the purchase falls through to startPay.
        try {
            chargeType = extraData.getString("chargeType", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an exact, case-sensitive "Sub" picks the subscription flow. "sub", "SUB" or a
        // missing key all go to the one-off startPay.
        if (chargeType.equals("Sub")) {
            Log.d(TAG, "pay: with type startPaySubscription");
            LilithSDK.getInstance(LilithUILess.class).startPaySubscription(activity, productCode, productCodeType);
        } else {
            Log.d(TAG, "pay: with type startPay");
            LilithSDK.getInstance(LilithUILess.class).startPay(activity, productCode, productCodeType);
        }
    }

    @Override
    public void thirdPartyPay(Activity activity, JSONObject data) {
        // Not used on this channel: the data is ignored and only a log line is written.
        Log.d(TAG, "thirdPartyPay: wrong channel");
    }

    @Override
    public void callThirdPartyCharge(Activity activity) {
        Log.d(TAG, "callThirdPartyCharge: wrong channel");
    }

    @Override
    public void showTerms(Activity activity) {
        LilithSDK.getInstance(LilithUILess.class).startProtocolViewV2Ok(activity);
    }


    @Override
    public void initSDKConfig(Bundle savedInstanceState, HgameInterface hgameInterface) {
        // super runs first so the base setup is finished before the callback-based SDK config
        // request is made.
        super.initSDKConfig(savedInstanceState, hgameInterface);

        LilithSDK.getInstance(LilithUILess.class).initSDKConfig(IPlatform.getEvnId(), new ParkInitCallback() {

            @Override
            public void initSuccess() {
                Log.d(TAG, "initSDKConfig initSuccess");
                // The game's own creation is deferred to this point, so it runs only after the SDK
                // config succeeds, with the Bundle captured from the original call.
                hgameInterface.sdkonCreate(savedInstanceState);
            }

            @Override
            public void initFail() {
                Log.d(TAG, "initSDKConfig initFail");
                // On failure the game is not created here. Instead, the dialog is handed the saved
                // state and hgameInterface.
                AlertDialogUnit.createDialog(Platform.getInstance().getActivity(), savedInstanceState, hgameInterface);
            }
        });
    }

    @Override
    public void switchOrLink(Activity activity) {
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(activity);
    }


    @Override
    public void onApplicationTerminate() {
        // unInit is called before killSDKProcess(0), so the uninitialisation never comes after the
        // process kill call.
        LilithSDK.getInstance(LilithUILess.class).unInit();
        LilithSDK.getInstance(LilithUILess.class).killSDKProcess(0);

    }

    @Override
    public void reportRevenue(String contentName, String contentType, String currency, double revenueValue, String... kv) {
        // kv is forwarded unchanged as the varargs key-value list, next to the revenue amount and
        // its currency.
        LilithSDK.getInstance(LilithUILess.class).reportWithRevenue(contentName, contentType, currency, revenueValue, kv);
    }

    @Override
    public void report(String contentName, String contentType, String... kv) {
        LilithSDK.getInstance(LilithUILess.class).report(contentName, contentType, kv);
    }

    @Override
    public void reportToLilithImmediate(String eventName, String... kv) {
        LilithSDK.getInstance(LilithUILess.class).reportToLilithImmediate(eventName, kv);
    }


    ///////////////////////////////////////////////////////////////////////////
    // life circle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mObserver is inherited from ISDKInterface. Registering it here pairs with its removal in
        // onDestroy.
        LilithSDK.getInstance(LilithUILess.class).addSDKObserver(mObserver);

        Activity activity = Platform.getInstance().getActivity();
        //deeplink
        AdjustConfig config = new AdjustConfig(activity, "YOUR_ADJUST_APP_TOKEN", "production");
        // The listener only logs the query parameters of a received deeplink. Returning false
        // tells Adjust not to open the link itself.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {

                Bundle bundle = Platform.getInstance().getUriQueryParams(deeplink);
                Log.d(TAG, "intent params:" + bundle.toString());
                return false;
            }
        });
        // A link that launched the activity arrives as the intent's data. It is null for a normal
        // launch, so parsing and logging run only when a link is present.
        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            Bundle bundle = Platform.getInstance().getUriQueryParams(uri);
            Log.d(TAG, "intent params:" + bundle.toString());
        }
        // reportOnCreate is sent last, after the observer is registered and any launch link has
        // been read.
        LilithSDK.getInstance(LilithUILess.class).reportOnCreate(activity);
    }


    @Override
    public void onDestroy() {
        LilithSDK.getInstance(LilithUILess.class).removeSDKObserver(mObserver);
    }

    @Override
    public void onResume() {
        // Each lifecycle hook below fetches the current activity from Platform at call time rather
        // than keeping it, then forwards to the matching report method.
        Activity activity = Platform.getInstance().getActivity();

        LilithSDK.getInstance(LilithUILess.class).reportResume(activity);
    }

    @Override
    public void onPause() {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILess.class).reportPause(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILess.class).reportOnNewIntent(activity, intent);
    }


    @Override
    public void onStart() {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILess.class).reportStart(activity);
    }

    @Override
    public void onStop() {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILess.class).reportStop(activity);
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        Activity activity = Platform.getInstance().getActivity();
        // The key code and event are passed on unchanged with the current activity.
        LilithSDK.getInstance(LilithUILess.class).reportKeyUpEvent(activity, keyCode, event);
    }

    ///////////////////////////////////////////////////////////////////////////
    // share
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void shareToFriend(Bundle data) {
        // Every field defaults to the empty string, so a missing key behaves the same as an empty
        // value in the checks below.
        String imageFilePath = data.getString("image_file_path", "");
        String linkUrl = data.getString("link_url", "");
        String previewUrl = data.getString("preview_url", "");
        String title = data.getString("title", "");
        String description = data.getString("desc", "");
        Activity activity = Platform.getInstance().getActivity();
        // An image path takes precedence: when both an image and a link are given, only the photo
        // is shared. With neither, nothing is shared and nothing is logged.
        if (!TextUtils.isEmpty(imageFilePath)) {
            Log.d(TAG, "share photo :" + imageFilePath);
            LilithSDK.getInstance().facebookSharePhoto(activity, imageFilePath);
        } else if (!TextUtils.isEmpty(linkUrl)) {
            Log.d(TAG, "share link :" + linkUrl + " <<>> " + previewUrl + " <<>> " + title + " <<>> " + description);
            LilithSDK.getInstance().facebookShareLink(activity, linkUrl, previewUrl, title, description);
        }
    }


    @Override
    public boolean getSdkDebugSwitch() {
        return LilithSDK.getInstance(LilithUILess.class).isDebugMode();
    }

    @Override
    public void querySku(String[] productIds) {

        List<String> normalSkuList = new ArrayList<String>();
        List<String> subSkuList = new ArrayList<String>();
        for (int i = 0; i < productIds.length; i++) {
            // This is a case-sensitive substring test. "gem_sub_30" contains "sub" and goes to the
            // subscription list, while "Gem_Sub" and "gems100" stay in the normal list. A null
            // productIds throws at the loop.
            if (productIds[i].indexOf("sub") >= 0) {
                subSkuList.add(productIds[i]);
            } else {
                normalSkuList.add(productIds[i]);
            }
        }

        // The lists are copied into plain arrays because the query methods are passed String[].
        String[] normalSkus = new String[normalSkuList.size()];
        for (int i = 0; i < normalSkuList.size(); i++) {
            normalSkus[i] = normalSkuList.get(i);
        }

        String[] subSkus = new String[subSkuList.size()];
        for (int i = 0; i < subSkuList.size(); i++) {
            subSkus[i] = subSkuList.get(i);
        }
        // Each group is queried only when it is non-empty. All-normal input skips the subscription
        // query, and an empty array sends no message at all.
        if (normalSkus.length > 0)
            LilithSDK.getInstance(LilithUILess.class).querySkuItemDetails(normalSkus, new SDKRemoteCallback() {
                @Override
                public void onCallback(boolean success, int errorCode, Bundle result) {
                    Log.d("hgame", "querySku result: " + success);
                    // Prices are reported only on success with a non-null result holding "skus".
                    // On failure the native side gets nothing from this callback.
                    if (success && result != null && result.containsKey("skus")) {
                        JSONObject skuPrices = new JSONObject();
                        List<SkuItem> skuItems = (List<SkuItem>) result.getSerializable("skus");
                        for (SkuItem skuItem : skuItems) {
                            try {
                                // JSON keys are SKU ids, so a repeated id keeps the later price.
                                skuPrices.put(skuItem.getSku(), skuItem.getPrice());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both groups report under the same "querySku" key. Mixed input therefore
                        // produces two separate messages, each holding only its own group's
                        // prices.
                        IJavaInterface.nativeMsgCallback("querySku", skuPrices.toString());
                    }
                }
            });
        if (subSkus.length > 0)
            LilithSDK.getInstance(LilithUILess.class).querySkuItemDetailsSub(subSkus, new SDKRemoteCallback() {
                @Override
                public void onCallback(boolean success, int errorCode, Bundle result) {
                    Log.d("hgame", "querySku result: " + success);
                    // Same handling as the normal-SKU callback, applied to the subscription
                    // results.
                    if (success && result != null && result.containsKey("skus")) {
                        JSONObject skuPrices = new JSONObject();
                        List<SkuItem> skuItems = (List<SkuItem>) result.getSerializable("skus");
                        for (SkuItem skuItem : skuItems) {
                            try {
                                skuPrices.put(skuItem.getSku(), skuItem.getPrice());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        IJavaInterface.nativeMsgCallback("querySku", skuPrices.toString());
                    }
                }
            });


    }


    @Override
    public void setLilithSDKInfo(Bundle data) {
        Log.d(TAG, "setLilithSDKInfo");
        RoleInfo info = new RoleInfo();
        // Every field defaults to the string "0" before conversion, so a missing key becomes an
        // id, level or balance of 0.
        info.setRoleId(data.getString("roleId", "0"));
        info.setRoleName(data.getString("roleName", "0"));
        // Numeric fields arrive as strings and are parsed here. A non-numeric value such as "abc"
        // throws NumberFormatException, which is not caught, so reportRoleInfo is then not
        // reached.
        info.setServerId(Long.parseLong(data.getString("serverId", "0")));
        info.setServerName(data.getString("serverName", "0"));
        info.setGuildId(Long.parseLong(data.getString("guildId", "0")));
        info.setGuildName(data.getString("guildName", "0"));
        info.setLevel(Integer.parseInt(data.getString("level", "0")));
        info.setVipLevel(Integer.parseInt(data.getString("vipLevel", "0")));
        info.setBalance(Integer.parseInt(data.getString("balance", "0")));
        info.setCreateRoleTime(Long.parseLong(data.getString("createRoleTime", "0")));
        // eventType uses the same "0" default and goes to reportRoleInfo separately from the
        // RoleInfo.
        int eventType = Integer.parseInt(data.getString("eventType", "0"));
        Activity activity = Platform.getInstance().getActivity();

        LilithSDK.getInstance(LilithUILess.class).reportRoleInfo(activity, eventType, info);

    }

    @Override
    public void onConsumeGoods(String[] skuIds, String[] purchaseTokens) {
        // If either array is null the call is skipped without any log. The two arrays' lengths are
        // not compared here.
        if (skuIds != null && purchaseTokens != null) {
            LilithSDK.getInstance(LilithUILess.class).consumeGoods(skuIds, purchaseTokens);
        }
    }


    /**
     * Collects device data on a background thread and sends it to the native side
     */
    @Override
    public void getDeviceInfo() {

        // Collection runs on a new thread, so the method returns before any data is sent, and
        // nativeMsgCallback is called from that worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = Platform.getInstance().getActivity();
                JSONObject deviceInfo = new JSONObject();
                String deviceId = DeviceUtils.getDeviceId(activity);
                String gaid = DeviceUtils.getGoogleAdId(activity);
                String osVersion = DeviceUtils.getOSVersion();
                String deviceModel = DeviceUtils.getDeviceModel();
                String channelId = AppUtils.getChannelID(activity);
                String packageName = Platform.mPackageName;
                String androidId = DeviceUtils.getAndroidId(activity);
                long totalMemorySize = DeviceUtils.getTotalMemorySize();
                String cpuModel = DeviceUtils.getCPUModel();
                String channelName = Platform.mChannelName;
                String regionName = Platform.mRegionDir;
                // Notch values are read from NotchScreenHandler's static fields at this moment.
                // notchSize must hold at least two entries, width first and then height.
                boolean isNotchScreen = NotchScreenHandler.isNotchScreen;
                boolean isNotchScreenShowing = NotchScreenHandler.isSystemNotchAreaShowing;
                boolean isNotchSettingsOn_HW = NotchScreenHandler.isNotchSettingsOn_HW;
                int notch_size_width = NotchScreenHandler.notchSize[0];
                int notch_size_height = NotchScreenHandler.notchSize[1];
                String notch_info_str = NotchScreenHandler.notchInfoStr;
                int androidBottomGestureBounds = NotchScreenHandler.androidBottomGestureBounds;

                // The chat notch is set up only when the device has a notch and its system notch
                // area is showing.
                if (isNotchScreen && isNotchScreenShowing) {
                    Platform.getInstance().initLilithChatNotch(notch_size_width, notch_size_height);
                }

                try {
                    // The "idfa" key carries the value from DeviceUtils.getDeviceId.
                    deviceInfo.put("idfa", deviceId);
                    deviceInfo.put("google_aid", gaid);
                    deviceInfo.put("os_version", osVersion);
                    deviceInfo.put("device_model", deviceModel);
                    deviceInfo.put("channel_id", channelId);
                    deviceInfo.put("package_name", packageName);
                    deviceInfo.put("android_id", androidId);
                    deviceInfo.put("total_memory_size", totalMemorySize);
                    deviceInfo.put("cpu_model", cpuModel);
                    deviceInfo.put("channel_name", channelName);
                    deviceInfo.put("region_name", regionName);
                    deviceInfo.put("is_notch_screen", isNotchScreen);
                    deviceInfo.put("is_notch_screen_showing", isNotchScreenShowing);
                    deviceInfo.put("isNotchSettingsOn_HW", isNotchSettingsOn_HW);
                    deviceInfo.put("notch_size_width", notch_size_width);
                    deviceInfo.put("notch_size_height", notch_size_height);
                    deviceInfo.put("notch_info_str", notch_info_str);
                    deviceInfo.put("androidBottomGestureBounds", androidBottomGestureBounds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                IJavaInterface.nativeMsgCallback("getDeviceInfo", deviceInfo.toString());
            }
        }).start();


    }

    @Override
    public void setCustomerServiceDebug(boolean isDebugMode) {
        LilithSDK.getInstance(LilithUILess.class).setCustomerServiceDebug(isDebugMode);
    }

    @Override
    public void setUpCustomerService(String gameExtraInfo) {
        LilithSDK.getInstance(LilithUILess.class).setUpCustomerService(gameExtraInfo, new CustomerServiceInterface.CustomerServiceListener() {
            @Override
            public void onReceiveNotification(int count) {
                Log.e("test", "=== onReceiveNotification === " + count);
                // Only counts 1 and 2 are mapped: 1 sends "1" and 2 sends "0" under
                // "conversation_notify". Any other count is logged and dropped.
                switch (count) {
                    case 1: {
                        JavaInterface.nativeMsgCallback("conversation_notify", Integer.toString(1));
                        break;
                    }
                    case 2: {
                        JavaInterface.nativeMsgCallback("conversation_notify", Integer.toString(0));
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void showCustomerServicePage(String gameExtraInfo) {
        LilithSDK.getInstance(LilithUILess.class).showCustomerServicePage(gameExtraInfo);
    }

    /**
     * showConversation, showFaq and setConversationExtraInfo have empty bodies here, so their
     * arguments are ignored.
     */
    @Override
    public void showConversation(Activity activity, Bundle param) {

    }

    @Override
    public void showFaq(Activity activity, Bundle param) {

    }

    @Override
    public String getAppId() {
        return LilithSDK.getInstance(LilithUILess.class).getAppId();
    }

    @Override
    public void setLocale(String locale) {
        Log.d(TAG, "setLocale: " + locale);
        String language = "";
        String country = "";
        // Splitting "zh_CN" gives language "zh" and country "CN". "en" leaves the country empty,
        // and parts after the second, as in "a_b_c", are ignored. A null locale throws here.
        String[] remain = locale.split("_");
        for (int i = 0; i < remain.length; i++) {
            if (i == 0) {
                language = remain[i];
            } else if (i == 1) {
                country = remain[i];
            }
        }

        LilithSDK.getInstance(LilithUILess.class).setLocale(new Locale(language, country));
    }

    @Override
    public void setConversationExtraInfo(Bundle param) {

    }
}
