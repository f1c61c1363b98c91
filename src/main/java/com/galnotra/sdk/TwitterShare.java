/*
 * Shares text or an image to the Twitter app through Android intents. Both share methods check
 * whether the app package is installed, then query activities that accept ACTION_SEND for the MIME
 * type. They target the first activity whose package matches and wrap it in a chooser. When the
 * app is missing, text opens the tweet web intent URL instead, while images show a toast and
 * return false. getInstance lazily creates one shared instance kept in the static field.
 */
package com.galnotra.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TwitterShare {
    public static final String TWEET_URL_FORMAT = "https://twitter.com/intent/tweet?text=%s";
    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_TEXT = "text/plain";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static TwitterShare instance;

    public static TwitterShare getInstance() {
        if (instance == null) instance = new TwitterShare();
        return instance;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so the catch doubles as
     * the not-installed answer.
     */
    private boolean isAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(TWITTER_PACKAGE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean shareText(Context context, String message) {
        if (isAppInstalled(context)) {
            List<Intent> targetedShareIntent = new ArrayList<>();
            PackageManager pm = context.getPackageManager();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(MIME_TEXT);

            // Lists every activity that accepts plain-text sends; the loop keeps the first one
            // whose package name contains the app package.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains(TWITTER_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(MIME_TEXT);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.setPackage(packageName);
                    targetedShareIntent.add(intent);
                    // Stopping here means at most one intent is collected.
                    break;
                }
            }
            // The list stays empty when the app is installed but exposes no matching share
            // activity; the method then falls through and returns false.
            if (!targetedShareIntent.isEmpty()) {
                // The single collected intent is removed to become the chooser's target, so the
                // initial-intents extra receives an empty array.
                Intent chooserIntent = Intent.createChooser(targetedShareIntent.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntent.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
                return true;
            }
        } else {
            try {
                // URL-encoding the message keeps spaces and symbols intact in the query, for
                // example "hi there" gives text=hi+there. UTF-8 is a standard charset, so the
                // catch only satisfies the checked exception.
                String urlToShare = String.format(TWEET_URL_FORMAT, URLEncoder.encode(message, "UTF-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
                context.startActivity(intent);
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * The image file goes to the app as a content Uri of the app's file provider. Returns false when the app is missing or has no
     * image-share activity.
     */
    public boolean shareImage(Context context, String message, String imagePath) {
        if (isAppInstalled(context)) {
            List<Intent> targetedShareIntent = new ArrayList<>();
            PackageManager pm = context.getPackageManager();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(MIME_IMAGE);

            // Same lookup as shareText, but for activities that accept image sends.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains(TWITTER_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(MIME_IMAGE);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    // getUriForFile needs a provider declared with the authority of the package
                    // name plus ".twitter_file_provider" whose paths cover imagePath; otherwise it
                    // throws IllegalArgumentException.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".twitter_file_provider", new File(imagePath)));
                    intent.setPackage(packageName);
                    targetedShareIntent.add(intent);
                    break;
                }
            }
            if (!targetedShareIntent.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntent.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntent.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
                return true;
            }
        } else {
            // Unlike shareText, there is no web fallback for images.
            ToastBuilder.makeText(context, R.string.lilith_sdk_twitter_not_install, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
