package sh.lilithgame.hgame;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's legacy graphics (the only ones on every machine) can't decode a file through
 * ImageDecoder on this SDK, which the gallery insert by path uses; here it decodes with
 * BitmapFactory and goes on as the framework does. The tests and the start (GameHost) use it.
 */
@Implements(MediaStore.Images.Media.class)
public class FileDecodingGallery {
    @Implementation
    public static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
        return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(imagePath), name, description);
    }
}
