package sh.lilith.lilithpsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps the visitor (temp) id and the player's uid in this app's "lilithpsp_ids" preferences. A
 * null context stores nothing and reads null.
 */
public class TempIdStore {
    public static final String PREFS = "lilithpsp_ids";

    public static void saveUid(Context context, String uid) {
        save(context, "uid", uid);
    }

    public static String getUid(Context context) {
        return context == null ? null : prefs(context).getString("uid", null);
    }

    public static String getTempId(Context context) {
        return context == null ? null : prefs(context).getString("tempid", null);
    }

    public static void saveTempId(Context context, String tempId) {
        save(context, "tempid", tempId);
    }

    /**
     * Gives the support screen the player's locale, e.g. "ja-JP", when login or show set one.
     */
    public static Context wrap(Context context) {
        String locale = PspConfig.get().locale;
        if (TextUtils.isEmpty(locale)) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
        return context.createConfigurationContext(configuration);
    }

    private static void save(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
