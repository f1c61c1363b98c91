/*
 * Checks that a saveImageToGallery call writes the image to the public Downloads directory and
 * shows the tip the game passed in. The FileDecodingGallery shadow lets the insert-by-path decode
 * the file with BitmapFactory. A real 8×8 PNG yields exactly one saved file and the success toast.
 * Text bytes, which the decoder refuses, yield the fail toast.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the game saves an image to the gallery. */
@Config(shadows = FileDecodingGallery.class)
public class GalleryTest extends GameStart {

    @Test
    public void theImageIsSavedToDownloadsAndTheGamesTipShown() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The file must hold real PNG data so that decoding succeeds.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The call answers "" at once; the toast appears only after the looper idles.
        assertEquals("", callApp("saveImageToGallery", "path", png.getPath(), "name", "victory",
                "successTip", "Saved to the gallery", "failTip", "Not saved"));
        idle();

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only a file named "victory" followed by exactly fourteen digits and ".JPEG" counts.
        File[] saved = downloads.listFiles((dir, name) -> name.matches("victory\\d{14}\\.JPEG"));
        assertEquals(1, saved.length);
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataThatIsNoImageShowsTheFailTip() throws Exception {
        // The decoder refuses it, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(activity.getCacheDir(), "notes.png");
        Files.write(text.toPath(), "no image".getBytes("UTF-8"));
        callApp("saveImageToGallery", "path", text.getPath(), "name", "defeat", "successTip", "Saved to the gallery", "failTip", "Not saved");
        idle();
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
    }
}
