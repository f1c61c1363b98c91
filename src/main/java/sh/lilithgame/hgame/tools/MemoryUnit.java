/*
 * RAM figures come from an ActivityManager.MemoryInfo that memoryInfo fills afresh on each call,
 * and disk figures from a new StatFs on the data or external storage path, so nothing is cached
 * and every call reads the current state.
 */
package sh.lilithgame.hgame.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory and storage figures for the game, all in bytes.
 */
public class MemoryUnit {

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableInternalMemorySize() {
        // Counts only the blocks an app may use, so it leaves out those kept back for the system
        // that getFreeSpace includes.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /** Free bytes on the data partition, those kept back for the system included. */
    public static long getFreeSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getFreeBytes();
    }

    /**
     * Any Context that can give the activity service will do; getMemoryInfo fills the new
     * MemoryInfo in place.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
