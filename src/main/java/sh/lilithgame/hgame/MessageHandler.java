/*
 * Routes Message objects to calls on the Platform singleton, one call per message code. Each
 * message carries a Bundle in obj, and its string entries "msg1" and, for some codes, "msg2" hold
 * the arguments, often as JSON text. handleMessage picks a branch by msg.what, reshapes the text
 * into what the Platform method takes (a flat Bundle of strings, a String array, a JSONObject or a
 * plain string) and makes the call. On a JSON parse error the stack trace is printed; the branches
 * that parse into arrays or a JSONObject then skip the call, while the branches that fill a Bundle
 * still make it. A code with no branch is only logged.
 */
package sh.lilithgame.hgame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilithgame.hgame.platform.Platform;

public class MessageHandler extends Handler {

    private static final String TAG = "hgame";

    /**
     * Values the sender must put in Message.what; each one selects exactly one branch of
     * handleMessage, and numbers not listed here match no branch.
     */
    private static final int MSG_CODE_LOGIN = 1;
    private static final int MSG_CODE_PAY = 2;
    private static final int MSG_CODE_FAQ = 3;
    private static final int MSG_CODE_CONVERSATION = 4;
    private static final int MSG_CODE_TERMS_Of_SERVICE = 5;

    private static final int MSG_CODE_SWITCH_OR_LINK = 6;
    private static final int MSG_CODE_GET_DEVICE_INFO = 7;

    private static final int MSG_CODE_UA_REPROT_REVENUE = 8;
    private static final int MSG_CODE_UA_REPROT = 9;
    private static final int MSG_CODE_REPROT = 10;
    private static final int MSG_CODE_CONVERSATION_EXTRA_INFO = 14;

    private static final int MSG_CODE_QUERY_SKU = 15;

    /**
     * Code 12 is declared out of numeric order; the branch order in handleMessage does not depend
     * on the numeric values.
     */
    private static final int MSG_CODE_SET_LANGUAGE = 12;

    private static final int MSG_CODE_SHARE_TO_FRIEND = 20;

    private static final int MSG_CODE_QUERY_MYCARD_CASH = 21;

    private static final int MSG_CODE_THIRD_PARTY_CHARGE = 22;

    private static final int MSG_CODE_THIRD_PARTY_PAY = 23;

    private static final int MSG_CODE_LINK = 25;

    private static final int MSG_CODE_SHARE_TO_WECHAT = 26;

    private static final int MSG_CODE_SHARE_TO_QQ = 27;
    private static final int MSG_CODE_CONSUME_GOODS = 28;
    private static final int MSG_CODE_GEN_SHARE_QRCODE = 29;
    private static final int MSG_CODE_SHOW_IDCER = 30;

    private static final int MSG_CODE_REPORT_TO_ALICLOUD = 31;
    private static final int MSG_CODE_LILITH_VIP_INFO = 32;

    private static final int MSG_CODE_SHARE_TO_Weibo = 33;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Log.d(TAG, "handle message code:"+msg.what);

        // Every branch that reads data needs msg.obj to be a non-null Bundle; a non-Bundle obj
        // makes this cast throw ClassCastException before any branch runs. Only the login, terms,
        // switch-or-link, device-info, cash-query, third-party-charge and id-certification
        // branches ignore data.
        Bundle data = (Bundle)msg.obj;
        if (data != null) {
            Log.d(TAG, "handle message data:" + data.toString());
        }

