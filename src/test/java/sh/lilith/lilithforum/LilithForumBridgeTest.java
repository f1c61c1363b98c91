package sh.lilith.lilithforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import standin.ForumServer;
import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForumTestBase.ShadowGallery.class)
public class LilithForumBridgeTest extends ForumTestBase {

    @Test
    public void pageShowsAndHidesTheTitleBarAndExitButtonAndCloses() {
        LilithForumMainActivity forum = openForum();

        // The hide commands act on the title bar and on the exit button's background, and the show
        // commands restore both.
        bridge(forum, "jsbridge://lilith_forum_hide_title_bar");
        bridge(forum, "jsbridge://lilith_forum_hide_exit_btn");
        assertEquals(View.GONE, forum.mTitleBar.getVisibility());
        assertEquals(View.GONE, forum.mBtnBg.getVisibility());
        bridge(forum, "jsbridge://lilith_forum_show_title_bar");
        bridge(forum, "jsbridge://lilith_forum_show_exit_btn");
        assertEquals(View.VISIBLE, forum.mTitleBar.getVisibility());
        assertEquals(View.VISIBLE, forum.mBtnBg.getVisibility());

        // The more button opens nothing natively; it only posts has_more to the page, with no
        // handler id.
        forum.mHasMoreImg.performClick();
        assertEquals("javascript:Bridge.postMessage({\"handler\":\"has_more\"});void(0);", lastUrl(forum));
        bridge(forum, "jsbridge://lilith_forum_close");
        assertTrue(forum.isFinishing());
    }

