/*
 * Tests ShareLinkHelper.requestShareLink against the SdkServer's TLS endpoint, set as the link
 * host. With a QR code, the result is a path inside the app's files directory, and the image there
 * decodes back to the link. Without one, the link itself comes back. A null callback sends the
 * result to the observers instead, and once the server is stopped the request reports code -1 with
 * empty data.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

/**
 * Job 2: a share link from the link server, as its QR code image saved on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest extends EntryTestBase {

    private final List<ShareResult<String>> results = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private String linkPrefix;

    @Before
    public void pointAtTheLinkServer() throws Exception {
        lilith.addSDKObserver(new SDKObserver() {
            @Override
            public void onUpdate(int type, Object[] result) {
                events.add(type + " " + Arrays.toString(result));
            }
        });
        String host = server.startTls();
        sdk.getConfig().setLinkHostUrl(host);
        // Links are only ever compared against this prefix, built from the host, a colon,
        // SdkServer.SDK_DEBUG_PORT, "/s/", the app id and a trailing slash.
        linkPrefix = host + ":" + SdkServer.SDK_DEBUG_PORT + "/s/" + sdk.getConfig().getAppId() + "/";
    }

    private ShareResult<String> request(boolean qrCode) throws InterruptedException {
        ShareLinkHelper.requestShareLink(context, 300, 300, qrCode, results::add);
        await(() -> !results.isEmpty());
        // The oldest result is taken off the list, so the next request() waits for a fresh answer;
        // without the removal, a second call in the same test would return the first answer at
        // once.
        return results.remove(0);
    }

    @Test
    public void theLinkComesAsASavedQrCode() throws Exception {
        ShareResult<String> result = request(true);
        assertEquals(0, result.getCode());
        assertTrue(result.getData(), result.getData().startsWith(context.getFilesDir().getPath()));
        Bitmap image = BitmapFactory.decodeFile(result.getData());
        // The 300 by 300 pixel buffer matches the size asked for in request(). ZXing's QR reader
        // decodes these pixels to get back the link text.
        int[] pixels = new int[300 * 300];
        image.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertTrue(link, link.startsWith(linkPrefix));
    }

    @Test
    public void withoutQrCodeOrCallbackAndOnFailure() throws Exception {
        ShareResult<String> plain = request(false);
        assertEquals(0, plain.getCode());
        assertTrue(plain.getData(), plain.getData().startsWith(linkPrefix));

        // no callback: the game's observers hear it as event 25
        ShareLinkHelper.requestShareLink(context, 300, 300, false, null);
        await(() -> events.stream().anyMatch(e -> e.startsWith("25 [true, " + linkPrefix)));

        // With the server stopped, the third request cannot reach it, and the helper reports that
        // through the callback rather than throwing.
        server.stop();
        ShareResult<String> failed = request(false);
        assertEquals(-1, failed.getCode());
        assertEquals("", failed.getData());
    }
}
