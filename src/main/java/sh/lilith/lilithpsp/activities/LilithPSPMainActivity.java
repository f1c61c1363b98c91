package sh.lilith.lilithpsp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.vincent.videocompressor.VideoCompress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import sh.lilith.component.base.Components;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.lilithpsp.BridgeHandler;
import sh.lilith.lilithpsp.BridgeHandlerRegistry;
import sh.lilith.lilithpsp.ImageSize;
import sh.lilith.lilithpsp.OssUploader;
import sh.lilith.lilithpsp.PspConfig;
import sh.lilith.lilithpsp.PspManager;
import sh.lilith.lilithpsp.PspSetup;
import sh.lilith.lilithpsp.PspTracker;
import sh.lilith.lilithpsp.PspVersion;
import sh.lilith.lilithpsp.RedPointManager;
import sh.lilith.lilithpsp.SdkInfo;
import sh.lilith.lilithpsp.TempIdStore;
import sh.lilith.lilithpsp.ThreadUtils;
import sh.lilith.lilithpsp.R;
import sh.lilith.lilithpsp.common.LilithPSPJavascriptCallbackHelper;
import sh.lilith.lilithpsp.utils.AntiShake;
import sh.lilith.lilithpsp.utils.FilePathUtil;
import sh.lilith.lilithpsp.utils.SdcardUtils;
import sh.lilith.lilithpsp.utils.Utils;
import sh.lilith.lilithpsp.webview.LilithPSPWebViewClient;

