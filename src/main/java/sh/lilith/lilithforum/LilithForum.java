package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import sh.lilith.lilithforum.jni.JniBridge;

/**
 * Lilith Forum Interface
 */

public class LilithForum {
    static {
        // Loading the library and initializing the bridge happen once, when the class loads; the
        // flag tells the notifier whether native calls may be made.
        try {
            System.loadLibrary("lilithforum");
            JniBridge.initJNI();
            ForumEventNotifier.getInstance().nativeEnabled = true;
        } catch (UnsatisfiedLinkError e) {
            // A missing or incompatible library is only logged, so the Java side still works with
            // native events turned off.
            Log.w("LilithForum", "Failed to load lilithforum.so " + e);
            ForumEventNotifier.getInstance().nativeEnabled = false;
        }
    }

    /**
     * Hide all forum pages
     */
    public static void hide() {
        ForumManager.getInstance().finishAllActivities();
    }

    /**
     * Init Lilith Forum with the given activity and register the receiver that opens
     * forum pages on request.
     *
     * @param launcherActivity the activity that launches the game.
     */
    public static void init(final Activity launcherActivity) {
        ForumManager.getInstance().setActivity(launcherActivity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only type 1000 opens a page; an intent without a type reads as -1 and is
                // ignored.
                int type = intent.getIntExtra("type", -1);
                if (type == 1000) {
                    showPage(intent.getStringExtra("url"));
                }
            }
        };
        // The action is prefixed with the package name, so each app listens only on its own action
        // string.
        IntentFilter filter = new IntentFilter(launcherActivity.getPackageName() + ".lilithforum.action");
        // From API 33 a receiver for non-system broadcasts must declare whether it is exported;
        // this one is not, so only the app itself can deliver to it. Before API 33 it is exported, so
        // it asks senders for the manifest's signature permission, which apps of another signer
        // can't hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcherActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            launcherActivity.registerReceiver(receiver, filter,
                    launcherActivity.getPackageName() + ".lilithforum.permission.ACTION", null);
        }
    }

    /**
     * After init, call this method to login to the forum.
     *
     * @param userId       the user id of your game.
     * @param userName     the user name.
     * @param token        the session token that authenticates this user session.
     * @param serverId     the game server id.
     * @param timestamp    the timestamp.
     * @param languageCode user's language code in the format abc_XYZ, split at the underscore
     *                     into language and country.
     */
    public static void login(String userId,
                             String userName,
                             String token,
                             String serverId,
                             long timestamp,
                             String languageCode) {
        // Session fields are written first, so initialization, server config loading, the saved
        // version and the login broadcast all follow with this session in place.
        ForumConfig.getInstance().userId = userId;
        ForumConfig.getInstance().userName = userName;
        ForumConfig.getInstance().sessionToken = token;
        ForumConfig.getInstance().serverId = serverId;
        ForumConfig.getInstance().timestamp = timestamp;
        ForumConfig.getInstance().language = languageCode;
        ForumManager.getInstance().initSdkWithActivity();
        ForumManager.getInstance().loadServerConfig();
        saveSharedPreference();
        sendBroadcast();
    }

    /**
     * Stores the SDK version code in a private preferences file named after the package; apply()
     * writes it in the background.
     */
    public static void saveSharedPreference() {
        Context context = ForumManager.getInstance().getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".lilithforum", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version", SdkVersion.VERSION_CODE);
        editor.apply();
    }

    /**
     * Announces a login on the action package name plus ".lilithforum.login"; the intent carries
     * no extras.
     */
    public static void sendBroadcast() {
        Context context = ForumManager.getInstance().getContext();
        String action = context.getPackageName() + ".lilithforum.login";
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Set callback interface for receiving status change events.
     *
     * @param callback the callback interface
     */
    public static void setCallback(LLFCallback callback) {
        ForumManager.getInstance().setCallback(callback);
    }

    /**
     * Show the forum main page.
     */
    public static void show() {
        ForumManager.getInstance().openForum();
    }

    /**
     * Show a content page. Empty urls are ignored.
     * @param url url of content
     */
    public static void showPage(String url) {
        // Null or empty urls return here, including those that arrive through the broadcast
        // receiver.
        if (TextUtils.isEmpty(url)) return;
        ForumManager.getInstance().openForumPage(url);
    }
}
