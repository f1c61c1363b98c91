/*
 * Builds paths under the app's external files folder, or under its internal one when external
 * storage isn't usable, and copies, moves and deletes files by path. getCacheDir puts cache
 * content in a "tmp" subfolder created on demand, and both temp image paths and named cache files
 * sit there. Failures are printed and reported as false or ignored rather than thrown.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class FileUtils {

    public static final String IMAGE_SUFFIX = ".imgcap";

    public static File getExternalOrInternalDir(Context context, String path) {
        String fileDir;
        // External storage must be mounted and getExternalFilesDir must return a folder; otherwise
        // the internal files directory is used.
        if (isExternalStorageMounted() && context.getExternalFilesDir(null) != null) {
            fileDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + path;
        } else {
            fileDir = context.getFilesDir().getAbsolutePath() + File.separator + path;
        }

        return ensureDirectory(fileDir);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // ensure the directory is existent, or create one if not.
    public static File ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static final Random RANDOM = new Random();

    public static String createTempImagePath(Context context) {
        // Combines a random number below 10000000 with the current milliseconds, so two calls in
        // the same millisecond rarely collide, though uniqueness isn't checked.
        return getCacheDir(context).getAbsolutePath() +
                File.separator + "tmp_" + RANDOM.nextInt(10000000) + "_" + System.currentTimeMillis() + IMAGE_SUFFIX;
    }

    public static File getCacheFile(Context context, String fileName) {
        // getCacheDir creates the folder; the file itself is left for the caller to write.
        String filePath = getCacheDir(context).getAbsolutePath() + File.separator + fileName;
        return new File(filePath);
    }

    public static File getCacheDir(Context context) {
        File dir = getExternalOrInternalDir(context, "tmp");
        dir.mkdirs();
        return dir;
    }

    public static boolean moveFile(String srcPath, String dstPath) {
        // The source is deleted only after a full copy succeeds, and the outcome of that delete
        // doesn't change the true result.
        if (copyFile(srcPath, dstPath)) {
            deleteFile(srcPath);
            return true;
        } else {
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        File srcFile = new File(srcPath);
        // A missing source returns false before any destination file is opened or created.
        if (!srcFile.exists())
            return false;

        try (InputStream is = new FileInputStream(srcPath);
             FileOutputStream fos = new FileOutputStream(dstPath)) {

            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void deleteFile(String path) {
        try {
          // File.delete reports failure by returning false rather than throwing, and that value is
          // ignored, so a failed delete is silent.
          new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getLogFile()
    {
        return new File(Environment.getExternalStorageDirectory().toString() + File.separator + "warthog.log");
    }
}