public class LilithPSPMainActivity extends Activity implements LilithPSPWebViewClient.Callback, NotchApi.NotchComponentListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD = 2003;
    public static final int FILE_CHOOSER_RESULT_CODE = 20000;
    public static final int FILE_CHOOSER_JS_RESULT_CODE = 20001;

    public View mHeader;
    public View mTitleBar;
    public WebView mWebView;
    public View mBtnBg;
    public ImageView mExitImg;
    public FrameLayout lilithpspContent;
    public FrameLayout flVideoView;


    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public Context context;
    public ProgressBar mLoadingProgress;
    public boolean mIsStartLoadWebPage = false;
    public String mSelectImageHandler;
    public int selectTag = 0;
    public Map<String, Uri> mResultUriList = new HashMap<>();
    public CountDownLatch countDownLatch;
    public boolean isUserInputFileState = false;
    public Components components;
    public boolean enableVideoCompressor = false;
    /**
     * Threshold compared with Utils.readVideoSize before compressing.
     */
    public int sizeVideoCompressor = 50;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance closes itself instead of being restored. The rest of onCreate still
        // runs, so views and components exist for onDestroy.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_psp_main);

        // Polling stops while this page is shown; onStop starts it again.
        PspManager.getInstance().stopPolling();
        PspManager.getInstance().addActivity(this);

        PspSetup.setup(this);
        initView();
        // The load is posted to the WebView queue, so it runs after onCreate has installed the
        // clients, settings and JS interfaces below.
        loadWebPage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Lets content draw under the status bar; onSafeAreaInsetsChanged then sizes mHeader
            // to keep the page below it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        components = new Components.Builder(this)
                .withComponent(NotchApi.API, this)
                .build();

        // Notify all Components,it's creating.
        components.onActivityCreate(this, savedInstanceState);


        if (mWebView != null) {
            LilithPSPWebViewClient webViewClient = new LilithPSPWebViewClient();
            webViewClient.setCallback(this);
            mWebView.setWebViewClient(webViewClient);
            WebChromeClient mWebChromeClient = new WebChromeClient() {

                public View  customView =null;

                /**
                 *更新进度条
                 */
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // A new load that starts below 100 re-shows the bar hidden by the previous
                    // completion.
                    if (newProgress < 100 && mLoadingProgress.getVisibility() == View.GONE) {
                        mLoadingProgress.setVisibility(View.VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mLoadingProgress.setProgress(newProgress, true);
                    } else {
                        mLoadingProgress.setProgress(newProgress);
                    }

                    // Fires once for every load that reaches 100, not once per activity.
                    if (newProgress >= 100) {
                        PspTracker.getInstance().track("PSP FQA Loading is Finished");
                        mLoadingProgress.setVisibility(View.GONE);
                    }
                }


                // These overloads carry no @Override. Older WebView versions look them up by
                // signature; newer ones call onShowFileChooser.
                public void openFileChooser(ValueCallback<Uri> valueCallback) {
                    isUserInputFileState = true;
                    uploadMessage = valueCallback;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                }

                public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                    isUserInputFileState = true;
                    uploadMessage = valueCallback;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                }

                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                    isUserInputFileState = true;
                    uploadMessage = valueCallback;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                }

                // For Android > 5.0
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                    isUserInputFileState = true;
                    uploadMessageAboveL = uploadMsg;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    Log.d(LilithPSPMainActivity.class.getSimpleName(), "=== onShowFileChooser ===");
                    openImageChooserWithJs(selectTag);
                    // Returning true takes ownership of uploadMsg, which onActivityResultAboveL
                    // completes.
                    return true;
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    // Reverses onShowCustomView only if a custom view is showing, putting the
                    // WebView back into its container.
                    if (customView != null) {
                        flVideoView.removeAllViews();
                        lilithpspContent.addView(mWebView);
                        flVideoView.setVisibility(View.GONE);
                        customView = null;
                       quitFullScreen();

                    }
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                    ((ViewGroup)(mWebView.getParent())).removeView(mWebView);
                    flVideoView.addView(view);
                    flVideoView.setVisibility(View.VISIBLE);
                    customView = view;
                    setFullScreen();
                }

            };
            mWebView.setWebChromeClient(mWebChromeClient);

            WebSettings webSettings = mWebView.getSettings();
            //支持与Js交互
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLightTouchEnabled(false);
            //设置启动database
            webSettings.setDatabaseEnabled(true);
            //支持本地存储
            webSettings.setDomStorageEnabled(true);

            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Exposes this activity to page scripts. Only its @JavascriptInterface method
            // getGoBackResult is callable from them.
            mWebView.addJavascriptInterface(this, "LilithPSPCallbackHelper");
            mWebView.addJavascriptInterface(LilithPSPJavascriptCallbackHelper.getInstance(), LilithPSPJavascriptCallbackHelper.getJavaScriptName());

            // Remote inspection of page contents is enabled only in debug config.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PspConfig.getInstance().debug) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears the flag set by setFullScreen.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The base context can be attached only once, so wrapping must happen before super.
        newBase = TempIdStore.wrap(newBase);
        super.attachBaseContext(newBase);
    }


    @Override
    public void onBackPressed() {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The page's answer returns through getGoBackResult. When
                // lilith_native_router.goBack is absent, the expression passes false and native
                // back runs.
                String jsCode = new StringBuilder()
                        .append("javascript:LilithPSPCallbackHelper.getGoBackResult(")
                        .append("(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false")
                        .append(");void(0);")
                        .toString();
                mWebView.loadUrl(jsCode);
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Stops again the polling that onStop started, when the page is shown again.
        PspManager.getInstance().stopPolling();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Resumes polling stopped in onCreate and onStart.
        PspManager.getInstance().startPolling();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (components != null) {
            components.onActivityDestroy(this);
        }
        PspManager.getInstance().removeActivity(this);

        if (mWebView != null) {
            // Child views are removed before destroy, and the field is nulled afterwards.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        RedPointManager.getInstance().release();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (components != null) {
            components.onActivityConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (components != null) {
            components.onActivityWindowFocusChanged(this, hasFocus);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        if (components != null) {
            components.onActivitySetRequestedOrientation(this, requestedOrientation);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL starting with "jsbridge" is consumed, recognised or not, so the WebView never
        // navigates to it. Other URLs load normally.
        if (url != null && url.startsWith("jsbridge")) {
            if (url.startsWith("jsbridge://lilith_psp_select_image")) {//选择图片
                // Once a page file input has opened the chooser, bridge image-selection requests
                // are ignored.
                if (isUserInputFileState){
                    return true;
                }
                String antiShakeKey = "jsbridge://lilith_psp_select_image";
                // A request is dropped when AntiShake.check reports this fixed key.
                if (AntiShake.getInstance().check(antiShakeKey)) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                String handlerName = uri.getQueryParameter("handler");
                if (handlerName != null) {
                    mSelectImageHandler = handlerName;

                    mResultUriList.clear();
                    // selectTag is remembered so the permission and settings callbacks reopen
                    // the chooser with the same request code.
                    selectTag = FILE_CHOOSER_JS_RESULT_CODE;
                    if (hasStoragePermission()) {
                        openImageChooserWithJs(selectTag);
                    } else {
                        requestPermissions();
                    }
                }

            } else if (url.startsWith("jsbridge://lilith_psp_upload_image")) {//上传图片
                Uri uri = Uri.parse(url);
                Log.d(LilithPSPMainActivity.class.getSimpleName(), "=== 使用OSSupload ===");
                String handlerName = uri.getQueryParameter("handler");
                if (handlerName != null) {
                    BridgeHandler bridgeHandler = BridgeHandlerRegistry.getInstance().getHandler(handlerName);
                    bridgeHandler.handle(mWebView, new BridgeHandler.Callback() {
                        @Override
                        public void onResult(final String params, final BridgeHandler handler) {
                            uploadImageWithJs(mWebView, params, handler);
                        }
                    });
                }
            } else if (url.startsWith("jsbridge://lilith_psp_compres_settings")) {//视频压缩
                Uri uri = Uri.parse(url);
                String handlerName = uri.getQueryParameter("handler");
                if (handlerName != null) {
                    BridgeHandler bridgeHandler = BridgeHandlerRegistry.getInstance().getHandler(handlerName);
                    bridgeHandler.handle(mWebView, new BridgeHandler.Callback() {
                        @Override
                        public void onResult(final String params, final BridgeHandler handler) {
                            try {
                                //从 UI 传递过来的视屏大小主要用来检测视屏是否需要压缩
                                JSONObject jsonObject = new JSONObject(params);
                                 // optBoolean yields false and optInt yields 0 when a key is
                                 // missing, so a page sending only enable=true compresses any
                                 // video whose size reads above 0.
                                 enableVideoCompressor = jsonObject.optBoolean("enable");
                                 sizeVideoCompressor = jsonObject.optInt("minSize");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 监听页面JS 异步加载
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Marks the page as hosted in this native WebView after every finished load.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String jsCode = "javascript:window.lilith_native_webview=true;void(0);";
                mWebView.loadUrl(jsCode);
            }
        });
    }


    private void loadWebPage() {
        // Ensures the page is loaded at most once per activity.
        if (mWebView != null && !mIsStartLoadWebPage) {
            mIsStartLoadWebPage = true;
            final String url = createParams();
            if (url != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
            }
        }
    }


    private String createParams() {


        String url = PspConfig.getInstance().getBaseUrl();

        String app_id = getIntent().getStringExtra("app_id");
        String uid = getIntent().getStringExtra("visitor_uid");

        String app_token = getIntent().getStringExtra("app_token");
        String role_id = getIntent().getStringExtra("role_id");
        String app_uid = getIntent().getStringExtra("app_uid");
        String locale = getIntent().getStringExtra("locale");
        String psp_appid = getIntent().getStringExtra("psp_appid");
        getIntent().getStringExtra("total");

        // Defaults to 1 when the extra is absent and is sent as text, e.g. "1".
        String debugMode = getIntent().getIntExtra("lilith_sdk_isdebug", 1) + "";

        String extInfo = getIntent().getStringExtra("extInfo");

        // Malformed extInfo is ignored here; a missing plat_name becomes "".
        try {
            if (!TextUtils.isEmpty(extInfo)) {
                JSONObject config = new JSONObject(extInfo);
                PspConfig.getInstance().platName = config.optString("plat_name");
            }
        } catch (Exception e) {
            //do nothing
        }


        // Carries its own leading "&" so it splices into the query. It stays empty if extInfo is
        // absent or conversion fails.
        String extParams = "";
        if (!TextUtils.isEmpty(extInfo)) {
            try {
                extParams = "&" + Utils.jsonToUrlParms(extInfo);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        String weidouUrl = "";
        if (url.contains("?")) {
            weidouUrl = url + "&" + "app_id=" + app_id + "&app_token=" + app_token + "&visitor_uid=" + uid + "&app_uid=" + app_uid + "&role_id=" + role_id + "&locale=" + locale + "&psp_sdk_version=" + PspVersion.VERSION_NAME + "&psp_appid=" + psp_appid + "&os_version=" + SdkInfo.getOsVersion() + "&os=android" + extParams + "&lilith_sdk_isdebug=" + debugMode + "&app_version=" + SdkInfo.getAppVersion(getApplicationContext()) + "&network=" + SdkInfo.getNetworkType(getApplicationContext()) + "&device=" + SdkInfo.getDeviceModel();
        } else {
            weidouUrl = url + "?" + "app_id=" + app_id + "&app_token=" + app_token + "&visitor_uid=" + uid + "&app_uid=" + app_uid + "&role_id=" + role_id + "&locale=" + locale + "&psp_sdk_version=" + PspVersion.VERSION_NAME + "&psp_appid=" + psp_appid + "&os_version=" + SdkInfo.getOsVersion() + "&os=android" + extParams + "&lilith_sdk_isdebug" + "=" + debugMode + "&app_version=" + SdkInfo.getAppVersion(getApplicationContext()) + "&network=" + SdkInfo.getNetworkType(getApplicationContext()) + "&device=" + SdkInfo.getDeviceModel();

        }


        // Without app_id and visitor_uid, no URL is returned and no page is loaded.
        if (app_id != null && uid != null) {
            return weidouUrl;
        }
        return null;
    }

    private void initView() {
        mHeader = findViewById(R.id.lilithpsp_header);
        mWebView = (WebView) findViewById(R.id.lilithpsp_webview);
        mBtnBg = findViewById(R.id.lilithpsp_titlebar_buttons);
        mExitImg = (ImageView) findViewById(R.id.lilithpsp_exit);
        mExitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lilithpspContent = (FrameLayout) findViewById(R.id.lilithpsp_web_container);

        flVideoView = (FrameLayout) findViewById(R.id.fl_video_view);
        context = LilithPSPMainActivity.this;
        mTitleBar = findViewById(R.id.lilithpsp_titlebar);
        mLoadingProgress = findViewById(R.id.lilithpsp_progress);
        // Replaces the WebView found in the layout with one built on the application context. Only
        // this new view is added to the container and configured.
        mWebView = new WebView(getApplicationContext());
        lilithpspContent.addView(mWebView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (components != null) {
            components.onActivityResult(this, requestCode, resultCode, resultIntent);
        }
        try {
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                // Nothing to deliver when no file-input callback is waiting.
                if (null == uploadMessage && null == uploadMessageAboveL) return;
                Uri result = null;
                if (resultIntent != null && resultCode == Activity.RESULT_OK) {
                    result = resultIntent.getData();
                }
                // The Uri[] callback takes precedence over the single-Uri one.
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, resultIntent);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            } else if (requestCode == FILE_CHOOSER_JS_RESULT_CODE) {
                // Kept for uploadImageWithJs, which compresses videos from this intent.
                uploadData = resultIntent;
                Log.d("test", "=== 使用OSSupload FILE_CHOOSER_JS_RESULT_CODE ===");
                if (mResultUriList.size() != 0) {
                    mResultUriList.clear();
                }

                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("handler", mSelectImageHandler);

                    JSONObject data = new JSONObject();
                    // A null intent, as on cancel, is reported to the page as selected:false with
                    // no files.
                    if (resultIntent == null) {

                        data.put("selected", false);

                    } else {
                        ClipData clipData = resultIntent.getClipData();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                // Keys are the decoded Uri strings, so a file picked twice
                                // collapses into one entry. The same key is sent to the page as
                                // "uri" and must come back as "path" in upload params.
                                mResultUriList.put(Uri.decode(uri.toString()), uri);
                            }
                        } else {
                            Uri uri = resultIntent.getData();
                            if (uri != null) {
                                mResultUriList.put(Uri.decode(uri.toString()), uri);
                            }
                        }

                        JSONArray jsonArray = new JSONArray();
                        // collect the info of every selected file under its key, to send to js
                        for (String key : mResultUriList.keySet()) {
                            Uri uri = mResultUriList.get(key);
                            JSONObject fileJson = new JSONObject();
                            String fileName = Utils.getFileName(context, uri);
                            addFileInfo(fileName, jsonArray, fileJson, uri, key);
                        }
                        data.put("files", jsonArray);
                        data.put("selected", true);
                    }
                    jsonObject.put("data", data);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String jsCode = "javascript:Bridge.postMessage(" + jsonObject.toString() + ");void(0);";
                            mWebView.loadUrl(jsCode);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
                // Reached on return from the app settings screen opened by showPermissionDialog.
                // The chooser reopens only if permission is now granted.
                if (hasStoragePermission()) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            openImageChooserWithJs(selectTag);
                        }
                    });
                }

            }

        } catch (Exception ex) {
            // Every exception in result handling is logged and swallowed.
            Log.d("test", "===" + ex.toString());
        }
    }


    private void onActivityResultAboveL(int requestCode, int resultCode, final Intent resultIntent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            Log.d("test", "=== 使用 inputfile  ===");
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("test", "=== onActivityResultAboveL === " + resultIntent);
                    Uri[] results = null;
                    List<Uri> uriList = new ArrayList<>();
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            if (resultIntent != null) {
                                String dataString = resultIntent.getDataString();

                                // Sized for one Uri, matching the single-selection chooser.
                                results = new Uri[1];
                                String fileName = Utils.getFileName(context, resultIntent.getData());
                                Log.d("test", "=== file name === " + fileName);
                                boolean isVideo = Utils.checkFileName(fileName);
                                if (enableVideoCompressor && isVideo) {
                                    //压缩逻辑的配置之后，读取视频的大小
                                    long sizeOfKB = Utils.readVideoSize(context, resultIntent.getData());

                                    // Strictly greater: with the default 50, a reading of 51
                                    // compresses and a reading of 50 is passed through unchanged.
                                    if (sizeOfKB > sizeVideoCompressor) {
                                        String outPath = SdcardUtils.createTmpFilePathVideo(context);

                                        String inPath = null;
                                        try {
                                            inPath = FilePathUtil.getFilePath(context, resultIntent.getData());
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                            inPath = null;
                                        }

                                        // A fresh latch per compression, released by
                                        // onSuccess, onFail or a start that throws.
                                        countDownLatch = new CountDownLatch(1);
                                        try {
                                            VideoCompress.compressVideoLow(inPath, outPath, new VideoCompress.CompressListener() {
                                                @Override
                                                public void onStart() {
                                                    showLoading();
                                                    Log.d("test", "压缩开始了");
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    Log.d("test", "压缩success");
                                                    uriList.add(Uri.fromFile(new java.io.File(outPath)));
                                                    countDownLatch.countDown();
                                                    hideLoading();
                                                }

                                                @Override
                                                public void onFail() {
                                                    Log.d("test", "压缩onFail");
                                                    uriList.add(resultIntent.getData());
                                                    countDownLatch.countDown();
                                                    hideLoading();
                                                }

                                                @Override
                                                public void onProgress(float percent) {
                                                    Log.d("test", " === 压缩 onProgress " + percent);
                                                }
                                            });
                                        } catch (Exception exception) {
                                            // As onFail: the original goes.
                                            uriList.add(resultIntent.getData());
                                            countDownLatch.countDown();
                                            hideLoading();
                                        }


                                        try {
                                            // Blocks the thread that ThreadUtils.post runs this on
                                            // until onSuccess or onFail counts the latch down.
                                            countDownLatch.await();
                                        } catch (InterruptedException e) {
                                            //do nothing
                                        }


                                    } else {
                                        uriList.add(resultIntent.getData());
                                    }

                                } else {
                                    uriList.add(resultIntent.getData());
                                }
                                for (int i = 0; i < uriList.size(); i++) {
                                    results[i] = uriList.get(i);
                                }
                            }
                            setSdkSupportTag();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("test", "=== 开始上传资源 ===" + results);
                    // Runs for every outcome, passing null on cancel or failure, because
                    // onShowFileChooser returned true and WebView waits for this callback before
                    // it will open another chooser.
                    uploadMessageAboveL.onReceiveValue(results);
                    // Cleared so a later result cannot reach a callback that has already been
                    // answered.
                    uploadMessageAboveL = null;
                }
            });
        }
    }


    private void setSdkSupportTag() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String jsCode = "javascript:window._lilith_sdk_support={image_compress:true,image_upload:false};void(0);";
                mWebView.loadUrl(jsCode);
            }
        });
    }

    private void addFileInfo(String fileName, JSONArray jsonArray, JSONObject fileJson, Uri uri, String key) {
        // Substring match, case-sensitive: "a.mp4" takes the video branch, "A.MP4" the image
        // branch.
        if (fileName.contains("mp4") || fileName.contains("mov") || fileName.contains("mkv") || fileName.contains("rmvb") || fileName.contains("flv") || fileName.contains("avi") || fileName.contains("mpg")) {
            Utils.getVideoInfo(context, fileJson, uri);
        } else {
            try {
                Pair<?, ImageSize> imageSizePair = Utils.getImageSize(uri);
                fileJson.put("width", imageSizePair.second.width);
                fileJson.put("height", imageSizePair.second.height);
                fileJson.put("size", imageSizePair.first);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int pos = fileName.lastIndexOf(".");
        if (pos != -1) {
            String exName = fileName.substring(pos);
            // Keeps the dot and the following letters and digits and drops the rest. For example,
            // "photo.jpg?x=1" gives ".jpg". A name without a dot gets no ext_name.
            exName = exName.replaceAll("(\\.[0-9a-zA-Z]+).*$", "$1");
            try {
                fileJson.put("ext_name", exName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // The map key, not the raw Uri, is what the page must send back as "path".
            fileJson.put("uri", key);
            jsonArray.put(fileJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getGoBackResult(final boolean handled) {
        // JavascriptInterface methods are called off the UI thread, hence the post to the main
        // looper. Native back runs only when the page reports it did not handle it.
        if (!handled) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Calls Activity's own back handling directly; going through this class's
                        // override would ask the page again.
                        LilithPSPMainActivity.super.onBackPressed();
                    } catch (NullPointerException e) {
                        finish();
                    }
                }
            });
        }
    }

    private void showLoading() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String jsCode = "javascript:window.showLoading('UPLOADING_FILE');void(0);";
                mWebView.loadUrl(jsCode);
            }
        });

    }

    private void hideLoading() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String jsCode = "javascript:window.hideLoading();void(0);";
                mWebView.loadUrl(jsCode);
            }
        });

    }

    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            }
        }
    }

    public Intent uploadData = null;


    private void uploadImageWithJs(WebView webView, final String params, final BridgeHandler handler) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String path = jsonObject.optString("path");
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // path must be a key from the latest selection. An unknown key gives a null uri, whose
            // file name can't be read, and the catch below answers the page.
            Uri uri = mResultUriList.get(path);

            if (Utils.checkFileName(Utils.getFileName(context, uri))) {

                String videoTempPath = SdcardUtils.createTmpFilePathVideo(context);

                // The compression input is read from uploadData, the saved chooser result (first
                // clip item, else its data), so uploadData must still hold the selection that
                // produced path.
                final ClipData clipData = uploadData.getClipData();
                Uri data = null;
                if (clipData != null) {
                    data = clipData.getItemAt(0).getUri();
                } else {
                    data = uploadData.getData();
                }


                String inPath = FilePathUtil.getFilePath(LilithPSPMainActivity.this, data);
                VideoCompress.compressVideoLow(inPath, videoTempPath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.d("test", "压缩开始了");
                    }

                    @Override
                    public void onSuccess() {
                        // The compressed file is uploaded; a failed compression uploads the original.
                        OssUploader.getInstance().upload(false, webView, getApplicationContext(), params, null, videoTempPath, handler);
                    }

                    @Override
                    public void onFail() {
                        Log.d("test", "压缩onFail");
                        OssUploader.getInstance().upload(true, webView, getApplicationContext(), params, uri, null, handler);
                    }

                    @Override
                    public void onProgress(float percent) {
                        Log.d("test", " === 压缩 onProgress " + percent);
                    }
                });
            } else {
                OssUploader.getInstance().upload(true, webView, getApplicationContext(), params, uri, null, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing uri, still answers the handler with data.success =
            // 1 so the page receives a reply.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("handler", handler.handlerName);
                JSONObject data = new JSONObject();
                data.put("success", 1);
                jsonObject.put("data", data);
                handler.respond(mWebView, jsonObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    private void openImageChooserWithJs(final int code) {
        if (hasStoragePermission()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {

                    // setType after construction clears the MediaStore data Uri and the action is
                    // then replaced, so what is launched is ACTION_GET_CONTENT filtered by
                    // EXTRA_MIME_TYPES to images and videos.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                        // Single selection only.
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    }
                    i.setType("image/*, video/*");
                    i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                    // The request code chooses the branch in onActivityResult.
                    startActivityForResult(chooserIntent, code);
                }
            });
        } else {
            requestPermissions();
        }
    }


    private void showPermissionFirstDialog() {
        String dialogMsg = getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(dialogMsg)
                .setPositiveButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.saveIsFirstShow(context);
                        requestPermissions();
                    }
                })
                .setNegativeButton(R.string.lilithchat_sdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void showPermissionDialog(final int requestCode) {
        String dialogMsg = getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
        Snackbar snackbar = Utils.makeSnackbar(this, dialogMsg)
                .setAction(R.string.lilithchat_sdk_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, requestCode);
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
        View snackBarView = snackbar.getView();

        snackBarView.setBackgroundColor(getResources().getColor(R.color.lilithchat_sdk_color_65));
        snackbar.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, LilithPSPMainActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
            if (hasStoragePermission()) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        openImageChooserWithJs(selectTag);
                    }
                });
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial, only the settings shortcut can help; otherwise a toast is
        // shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDialog(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD);
        } else {
            Toast.makeText(context, R.string.lilithchat_sdk_dis_agree, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
            if (hasStoragePermission()) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        openImageChooserWithJs(selectTag);
                    }
                });
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }


    private boolean hasStoragePermission() {
        // Both read and write must be granted.
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void requestPermissions() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // context is set in initView; calling this earlier fails the cast.
        PermissionRequest permissionRequest = new PermissionRequest.Builder((Activity) context, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD, perms)
                .setRationale(R.string.lilithchat_sdk_extension_menu_album_permission_explain)
                .setPositiveButtonText(R.string.lilithchat_sdk_ok)
                .setNegativeButtonText(R.string.lilithchat_sdk_cancel)
                .build();
        EasyPermissions.requestPermissions(permissionRequest);
    }


    @Override
    public void onSafeAreaInsetsChanged(Rect rect, List<Rect> list) {
        // The header height equals the top safe inset, e.g. an 80 px inset gives an 80 px header.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rect.top);
        mHeader.setLayoutParams(layoutParams);
    }

    @Override
    public Set<String> getDisabledBrands() {
        // Returns null from the notch component listener.
        return null;
    }
}
