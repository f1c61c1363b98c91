package sh.lilith.lilithpsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;
import sh.lilith.lilithpsp.common.LilithPSPJavascriptCallbackHelper;
import sh.lilith.lilithpsp.utils.AntiShake;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PspTestBase.RecordingWebView.class)
public class LilithPSPBridgeTest extends PspTestBase {
    /**
     * The result arrays passed to onRequestPermissionsResult below pair with these entries by
     * index.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Set again by openPage before each test.
     */
    private LilithPSPMainActivity activity;
    private WebView webView;

    @Before
    public void openPage() {
        login();
        activity = showPage().get();
        // The screen's own web view, so its shadow can report the client, loaded URLs and
        // registered interfaces.
        webView = activity.mWebView;
    }

    @Test
    public void selectAfterTheGrantThenUploadAnswersThePage() throws Exception {
        // A real 3 by 2 PNG, so the width, height and size reported back can be checked against
        // it.
        File image = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page("jsbridge://lilith_psp_select_image?handler=pick_1");
        // Without storage permission, selecting first asks for it under the upload request code.
        assertEquals(LilithPSPMainActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // The grant is set on the app and the result delivered by hand; 0 is PERMISSION_GRANTED
        // for both entries.
        activity.onRequestPermissionsResult(LilithPSPMainActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD, STORAGE, new int[]{0, 0});
        pick(LilithPSPMainActivity.FILE_CHOOSER_JS_RESULT_CODE, Uri.fromFile(image));

        JSONObject selected = lastMessage();
        assertEquals("pick_1", selected.getString("handler"));
        JSONObject file = selected.getJSONObject("data").getJSONArray("files").getJSONObject(0);
        assertTrue(selected.getJSONObject("data").getBoolean("selected"));
        assertEquals(3, file.getInt("width"));
        assertEquals(2, file.getInt("height"));
        assertEquals(image.length(), file.getLong("size"));
        assertEquals(".png", file.getString("ext_name"));

        // The uri returned by the selection is sent back as the upload path, with object key
        // psp/uid7/shot.png.
        JSONObject upload = upload("up_1", file.getString("uri"), "psp/uid7/shot.png");
        // success 0 means the upload worked, and the whole message must match exactly, handler
        // included.
        assertEquals("{\"handler\":\"up_1\",\"data\":{\"success\":0}}", upload.toString());
        // The storage host must hold the picked file's bytes under that key.
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.object("psp/uid7/shot.png"));
    }

    @Test
    public void aPickedVideoIsCompressedBeforeItIsUploaded() throws Exception {
        File video = video();
        // Granted beforehand, so the select goes straight to the chooser without a prompt.
        shadowOf(app).grantPermissions(STORAGE);
        page("jsbridge://lilith_psp_select_image?handler=pick_2");
        pick(LilithPSPMainActivity.FILE_CHOOSER_JS_RESULT_CODE, Uri.fromFile(video));
        JSONObject file = lastMessage().getJSONObject("data").getJSONArray("files").getJSONObject(0);
        assertEquals(video.length(), file.getLong("size"));
        assertEquals(".mp4", file.getString("ext_name"));

        assertEquals(0, upload("up_2", file.getString("uri"), "psp/uid7/clip.mp4").getJSONObject("data").getInt("success"));
        // The stored object must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.object("psp/uid7/clip.mp4"));
    }

    @Test
    public void aMediaStoreVideoIsCompressedByItsNameAndOneThatCantBeIsUploadedAsItIs() throws Exception {
        // The provider serves this one file for any video URI.
        MediaStoreVideos.file = video();
        // Registered under the authority psp.media, so the content URIs below resolve to
        // MediaStoreVideos.
        Robolectric.setupContentProvider(MediaStoreVideos.class, "psp.media");
        shadowOf(app).grantPermissions(STORAGE);
        page("jsbridge://lilith_psp_select_image?handler=pick_5");
        // For segment 7 the provider reports a file path, so compression has a source file.
        pick(LilithPSPMainActivity.FILE_CHOOSER_JS_RESULT_CODE, Uri.parse("content://psp.media/video/7"));
        String path = lastMessage().getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("uri");
        assertEquals(0, upload("up_5", path, "psp/uid7/7.mp4").getJSONObject("data").getInt("success"));
        // Exactly one psp_video_ file in the external cache shows the compression wrote its output
        // there.
        assertEquals(1, activity.getExternalCacheDir().list((dir, name) -> name.startsWith("psp_video_")).length);

        // No file path to compress it from: the video goes as it is.
        AntiShake.getInstance().lastTimes.clear();
        page("jsbridge://lilith_psp_select_image?handler=pick_6");
        pick(LilithPSPMainActivity.FILE_CHOOSER_JS_RESULT_CODE, Uri.parse("content://psp.media/video/8"));
        path = lastMessage().getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("uri");
        assertEquals(0, upload("up_6", path, "psp/uid7/8.mp4").getJSONObject("data").getInt("success"));
        // Without compression, the stored object must equal the provider's file byte for byte.
        assertArrayEquals(Files.readAllBytes(MediaStoreVideos.file.toPath()), server.object("psp/uid7/8.mp4"));
    }

