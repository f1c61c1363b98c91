/*
 * Supplies, through a protected field, one listener built on UILessSDKObserver that turns account
 * and purchase results into string messages for IJavaInterface.nativeMsgCallback. Each override
 * calls the superclass method before sending a message whose first argument names the topic
 * (login, pay, switch, bind or consume) and whose later arguments carry status and data. Because
 * ISDKInterface extends this class, every bridge instance gets its own listener from the field
 * initializer.
 */
package sdk;

import android.util.Log;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import org.json.JSONArray;

import sh.lilithgame.hgame.IJavaInterface;

public class Observer {

    protected SDKObserver mObserver =  new UILessSDKObserver() {
        @Override
        public void onLoginFinish(long uid, String token, LoginType loginFrom) {
            super.onLoginFinish(uid, token, loginFrom);
            // The uid is sent as decimal text, for example 123456 becomes "123456", followed by
            // the token as given.
            Log.d("hgame","uid:"+uid + " loginType:");
            //jsb登录回调
            IJavaInterface.nativeMsgCallback("login", "success", String.valueOf(uid), token);
        }

        @Override
        public void onLoginFailed(LoginType loginFrom,int errorCode) {
            super.onLoginFailed(loginFrom,errorCode);
            // Only the topic and fail are sent; the error code and login type are not passed on.
            IJavaInterface.nativeMsgCallback("login", "fail");
        }


        @Override
        public void onPayFinish( boolean payResult, int errorCode, String errorMessage, PayType payType) {
            super.onPayFinish(payResult, errorCode,errorMessage,payType);
            // The status comes from payResult alone, while the error code and message are sent in
            // both cases; for example, true with code 0 gives success, "0" and the message.
            IJavaInterface.nativeMsgCallback("pay", payResult ? "success":"fail", String.valueOf(errorCode), errorMessage);
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            //FixMe 有待修改评的逻辑，回调应该区分切换/关联账号
            super.onSwitchAccountFailed(loginType,errorCode);
            // Switch failures and successes share the switch topic and differ only in the status
            // string.
            IJavaInterface.nativeMsgCallback("switch", "fail");
        }

        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
            //FixMe 有待修改评的逻辑，回调应该区分切换/关联账号
            super.onSwitchAccountFinish(uid, token, loginType);
            //jsb登录回调
            IJavaInterface.nativeMsgCallback("switch", "success", String.valueOf(uid), token);
        }

        @Override
        public void onBindFinish(boolean result,long uid, String token, LoginType loginFrom) {
            super.onBindFinish(result,uid,token,loginFrom);
            // The bind message carries uid and token even when result is false.
            IJavaInterface.nativeMsgCallback("bind", result ? "success":"fail", String.valueOf(uid), token);
        }

        @Override
        public void onGetConsumeGoods(String[] consumeDetails) {
            Log.d("hgame", "onGetConsumeGoods");
            super.onGetConsumeGoods(consumeDetails);

            // Copies the strings into a JSON array in order, so {"a","b"} becomes ["a","b"] and an
            // empty array sends []. A null array throws at length, is caught, and sends nothing.
            // The super call runs before this try, so its exceptions are not caught here.
            try{
                JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < consumeDetails.length; i++) {
                        jsonArray.put(consumeDetails[i]);
                    }
                    String jsonArrayStr = jsonArray.toString() ;
                    Log.d("hgame", "onGetConsumeGoods: " + jsonArrayStr);
                    IJavaInterface.nativeMsgCallback("consume", "Goods", jsonArrayStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onGetConsumePointsGoods(String[] consumePointDetails) {
            Log.d("hgame", "onGetConsumePointsGoods");
            super.onGetConsumePointsGoods(consumePointDetails);

            try{
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < consumePointDetails.length; i++) {
                    jsonArray.put(consumePointDetails[i]);
                }
                String jsonArrayStr = jsonArray.toString() ;
                Log.d("hgame", "onGetConsumePointsGoods: " + jsonArrayStr);
                // Uses the same consume topic as onGetConsumeGoods; the second argument,
                // PointsGoods instead of Goods, tells the two lists apart.
                IJavaInterface.nativeMsgCallback("consume", "PointsGoods", jsonArrayStr);
            }catch (Exception e){
                e.printStackTrace();
            }

        }


    };

}
