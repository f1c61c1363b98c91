/*
 * Runs the shared payment flow that concrete payment strategies plug into. A strategy is built by
 * reflection in createStrategy through its (Activity, PayType, PayCallback) constructor, given its
 * settings map with setInitInfo, and started with pay(). pay() assembles the order map and hands
 * both maps to the subclass's startPay. Subclasses report the outcome through notifyPayResult,
 * which delivers it to the PayCallback on the main thread. initInfo and payInfo stay on the
 * instance so later steps can read them back through the getters.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.StrategyBase;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayStrategy extends StrategyBase<BasePayStrategy.PayCallback, PayType> {
    public static final String TAG = "BasePayStrategy";
    /**
     * Settings supplied by the caller. pay() copies its "context" entry and passes the whole map
     * to startPay as payParams. It stays null until setInitInfo is called.
     */
    public Map<String, String> initInfo = null;
    /**
     * Order map built by the most recent pay() call; null before the first one.
     */
    public Map<String, String> payInfo = null;
    public static final int ITEM_TYPE_INAPP = 1;
    public static final int ITEM_TYPE_SUBS = 2;
    /**
     * Defaults to an in-app item; setItemType can switch it, for example to ITEM_TYPE_SUBS.
     */
    public int itemType = ITEM_TYPE_INAPP;

    public BasePayStrategy(Activity activity, PayType payType, PayCallback callback) {
        super(activity, payType, callback);
    }

    public static BasePayStrategy createStrategy(Activity activity, PayType payType, Class<? extends BasePayStrategy> clazz, PayCallback callback) {
        if (clazz == null) {
            return null;
        }

        try {
            // Every subclass must declare this exact three-argument constructor. One without it
            // throws NoSuchMethodException, which the catch turns into a logged warning and a null
            // result.
            Constructor<? extends BasePayStrategy> constructor = clazz.getDeclaredConstructor(
                    new Class[]{Activity.class, PayType.class, PayCallback.class});
            // Lets constructors that are not public be invoked as well.
            constructor.setAccessible(true);
            return constructor.newInstance(activity, payType, callback);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
            return null;
        }
    }

    public static BasePayStrategy createStrategy(Activity activity, PayType payType, String clazz, PayCallback callback) {
        if (TextUtils.isEmpty(clazz)) {
            return null;
        }

        try {
            // Any failure lands in the catch and yields null instead of propagating. That includes
            // an unknown class name and the LilithSDKException thrown below for a class that is
            // not a subclass.
            Class<?> cls = Class.forName(clazz);
            if (cls != null && BasePayStrategy.class.isAssignableFrom(cls)) {
                return createStrategy(activity, payType, (Class<? extends BasePayStrategy>) cls, callback);
            } else {
                throw new LilithSDKException(clazz + " is not a subclass of BasePayStrategy..");
            }
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
            return null;
        }
    }

    /**
     * 创建支付界面/视图，由子类实现。一般有两种情况，
     * 其一，不需要支付界面/视图，这种情况下应该返回null;
     * 其二，需要支付界面/视图，可以直接new一个对应的视图返回。
     *
     * @return 支付界面/视图，当支付界面内嵌在当前activity中的，返回null.
     */
    public abstract View createPayView();

    /**
     * [必须] 启动支付
     *
     * @param payInfo	要支付的内容信息.
     * @param payParams 一些具体的支付参数.
     */
    public abstract void startPay(Map<String, String> payInfo, Map<String, String> payParams);

    /**
     * 子类在合适的时候可以调用此方法通知callback支付的结果.
     *
     * @param success true, 支付成功; false. 支付失败
     * @param result 支付处理的错误码
     * @param info   需要通知callback的一些信息.
     */
    public void notifyPayResult(boolean success, final int result, Map<String, String> info) {
        // The callback always runs on the main thread, whatever thread reports the result. With no
        // callback the result is dropped.
        Handler handler = new Handler(Looper.getMainLooper());
        if (success) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPaySuccess(result, info, BasePayStrategy.this);
                    }
                });
            } else {
                return;
            }
        } else {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayFailure(result, info, BasePayStrategy.this);
                    }
                });
            } else {
                return;
            }
        }
    }

    /**
     * 创建并返回支付按钮，只有在需要支付的时候才需要调用
     */
    public final View createPayButton() {
        View view = createPayView();
        return view;
    }

    public Map<String, String> getInitInfo() {
        return initInfo;
    }

    public Map<String, String> getPayInfo() {
        return payInfo;
    }

    /**
     * 进入支付
     */
    public final void pay() {
        Map<String, String> payInfo = new HashMap<String, String>();
        // The numeric pay type is stored as text, so a type of 3 becomes "3". A null payType is
        // encoded as "-1".
        payInfo.put("pay_type", payType == null ? "-1" : (payType.getPayType() + ""));
        if (initInfo != null && initInfo.containsKey("context")) {
            payInfo.put("context", initInfo.get("context"));
        }

        AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        // The server notify URL comes from the account component and is added only when it is
        // neither null nor empty.
        String notifyUrl = accountComponent.getValue("notify_url");

        if (!TextUtils.isEmpty(notifyUrl)) {
            payInfo.put("notify_url", notifyUrl);
        }

        // Stored before startPay runs, so subclasses can read the same map back through getPayInfo
        // while handling the purchase.
        this.payInfo = payInfo;

        // initInfo doubles as the payParams argument, so keys such as the item id reach the
        // subclass through it.
        startPay(payInfo, initInfo);
    }

    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        this.initInfo = initInfo;
        return this;
    }

    public static interface PayCallback {
        public void onPaySuccess(int resultCode, Map<String, String> info, BasePayStrategy strategy);

        public void onPayFailure(int resultCode, Map<String, String> info, BasePayStrategy strategy);
    }

    public final void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
