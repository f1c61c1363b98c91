/*
 * Holds the logged-in user's details in a single shared instance that login fills in, and turns
 * the stored language code into a persisted app locale.
 */
package sh.lilith.lilithforum;

import android.content.Context;

import java.util.Locale;

public class ForumConfig {
	// user info
	public String userId;
	public String userName;
	public String sessionToken;
	public long timestamp;
	public String serverId;
	public String language;
	public String extra;

	// action
	public static final String EXTRA_KEY = "sh.lilith.lilithforum.key";
	public static final String EXTRA_VALUE = "sh.lilith.lilithforum.value";
	public static final String ACTION_RECEIVED = "sh.lilith.lilithforum.ReceivedSendAction";

	// dev args
	public static final String ENV_URL = "https://conf.gamestudio.example/api/forum/env";
	public static final String TEST_SERVER_URL = "http://test-forum.gamestudio.example/";

	public static final ForumConfig INSTANCE = new ForumConfig();

	public static ForumConfig getInstance() {
		return INSTANCE;
	}

	public void applyLanguage(Context context) {
		if (language == null || language.isEmpty()) return;
		Locale locale;

		// For example "zh_CN" gives language zh and country CN, "en" gives a language only, parts
		// after the second are ignored, and "_" splits to no parts and returns.
		String[] parts = language.split("_");

		if (parts.length >= 2) {
			locale = new Locale(parts[0], parts[1]);
		} else if (parts.length == 1) {
			locale = new Locale(parts[0]);
		} else {
			return;
		}

		LocaleHelper.persistAndApplyLocale(context, locale.getLanguage(), locale.getCountry());
	}
}
