package sh.lilith.lilithpsp.utils;

import android.content.Context;

import java.io.File;

public class SdcardUtils {
    /**
     * A new path for a compressed video in the app's external cache (else its internal cache); no
     * file is created.
     */
    public static String createTmpFilePathVideo(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "psp_video_" + System.nanoTime() + ".mp4").getAbsolutePath();
    }
}
