package sh.lilith.lilithpsp.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: a key checked again within INTERVAL_MS of its last check is too soon.
 */
public class AntiShake {
    public static final long INTERVAL_MS = 1000;
    public static final AntiShake INSTANCE = new AntiShake();

    public Map<String, Long> lastTimes = new HashMap<>();

    public static AntiShake getInstance() {
        return INSTANCE;
    }

    /**
     * True when this call comes too soon after the last one for key and should be dropped.
     */
    public synchronized boolean check(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.put(key, now);
        return last != null && now - last < INTERVAL_MS;
    }
}
