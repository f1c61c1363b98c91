/*
 * Connects the game engine to Android services and SDK helpers through string commands. invoke
 * takes an action name and a JSON parameter string. For "callApp" it passes the "msg" command to
 * invokeCallApp on a singleton, which may be a reflectively loaded subclass that overrides the
 * protected hooks. Every answer comes back as a String, with booleans, numbers and errors encoded
 * as text. Events going the other way travel through nativeMsgCallback, which queues the native
 * msgCallback onto the GL thread, while sendMessage hands numbered messages to Platform in a
 * Bundle.
 */
package sh.lilithgame.hgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.ICrashReporter;
import sdk.SDKHelper;

import sh.lilithgame.hgame.platform.Platform;
import sh.lilithgame.hgame.tools.ImageUtil;
import sh.lilithgame.hgame.tools.MemoryUnit;
import sh.lilithgame.hgame.tools.SensorUnit;
import sh.lilithgame.hgame.tools.SignTools;

public class IJavaInterface {
	private static String TAG = "IJavaInterFace";
	/**
	 * Cached singleton that getInstance fills on first use. Because it is public and non-final,
	 * assigning it elsewhere changes which object every later invoke dispatches to.
	 */
	public static IJavaInterface sInstance = null;

	public static IJavaInterface getInstance() {
		if (sInstance == null) {
			try {
				// A subclass named JavaInterface is loaded by reflection so it can override the
				// protected hooks below. A missing class or constructor is logged, and the base
				// class is used instead.
				sInstance = (IJavaInterface) Class.forName("sh.lilithgame.hgame.JavaInterface").getConstructor()
						.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "[error] no class:sh.lilithgame.hgame.JavaInterface found!");
				e.printStackTrace();
			}
		}
		if (sInstance == null) {
			sInstance = new IJavaInterface();
		}
		return sInstance;
	}

	/**
	 * Native entry point that takes exactly five strings. The nativeMsgCallback overloads below
	 * pad any unused slots with "" and run it on the GL thread.
	 */
	public static native void msgCallback(String fevent, String fmsg1, String fmsg2, String fmsg3, String fmsg4);

	public static void nativeMsgCallback(final String fevent){
		// queueEvent defers the call to the GL rendering thread, so this method returns before the
		// native side sees the event.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent,"", "", "", "");
			}
		});
	}

	public static void nativeMsgCallback(final String fevent,final String fmsg1){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent,fmsg1, "", "", "");
			}
		});
	}

	public static void nativeMsgCallback(final String fevent,final String fmsg1,final String fmsg2){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent,fmsg1, fmsg2, "", "");
			}
		});
	}

	public static void nativeMsgCallback(final String fevent,final String fmsg1,final String fmsg2,final String fmsg3) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, fmsg1, fmsg2, fmsg3, "");
			}
		});
	}

	public static void nativeMsgCallback(final String fevent,final String fmsg1,final String fmsg2,final String fmsg3,final String fmsg4) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, fmsg1, fmsg2, fmsg3, fmsg4);
			}
		});
	}

	/**
	 * With no payload, only the id reaches Platform. The overloads below add a Bundle whose
	 * "count" says how many of the "msg1".."msg4" keys are filled.
	 */
	public static void sendMessage(int msgID) {
		Platform.getInstance().sendMessage(msgID);
	}

	public static void sendMessage(int msgID, String fmsg1) {
		Bundle data = new Bundle();
		data.putInt("count", 1);
		data.putString("msg1", fmsg1);
		Platform.getInstance().sendMessage(msgID, data);
	}

	public static void sendMessage(int msgID, String fmsg1, String fmsg2) {
		Bundle data = new Bundle();
		data.putInt("count", 2);
		data.putString("msg1", fmsg1);
		data.putString("msg2", fmsg2);
		Platform.getInstance().sendMessage(msgID, data);
	}

	public static void sendMessage(int msgID, String fmsg1, String fmsg2, String fmsg3) {
		Bundle data = new Bundle();
		data.putInt("count", 3);
		data.putString("msg1", fmsg1);
		data.putString("msg2", fmsg2);
		data.putString("msg3", fmsg3);
		Platform.getInstance().sendMessage(msgID, data);
	}

	public static void sendMessage(int msgID, String fmsg1, String fmsg2, String fmsg3, String fmsg4) {
		Bundle data = new Bundle();
		data.putInt("count", 4);
		data.putString("msg1", fmsg1);
		data.putString("msg2", fmsg2);
		data.putString("msg3", fmsg3);
		data.putString("msg4", fmsg4);
		Platform.getInstance().sendMessage(msgID, data);
	}

	/**
	 * Returns "restart_2" for an unrecognised action, for unparseable params, and for any
	 * exception escaping the handlers. Handled actions return their own result, or "" for the two
	 * logging actions.
	 */
	public static String invoke(String callaction, String params) {
		try {
			JSONObject jo = new JSONObject(params);
			if (callaction.equals("callApp")) {
				// A missing "msg" key throws JSONException here, which is caught below and turns
				// into "restart_2".
				String callName = jo.getString("msg");
				Log.d("lilith", "callName ;" + callName);
				return getInstance().invokeCallApp(callName, jo);
			} else if (callaction.equals("log2bugly")) {
				ICrashReporter.reportLog(jo.getString("msg"));
				return "";
			} else if (callaction.equals("log2Console")) {
				Log.d("lilith", "" + jo.getString("msg"));
				return "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "restart_2";

	}

	/**
	 * Its own JSONException catch makes a missing or mistyped parameter return "". Other runtime
	 * exceptions, such as NumberFormatException or a missing resource, propagate to invoke and
	 * become "restart_2".
	 */
	protected String invokeCallApp(String action, JSONObject params) {
		try {
			switch (action) {
				case "setMultipleTouchEnabled":
					boolean enable = params.getBoolean("enable");
					return Cocos2dxGLSurfaceView.getInstance().setMultipleTouchEnabled(enable);
				case "cleanWebCache":
					// Like checkNotificationPer, it answers with the command's own name instead of
					// doing work.
					return "cleanWebCache";
				case "restartGame":
					Platform.getInstance().releadGame();//重启应用
					return "";
				case "getAppMode":
					return Platform.mWebAppMode;
				case "exitApp":
					Platform.getInstance().exitGame();
					return "";
				case "getCurrnetAppVersion":
					return Platform.mVersionName;
				case "getDeviceModelName":
					return "Android";
				case "openUrl":
					return jumpUrl(params.getString("url"));
				case "getAppNetStatus":
					return getNetworkType();
				case "downloadApk":
					downloadApk(params.getString("url"));
					return "";
				case "checkNotificationPer":
					return checkNotificationPer();
				case "getNetWorkType":
					return getNetworkType();
				case "launchAppDetail":
					launchAppDetail(params.getString("url"), params.getString("market"));
					return "";
				case "getPushClientId":
					return getPushClientId(params);
				case "sendNotify":
					return sendNotify(params);
				case "cancelNotify":
					return cancelNotify(params);
				case "hideNavigation":
					return "";
				case "getDeviceLang":
					return Locale.getDefault().getLanguage();
				case "getDeviceLocale":
					return Locale.getDefault().getCountry();
				case "getX5Status":
					return "";
				case "getPlatformName":
					return Platform.mPlatformName;
				case "getRegionName":
					return Platform.mRegionDir;
				case "getChannelName":
					return Platform.mChannelName;
				case "getFlavorChannel":
					return Platform.mFlavorChannel;
				case "getFlavorSDKName":
					return Platform.mFlavorSDKName;
				case "checkDebugSwitch":
					return Platform.mDebugSwitch;
				case "checkDebugPatch":
					return Platform.mDebugPatch;
				case "checkSDKDebugSwitch":
					// Boolean answers from the permission and debug checks use "True"/"False" with
					// a capital letter, while isLowSystem uses lowercase "true"/"false", so
					// callers must match the exact casing.
					return !Platform.getInstance().getSdkDebugSwitch() ? "False" : "True";
				case "setBuglyUid":
					Platform.getInstance().setBuglyUid(params.getString("uid"));
					return "";
				case "getObbDir":
					File obbDir = Platform.getInstance().getActivity().getObbDir();
					return obbDir.getPath();
				case "isObbMode":
					return Platform.mObbMode;
				case "isTestRevMode":
					return Platform.mRevMode;
				case "getSharedStoragePath":
					// Path of the primary shared storage root, not an app-private directory.
					return Environment.getExternalStorageDirectory().getPath();
				case "checkPermission": {
					String permission = params.getString("permission");
					boolean bRet = PermissionUtil.checkPermission(Platform.getInstance().getActivity(), permission);
					return !bRet ? "False" : "True";
				}
				case "shouldShowRequestPermissionRationale": {
					String permission = params.getString("permission");
					boolean bRet = PermissionUtil.shouldShowRequestPermissionRationale(Platform.getInstance().getActivity(), permission);
					return !bRet ? "False" : "True";
				}
				case "requestPermission": {
					String permission = params.getString("permission");
					PermissionUtil.requestPermission(Platform.getInstance().getActivity(), permission);
					return "";
				}
				case "jumpAppSetting":
					jumpAppSetting();
					return "";
				case "saveImageToGallery":
					saveImageToGallery(params.getString("path"), params.getString("name"), params.getString("successTip"), params.getString("failTip"));
					return "";
				case "getMetaXMLValue":
					return getStringResourceByName(params.getString("key"));
				case "setExtraData": {
					Bundle bundle = new Bundle();
					String extra = params.getString("extra");
					// "extra" is itself a JSON string, so it is parsed a second time. getString
					// turns non-string values into text, so {"a":1} puts the key a with the value
					// "1" into the Bundle.
					JSONObject extraJson = new JSONObject(extra);
					Iterator<String> iter = extraJson.keys();
					String key = null;
					String value = null;
					while (iter.hasNext()) {
						key = iter.next();
						value = extraJson.getString(key);
						bundle.putString(key, value);
					}
					setExtraData(bundle);
					return "";
				}
				case "getArch":
					return getArchString();
				case "isLowSystem":
					return (isLowSystem()) ? "true" : "false";
				case "getSignatures":
					return getSignaturesJson();
				case "getIntentBundle":
					// Converts the stored intent data map into a JSON object string. Entries with
					// a null key or value are skipped inside mapToJson.
					return mapToJson(Platform.getIntentData()).toString();
				case "clearIntentBundle":
					IPlatform.clearIntentBundle();
					return "";
				case "getNotificationJumpId":
					return IPlatform.getInstance().getNotificationJumpStr();
				case "isFirstLanunch":
					return !isFirstLanunch() ? "False" : "True";
				case "sdkOnCreate":
					Platform.getInstance().reportOnCreate();
					return "";
				case "getAvailMemory":
					// Memory figures are turned into decimal strings by concatenation, so the
					// caller parses the number back out.
					return MemoryUnit.getAvailMemory(Platform.getInstance().getActivity()) + "";
				case "getTotalMemory":
					return MemoryUnit.getTotalMemory(Platform.getInstance().getActivity()) + "";
				case "getTotalInternalMemorySize":
					return MemoryUnit.getTotalInternalMemorySize() + "";
				case "getAvailableInternalMemorySize":
					return MemoryUnit.getAvailableInternalMemorySize() + "";
				case "getTotalExternalMemorySize":
					return MemoryUnit.getTotalExternalMemorySize() + "";
				case "getFreeSpace":
					return MemoryUnit.getFreeSpace() + "";
				case "setCustomerServiceDebug":
					// "isDebug" must be an integer string: "1" enables debug, "0" or a negative
					// value disables it. Non-numeric text throws NumberFormatException, which
					// invoke turns into "restart_2".
					int debug = Integer.parseInt(params.getString("isDebug"));
					Platform.getInstance().setCustomerServiceDebug(debug > 0);
					return "";
				case "setUpCustomerService":
					String pspAppId = params.getString("pspAppId");
					Platform.getInstance().setUpCustomerService(pspAppId);
					return "";
				case "showCustomerServicePage":
					String exInfo = params.getString("exInfo");
					Platform.getInstance().showCustomerServicePage(exInfo);
					return "";
				case "getSystemVersion":
					return android.os.Build.VERSION.RELEASE;
				case "startAngle":
					String startAngle = params.getString("startAngle");
					// The angle is sent as a string and parsed as a float, so "12.5" is accepted,
					// while a non-numeric value fails the same way isDebug does.
					SensorUnit.getInstance().setStartAngle(Float.parseFloat(startAngle));
					return "";
				case "initSensorManager":
					SensorUnit.getInstance().init(Platform.getInstance().getActivity());
					return "";
				case "removeSensorManager":
					SensorUnit.getInstance().unregisterSensor();
					return "";
				case "localeCompare":
					String str1 = params.getString("str1");
					String str2 = params.getString("str2");
					// Compares using the default locale's collation rules, then reduces the result
					// to "-1", "0" or "1". For example, comparing "a" with "b" gives a negative
					// result and returns "-1".
					Collator myCollator = java.text.Collator.getInstance();
					int ret = myCollator.compare(str1, str2);
					if (ret == 0)
						return String.valueOf(0);
					else if (ret > 0)
						return String.valueOf(1);
					else if (ret < 0)
						return String.valueOf(-1);
					break;
				case "getRingerMode":
					AudioManager audioM = (AudioManager) Platform.getInstance().getActivity().getApplicationContext()
							.getSystemService(Context.AUDIO_SERVICE);
					// Maps silent to "0", vibrate to "1" and normal to "2". Any other mode breaks
					// out of the switch.
					int currentMod = audioM.getRingerMode();
					if (currentMod == AudioManager.RINGER_MODE_SILENT) {
						return String.valueOf(0);
					} else if (currentMod == AudioManager.RINGER_MODE_VIBRATE) {
						return String.valueOf(1);
					} else if (currentMod == AudioManager.RINGER_MODE_NORMAL) {
						return String.valueOf(2);
					}
					break;
				default:
					// Unknown actions go to the extraCallApp hook, whose base version returns "".
					return extraCallApp(action, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		// Reached only by a break out of the switch, which only getRingerMode can take in
		// practice; the result is then the notification jump string.
		return IPlatform.getInstance().getNotificationJumpStr();
	}

	/**
	 * Private class codes. WIFI and UNAVAILABLE are given negative values so they can sit in the
	 * same switch as the TelephonyManager type codes below.
	 */
	protected static final int NETWORK_CLASS_UNAVAILABLE = -1;
	protected static final int NETWORK_CLASS_WIFI = -101;
	protected static final int NETWORK_CLASS_UNKNOWN = 0;
	protected static final int NETWORK_CLASS_2_G = 1;
	protected static final int NETWORK_CLASS_3_G = 2;
	protected static final int NETWORK_CLASS_4_G = 3;
	/**
	 * Side output of getNetworkClassByType: the name of the last cellular standard it classified,
	 * or "" if none.
	 */
	protected static String netStandard = "";

	public static final int NETWORK_TYPE_UNKNOWN = TelephonyManager.NETWORK_TYPE_UNKNOWN;
	public static final int NETWORK_TYPE_GPRS = TelephonyManager.NETWORK_TYPE_GPRS;
	public static final int NETWORK_TYPE_EDGE = TelephonyManager.NETWORK_TYPE_EDGE;
	public static final int NETWORK_TYPE_UMTS = TelephonyManager.NETWORK_TYPE_UMTS;
	public static final int NETWORK_TYPE_CDMA = TelephonyManager.NETWORK_TYPE_CDMA;
	public static final int NETWORK_TYPE_EVDO_0 = TelephonyManager.NETWORK_TYPE_EVDO_0;
	public static final int NETWORK_TYPE_EVDO_A = TelephonyManager.NETWORK_TYPE_EVDO_A;
	public static final int NETWORK_TYPE_1xRTT = TelephonyManager.NETWORK_TYPE_1xRTT;
	public static final int NETWORK_TYPE_HSDPA = TelephonyManager.NETWORK_TYPE_HSDPA;
	public static final int NETWORK_TYPE_HSUPA = TelephonyManager.NETWORK_TYPE_HSUPA;
	public static final int NETWORK_TYPE_HSPA = TelephonyManager.NETWORK_TYPE_HSPA;
	public static final int NETWORK_TYPE_IDEN = TelephonyManager.NETWORK_TYPE_IDEN;
	public static final int NETWORK_TYPE_EVDO_B = TelephonyManager.NETWORK_TYPE_EVDO_B;
	public static final int NETWORK_TYPE_LTE = TelephonyManager.NETWORK_TYPE_LTE;
	public static final int NETWORK_TYPE_EHRPD = TelephonyManager.NETWORK_TYPE_EHRPD;
	public static final int NETWORK_TYPE_HSPAP = TelephonyManager.NETWORK_TYPE_HSPAP;
	protected static final int NETWORK_TYPE_WIFI = NETWORK_CLASS_WIFI;
	protected static final int NETWORK_TYPE_UNAVAILABLE = NETWORK_CLASS_UNAVAILABLE;
	/**
	 * Maps a network type code to a class and records the standard's name in netStandard as it
	 * goes. For example, NETWORK_TYPE_LTE sets netStandard to "LTE" and returns 3, which is
	 * NETWORK_CLASS_4_G. It clears netStandard first, so Wi-Fi, unavailable and unknown inputs
	 * leave it empty instead of keeping an earlier name.
	 */
	protected static int getNetworkClassByType(int networkType) {
		netStandard = "";
		switch (networkType) {
			case NETWORK_TYPE_UNAVAILABLE:
				return NETWORK_CLASS_UNAVAILABLE;
			case NETWORK_TYPE_WIFI:
				return NETWORK_CLASS_WIFI;
			case NETWORK_TYPE_GPRS:
				netStandard = "GPRS";
				return NETWORK_CLASS_2_G;
			case NETWORK_TYPE_EDGE:
				netStandard = "EDGE";
				return NETWORK_CLASS_2_G;
			case NETWORK_TYPE_UMTS:
				netStandard = "UMTS";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_CDMA:
				netStandard = "CDMA";
				return NETWORK_CLASS_2_G;
			case NETWORK_TYPE_EVDO_0:
				netStandard = "EVDO revision 0";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_EVDO_A:
				netStandard = "EVDO revision A";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_HSDPA:
				netStandard = "HSDPA";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_HSUPA:
				netStandard = "HSUPA";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_HSPA:
				netStandard = "HSPA";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_IDEN:
				netStandard = "IDEN";
				return NETWORK_CLASS_2_G;
			case NETWORK_TYPE_EVDO_B:
				netStandard = "EVDO revision B";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_LTE:
				netStandard = "LTE";
				return NETWORK_CLASS_4_G;
			case NETWORK_TYPE_EHRPD:
				netStandard = "EHRPD";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_HSPAP:
				netStandard = "HSPAP";
				return NETWORK_CLASS_3_G;
			case NETWORK_TYPE_1xRTT:
				netStandard = "1xRTT";
				return NETWORK_CLASS_2_G;
			case NETWORK_TYPE_UNKNOWN:
				return NETWORK_CLASS_UNKNOWN;
			default:
				return NETWORK_CLASS_UNKNOWN;
		}
	}

	/**
	 * Possible answers are "WIFI", "5G", "4G", "3G", "2G", "Mobile", "null" and "unknown". "null"
	 * means there is no available active network. "unknown" covers a missing ConnectivityManager,
	 * having neither Wi-Fi nor mobile connected or connecting, and any exception.
	 */
	public static String getNetworkType() {
		String netStatus = "unknown";
		try {
			Activity activity = Platform.getInstance().getActivity();
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
				if (activeInfo != null && activeInfo.isAvailable()) {
					NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNetworkInfo != null) {
						NetworkInfo.State wifiState = wifiNetworkInfo.getState();
						// Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile
						// reports "WIFI".
						if (wifiState != null && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
							return "WIFI";
						}
					}
					NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (networkInfo != null) {
						NetworkInfo.State mobileState = networkInfo.getState();
						if (mobileState != null && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
							// The generation comes from the active network's subtype, not from the
							// mobile NetworkInfo just checked.
							int subType = activeInfo.getSubtype();
							switch (subType) {
								case TelephonyManager.NETWORK_TYPE_NR:
									netStatus = "5G";
									break;
								case TelephonyManager.NETWORK_TYPE_LTE:
									netStatus = "4G";
									break;
								case TelephonyManager.NETWORK_TYPE_HSDPA:
								case TelephonyManager.NETWORK_TYPE_HSPA:
								case TelephonyManager.NETWORK_TYPE_HSPAP:
								case TelephonyManager.NETWORK_TYPE_HSUPA:
								case TelephonyManager.NETWORK_TYPE_UMTS:
								case TelephonyManager.NETWORK_TYPE_IWLAN:
									netStatus = "3G";
									break;

								//天翼CDMA2000（电信）
								case TelephonyManager.NETWORK_TYPE_EVDO_0:
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
								case TelephonyManager.NETWORK_TYPE_EVDO_B:
								case TelephonyManager.NETWORK_TYPE_EHRPD:
									netStatus = "3G";
									break;

								// 2G
								case TelephonyManager.NETWORK_TYPE_GPRS:
								case TelephonyManager.NETWORK_TYPE_CDMA:
								case TelephonyManager.NETWORK_TYPE_EDGE:
								case TelephonyManager.NETWORK_TYPE_1xRTT:
								case TelephonyManager.NETWORK_TYPE_IDEN:
								case TelephonyManager.NETWORK_TYPE_GSM:
									netStatus = "2G";
									break;
								// Mobile subtypes not listed here, including NETWORK_TYPE_UNKNOWN,
								// report the generic "Mobile".
								default:
									netStatus = "Mobile";
									break;
							}

							return netStatus;
						}
					}
				} else {
					return "null";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}

	/**
	 * Hooks from here down to extraCallApp do nothing in this class and return ""
	 * (checkNotificationPer returns its own name). The JavaInterface subclass loaded by
	 * getInstance can override them.
	 */
	protected String sendNotify(JSONObject params) {
		return "";
	}

	protected String cancelNotify(JSONObject params) {
		return "";
	}

	public String getPushClientId(JSONObject params) {
		return "";
	}

	protected String checkNotificationPer() {
		return "checkNotificationPer";
	}

	protected void downloadApk(String url) {

	}

	protected String extraCallApp(String action, JSONObject params) {
		return "";
	}

	/**
	 * Opens the URL with any app that handles ACTION_VIEW. It returns "" on success and "error" if
	 * starting the activity throws, for example when no app can handle the URI.
	 */
	private static String jumpUrl(String url) {
		String result = "error";
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			Platform.getInstance().getActivity().startActivity(intent);
			return "";
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Opens the store page for appPkg, limited to the marketPkg store app when one is given. The
	 * result reaches native code only as a "launchAppDetailReview" event with "success" or
	 * "failed". An empty appPkg returns without sending any event.
	 */
	private static void launchAppDetail(String appPkg, String marketPkg) {
		try {
			if (TextUtils.isEmpty(appPkg))
				return;

			Uri uri = Uri.parse("market://details?id=" + appPkg);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg))
				intent.setPackage(marketPkg);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Platform.getInstance().getActivity().startActivity(intent);
            nativeMsgCallback("launchAppDetailReview", "success");
		} catch (Exception e) {
            nativeMsgCallback("launchAppDetailReview", "failed");
			e.printStackTrace();
		}
	}

	/**
	 * Opens the system settings page for this app, using a "package:" URI built from its own
	 * package name.
	 */
	public static void jumpAppSetting() {
		Activity activity = Platform.getInstance().getActivity();
		String packageName = activity.getPackageName();
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		localIntent.setData(Uri.fromParts("package", packageName, null));
		activity.startActivity(localIntent);
	}

	public static void saveImageToGallery(String path, String fileName, String successTip, String failTip) {
		ImageUtil.saveImageToGallery(Platform.getInstance().getActivity(), path, fileName, successTip, failTip);
	}

	/**
	 * For "lilith_sdk_app_id", a non-empty app id from Platform takes priority over the resource.
	 * Other names are looked up as string resources of this package. An unknown name gives
	 * identifier 0, so getString throws Resources.NotFoundException, which invoke turns into
	 * "restart_2".
	 */
	private String getStringResourceByName(String name) {
		Log.d("lilith", "getStringResourceByName ;" + name);
		if (name.equals("lilith_sdk_app_id")) {
			String appId = Platform.getInstance().getAppId();
			Log.d("lilith", "appId ;" + appId);
			if (appId != null && !appId.isEmpty()) {
				return appId;
			}
		}
		Activity activity = Platform.getInstance().getActivity();
		Resources resources = activity.getResources();
		return resources.getString(resources.getIdentifier(name, "string", activity.getPackageName()));
	}

	private void setExtraData(Bundle bundle) {
		SDKHelper.setExtraData(bundle);
	}

	/**
	 * Joins the supported ABIs in preference order, each followed by ';', then lowercases the
	 * result, for example "arm64-v8a;armeabi-v7a;". Below Lollipop it uses CPU_ABI and CPU_ABI2
	 * instead and appends "x86;".
	 */
	private String getArchString() {
		final int sdkVersion = Build.VERSION.SDK_INT;
		String[] abis;
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			abis = Build.SUPPORTED_ABIS;
		} else {
			abis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
		}
		StringBuilder sb = new StringBuilder();
		for (String abi : abis) {
			sb.append(abi).append(';');
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			sb.append("x86").append(";");
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * True below API 21 (Lollipop), the same cutoff getArchString uses.
	 */
	public static boolean isLowSystem() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Returns the signature strings from SignTools as a JSON array string. Any exception while
	 * building it, including a null list, leaves the result as "".
	 */
	private static String getSignaturesJson() {
		String ret = "";

		ArrayList<String> arrayList = SignTools.getSignature(Platform.getInstance().getActivity().getApplicationContext());
		try {
			JSONArray json_array = new JSONArray();
			for (String info : arrayList) {
				json_array.put(info);
			}
			ret = json_array.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Takes a raw HashMap and converts each key and value with toString. An entry whose key or
	 * value is null throws inside the per-entry try, so it is skipped while the other entries are
	 * kept.
	 */
	public static JSONObject mapToJson(HashMap map) {
		JSONObject ret = new JSONObject();
		Object key;
		Object value;
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, String> set = iterator.next();
			key = set.getKey();
			value = set.getValue();
			try {
				ret.put(key.toString(), value.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Copies every Bundle key using getString, which gives null for a value that isn't a String.
	 * So only string-valued entries carry their content into the JSON.
	 */
	public static JSONObject bundleToJson(Bundle params) {
		JSONObject record = new JSONObject();
		for (String key : params.keySet()) {
			try {
				record.put(key, params.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		return record;
	}

	/**
	 * Reports a first launch when the install time equals the last update time, meaning the app
	 * has not been updated since it was installed. If both lookups fail, both stay 0 and the
	 * method still returns true.
	 */
	public static boolean isFirstLanunch() {
		Activity activity = Platform.getInstance().getActivity();
		long firstInstallTime = 0;
		long updateTime = 0;
		try {
			firstInstallTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					0).firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			updateTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					0).lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "firstTime: " + firstInstallTime + " updateTime:" + updateTime);
		return firstInstallTime == updateTime;
	}

}