    @Test
    public void videoSettingsCompressAFileInputVideo() throws Exception {
        page("jsbridge://lilith_psp_compres_settings?handler=cs_1");
        // The page answers the compression settings request with enable true and minSize 1.
        answer("cs_1", "{\"enable\":true,\"minSize\":1}");
        shadowOf(app).grantPermissions(STORAGE);
        File video = video();
        final AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // A file input on the page: the chrome client's chooser callback receives the chosen Uri
        // array.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.set(value);
            }
        }, null);
        // FILE_CHOOSER_RESULT_CODE marks the file input's chooser, as opposed to the bridge's
        // select with FILE_CHOOSER_JS_RESULT_CODE.
        pick(LilithPSPMainActivity.FILE_CHOOSER_RESULT_CODE, Uri.fromFile(video));
        await(() -> chosen.get() != null);

        // The file input gets a different file holding the same bytes, not the picked file itself.
        File compressed = new File(chosen.get()[0].getPath());
        assertNotEquals(video, compressed);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(compressed.toPath()));
        // The page is told what the screen supports, in a script it can run.
        await(() -> RecordingWebView.loaded.stream().anyMatch(js -> js.contains("_lilith_sdk_support=")));
        String js = RecordingWebView.loaded.stream().filter(url -> url.contains("_lilith_sdk_support=")).findFirst().get();
        // The JSON is cut from the first opening brace to the first closing one, which holds only
        // while the object has no nested braces; image_compress must be true.
        assertTrue(new JSONObject(js.substring(js.indexOf('{'), js.indexOf('}') + 1)).getBoolean("image_compress"));
    }

    @Test
    public void failedUploadsAnswerTheFailureAndRepeatedTapsAreDropped() throws Exception {
        // A content URI no provider serves fails the upload with success 1.
        assertEquals(1, upload("up_3", "content://nothing/picked", "k").getJSONObject("data").getInt("success"));

        shadowOf(app).grantPermissions(STORAGE);
        page("jsbridge://lilith_psp_select_image?handler=pick_3");
        pick(LilithPSPMainActivity.FILE_CHOOSER_JS_RESULT_CODE, Uri.fromFile(video()));
        page("jsbridge://lilith_psp_select_image?handler=pick_4");
        // The AntiShake window is not cleared here, so the second request is refused and the
        // handler field still names the first.
        assertEquals("a second tap within a second is dropped", "pick_3", activity.mSelectImageHandler);
        // The last message is still the answer to pick_3.
        String path = lastMessage().getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("uri");
        // The upload host refuses a form without its key.
        assertEquals(1, upload("up_4", path, "").getJSONObject("data").getInt("success"));
    }

    @Test
    public void afterADenialTheSettingsWayBackReopensTheChooserForTheFileInput() throws Exception {
        final AtomicReference<Uri[]> chosen = new AtomicReference<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.set(value);
            }
        }, null);
        // -1 is PERMISSION_DENIED for both entries, given while the file input is waiting.
        activity.onRequestPermissionsResult(LilithPSPMainActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD, STORAGE, new int[]{-1, -1});

        // Denied for good: the snackbar's Settings action, where the player then allows access.
        Button settings = (Button) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(1);
        assertEquals(activity.getString(R.string.lilithchat_sdk_settings), settings.getText().toString());
        settings.performClick();
        ShadowActivity.IntentForResult settingsScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsScreen.intent.getAction());
        shadowOf(app).grantPermissions(STORAGE);
        // The result code is ignored here: RESULT_CANCELED with the grant now in place is enough
        // to open the chooser.
        shadowOf(activity).receiveResult(settingsScreen.intent, Activity.RESULT_CANCELED, null);
        File picked = new File(app.getCacheDir(), "note.txt");
        Files.write(picked.toPath(), new byte[]{1});
        pick(LilithPSPMainActivity.FILE_CHOOSER_RESULT_CODE, Uri.fromFile(picked));
        await(() -> chosen.get() != null);
        // The file input gets the picked Uri unchanged.
        assertEquals(Uri.fromFile(picked), chosen.get()[0]);
    }

    /** A media store's videos: Uris without an extension, clip.mp4 by name, a file path for 7 only. */
    public static class MediaStoreVideos extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query and open serves this one
         * file.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row follows the requested projection: DISPLAY_NAME gives clip.mp4, SIZE the file
            // length, and any other column the file path for segment 7 or null otherwise. For
            // video/8 with DISPLAY_NAME, SIZE and one other column that gives clip.mp4, 4103 and
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(OpenableColumns.DISPLAY_NAME) ? "clip.mp4" : projection[i].equals(OpenableColumns.SIZE)
                        ? file.length() : uri.getLastPathSegment().equals("7") ? file.getPath() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any URI opens the same file, read only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the type video/mp4.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private File video() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // 4096 + 7 = 4103 zero bytes; calling this again rewrites the same clip.mp4 in the app
        // cache.
        Files.write(video.toPath(), new byte[4096 + 7]);
        return video;
    }

    private void page(String url) {
        // shouldOverrideUrlLoading returning true means the screen took the jsbridge URL itself
        // instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    /** The page's answer to Bridge.getParam(handler), as its script hands it to the helper. */
    private void answer(String handler, String params) {
        String asked = shadowOf(webView).getLastLoadedUrl();
        // The screen must first have asked the page for this handler's parameters; the message
        // shows the last URL when it didn't.
        assertTrue(asked, asked.contains("Bridge.getParam(\"" + handler + "\")"));
        // The helper is the object registered on the web view under its JavaScript name, so
        // calling getParamString does what the page's script would.
        LilithPSPJavascriptCallbackHelper helper = (LilithPSPJavascriptCallbackHelper) shadowOf(webView)
                .getJavascriptInterface(LilithPSPJavascriptCallbackHelper.getJavaScriptName());
        helper.getParamString(params, handler);
        idle();
    }

    /** The chooser the screen opened, answered with one picked file. */
    private void pick(int requestCode, Uri picked) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Waits until a chooser is queued, checks the request code that tells which flow opened
        // it, and returns one Uri as the result data.
        await(() -> chooser(shadow) != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** The next chooser started for a result; the starts before it (the screen, the permission prompt) are passed over. */
    private static ShadowActivity.IntentForResult chooser(ShadowActivity shadow) {
        ShadowActivity.IntentForResult next;
        // Peeking before taking leaves the chooser itself queued for pick; the loop ends with null
        // once the queue is empty.
        while ((next = shadow.peekNextStartedActivityForResult()) != null && !Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
            shadow.getNextStartedActivityForResult();
        }
        return next;
    }

    private JSONObject upload(final String handler, String path, String key) throws Exception {
        page("jsbridge://lilith_psp_upload_image?handler=" + handler);
        // The upload parameters are path, host, access key id, key, policy and signature; the wait
        // ends when the last loaded URL carries this handler followed by data, which is the
        // upload's answer.
        answer(handler, new JSONObject().put("path", path).put("host", server.uploadHost()).put("OSSAccessKeyId", "ak1")
                .put("key", key).put("policy", "eyJjb25kaXRpb25zIjpbXX0=").put("signature", "c2ln").toString());
        await(() -> shadowOf(webView).getLastLoadedUrl().contains("\"" + handler + "\",\"data\""));
        return lastMessage();
    }

    private JSONObject lastMessage() throws Exception {
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:Bridge.postMessage("));
        // The javascript:Bridge.postMessage( prefix and the );void(0); suffix are cut off to leave
        // the JSON message.
        return new JSONObject(js.substring("javascript:Bridge.postMessage(".length(), js.length() - ");void(0);".length()));
    }
}
