package sh.lilith.lilithpsp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

import sh.lilith.lilithpsp.ImageSize;
import sh.lilith.lilithpsp.PspManager;
import sh.lilith.lilithpsp.TempIdStore;
import sh.lilith.lilithpsp.UuidCallback;

public class Utils {
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "mov", "mkv", "rmvb", "flv", "avi", "mpg"};

    /**
     * A bool resource looked up by name, or def when the app has none of that name.
     */
    public static boolean getConfigValue(Context context, String key, boolean def) {
        int id = context.getResources().getIdentifier(key, "bool", context.getPackageName());
        return id == 0 ? def : context.getResources().getBoolean(id);
    }

    /**
     * 32 hex digits: the MD5 of a random UUID.
     */
    public static String getMD5RandomUUID() {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(UUID.randomUUID().toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers with the visitor id, made and kept on first use, and the uid kept at login.
     */
    public static void checkUUid(Context context, UuidCallback callback) {
        String tempId = TempIdStore.getTempId(context);
        if (TextUtils.isEmpty(tempId)) {
            tempId = getMD5RandomUUID();
            TempIdStore.saveTempId(context, tempId);
        }
        callback.onUuidReady(tempId, TempIdStore.getUid(context));
    }

    /**
     * {"a":1,"b":"x y"} gives "a=1&b=x+y", values URL-encoded.
     */
    public static String jsonToUrlParms(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        StringBuilder params = new StringBuilder();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(key).append('=').append(URLEncoder.encode(object.optString(key), "UTF-8"));
        }
        return params.toString();
    }

    /**
     * The display name of a picked file, else the last segment of its Uri; never null.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name == null ? "" : name;
    }

    /**
     * Whether a file name has a video extension.
     */
    public static boolean checkFileName(String fileName) {
        if (fileName == null) {
            return false;
        }
        for (String extension : VIDEO_EXTENSIONS) {
            if (fileName.contains(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The size in KB, the unit of the page's minSize.
     */
    public static long readVideoSize(Context context, Uri uri) {
        return getSize(context, uri) / 1024;
    }

    /**
     * Puts size (bytes), width, height and duration (ms) of a video; what the video can't tell is 0.
     */
    public static void getVideoInfo(Context context, JSONObject out, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            out.put("size", getSize(context, uri));
            retriever.setDataSource(context, uri);
            out.put("width", toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            out.put("height", toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            out.put("duration", toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The size in bytes and the pixel size of a picked image; an unreadable one gives -1 x -1.
     */
    public static Pair<Long, ImageSize> getImageSize(Uri uri) {
        Context context = PspManager.getInstance().getAppContext();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(getSize(context, uri), new ImageSize(options.outWidth, options.outHeight));
    }

    public static void saveIsFirstShow(Context context) {
        context.getSharedPreferences("lilithpsp_permission", Context.MODE_PRIVATE).edit().putBoolean("is_first_show", false).apply();
    }

    /**
     * A long bar at the bottom of the activity's content; the caller adds its action and shows it.
     */
    public static Snackbar makeSnackbar(Activity activity, String message) {
        return Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
    }

    private static long getSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        String size = queryString(context, uri, OpenableColumns.SIZE);
        return size == null ? 0 : Long.parseLong(size);
    }

    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
