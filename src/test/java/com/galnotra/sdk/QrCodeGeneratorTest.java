/*
 * Checks QrCodeGenerator's bitmaps by size, by pixel colours, and by reading them back with
 * ZXing's QRCodeReader. It also checks which inputs give no bitmap at all.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeGeneratorTest {

    @Test
    public void shareLinkBecomesAReadableQrCode() throws Exception {
        String link = "https://share.example/invite?code=AB12";
        Bitmap bitmap = QrCodeGenerator.createQrCode(link, 240, 240);

        assertNotNull(bitmap);
        assertEquals(240, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        // The quiet zone is light; the top-left finder pattern just inside it is dark.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        // All pixels are copied in row order, so the diagonal can be scanned and ZXing can read
        // the same array.
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        int firstDark = -1;
        // Walks the diagonal from the top-left corner. The first black pixel must lie past the
        // quiet zone but within the first 40 pixels, where the finder pattern begins.
        for (int i = 0; i < 240 && firstDark < 0; i++) {
            if (pixels[i * 240 + i] == Color.BLACK) firstDark = i;
        }
        assertEquals(true, firstDark > 0 && firstDark < 40);
        // Decoding the pixels back into the link proves the bitmap is a readable code for exactly
        // that text.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(240, 240, pixels)))).getText();
        assertEquals(link, read);
    }

    @Test
    public void givenColoursAndBadInputs() {
        Bitmap red = QrCodeGenerator.createQrCode("x", 100, 100, "UTF-8", "L", "0", Color.RED, Color.TRANSPARENT);
        // No quiet zone: 21 modules of 4 pixels centred in 100, so the finder starts at pixel 8.
        assertEquals(Color.TRANSPARENT, red.getPixel(7, 7));
        assertEquals(Color.RED, red.getPixel(8, 8));
        // An empty or null text, or a zero width, gives null instead of a bitmap.
        assertNull(QrCodeGenerator.createQrCode("", 100, 100));
        assertNull(QrCodeGenerator.createQrCode(null, 100, 100));
        assertNull(QrCodeGenerator.createQrCode("x", 0, 100));
    }
}
