package sdk;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import sh.lilithgame.hgame.IPlatform;

/**
 * The crash reporter. It keeps the game's last log lines and its user id; once init has run, an
 * uncaught exception is written with them to files/crash/crash-(time).txt of the app before the
 * handler that was there before takes over. No crash service is reached from here.
 */
public class ICrashReporter {
    private static final String TAG = "ICrashReporter";
    private static final int MAX_LINES = 100;
    private static final ArrayDeque<String> sLines = new ArrayDeque<>();
    private static String sUserId = "";
    private static boolean sInstalled;

    public static synchronized void init() {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                writeReport(thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    /** May come before init; only the last MAX_LINES lines are kept. */
    public static synchronized void reportLog(String line) {
        if (sLines.size() == MAX_LINES) {
            sLines.removeFirst();
        }
        sLines.addLast(line);
    }

    public static synchronized void setUserId(String userId) {
        sUserId = userId;
    }

    private static synchronized void writeReport(Thread thread, Throwable error) {
        try {
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            File dir = new File(IPlatform.getInstance().getApplication().getFilesDir(), "crash");
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")))) {
                out.println("app: " + SDKManager.BugLyAppID);
                out.println("user: " + sUserId);
                out.println("thread: " + thread.getName());
                for (String line : sLines) {
                    out.println("log: " + line);
                }
                error.printStackTrace(out);
            }
        } catch (Exception e) {
            Log.e(TAG, "crash report not written", e);
        }
    }
}
