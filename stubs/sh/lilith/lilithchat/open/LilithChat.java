// Stand-in for the maker's chat library (sh.lilith.lilithchat.open.LilithChat), which isn't in this
// project: the called members only. It shows no chat, so back is always left to the host through
// its native event listener.
package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class LilithChat {

    public interface LilithChatNativeEventListener {
        void onDefaultBackEventShouldBeHandled();
    }

    private static Activity sActivity;
    private static LilithChatNativeEventListener sListener;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void preInit(Activity activity, int mode) {
        sActivity = activity;
    }

    public static void setLilithChatNativeEventListener(LilithChatNativeEventListener listener) {
        sListener = listener;
    }

    public static void onBackPressed() {
        if (sListener != null) {
            sListener.onDefaultBackEventShouldBeHandled();
        }
    }

    public static void onDestroy() {
        sActivity = null;
        sListener = null;
    }

    public static void onCreate(Bundle savedInstanceState) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void attachBaseContext(Context base) {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
