// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib): keeps the activity and the
// game's file directory that init is given; no native calls.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static String sFileDirectory;

    public static void init(Activity activity, String fileDirectory) {
        sActivity = activity;
        sFileDirectory = fileDirectory;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
