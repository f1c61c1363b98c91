/*
 * Reads settings for the app from the package manager and from resources looked up by name at run
 * time. getVersionName and getMetaData query the package manager and return null or the caller's
 * default when the lookup fails. The typed resource getters all go through getResourceValue, which
 * turns the requested Java class into a resource type name before resolving the identifier. Every
 * method is static and keeps no state.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

/**
 * Helper for reading configs in AndroidManifest.xml and resources files
 */

public class ConfigReader {

	/**
	 * Returns null for a null context or when the app's own package can't be found; otherwise
	 * returns the version name from its package info.
	 */
	public static final String getVersionName(Context context) {
		if (context == null) return null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				return packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns defaultValue for a null context, an empty name or a failed lookup; once the metadata
	 * bundle exists, a missing key yields null rather than defaultValue.
	 */
	public static final <T> T getMetaData(Context context, String name, Class<T> returnType, T defaultValue) {
		if (context == null) return defaultValue;
		if (TextUtils.isEmpty(name)) return defaultValue;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					return (T) appInfo.metaData.get(name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public static final String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static final String getResourceString(Context context, String name, String defaultValue) {
		return getResourceValue(context, name, String.class, defaultValue);
	}

	public static final boolean getResourceBoolean(Context context, String name, boolean defaultValue) {
		return getResourceValue(context, name, Boolean.class, defaultValue);
	}

	public static final int getResourceInt(Context context, String name, int defaultValue) {
		return getResourceValue(context, name, Integer.class, defaultValue);
	}

	/**
	 * Only String, Integer, Long and Boolean (or their subclasses) are accepted; anything else,
	 * including a null returnType, throws IllegalArgumentException before the context or name is
	 * checked.
	 */
	public static final <T> T getResourceValue(Context context, String name, Class<T> returnType, T defaultValue) {
		String type = null;
		if (returnType != null) {
			if (String.class.isAssignableFrom(returnType)) {
				type = "string";
			} else if (Integer.class.isAssignableFrom(returnType) || Long.class.isAssignableFrom(returnType)) {
				type = "integer";
			} else if (Boolean.class.isAssignableFrom(returnType)) {
				type = "bool";
			}
		}
		if (TextUtils.isEmpty(type)) throw new IllegalArgumentException("return type not valid...");
		if (context == null) return defaultValue;
		if (TextUtils.isEmpty(name)) return defaultValue;
		Resources resource = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists, which falls back
		// to defaultValue.
		int rid = resource.getIdentifier(name, type, context.getPackageName());
		if (rid <= 0) return defaultValue;
		try {
			if ("string".equals(type)) {
				return (T) resource.getString(rid);
			} else if ("integer".equals(type)) {
				int value = resource.getInteger(rid);
				// Long requests still read an integer resource and widen it, so a stored 42 comes
				// back as 42L.
				if (Long.class.isAssignableFrom(returnType)) return (T) Long.valueOf(value);
				return (T) Integer.valueOf(value);
			} else if ("bool".equals(type)) {
				return (T) Boolean.valueOf(resource.getBoolean(rid));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
}
