package sh.lilith.lilithforum;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the forum's language, chosen at login, and gives the forum screens a context in it.
 */
public class LocaleHelper {
    public static final String PREFS_NAME = "sh.lilith.lilithforum.locale";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_COUNTRY = "country";

    /**
     * Stores the locale; each forum screen created from now on applies it through
     * wrapWithDefaultLocale. The country may be "".
     */
    public static void persistAndApplyLocale(Context context, String language, String country) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).putString(KEY_COUNTRY, country).apply();
    }

    /**
     * A context whose configuration carries the stored locale, or the given one when none is
     * stored.
     */
    public static Context wrapWithDefaultLocale(Context base) {
        SharedPreferences prefs = prefs(base);
        String language = prefs.getString(KEY_LANGUAGE, null);
        if (language == null || language.isEmpty()) return base;
        Locale locale = new Locale(language, prefs.getString(KEY_COUNTRY, ""));
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
