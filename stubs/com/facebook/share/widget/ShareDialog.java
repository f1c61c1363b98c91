// Stand-in for the Facebook share SDK's share dialog (com.facebook.android:facebook-share, served
// only as an AAR whose AndroidX dependencies can't be had here): it hands a photo, or a link with
// its preview image, title and description, to the Facebook app (com.facebook.katana) with a send
// Intent, and says so when that app is missing.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class ShareDialog {
    public static final String FACEBOOK_APP = "com.facebook.katana";
    public static final String EXTRA_PREVIEW_URL = "com.facebook.share.PREVIEW_URL";
    public static final String EXTRA_DESCRIPTION = "com.facebook.share.DESCRIPTION";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The photo is a content Uri, which the Facebook app is let read. */
    public void sharePhoto(Uri photo) {
        show(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, photo)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    public void shareLink(String link, String previewUrl, String title, String description) {
        show(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                .putExtra(EXTRA_PREVIEW_URL, previewUrl).putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(EXTRA_DESCRIPTION, description));
    }

    private void show(Intent intent) {
        try {
            activity.startActivity(intent.setPackage(FACEBOOK_APP));
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "the Facebook app is missing", e);
            Toast.makeText(activity, "Facebook is not installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
