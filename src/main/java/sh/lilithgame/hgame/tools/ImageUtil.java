/*
 * Copies an image into the device's public Downloads folder and reports the outcome with a toast.
 * Bytes are read from an APK asset or a file path, decoded into a Bitmap and written again as a
 * JPEG at quality 80 under a timestamped name. The file is then registered with MediaStore and
 * announced to the media scanner. The toast is posted to the UI thread through the Cocos2dx
 * activity.
 */
package sh.lilithgame.hgame.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ImageUtil {

    public static void saveImageToGallery(Context context,String path,final String exName,final String successStr,final String failStr){
        try {
            // An IOException while reading, such as a missing asset or file, is only printed, so
            // the user sees no toast in that case.
            byte[] imageData = getImage(context,path);
            saveImage(context,imageData,exName,successStr,failStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] getImage(Context context,String path) throws IOException {
        InputStream inStream;
        // Paths beginning "assets/" are read from the APK. substring(7) drops those 7 characters,
        // so "assets/img/a.png" opens "img/a.png". Any other path, relative ones included, is
        // opened as a file.
        if (path.indexOf("assets/") == 0){
            String assetPath = path.substring(7);
            Log.d("getImage:",assetPath);
            inStream = context.getAssets().open(assetPath);
        }else {
            inStream = new FileInputStream(path);
        }
        BufferedInputStream bis = new BufferedInputStream(inStream);
        // The buffer starts at 1 KB and grows as needed, while reads are done in 2 KB chunks.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        int len;
        byte[] buf = new byte[1024 * 2];
        while ((len = bis.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        bis.close();
        return bos.toByteArray();
    }

    public static void saveImage(final Context context, byte[] byteData,final String exName,final String successStr,final String failStr) {
        // decodeByteArray returns null for bytes that are not a decodable image; that case is
        // caught by the null check in the compress line.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
        String fileName;
        String dir;
        File destDir;
        // The yyyyMMddHHmmss stamp has 14 digits, so names are unique only to the second for a
        // given exName.
        fileName = exName+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".JPEG";
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        destDir = new File(dir);
        if (!destDir.exists()) {
            // mkdir creates only the final directory level, and its result is not checked.
            destDir.mkdir();
        }
        File file = new File(destDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // success is false when decoding gave null or compress failed; the file has still been
            // created and goes on to be registered and scanned.
            boolean success = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            try {
                // A FileNotFoundException from the MediaStore insert is only printed; the scan
                // broadcast and toast still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromFile(file);
            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            final String str;
            if (!success){
                str = failStr;
            }else {
                str = successStr;
            }
            // Toasts must be shown on the UI thread, so this posts through the Cocos2dx activity
            // while still building the toast from the caller's context.
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Failing to open or write the file always shows failStr.
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, failStr, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
