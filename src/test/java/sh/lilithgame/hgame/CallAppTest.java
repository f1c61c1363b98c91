/*
 * Checks the answers to the game's callApp queries. Each test sets device state through
 * Robolectric shadows (network, memory, storage, locale, signatures, ringer) and compares the
 * string that callApp returns, given the action followed by key/value pairs. The last two tests
 * pin down the failure answers: bad JSON, an unknown invoke action, an unknown string resource or
 * a non-numeric number all answer "restart_2", while a missing parameter or an unknown action
 * answers "".
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Job 4: the game's callApp queries, and the answers of invokeCallApp when a call goes wrong. */
public class CallAppTest extends GameStart {

    @Test
    public void appAndFlavourInfoComeFromTheAppsSettings() throws Exception {
        assertEquals("googleplay", callApp("getPlatformName"));
        assertEquals("gp", callApp("getFlavorChannel"));
        // The action name is spelled as the app expects it.
        assertEquals("1.0", callApp("getCurrnetAppVersion"));
        assertEquals("googleplay", callApp("getMetaXMLValue", "key", "hgame_channel_name"));
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo noWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is both registered and active, so the answer is "WIFI". Next, Wi-Fi is
        // disconnected and LTE mobile is made active, which gives "4G". With no active network,
        // the answer is the string "null".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", callApp("getAppNetStatus"));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, noWifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        shadowOf(cm).setActiveNetworkInfo(lte);
        assertEquals("4G", callApp("getNetWorkType"));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("null", callApp("getAppNetStatus"));
    }

    @Test
    public void memoryAndStorageAreAnsweredInBytes() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1500L << 20 is 1500 MiB, that is 1,572,864,000 bytes, and 4000L << 20 is 4,194,304,000
        // bytes.
        info.availMem = 1500L << 20;
        info.totalMem = 4000L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // The arguments are total blocks 1000, free blocks 300 and available blocks 200. So the
        // total answer is 1000 blocks, the available internal answer is 200 blocks and the
        // free-space answer is 300 blocks, each times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);

        assertEquals(String.valueOf(1500L << 20), callApp("getAvailMemory"));
        assertEquals(String.valueOf(4000L << 20), callApp("getTotalMemory"));
        assertEquals(String.valueOf(1000L * ShadowStatFs.BLOCK_SIZE), callApp("getTotalInternalMemorySize"));
        assertEquals(String.valueOf(200L * ShadowStatFs.BLOCK_SIZE), callApp("getAvailableInternalMemorySize"));
        assertEquals(String.valueOf(300L * ShadowStatFs.BLOCK_SIZE), callApp("getFreeSpace"));
    }

    @Test
    public void languageLocaleAndCollationFollowTheDeviceLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        Locale.setDefault(Locale.FRANCE);
        try {
            // The language answer is the language code and the locale answer is the country code.
            assertEquals("fr", callApp("getDeviceLang"));
            assertEquals("FR", callApp("getDeviceLocale"));
            // Collation, not character codes: "a" comes before "B".
            assertEquals("-1", callApp("localeCompare", "str1", "a", "str2", "B"));
            // The answers are exactly -1, 1 and 0. Here the accented "côte" sorts after "cote".
            assertEquals("1", callApp("localeCompare", "str1", "côte", "str2", "cote"));
            assertEquals("0", callApp("localeCompare", "str1", "été", "str2", "été"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void signaturesAreAnsweredAsTheirSha1Fingerprints() throws Exception {
        // The package's signature is replaced by one over the bytes 1, 2, 3. The answer is a JSON
        // array of its fingerprint: 20 bytes as uppercase hex pairs joined by colons.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertEquals("[\"70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF\"]", callApp("getSignatures"));
    }

    @Test
    public void ringerModeIsAnsweredAsItsNumber() throws Exception {
        // RINGER_MODE_VIBRATE is 1 in AudioManager.
        activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("1", callApp("getRingerMode"));
    }

    @Test
    public void badParamsAnUnknownStringOrABadNumberAskForARestart() throws Exception {
        // Four cases in turn: the params are not JSON, callNative is not an action invoke knows,
        // no string resource has that key, and "steep" is not a number.
        assertEquals("restart_2", IJavaInterface.invoke("callApp", "not json"));
        assertEquals("restart_2", IJavaInterface.invoke("callNative", "{\"msg\":\"getPlatformName\"}"));
        assertEquals("restart_2", callApp("getMetaXMLValue", "key", "no_such_string"));
        assertEquals("restart_2", callApp("startAngle", "startAngle", "steep"));
    }

    @Test
    public void aMissingParamOrAnUnknownActionAnswersEmpty() throws Exception {
        // openUrl is sent without its parameter, and then an action no case handles.
        assertEquals("", callApp("openUrl"));
        assertEquals("", callApp("noSuchAction"));
    }
}
