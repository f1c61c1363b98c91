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
	 * Returns the app's versionName, or null when the context is null or the package lookup fails.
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
	 * Returns defalue for a null context, an empty name or a failed lookup; once the metadata
	 * bundle exists, a missing key yields null rather than defalue.
	 */
	public static final <T> T getMetaData(Context context, String name, Class<T> returnType, T defalue) {
		if (context == null) return defalue;
		if (TextUtils.isEmpty(name)) return defalue;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					Object value = appInfo.metaData.get(name);
					return (T) value;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defalue;
	}

	public static final String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Reads a string resource by name, not a manifest entry.
	 */
	public static final String getMetaString(Context context, String name, String defalue) {
		return getResourceValue(context, name, String.class, defalue);
	}

	public static final boolean getMetaBoolean(Context context, String name, boolean defalue) {
		return getResourceValue(context, name, Boolean.class, defalue);
	}

	public static final int getMetaInt(Context context, String name, int defalue) {
		return getResourceValue(context, name, Integer.class, defalue);
	}

	/**
	 * Maps returnType to a resource type: String to "string", Integer or Long to "integer",
	 * Boolean to "bool".
	 */
	public static final <T> T getResourceValue(Context context, String name, Class<T> returnType, T defalue) {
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
		// Any other or null type throws, and this check runs before the context and name checks.
		if (TextUtils.isEmpty(type)) throw new IllegalArgumentException("return type not valid...");
		if (context == null) return defalue;
		if (TextUtils.isEmpty(name)) return defalue;
		Resources resource = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists, which falls back
		// to defalue.
		int rid = resource.getIdentifier(name, type, context.getPackageName());
		if (rid <= 0) return defalue;
		try {
			if ("string".equals(type)) {
				String tempS = resource.getString(rid);
				return (T) tempS;
			} else if ("integer".equals(type)) {
				int tempI = resource.getInteger(rid);
				if (Long.class.isAssignableFrom(returnType)) return (T) Long.valueOf(tempI);
				return (T) Integer.valueOf(tempI);
			} else if ("bool".equals(type)) {
				boolean tempB = resource.getBoolean(rid);
				return (T) Boolean.valueOf(tempB);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return defalue;
	}
}