    @Test
    public void selectedImageIsUploadedToTheHostThePageGives() throws Exception {
        // Both storage permissions are granted up front so the select command goes straight to the
        // picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LilithForumMainActivity forum = openForum();
        Uri picked = Uri.parse("content://media/external/images/media/41/pic.png");
        byte[] png;
        // The server renders a 40 by 30 PNG, and the same bytes are registered for the picked
        // content URI, so width, height and size in the reply can be checked against them.
        try (InputStream in = new URL(server.baseUrl() + "/image?w=40&h=30").openStream()) {
            png = in.readAllBytes();
        }
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));

        bridge(forum, "jsbridge://lilith_forum_select_image?handler=1");
        // The picker is started asynchronously, hence the wait; its request code tells this
        // selection apart from the page's own file input.
        waitFor(() -> shadowOf(forum).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(LilithForumMainActivity.FILE_CHOOSER_JS_RESULT_CODE, chooser.requestCode);
        shadowOf(forum).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The reply describes each picked file: 40 and 30 come from the image, size from the byte
        // count and the extension from the URI's last segment.
        JSONObject selected = reply(forum, "1").getJSONObject("data");
        assertTrue(selected.getBoolean("selected"));
        JSONObject file = selected.getJSONArray("files").getJSONObject(0);
        assertEquals(40, file.getInt("width"));
        assertEquals(30, file.getInt("height"));
        assertEquals(png.length, file.getLong("size"));
        assertEquals(".png", file.getString("ext_name"));

        // The stream is registered again because the selection already read the first one.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        bridge(forum, "jsbridge://lilith_forum_upload_image?handler=2");
        // The page supplies the upload host and the signed form fields, and the uri must be one
        // the selection returned.
        answerParam(forum, "2", new JSONObject().put("host", server.baseUrl() + "/upload").put("OSSAccessKeyId", "ak")
                .put("key", "forum/u1/pic.jpg").put("policy", "p0").put("signature", "sig").put("uri", file.getString("uri")));

        assertTrue(reply(forum, "2").getJSONObject("data").getBoolean("success"));
        // The last request the server received is the multipart upload, and its key field must
        // match the key the page gave.
        LoopbackServer.Request upload = server.received().get(server.received().size() - 1);
        assertEquals("forum/u1/pic.jpg", new String(ForumServer.multipart(upload).get("key")));
    }

    @Test
    public void fileInputOfThePageGetsThePickedFile() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LilithForumMainActivity forum = openForum();
        Uri[][] given = new Uri[1][];
        Uri picked = Uri.parse("content://media/external/images/media/43");

        // Calls the chrome client's file chooser as the WebView would for an input element; the
        // callback stores the URIs it is handed.
        shadowOf(forum.mWebView).getWebChromeClient().onShowFileChooser(forum.mWebView, uris -> given[0] = uris, null);
        waitFor(() -> shadowOf(forum).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(LilithForumMainActivity.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        shadowOf(forum).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked URI reaches the page's callback unchanged.
        assertEquals(picked, given[0][0]);
    }

    @Test
    public void cancelledSelectionAndRejectedUploadAreAnsweredAsFailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LilithForumMainActivity forum = openForum();
        Uri picked = Uri.parse("content://media/external/images/media/42/pic.png");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        bridge(forum, "jsbridge://lilith_forum_select_image?handler=1");
        waitFor(() -> shadowOf(forum).peekNextStartedActivityForResult() != null);
        // A cancelled picker still answers handler 1, with selected false.
        shadowOf(forum).receiveResult(shadowOf(forum).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(reply(forum, "1").getJSONObject("data").getBoolean("selected"));

        // The URI is put straight into the forum's result list so an upload can run without a
        // selection. The only field that differs from the successful upload is the empty
        // signature, and the reply reports success false.
        forum.mResultUriList.put(picked.toString(), picked);
        bridge(forum, "jsbridge://lilith_forum_upload_image?handler=2");
        answerParam(forum, "2", new JSONObject().put("host", server.baseUrl() + "/upload").put("OSSAccessKeyId", "ak")
                .put("key", "forum/u1/pic.jpg").put("policy", "p0").put("signature", "").put("uri", picked.toString()));
        assertFalse(reply(forum, "2").getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void imageFromThePageIsSavedToTheAlbum() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LilithForumMainActivity forum = openForum();

        // The save command asks the page for a URL, downloads it and writes one file into a
        // LilithForum folder under the app's external pictures directory.
        bridge(forum, "jsbridge://lilith_forum_save_image?handler=3");
        answerParam(forum, "3", new JSONObject().put("url", server.baseUrl() + "/image?w=20&h=10"));

        assertTrue(reply(forum, "3").getJSONObject("data").getBoolean("success"));
        File[] saved = new File(forum.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LilithForum").listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void imageThatCannotBeFetchedIsAnsweredAsNotSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LilithForumMainActivity forum = openForum();

        bridge(forum, "jsbridge://lilith_forum_save_image?handler=3");
        // Pointing the save at a server path other than the image endpoint gives success false.
        answerParam(forum, "3", new JSONObject().put("url", server.baseUrl() + "/forum/no-session"));

        assertFalse(reply(forum, "3").getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void sharedPostAnswersWhenATargetIsChosen() throws Exception {
        LilithForumMainActivity forum = openForum();

        bridge(forum, "jsbridge://lilith_forum_share_post?handler=4");
        answerParam(forum, "4", new JSONObject().put("url", server.baseUrl() + "/forum/#/post?id=9"));
        // The share command starts a chooser whose EXTRA_INTENT is a send intent carrying the post
        // URL as text.
        Intent chooser = shadowOf(forum).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.baseUrl() + "/forum/#/post?id=9", send.getStringExtra(Intent.EXTRA_TEXT));

        // The reply only comes once a target is chosen, and firing every IntentSender among the
        // chooser's extras plays that choice.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                ((IntentSender) chooser.getExtras().get(key)).sendIntent(forum, 0, new Intent(), null, null);
            }
        }

        assertTrue(reply(forum, "4").getJSONObject("data").getBoolean("success"));
    }

    @Test
    public void linksOutsideTheForumOpenOutsideAndBackAsksThePageFirst() {
        LilithForumMainActivity forum = openForum();
        WebView webView = forum.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // URLs under the forum base stay in the WebView and return false. Any other URL opens
        // through an ACTION_VIEW intent, even one whose query mentions the forum URL.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "/forum/#/post?id=3"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/news"));
        Intent outside = shadowOf(forum).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/news", outside.getDataString());
        String naming = "https://elsewhere.example/?from=" + server.baseUrl() + "/forum/";
        assertTrue(client.shouldOverrideUrlLoading(webView, naming));
        assertEquals(naming, shadowOf(forum).getNextStartedActivity().getDataString());

        // Back does not close at once: it asks the page through getGoBackResult. An answer of true
        // keeps the screen open, and false finishes it.
        forum.onBackPressed();
        assertTrue(lastUrl(forum).contains("LilithForumCallbackHelper.getGoBackResult("));
        forum.getGoBackResult(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(forum.isFinishing());
        forum.getGoBackResult(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forum.isFinishing());
    }

    @Test
    public void deviceInfoReachesThePage() throws Exception {
        LilithForumMainActivity forum = openForum();

        bridge(forum, "jsbridge://lilith_forum_device_info?handler=5");

        // Values are compared with the package name and DeviceInfoHelper; network_state is only
        // checked for presence.
        JSONObject info = reply(forum, "5").getJSONObject("data").getJSONObject("device_info");
        assertEquals("android", info.getString("os_name"));
        assertEquals(app.getPackageName(), info.getString("package_name"));
        assertEquals(DeviceInfoHelper.getModel(), info.getString("device_model"));
        assertTrue(info.has("network_state"));
    }

    @Test
    public void bindRequestsGoToTheSdkAndItsRepliesToThePage() throws Exception {
        LilithForumMainActivity forum = openForum();
        // The forum and the SDK exchange broadcasts on this action, the package name plus
        // ".lilith.outside", with the type extra telling requests from answers.
        String outside = app.getPackageName() + ".lilith.outside";

        // Bind requests go out as broadcasts of type 1000 for the account and 1002 for the phone,
        // and the page gets nothing until the SDK answers.
        bridge(forum, "jsbridge://lilith_forum_bind_account?handler=6");
        bridge(forum, "jsbridge://lilith_forum_bind_phone?handler=7");
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> outside.equals(i.getAction()) && i.getIntExtra("type", -1) == 1000));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> outside.equals(i.getAction()) && i.getIntExtra("type", -1) == 1002));

        // The SDK's answers arrive as types 1001 and 1003, and each is routed to the pending
        // handler of its kind, here 6 and 7.
        Intent accountBound = new Intent(outside);
        accountBound.putExtra("type", 1001);
        accountBound.putExtra("success", true);
        app.sendBroadcast(accountBound);
        JSONObject account = reply(forum, "6");
        assertTrue(account.getBoolean("success"));

        Intent phoneBound = new Intent(outside);
        phoneBound.putExtra("type", 1003);
        phoneBound.putExtra("success", true);
        phoneBound.putExtra("token", "phone-token");
        phoneBound.putExtra("uid", 42L);
        app.sendBroadcast(phoneBound);
        // The phone reply passes on the token and uid carried by the broadcast.
        JSONObject phone = reply(forum, "7").getJSONObject("data");
        assertEquals("phone-token", phone.getString("token"));
        assertEquals(42L, phone.getLong("uid"));

        // A failed phone bind answers the new handler 9 with success false and no token, and the
        // screen stays open.
        bridge(forum, "jsbridge://lilith_forum_bind_phone?handler=9");
        phoneBound.putExtra("success", false);
        app.sendBroadcast(phoneBound);
        JSONObject notBound = reply(forum, "9").getJSONObject("data");
        assertFalse(notBound.getBoolean("success"));
        assertFalse(notBound.has("token"));
        assertFalse(forum.isFinishing());
    }
}
