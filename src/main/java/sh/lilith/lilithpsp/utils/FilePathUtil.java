package sh.lilith.lilithpsp.utils;

import android.content.Context;
import android.net.Uri;

import com.galnotra.sdk.BitmapUtils;

public class FilePathUtil {
    /**
     * The file system path of a picked file (file, media content or document Uri), or null.
     */
    public static String getFilePath(Context context, Uri uri) {
        return BitmapUtils.getPathFromUri(context, uri);
    }
}
