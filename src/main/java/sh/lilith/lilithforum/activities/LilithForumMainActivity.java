/*
 * Hosts the forum web page in a WebView and acts as the native side of its JavaScript bridge.
 * Loading starts from a server URL kept in shared preferences, with login extras from the
 * launching intent added as query parameters. The page calls native code by navigating to jsbridge
 * URLs, which shouldOverrideUrlLoading dispatches to image selection, upload, saving, sharing,
 * account or phone binding and device info. Results go back to the page as script calls, either
 * through a per-handler model or through Bridge.postMessage. Permission results, activity results
 * and broadcasts finish these flows later, sharing the handler fields, the selected-URI map and
 * imgUrl. Lifecycle callbacks also report online time and pass events on to the notch components.
 */
package sh.lilith.lilithforum.activities;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.component.base.Components;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.lilithforum.ConfigReader;
import sh.lilith.lilithforum.DeviceInfoHelper;
import sh.lilith.lilithforum.ForumConfig;
import sh.lilith.lilithforum.ForumEventNotifier;
import sh.lilith.lilithforum.ForumManager;
import sh.lilith.lilithforum.ForumMessage;
import sh.lilith.lilithforum.BitmapUtils;
import sh.lilith.lilithforum.ImageSize;
import sh.lilith.lilithforum.JSBridgeRegistry;
import sh.lilith.lilithforum.KeyboardResizer;
import sh.lilith.lilithforum.LocaleHelper;
import sh.lilith.lilithforum.MessagePump;
import sh.lilith.lilithforum.NetworkStateHelper;
import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.SdkVersion;
import sh.lilith.lilithforum.SnackbarHelper;
import sh.lilith.lilithforum.TaskExecutor;
import sh.lilith.lilithforum.common.IPermissionCheck;
import sh.lilith.lilithforum.common.ImageUploadManager;
import sh.lilith.lilithforum.common.JSBridgeModel;
import sh.lilith.lilithforum.common.LilithForumJavascriptCallbackHelper;
import sh.lilith.lilithforum.receivers.LilithForumSendActionReceiver;
import sh.lilith.lilithforum.webview.LilithForumWebViewClient;

/**
 * 论坛主界面, 用于加载论坛网页.
 */
