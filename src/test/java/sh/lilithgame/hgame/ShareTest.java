/*
 * Sends message 20 with a JSON body through IJavaInterface.sendMessage and checks the result. With
 * no matching app installed a toast says so. Once one is registered, the app starts an activity in
 * package com.facebook.katana carrying either the image file behind a content URI or the link
 * fields as extras. A photo is keyed by image_file_path, a link by link_url, preview_url, title
 * and desc.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Message 20: the game shares a photo or a link to a friend through the Facebook app. */
public class ShareTest extends GameStart {

    @Test
    public void aPhotoOrALinkGoesToTheFacebookAppWhenItIsThere() throws Exception {
        // With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
        // for an intent nothing resolves, so a share started before the target exists can't pass
        // by being silently recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        File shot = new File(activity.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        String photo = new JSONObject().put("image_file_path", shot.getPath()).toString();
        IJavaInterface.sendMessage(20, photo);
        idle();
        assertEquals("Facebook is not installed.", ShadowToast.getTextOfLatestToast());

        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareTarget");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(composer, filter);
        IJavaInterface.sendMessage(20, photo);
        idle();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        // Reading the stream URI back through the content resolver checks that it opens the same
        // four bytes written to shot.png, not just that some URI was set.
        try (InputStream image = activity.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, image.readAllBytes());
        }

        IJavaInterface.sendMessage(20, new JSONObject().put("link_url", "https://example.com/castle")
                .put("preview_url", "https://example.com/castle.png").put("title", "My castle").put("desc", "Come and see").toString());
        idle();
        // getNextStartedActivity hands out each started intent once, so this one is the link
        // share, not the photo share already taken above.
        shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals("https://example.com/castle", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.com/castle.png", shared.getStringExtra("com.facebook.share.PREVIEW_URL"));
        assertEquals("My castle", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come and see", shared.getStringExtra("com.facebook.share.DESCRIPTION"));
    }
}
