/*
 * Shares text, an image or a video to the Twitter app by building an explicit ACTION_SEND intent
 * for the first matching activity in that package and opening it through a system chooser. Each
 * share method first checks whether the package is installed. Text falls back to the web tweet
 * page when it is not, while image and video show a toast and fail. Each method returns true once
 * an activity has been started, and false when no matching activity was found or the fallback
 * could not run. getInstance creates one shared instance lazily.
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

import com.galnotra.sdk.common.util.AppUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TwitterShareStrategy {

    public static final String TAG = "TwitterShareStrategy";

    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static final String MIME_TEXT = "text/plain";
    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_VIDEO = "video/*";
    public static final String TWEET_URL_FORMAT =  "https://twitter.com/intent/tweet?text=%s";

    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no other state.
     */
    public static TwitterShareStrategy instance;

    public static TwitterShareStrategy getInstance()
    {
        if (instance == null)
        {
            instance = new TwitterShareStrategy();
        }
        return instance;
    }

    public boolean shareText(Context context, String text)
    {
        boolean result = true;

        // When the app is installed, only its own share activities are targeted, so other apps
        // that accept text are not offered.
        if (AppUtils.isPackageInstalled(context, TWITTER_PACKAGE)) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            PackageManager packageManager = context.getPackageManager();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(MIME_TEXT);
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
            for(int i = 0;i < resInfo.size(); i++) {
                ResolveInfo info = resInfo.get(i);
                String packageName = info.activityInfo.packageName;
                // contains rather than equals matches any package name that includes the app's
                // package. The loop stops at the first match, so at most one intent is collected.
                if (packageName.contains(TWITTER_PACKAGE)) {
                    Intent targetedShare = new Intent();
                    targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType(MIME_TEXT);
                    // 设置分享的文字
                    targetedShare.putExtra(Intent.EXTRA_TEXT, text);
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                    break;
                }
            }

            // The first intent becomes the chooser target; since the list holds at most one,
            // EXTRA_INITIAL_INTENTS ends up as an empty array.
            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                // The app is installed but exposes no activity for text/plain sends, so nothing is
                // started.
                result = false;
            }
        } else {
            String tweetUrl;
            try {
                // The text is URL-encoded as UTF-8 before it goes into the tweet URL; for example,
                // "hi there" becomes text=hi+there.
                tweetUrl = String.format(TWEET_URL_FORMAT, URLEncoder.encode(text, "UTF-8"));
                Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                context.startActivity(uriIntent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Reached only if UTF-8 is not supported, which leaves the share unstarted.
                result = false;
            }
        }
        return result;
    }

    public boolean shareImage(Context context, String text, String imagePath) {
        boolean result = true;

        if (AppUtils.isPackageInstalled(context, TWITTER_PACKAGE)) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            PackageManager packageManager = context.getPackageManager();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(MIME_IMAGE);
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
            for(int i = 0;i < resInfo.size(); i++) {
                ResolveInfo info = resInfo.get(i);
                String packageName = info.activityInfo.packageName;
                if (packageName.contains(TWITTER_PACKAGE)) {
                    Intent targetedShare = new Intent();
                    targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType(MIME_IMAGE);
                    // 设置分享的文字
                    targetedShare.putExtra(Intent.EXTRA_TEXT, text);
                    // 本地图片文件的Uri
                    Uri uriForFile = null;
                    try {
                        // The file becomes a content URI through a FileProvider whose authority is
                        // this app's package name plus ".twitter_file_provider". A provider with
                        // that authority has to be declared in the host app's manifest for the
                        // call to succeed.
                        uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".twitter_file_provider", new File(imagePath));
                        targetedShare.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                    break;
                }
            }

            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                result = false;
            }
        } else {
            try {
                // Without the app there is no web fallback for images: a short toast is shown and
                // the method returns false, and a toast failure is only logged.
                ToastBuilder.makeText(context, R.string.lilith_sdk_twitter_not_install, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = false;
        }
        return result;
    }

    public boolean shareVideo(Context context, String text, String videoUrl) {
        boolean result = true;

        if (AppUtils.isPackageInstalled(context, TWITTER_PACKAGE)) {
            List<Intent> targetedShareIntents = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(MIME_VIDEO);
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
            for(int i = 0;i < resInfo.size(); i++) {
                ResolveInfo info = resInfo.get(i);
                String packageName = info.activityInfo.packageName;
                if (packageName.contains(TWITTER_PACKAGE)) {
                    Intent targetedShare = new Intent();
                    targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType(MIME_VIDEO);
                    // 设置分享的文字
                    targetedShare.putExtra(Intent.EXTRA_TEXT, text);
                    // Unlike the image path, the video location is parsed straight into a URI with
                    // no FileProvider, so the caller must pass a URI string the receiving app can
                    // open.
                    targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUrl));
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                    break;
                }
            }

            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                result = false;
            }
        } else {
            try {
                ToastBuilder.makeText(context, R.string.lilith_sdk_twitter_not_install, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = false;
        }
        return result;

    }

}