        if (msg.what == MSG_CODE_LOGIN) {
            Platform.getInstance().login();
        } else if (msg.what == MSG_CODE_PAY) {
            // Both values are passed to pay() as they are, so a missing key passes null.
            String productId = data.getString("msg1");
            String cpData = data.getString("msg2");
            Platform.getInstance().pay(productId, cpData);
        } else if (msg.what == MSG_CODE_FAQ) {
            String tags = data.getString("msg1");
            String customData = data.getString("msg2");
            Bundle bundle = new Bundle();
            // Flattens the JSON object into string entries; Android's getString coerces non-string
            // values, so {"level":5} becomes "5". If parsing fails partway, the keys already
            // copied stay in the bundle, and showFaq is still called.
            try {
                JSONObject json = new JSONObject(customData);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

            ArrayList<String> list = new ArrayList<String>();
            // The pipe is escaped because split takes a regex, where a bare | would split between
            // every character. For example, "a|b|c" gives [a, b, c], "a||" gives [a] because
            // trailing empties are dropped, and "" gives a single empty tag. A null msg1 throws
            // here.
            for (String tag : tags.split("\\|")) {
                list.add(tag);
            }
            // This is put after the JSON keys, so a JSON key named "tags" is overwritten by the
            // list.
            bundle.putStringArrayList("tags", list);

            Platform.getInstance().showFaq(bundle);
        } else if (msg.what == MSG_CODE_CONVERSATION) {
            // Same parsing as the FAQ branch: msg2 is a JSON object flattened to strings, and msg1
            // is a pipe-separated tag list stored under "tags".
            String tags = data.getString("msg1");
            String customData = data.getString("msg2");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(customData);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

            ArrayList<String> list = new ArrayList<String>();
            for (String tag : tags.split("\\|")) {
                list.add(tag);
            }
            bundle.putStringArrayList("tags", list);

            Platform.getInstance().showConversation(bundle);
        } else if (msg.what == MSG_CODE_TERMS_Of_SERVICE) {
            Platform.getInstance().showTerms();
        } else if (msg.what == MSG_CODE_SWITCH_OR_LINK) {
            Platform.getInstance().switchOrLink();
        } else if (msg.what == MSG_CODE_GET_DEVICE_INFO) {
            // Takes no arguments; any result is produced by Platform, not returned here.
            Platform.getInstance().getDeviceInfo();
        } else if (msg.what == MSG_CODE_UA_REPROT_REVENUE) {
            String param = data.getString("msg1");
            Log.d(TAG, "MSG_CODE_UA_REPROT_REVENUE info:"+param);
            try {
                JSONObject json = new JSONObject(param);
                // The JSON key "token" is passed on as the event type.
                String eventName = json.getString("name");
                String eventType = json.getString("token");
                String currency = json.getString("currency");
                double revenue = json.getDouble("revenue");
                // A missing "name", "token", "currency", "revenue" or "args" throws JSONException,
                // so no revenue is reported for that message. Android's getDouble also accepts a
                // numeric string such as "9.99".
                JSONArray array = json.getJSONArray("args");
                int size = array.length();
                // Zero to three args use the fixed-arity overloads; four or more are copied into
                // an array. For example, args ["a","b","c","d"] gives values of length 4.
                if (size == 0) {
                    Platform.getInstance().reportRevenue(eventName, eventType, currency, revenue);
                } else if (size == 1) {
                    Platform.getInstance().reportRevenue(eventName, eventType, currency, revenue, array.getString(0));
                } else if (size == 2) {
                    Platform.getInstance().reportRevenue(eventName, eventType, currency, revenue, array.getString(0), array.getString(1));
                } else if (size == 3) {
                    Platform.getInstance().reportRevenue(eventName, eventType, currency, revenue, array.getString(0), array.getString(1), array.getString(2));
                } else {
                    String[] values = new String[size];
                    for (int i=0; i<size; i++) {
                        values[i] = array.getString(i);
                    }
                    Platform.getInstance().reportRevenue(eventName, eventType, currency, revenue, values);
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (msg.what == MSG_CODE_UA_REPROT) {
            String param = data.getString("msg1");
            try {
                JSONObject json = new JSONObject(param);
                String eventName = json.getString("name");
                // The "token" field is passed on as the event type.
                String eventType = json.getString("token");
                // Unlike the revenue branch, any non-empty args list goes through the array
                // overload, even a single element.
                JSONArray array = json.getJSONArray("args");
                int size = array.length();
                if (size == 0) {
                    Platform.getInstance().report(eventName, eventType);
                } else {
                    String[] values = new String[size];
                    for (int i=0; i<size; i++) {
                        values[i] = array.getString(i);
                    }
                    Platform.getInstance().report(eventName, eventType, values);
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else if (msg.what == MSG_CODE_REPROT) {
            String info = data.getString("msg1");
            try {
                JSONObject json = new JSONObject(info);
                String eventName = json.getString("name");
                // Only zero to five args are dispatched, each to the overload with that many
                // strings. A list of six or more args matches none of these cases, so no call is
                // made.
                JSONArray array = json.getJSONArray("args");
                int size = array.length();
                if (size == 0) {
                    Platform.getInstance().reportToLilithImmediate(eventName);
                } else if (size == 1) {
                    Platform.getInstance().reportToLilithImmediate(eventName, array.getString(0));
                } else if (size == 2) {
                    Platform.getInstance().reportToLilithImmediate(eventName, array.getString(0), array.getString(1));
                } else if (size == 3) {
                    Platform.getInstance().reportToLilithImmediate(eventName, array.getString(0), array.getString(1), array.getString(2));
                } else if (size == 4) {
                    Platform.getInstance().reportToLilithImmediate(eventName, array.getString(0), array.getString(1), array.getString(2), array.getString(3));
                } else if (size == 5) {
                    Platform.getInstance().reportToLilithImmediate(eventName, array.getString(0), array.getString(1), array.getString(2), array.getString(3), array.getString(4));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else if (msg.what == MSG_CODE_CONVERSATION_EXTRA_INFO) {
            // Uses the same tag and custom-data parsing as the FAQ and conversation branches, but
            // hands the bundle to setConversationExtraInfo instead of showing a screen.
            String tags = data.getString("msg1");
            String customData = data.getString("msg2");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(customData);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

            ArrayList<String> list = new ArrayList<String>();
            for (String tag : tags.split("\\|")) {
                list.add(tag);
            }
            bundle.putStringArrayList("tags", list);

            Platform.getInstance().setConversationExtraInfo(bundle);
        } else if (msg.what == MSG_CODE_QUERY_SKU) {
            String skus = data.getString("msg1");
            try {
                // msg1 must be a JSON array such as ["sku1","sku2"]; each element is coerced to a
                // string. If the text is not an array, querySku is not called.
                JSONArray array = new JSONArray(skus);
                String[] args = new String[array.length()];
                for (int i=0; i<array.length(); i++) {
                    args[i] = array.getString(i);
                }
                Platform.getInstance().querySku(args);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (msg.what == MSG_CODE_SET_LANGUAGE) {
            String language = data.getString("msg1");
            Platform.getInstance().setLocale(language);
        } else if (msg.what == MSG_CODE_SHARE_TO_FRIEND) {
            // The share payload is a JSON object whose values all arrive in Platform as strings. A
            // parse failure still calls shareToFriend, possibly with an empty bundle.
            String shareInfo = data.getString("msg1");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shareInfo);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            Platform.getInstance().shareToFriend(bundle);
        } else if (msg.what == MSG_CODE_QUERY_MYCARD_CASH) {
            Platform.getInstance().queryChannelCash();
        }
        else if(msg.what == MSG_CODE_THIRD_PARTY_CHARGE){
            Platform.getInstance().callThirdPartyCharge();
        }
        else if (msg.what == MSG_CODE_THIRD_PARTY_PAY) {
            String configInfo = data.getString("msg1");
            try {
                // The whole parsed object is passed on; text that is not a JSON object skips the
                // call.
                JSONObject json = new JSONObject(configInfo);
                Platform.getInstance().thirdPartyPay(json);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else if (msg.what == MSG_CODE_LINK) {
            // The default of "" means that a Bundle without "msg1" passes an empty string rather
            // than null.
            String configInfo = data.getString("msg1", "");
            Platform.getInstance().bindLoginType(configInfo);
        }
        else if (msg.what == MSG_CODE_SHARE_TO_WECHAT) {
            // Same flattening as the other share branches: each key of the JSON object becomes a
            // string entry, and the call happens even if parsing fails.
            String shareInfo = data.getString("msg1");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shareInfo);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            Platform.getInstance().shareToWechat(bundle);
        }
        else if (msg.what == MSG_CODE_SHARE_TO_QQ) {
            // Follows the same pattern as the other share branches; only the Platform method
            // differs.
            String shareInfo = data.getString("msg1");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shareInfo);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            Platform.getInstance().shareToQQ(bundle);
        }
        else if (msg.what == MSG_CODE_SHARE_TO_Weibo) {
            // Parses like the other share branches and logs a fixed debug line before the call.
            String shareInfo = data.getString("msg1");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shareInfo);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            Log.d("hgame", "zhangsan 111");
            Platform.getInstance().shareToWeibo(bundle);
        }
        else if (msg.what == MSG_CODE_CONSUME_GOODS) {
            // msg1 and msg2 are two separate JSON arrays of strings, parsed one after the other. A
            // parse error in either array skips onConsumeGoods entirely, and the two arrays are
            // passed in the same order they arrive.
            String skuIdList = data.getString("msg1");
            String purchaseTokenList = data.getString("msg2");
            Log.d("hgame", "itemList1:"+skuIdList+" itemList2:"+purchaseTokenList);
            try {
                JSONArray skuIdArray = new JSONArray(skuIdList);
                String[] skuIds = new String[skuIdArray.length()];
                for (int i=0; i<skuIdArray.length(); i++) {
                    skuIds[i] = skuIdArray.getString(i);
                }

                JSONArray purchaseTokenArray = new JSONArray(purchaseTokenList);
                String[] purchaseTokens = new String[purchaseTokenArray.length()];
                for (int i=0; i<purchaseTokenArray.length(); i++) {
                    purchaseTokens[i] = purchaseTokenArray.getString(i);
                }

                Platform.getInstance().onConsumeGoods(skuIds, purchaseTokens);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else if (msg.what == MSG_CODE_GEN_SHARE_QRCODE) {
            // The QR-code request uses the same JSON-to-Bundle flattening as sharing, and
            // genShareQRCode is called even when parsing fails.
            String shareInfo = data.getString("msg1");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shareInfo);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            Platform.getInstance().genShareQRCode(bundle);
        }
        else if (msg.what == MSG_CODE_SHOW_IDCER) {
            Platform.getInstance().startIdCertification();
        }
        else if (msg.what == MSG_CODE_REPORT_TO_ALICLOUD) {
            // msg1 is forwarded unparsed, so it may be null if the key is absent.
            String report = data.getString("msg1");
            Platform.getInstance().reportMsgToAliCloud(report);
        }
        else if (msg.what == MSG_CODE_LILITH_VIP_INFO) {
            // The info JSON is flattened into string entries as in the share branches.
            // setLilithSDKInfo is called even if the text is not valid JSON.
            String vipInfo = data.getString("msg1");
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(vipInfo);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.putString(key, json.getString(key));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            Platform.getInstance().setLilithSDKInfo(bundle);
        }
    }
}
