/*
 * Startup entry whose init passes the context to initFirebaseProvider; BugLyAppID is a public
 * static setting.
 */
package sdk;

import android.content.Context;

public class SDKManager {

    public static String BugLyAppID = "YOUR_BUGLY_APP_ID";

    public static void init(Context context) {
        initFirebaseProvider(context);
    }


    public static void initFirebaseProvider(Context context) {

    }

}