public class LilithForumMainActivity extends AppCompatActivity
        implements LilithForumWebViewClient.Callback, NotchApi.NotchComponentListener, IPermissionCheck {
    public WebView mWebView;
    /**
     * Filled from shared preferences in startLoad and copied into the page URL as access_type. It
     * stays empty if no server URL is stored.
     */
    public String mAccessType = "";
    /**
     * Filled from shared preferences in startLoad and sent to the page as the game_server
     * parameter.
     */
    public String mGameServer = "";
    /**
     * Once-only guard for loadWebPage. It is set before the URL is built, so an activity tries to
     * load its first page at most once.
     */
    public boolean mIsStartLoadWebPage = false;

    /**
     * Placeholder above the title bar whose height onSafeAreaInsetsChanged sets to the status bar
     * inset.
     */
    public View mHeader;
    public View mTitleBar;
    public View mBtnBg;
    public ImageView mExitImg;
    public ImageView mHasMoreImg;

    /**
     * Notch component host built in onCreate. Lifecycle, configuration, focus, orientation and
     * activity-result events are forwarded to it, each behind a null check.
     */
    public Components components;

    public static final String SP_PARAM_SERVER_URL = "lilith_forum_sp_param_server_url";
    public static final String SP_PARAM_ACCESS_TYPE = "lilith_forum_sp_param_access_type";
    public static final String SP_PARAM_GAME_SERVER = "lilith_forum_sp_param_game_server";
    public static final String SP_PARAM_ONLINE_TIME = "lilith_forum_sp_param_online_time";

    public ProgressBar mLoadingProgress;

    /**
     * Pending callback from the legacy openFileChooser overloads. It takes a single Uri, is
     * answered once in onActivityResult and is then cleared.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It takes a Uri array and must be answered once,
     * with null on denial or cancel, before the WebView can open another chooser.
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Handler names sent by the page with each bridge request. They are kept so that results
     * arriving later from broadcasts, permission callbacks or worker threads can be posted to the
     * right page-side handler.
     */
    public String mSelectImageHandler;
    public String mBindAccountHandler;
    public String mBindPhoneHandler;
    public String mSaveImageHandler;
    public String mSharePostHandler;

    /**
     * Images picked for the page, keyed by the decoded URI string. That same key is sent to the
     * page as "uri" and comes back in the upload parameters. The map is cleared on each new
     * selection, and each entry is removed when it is uploaded.
     */
    public Map<String, Uri> mResultUriList = new HashMap<>();

    /**
     * Receives the bind-account and bind-phone results on the package-scoped ".lilith.outside"
     * action.
     */
    public BroadcastReceiver mReceiver;
    /**
     * Receives ForumConfig.ACTION_RECEIVED after a share and always reports success to the page's
     * share handler.
     */
    public BroadcastReceiver mSendActionReceiver;

    /**
     * Result code for choosers opened for the WebView's own file inputs. Its results go to
     * uploadMessage or uploadMessageAboveL.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 20000;
    /**
     * Result code for choosers opened by the page's select-image bridge call. Its results are
     * posted back as JSON through Bridge.postMessage.
     */
    public static final int FILE_CHOOSER_JS_RESULT_CODE = 20001;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2001;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 2003;
    public static final int REQUEST_SETTINGS_WRITE_EXTERNAL_STORAGE = 2005;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT = 2006;

    /**
     * Permission helper created and registered in onCreate and unregistered in onDestroy. Every
     * storage permission request in this activity goes through it.
     */
    public IPermissionCheck.PermissionRequest2 mChecker;
    public Context context;
    /**
     * Wall-clock time in milliseconds recorded in onStart. onStop uses it to work out the session
     * length in seconds.
     */
    public long mOpenForumTime;
    /**
     * Stored server URL, which is the reference for isServerOrigin. shouldOverrideUrlLoading
     * leaves same-origin navigation to the WebView and sends other URLs to an external app.
     */
    public String serverUrlHost;

    /**
     * 获取拼接了参数的URL连接.
     */
    private String createParamsUrl(String url) {
        // Every one of these five extras must be present. Otherwise the method returns null and no
        // page is loaded.
        String appId = getIntent().getStringExtra("app_id");
        String appUid = getIntent().getStringExtra("app_uid");
        String appToken = getIntent().getStringExtra("app_token");
        String roleId = getIntent().getStringExtra("role_id");
        String locale = getIntent().getStringExtra("locale");

        String accessType = mAccessType;
        String gameServer = mGameServer;

        String splitter = "?";
        // Only the part before '#' is checked, so a '?' inside the fragment does not change the
        // separator. For example, "p?a=1#top" joins with "&", while "p#x?y" joins with "?".
        if (url.split("#", 2)[0].contains("?")) {
            splitter = "&";
        }

        String pageUrl = url;
        String fragment = "";
        // The fragment is split off so the parameters go into the query, and it is added back at
        // the end. For example, "p?a=1#top" becomes
        // "p?a=1&forum_id=1&...&forum_sdk_version=V#top".
        if (url.contains("#")) {
            String[] splits = url.split("#", 2);
            pageUrl = splits[0] + splitter;
            fragment = splits[1];
        } else {
            pageUrl = pageUrl + splitter;
        }

        if (appId != null && appUid != null && appToken != null && roleId != null && locale != null) {
            String params = pageUrl + "forum_id=" + 1 + "&" +
                    "forum_sdk_platform=" + "android" + "&" +
                    "access_type=" + accessType + "&" +
                    "game_server=" + gameServer + "&" +
                    "app_id=" + appId + "&" +
                    "app_token=" + appToken + "&" +
                    "app_uid=" + appUid + "&" +
                    "role_id=" + roleId + "&" +
                    "locale=" + locale + "&" +
                    "forum_sdk_version=" + SdkVersion.VERSION_NAME;
            if (fragment.length() > 0) {
                params = params + "#" + fragment;
            }
            return params;
        } else {
            return null;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the default locale from LocaleHelper before the activity
        // uses it, so that resources resolve in that locale.
        super.attachBaseContext(LocaleHelper.wrapWithDefaultLocale(newBase));
    }

    /**
     * Returns a display name for a picked URI. For content URIs it queries
     * OpenableColumns.DISPLAY_NAME. If that gives nothing, it falls back to the last path segment,
     * so "/storage/x/img.png" gives "img.png". It returns null when the URI or its scheme is null.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri == null || uri.getScheme() == null) {
            return result;
        }
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (null != result) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    /**
     * Called from page JavaScript by onBackPressed's script. JavascriptInterface methods run on a
     * WebView background thread, so the native back action is posted to the main looper. A result
     * of true means the page handled back itself, and nothing happens natively.
     */
    @JavascriptInterface
    public void getGoBackResult(final boolean result) {
        if (!result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Calls the superclass directly because this class's onBackPressed only asks
                    // the page. Calling it here would loop back into the script.
                    LilithForumMainActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * 响应用户点击"回退"按钮.
     */
    @Override
    public void onBackPressed() {
        // Asks the page's router to go back and passes its answer to getGoBackResult. If the page
        // has no lilith_native_router.goBack, false is passed, so the activity falls back to the
        // normal back behaviour.
        String loadScript = "javascript:LilithForumCallbackHelper.getGoBackResult(" +
                "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false" +
                ");void(0);";
        mWebView.loadUrl(loadScript);
    }

    public void startLoad() {
        // The preferences file is named after this class. The server URL must have been written
        // there beforehand, or nothing is loaded.
        SharedPreferences sharedPreferences = getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
        String serverUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);
        if (null == serverUrl || serverUrl.length() <= 0) {
            return;
        }
        String pageUrl = getIntent().getStringExtra("page_url");
        // Stored before isServerOrigin is called, because isServerOrigin parses this field.
        serverUrlHost = serverUrl;
        mAccessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
        mGameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
        // A page_url extra is used only if it has the server's scheme, host, port and path prefix.
        // Otherwise the server root URL is loaded.
        if (pageUrl != null && pageUrl.length() > 0 && isServerOrigin(pageUrl)) {
            this.loadWebPage(pageUrl);
        } else {
            this.loadWebPage(serverUrl);
        }
    }

    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = getWindow();
            if (window != null) {
                // Hides the navigation and status bars with sticky immersive mode and lays content
                // out behind them. A swipe shows the bars only briefly.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * 加载页面.
     */
    private void loadWebPage(String url) {
        // A null or empty URL, or a missing WebView, is ignored without setting the once-only
        // flag.
        if (url != null && url.length() > 0 && mWebView != null) {
            if (!mIsStartLoadWebPage) {
                mIsStartLoadWebPage = true;
                String realUrl = createParamsUrl(url);
                if (realUrl != null) {
                    mWebView.loadUrl(realUrl);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (components != null) {
            components.onActivityConfigurationChanged(this, newConfig);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           boolean allPermanent, boolean realRequest) {
        // Handles the permission helper's results for this activity's three request codes. Grants
        // continue the flow that asked; denials show the rationale dialog or the settings
        // snackbar.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs on a new thread because saveImageToAlbum downloads the bitmap and writes a
                // file. Its result reaches the page through onSaveImageFinished on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // imgUrl was set by the save-image bridge call just before it asked for
                        // this permission.
                        saveImageToAlbum(imgUrl);
                    }
                }).start();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ConfigReader.getResourceBoolean(context, "lilith_sdk_is_show_privacy_dialog", false);
                showPermissionDialog(requestCode, allPermanent, realRequest,
                        REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        true);
            }
        } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granting read access for the page's select-image call opens the chooser under
                // the JS result code, so the picked files are posted back as JSON.
                openImageChooser(FILE_CHOOSER_JS_RESULT_CODE);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showPermissionDialog(requestCode, allPermanent, realRequest,
                        REQUEST_PERMISSION_READ_EXTERNAL_STORAGE,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        true);
            }
        } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooser(FILE_CHOOSER_RESULT_CODE);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // On denial, the WebView's pending file-input callback is answered with null,
                // which ends that chooser request. The legacy uploadMessage is left untouched
                // here.
                if (null != uploadMessageAboveL) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
                showPermissionDialog(requestCode, allPermanent, realRequest,
                        REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        true);
            }
        }
    }

    private void openImageChooser(int code) {
        Intent intent;
        // Before KitKat, any content of type image is requested. From KitKat on, the chooser picks
        // from the external images collection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        }

        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), code);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Pending-message and component forwarding happen first, and any exception from them is
        // swallowed, so they cannot stop the chooser handling below.
        try {
            MessagePump.getInstance().post(ForumMessage.MessageType.ACTIVITY_RESULT_CALLBACK,
                    new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), intent},
                    1, this);
            if (components != null) {
                components.onActivityResult(this, requestCode, resultCode, intent);
            }
        } catch (Exception e) {
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // If neither file-input callback is waiting, the result belongs to no request and is
            // dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                // The array-based callback takes priority. It is handled in
                // onActivityResultAboveL, which also reads multi-select ClipData.
                onActivityResultAboveL(
                        requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // A cancelled pick or a missing intent delivers null, which still ends the legacy
                // request.
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == FILE_CHOOSER_JS_RESULT_CODE) {
            // Builds {"handler", "data": {"selected", "files": [...]}} for Bridge.postMessage.
            // When the chooser returns no intent, only selected=false is sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("handler", mSelectImageHandler);
                JSONObject data = new JSONObject();
                if (intent == null) {
                    data.put("selected", false);
                } else {
                    ClipData clipData = intent.getClipData();
                    if (null != clipData) {
                        // A multi-item selection arrives as ClipData, while a single pick may come
                        // only through getData(). Both are stored under the decoded URI string, so
                        // the same URI is not listed twice.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            mResultUriList.put(Uri.decode(uri.toString()), uri);
                        }
                    } else {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            mResultUriList.put(Uri.decode(uri.toString()), uri);
                        }
                    }

                    JSONArray filesDataArray = new JSONArray();

                    // The whole map is reported, not just this pick. The map was cleared when the
                    // page started the selection.
                    Set<String> uriKeys = mResultUriList.keySet();
                    for (String next : uriKeys) {
                        Uri uri = mResultUriList.get(next);

                        JSONObject fileJsonObj = new JSONObject();

                        String fileName = getFileName(uri);

                        // Width and height are the dimensions after scaling to the upload limit,
                        // not the raw pixel size. Size is the byte length of the copied file, or 0
                        // with 0x0 if it could not be read.
                        Pair<Long, ImageSize> fileSizeInfo = getImageSize(uri);
                        fileJsonObj.put("width", fileSizeInfo.second.width);
                        fileJsonObj.put("height", fileSizeInfo.second.height);
                        fileJsonObj.put("size", fileSizeInfo.first);

                        int extNameStartIndex = fileName.lastIndexOf(".");
                        if (extNameStartIndex != -1) {
                            // Keeps only the dot and alphanumerics from the last dot. For example,
                            // "photo.JPG?v=2" gives ".JPG", and "a.b.png" gives ".png".
                            fileJsonObj.put("ext_name", fileName.substring(extNameStartIndex).replaceAll("(\\.[0-9a-zA-Z]+).*$", "$1"));
                        }

                        // The page must send this key back unchanged as "uri" when it asks for an
                        // upload, because uploadImageWithJs looks up the Uri with it.
                        fileJsonObj.put("uri", next);

                        filesDataArray.put(fileJsonObj);
                    }
                    data.put("files", filesDataArray);

                    data.put("selected", true);
                }
                jsonObject.put("data", data);
                String loadScript = "javascript:Bridge.postMessage(" + jsonObject.toString() + ");void(0);";
                mWebView.loadUrl(loadScript);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out the byte size and the upload-scaled dimensions of a picked image. It copies the
     * URI to a local file through ImageUploadManager, decodes the bounds only, deletes the copy
     * and scales the size to ImageUploadManager.compressLimit.
     */
    private Pair<Long, ImageSize> getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
        // allocating pixels. The decoded bitmap itself is not used.
        options.inJustDecodeBounds = true;
        try {
            ImageUploadManager manager = ImageUploadManager.getInstance();
            String localPath = manager.saveUriToFile(uri);
            File file = new File(localPath);
            long fileSize = file.length();

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // The temporary copy is only needed for measuring, so it is deleted before the size is
            // scaled.
            file.delete();
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            ImageSize imageSize = BitmapUtils.scaleImageSize(new ImageSize(imageWidth, imageHeight), ImageUploadManager.compressLimit);

            return new Pair<>(fileSize, imageSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Returned when the copied file cannot be opened, so callers always get a non-null pair.
        return new Pair<>(0L, new ImageSize(0, 0));
    }


    /**
     * Answers onShowFileChooser's callback with the picked URIs, or with null when the pick was
     * not RESULT_OK. The callback is cleared afterwards so that the next chooser request can be
     * stored.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string takes precedence over any ClipData items and yields a
                // single-element result.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forum_main);

        // The online timer is stopped while the forum is open. onStop reports this session's time
        // separately.
        ForumManager.getInstance().stopOnlineTimer();
        ForumManager.getInstance().trackActivity(this);
        KeyboardResizer.attach(this);

        context = this;
        mHeader = findViewById(R.id.lilithforum_header);
        mWebView = findViewById(R.id.lilithforum_webview);
        mBtnBg = findViewById(R.id.lilithforum_titlebar_buttons);
        mExitImg = findViewById(R.id.lilithforum_exit);
        mExitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHasMoreImg = findViewById(R.id.lilithforum_more);
        mHasMoreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("handler", "has_more");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String loadScript = "javascript:Bridge.postMessage(" + jsonObject.toString() + ");void(0);";
                mWebView.loadUrl(loadScript);
            }
        });
        mTitleBar = findViewById(R.id.lilithforum_titlebar);
        mLoadingProgress = findViewById(R.id.lilithforum_progress);


        // Called before the clients and settings below are applied to the WebView.
        startLoad();

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This action also carries this activity's own outgoing requests (type 1000 from
                // startBindAccount, 1002 from startBindPhone). Only the result types 1001 and 1003
                // are handled here; others are ignored.
                int type = intent.getIntExtra("type", -1);
                if (type == 1001) {
                    // The model was registered under mBindAccountHandler when the page made the
                    // bind-account call.
                    JSBridgeModel model = JSBridgeRegistry.getInstance().getModel(mBindAccountHandler);
                    JSONObject jsonObject = new JSONObject();
                    boolean isSuccess = intent.getBooleanExtra("success", false);
                    try {
                        jsonObject.put("handler", model.paramName);
                        jsonObject.put("success", isSuccess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    model.postMessage(mWebView, jsonObject);
                } else if (type == 1003) {
                    JSBridgeModel model = JSBridgeRegistry.getInstance().getModel(mBindPhoneHandler);
                    JSONObject jsonObject = new JSONObject();
                    boolean isSuccess = intent.getBooleanExtra("success", false);
                    String token = intent.getStringExtra("token");
                    long uid = intent.getLongExtra("uid", 0);
                    try {
                        jsonObject.put("handler", model.paramName);
                        JSONObject dataJson = new JSONObject();
                        dataJson.put("success", isSuccess);
                        // Token and uid are sent only on success. A failure sends just
                        // success=false.
                        if (isSuccess) {
                            dataJson.put("token", token);
                            dataJson.put("uid", uid);
                        }
                        jsonObject.put("data", dataJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    model.postMessage(mWebView, jsonObject);
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so results are delivered only
        // while the activity exists.
        registerReceiver(mReceiver, new IntentFilter(getPackageName() + ".lilith.outside"));


        mSendActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JSBridgeModel model = JSBridgeRegistry.getInstance().getModel(mSharePostHandler);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("handler", model.paramName);
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("success", true);
                    jsonObject.put("data", dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                model.postMessage(mWebView, jsonObject);
            }
        };
        registerReceiver(mSendActionReceiver, new IntentFilter(ForumConfig.ACTION_RECEIVED));

        // Configure the status bar for Kitkat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent status bar lets content draw under it. The header placeholder then
            // gets the status bar height in onSafeAreaInsetsChanged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Configure the status bar for Android P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into a display cutout along the short edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        // Registers this activity as the NotchApi listener, which is how onSafeAreaInsetsChanged
        // gets called.
        components = new Components.Builder(this)
                .withComponent(NotchApi.API, this)
                .build();
        components.onActivityCreate(this, savedInstanceState);

        // Only a debug build's pages can be inspected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (mWebView != null) {
            LilithForumWebViewClient client = new LilithForumWebViewClient();
            client.setCallback(this);
            mWebView.setWebViewClient(client);
            WebChromeClient chromeClient = new WebChromeClient() {
                // These three overloads have no @Override because they are not part of the public
                // WebChromeClient API. They store the single-Uri callback and go through the same
                // permission check as onShowFileChooser.
                public void openFileChooser(ValueCallback<Uri> valueCallback) {
                    uploadMessage = valueCallback;
                    openImageCheckJsPermission();
                }

                public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                    uploadMessage = valueCallback;
                    openImageCheckJsPermission();
                }

                public void openFileChooser(ValueCallback<Uri> valueCallback,
                                            String acceptType, String capture) {
                    uploadMessage = valueCallback;
                    openImageCheckJsPermission();
                }

                @Override
                public boolean onShowFileChooser(WebView webView,
                                                 ValueCallback<Uri[]> valueCallback,
                                                 WebChromeClient.FileChooserParams fileChooserParams) {

                    // Returning true tells the WebView that the callback will be answered later,
                    // from onActivityResult or on permission denial.
                    uploadMessageAboveL = valueCallback;
                    openImageCheckJsPermission();
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The bar is shown again when a new load starts below 100, set to the current
                    // value, and hidden once the load reaches 100.
                    if (progress < 100 && mLoadingProgress.getVisibility() == View.GONE) {
                        mLoadingProgress.setVisibility(View.VISIBLE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The animated setProgress overload exists only from API 24 (N).
                        mLoadingProgress.setProgress(progress, true);
                    } else {
                        mLoadingProgress.setProgress(progress);
                    }

                    if (progress >= 100) {
                        mLoadingProgress.setVisibility(View.GONE);
                    }
                }
            };
            mWebView.setWebChromeClient(chromeClient);

            // 配置WebView组件属性.
            WebSettings webSettings = mWebView.getSettings();
            // JavaScript and DOM storage are required because the whole bridge runs through
            // scripts and the page keeps state in them.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLightTouchEnabled(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            // 注册远程调用接口.
            mWebView.addJavascriptInterface(this, "LilithForumCallbackHelper");
            mWebView.addJavascriptInterface(LilithForumJavascriptCallbackHelper.getInstance(), LilithForumJavascriptCallbackHelper.getJavaScriptName());

            mChecker = new PermissionRequest2(this);
            mChecker.register();
        }

        // Sends a report once the activity is set up. onDestroy pairs it with sendClose.
        ForumEventNotifier.getInstance().sendReport();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);

        if (components != null) {
            components.onActivitySetRequestedOrientation(this, requestedOrientation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (components != null) {
            components.onActivityWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Teardown releases the WebView, the activity tracking, both receivers and the permission
        // helper that onCreate set up.
        super.onDestroy();
        if (components != null) {
            components.onActivityDestroy(this);
        }

        if (mWebView != null) {
            // The WebView's child views are removed before destroy() so that it is not left
            // holding them.
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        ForumManager.getInstance().untrackActivity(this);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mSendActionReceiver);
        mChecker.unregister();
        ForumEventNotifier.getInstance().sendClose();
    }

    /**
     * 页面加载完毕.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        // Marks each loaded page with window.lilith_native_webview so that page scripts can tell
        // they run inside this native container.
        mWebView.loadUrl("javascript:window.lilith_native_webview=true;void(0);");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Every jsbridge URL is consumed (returns true) so the WebView never navigates to it,
        // including prefixes that match no branch. CLOSE_URL must match exactly, while the other
        // commands are matched by prefix because they may carry query parameters.
        if (url != null && url.startsWith("jsbridge")) {
            if (url.equals(JSBridgeRegistry.CLOSE_URL)) {
                finish();
            } else if (url.startsWith(JSBridgeRegistry.SHOW_TITLE_BAR_URL)) {
                mTitleBar.setVisibility(View.VISIBLE);
            } else if (url.startsWith(JSBridgeRegistry.HIDE_TITLE_BAR_URL)) {
                mTitleBar.setVisibility(View.GONE);
            } else if (url.startsWith(JSBridgeRegistry.SHOW_EXIT_BTN_URL)) {
                mBtnBg.setVisibility(View.VISIBLE);
            } else if (url.startsWith(JSBridgeRegistry.HIDE_EXIT_BTN_URL)) {
                mBtnBg.setVisibility(View.GONE);
            } else if (url.startsWith(JSBridgeRegistry.SELECT_IMAGE_URL)) {
                Uri uri = Uri.parse(url);
                String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    // Starts a new selection by clearing earlier picks, then asks for storage
                    // access. The grant opens the chooser under FILE_CHOOSER_JS_RESULT_CODE, and
                    // onActivityResult posts the files to this handler.
                    mSelectImageHandler = handler;
                    mResultUriList.clear();
                    boolean isShowPrivacyDialog = ConfigReader.getResourceBoolean(context, "lilith_sdk_is_show_privacy_dialog", true);
                    mChecker.requestPermissionsWithRationale(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, isShowPrivacyDialog);
                }
            } else if (url.startsWith(JSBridgeRegistry.UPLOAD_IMAGE_URL)) {
                Uri uri = Uri.parse(url);
                String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    JSBridgeModel jsBridgeModel = JSBridgeRegistry.getInstance().createModel(handler);
                    // requestParams fetches the page's parameter JSON for this handler, then hands
                    // it with the model to uploadImageWithJs.
                    jsBridgeModel.requestParams(mWebView, new JSBridgeModel.Callback() {
                        @Override
                        public void getParams(String paramJsonStr, JSBridgeModel model) {
                            uploadImageWithJs(paramJsonStr, model);
                        }
                    });
                }
            } else if (url.startsWith(JSBridgeRegistry.BIND_ACCOUNT_URL)) {
                Uri uri = Uri.parse(url);
                String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    // The model is registered now so that mReceiver can look it up by handler name
                    // when the type 1001 result broadcast arrives.
                    JSBridgeRegistry.getInstance().createModel(handler);
                    mBindAccountHandler = handler;
                    startBindAccount();
                }
            } else if (url.startsWith(JSBridgeRegistry.BIND_PHONE_URL)) {
                Uri uri = Uri.parse(url);
                String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    JSBridgeRegistry.getInstance().createModel(handler);
                    mBindPhoneHandler = handler;
                    startBindPhone();
                }
            } else if (url.startsWith(JSBridgeRegistry.SAVE_IMAGE_URL)) {
                Uri uri = Uri.parse(url);
                String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    JSBridgeModel jsBridgeModel = JSBridgeRegistry.getInstance().createModel(handler);
                    mSaveImageHandler = handler;
                    jsBridgeModel.requestParams(mWebView, new JSBridgeModel.Callback() {
                        @Override
                        public void getParams(String paramJsonStr, JSBridgeModel model) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject(paramJsonStr);
                                // The URL is stored in the imgUrl field because the download
                                // starts only later, from the permission result callback.
                                imgUrl = data.getString("url");
                                boolean isShowPrivacyDialog = ConfigReader.getResourceBoolean(context, "lilith_sdk_is_show_privacy_dialog", true);
                                mChecker.requestPermissionsWithRationale(REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, isShowPrivacyDialog);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (url.startsWith(JSBridgeRegistry.SHARE_POST_URL)) {
                Uri uri = Uri.parse(url);
                String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    JSBridgeModel jsBridgeModel = JSBridgeRegistry.getInstance().createModel(handler);
                    mSharePostHandler = handler;
                    jsBridgeModel.requestParams(mWebView, new JSBridgeModel.Callback() {
                        @Override
                        public void getParams(String paramJsonStr, JSBridgeModel model) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject(paramJsonStr);
                                String shareUrl = data.getString("url");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                                sendIntent.setType("text/plain");
                                // createChooser with an IntentSender exists only from API 22
                                // (LOLLIPOP_MR1). Older versions share without reporting the
                                // chosen target.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    // Create an intent and wrap that.
                                    Intent intent = new Intent(LilithForumMainActivity.this, LilithForumSendActionReceiver.class);
                                    intent.putExtra(ForumConfig.EXTRA_KEY, ForumConfig.EXTRA_VALUE);
                                    // From API 31 (S) a PendingIntent must declare its mutability,
                                    // so FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT on
                                    // older versions.
                                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
                                    PendingIntent pendingIntent =
                                            PendingIntent.getBroadcast(LilithForumMainActivity.this,
                                                    0,
                                                    intent,
                                                    flags);
                                    // Pass the pending intent to the chooser so the share result is reported back.
                                    startActivity(Intent.createChooser(sendIntent, null, pendingIntent.getIntentSender()));
                                } else {
                                    startActivity(Intent.createChooser(sendIntent, null));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (url.startsWith(JSBridgeRegistry.DEVICE_INFO_URL)) {
                final Uri uri = Uri.parse(url);
                final String handler = uri.getQueryParameter("handler");
                if (handler != null) {
                    // Device details are collected on a background task. The result is posted back
                    // to the main thread because the WebView may only be used there.
                    TaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            final JSBridgeModel jsBridgeModel = JSBridgeRegistry.getInstance().createModel(handler);
                            JSONObject data = new JSONObject();
                            try {
                                data.put("device_brand", DeviceInfoHelper.getBrand());
                                data.put("device_model", DeviceInfoHelper.getModel());
                                data.put("device_type", DeviceInfoHelper.getDeviceType(LilithForumMainActivity.this));
                                data.put("os_name", "android");
                                data.put("os_version", DeviceInfoHelper.getOsVersion());
                                data.put("package_name", LilithForumMainActivity.this.getPackageName());
                                data.put("android_id", DeviceInfoHelper.getAndroidId(LilithForumMainActivity.this));
                                data.put("google_aid", DeviceInfoHelper.getGoogleAid(LilithForumMainActivity.this));
                                String networkState = NetworkStateHelper.getNetworkState(LilithForumMainActivity.this, true).getState();
                                data.put("network_state", networkState);


                                final JSONObject resultData = new JSONObject();
                                resultData.put("handler", jsBridgeModel.paramName);
                                JSONObject dataJson = new JSONObject();
                                dataJson.put("device_info", data);
                                resultData.put("data", dataJson);
                                TaskExecutor.postToMain(new Runnable() {

                                    @Override
                                    public void run() {
                                        jsBridgeModel.postMessage(mWebView, resultData);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            return true;
        } else if (!TextUtils.isEmpty(url) && !url.startsWith("jsbridge")
                && !TextUtils.isEmpty(serverUrlHost) && !isServerOrigin(url)) {
            // A non-jsbridge URL outside the server origin opens in an external app via
            // ACTION_VIEW and is not loaded in the WebView. Same-origin URLs, or any URL while no
            // server URL is known, fall through and return false.
            Intent actionIntent = new Intent();
            actionIntent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            actionIntent.setData(content_url);
            startActivity(actionIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether the url has the forum server's scheme, host and port, and lies under its path.
     */
    private boolean isServerOrigin(String url) {
        Uri uri = Uri.parse(url);
        Uri server = Uri.parse(serverUrlHost);
        return TextUtils.equals(uri.getScheme(), server.getScheme()) && TextUtils.equals(uri.getHost(), server.getHost())
                && uri.getPort() == server.getPort()
                && String.valueOf(uri.getPath()).startsWith(String.valueOf(server.getPath()));
    }

    /**
     * Asks through the package-scoped ".lilith.outside" broadcast for phone binding (type 1002).
     * The result comes back on the same action as type 1003 to mReceiver.
     */
    private void startBindPhone() {
        String action = getPackageName() + ".lilith.outside";
        Intent intent = new Intent(action);
        intent.putExtra("type", 1002);
        sendBroadcast(intent);
    }

    /**
     * Asks for account binding with type 1000. The result comes back to mReceiver as type 1001.
     */
    private void startBindAccount() {
        String action = getPackageName() + ".lilith.outside";
        Intent intent = new Intent(action);
        intent.putExtra("type", 1000);
        sendBroadcast(intent);
    }

    /**
     * Uploads one previously picked image using the page-supplied host, key, policy and signature
     * fields. Success is reported when the upload result has error_code 0. A missing field, an
     * unknown uri key or any other exception before the upload reports success=false to the same
     * handler.
     */
    private void uploadImageWithJs(String paramJsonStr, final JSBridgeModel model) {
        try {
            JSONObject paramJson = new JSONObject(paramJsonStr);
            String host = paramJson.getString("host");
            String ossAccessKeyId = paramJson.getString("OSSAccessKeyId");
            String key = paramJson.getString("key");
            String policy = paramJson.getString("policy");
            String signature = paramJson.getString("signature");
            String uri = paramJson.getString("uri");

            // The entry is removed before uploading, so each picked URI is uploaded at most once
            // per selection.
            final Uri resultUri = mResultUriList.get(uri);
            mResultUriList.remove(uri);

            ImageUploadManager.getInstance().upload(host, ossAccessKeyId, key, policy, signature, resultUri, new ImageUploadManager.Callback() {
                @Override
                public void complete(JSONObject result) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("handler", model.paramName);
                        JSONObject data = new JSONObject();
                        if (result != null) {
                            int errorCode = result.getInt("error_code");
                            data.put("success", errorCode == 0);
                        } else {
                            data.put("success", false);
                        }
                        jsonObject.put("data", data);
                        model.postMessage(mWebView, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("handler", model.paramName);
                JSONObject data = new JSONObject();
                data.put("success", false);
                jsonObject.put("data", data);
                model.postMessage(mWebView, jsonObject);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Used by the WebView's own file inputs. The permission result continues in the five-argument
     * onRequestPermissionsResult under REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT.
     */
    private void openImageCheckJsPermission() {
        boolean isShowPrivacyDialog = ConfigReader.getResourceBoolean(context, "lilith_sdk_is_show_privacy_dialog", true);
        mChecker.requestPermissionsWithRationale(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, isShowPrivacyDialog);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so each visible stretch is timed separately.
        mOpenForumTime = System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        ForumManager.getInstance().quickLogin();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        long closeForumTime = System.currentTimeMillis();
        // Whole seconds, rounded down by integer division. For example, opening at 10000 ms and
        // closing at 75500 ms gives 65.
        long useTime = (closeForumTime - mOpenForumTime) / 1000;

        String[] stringArray = new String[]{useTime + ""};
        JSONArray content = new JSONArray();
        for (int i = 0; i < stringArray.length; i++) {
            content.put(stringArray[i]);
        }
        // The event is {"event_time": close millis as a string, "event": "user_logout", "content":
        // ["65"]} for the example above, and it is passed to ForumManager.reportOnlineTime.
        JSONObject event = new JSONObject();
        try {
            event.put("event_time", String.valueOf(closeForumTime));
            event.put("event", "user_logout");
            event.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumManager.getInstance().reportOnlineTime(event);
    }

    /**
     * Image URL from the most recent save-image bridge call. It is read when the write permission
     * is granted.
     */
    public String imgUrl;

    /**
     * Runs on a worker thread. It downloads the image, writes it as a full-quality JPEG under the
     * app's external Pictures/LilithForum directory, inserts it into MediaStore and sends a media
     * scan broadcast. Each failure returns early after reporting false to the page, and only a
     * completed run reports true.
     */
    private void saveImageToAlbum(String imgUrl) {
        Bitmap bitmap = BitmapUtils.downloadBitmap(imgUrl);
        if (bitmap == null) {
            onSaveImageFinished(false);
            return;
        }

        File extBaseDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        final File file = new File(extBaseDir, "LilithForum");
        if (!file.exists()) {
            file.mkdirs();
        }
        File appDir = new File(file.getPath());

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The file is named after the current time in milliseconds, so repeated saves get distinct
        // names.
        String fileName = System.currentTimeMillis() + ".jpg";
        File curFile = new File(file.getPath(), fileName);

        try {
            curFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(curFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onSaveImageFinished(false);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            onSaveImageFinished(false);
            return;
        }


        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), curFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onSaveImageFinished(false);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(curFile);
        intent.setData(uri);
        sendBroadcast(intent);

        onSaveImageFinished(true);
    }

    /**
     * Posts the save result to the handler stored in mSaveImageHandler. It runs on the UI thread
     * because it is called from the save worker thread and the WebView must be used on the UI
     * thread.
     */
    private void onSaveImageFinished(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSBridgeModel model = JSBridgeRegistry.getInstance().getModel(mSaveImageHandler);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("handler", model.paramName);
                    JSONObject data = new JSONObject();
                    data.put("success", isSuccess);
                    jsonObject.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                model.postMessage(mWebView, jsonObject);
            }
        });
    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        // All three storage request codes share one explanation string. Any other code gets null.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
                || requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE
                || requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT) {
            return getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
        }

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MessagePump.getInstance().post(ForumMessage.MessageType.REQUEST_PERMISSION_CALLBACK,
                new Object[]{Integer.valueOf(requestCode), permissions, grantResults},
                1, this);
    }

    // ----------------------- 权限相关 -----------------------

    private void showPermissionDialog(final int requestCode, final boolean allPermanent, final boolean realRequest, final int permissionCode, final String[] permissions, final boolean showRationale) {
        // Chooses how to respond to a denial. If the denial is not permanent and came from a real
        // request, a dialog explains the need and offers to ask again. If it is not permanent and
        // no real request was made, nothing is shown. A permanent denial shows a snackbar that
        // opens the app settings.
        String message = onShowRationalDialog(requestCode, null);
        if (!allPermanent) {
            if (realRequest) {
                // Explain why the permission is needed and offer to request it again.
                AlertDialog dialog = new AlertDialog.Builder(getOwnerActivity())
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Runtime permissions are only requested from M on.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    mChecker.requestPermissionsWithRationale(permissionCode, permissions, showRationale);
                                }
                            }
                        })
                        .setNegativeButton(R.string.lilithchat_sdk_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // Stops here so that the settings snackbar below is shown only for permanent denials.
            return;
        }
        // Show a Snackbar to guide the user to open the settings manually.
        Snackbar snackbar = SnackbarHelper.makeSnackbar(LilithForumMainActivity.this, message)
                .setAction(R.string.lilithchat_sdk_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the app's settings page under the permission code, so the helper
                        // can relate the return to that request.
                        mChecker.openAppSettings(permissionCode);
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.lilithchat_sdk_color_65));
        snackbar.show();
    }

    @Override
    public Set<String> getDisabledBrands() {
        return null;
    }

    @Override
    public Activity getOwnerActivity() {
        // Supplies this activity as the owner for the permission helper and as the context for the
        // rationale dialog.
        return LilithForumMainActivity.this;
    }

    @Override
    public void onSafeAreaInsetsChanged(Rect statusBarBounds, List<Rect> boundingRects) {
        // Sets the header's height to the status bar's bottom edge (its bounds' top is used as the
        // height). Because the window draws under the status bar and cutout, this keeps the title
        // bar and page below them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarBounds.top);
        mHeader.setLayoutParams(lp);
    }
}
