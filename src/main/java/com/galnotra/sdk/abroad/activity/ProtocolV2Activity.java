/*
 * Second-version protocol screen: a tips text followed by tappable terms, privacy and optional
 * management-rules links that open in the base class's web view, plus a one-button or two-button
 * group. onCreate picks a portrait or landscape layout. readIntentState then gathers feature
 * switches, orientation, intent extras and configured URLs and calls initWebLayout, and initViews
 * builds the link spans and wires the buttons. In the two-button style, declining either finishes
 * with an agree broadcast or, when useCallback is off, swaps to a confirmation panel whose buttons
 * go back or quit the app. Accepting saves the EULA version, and the back key follows the same
 * paths through handleBackKey.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.FileUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkInfoType;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.UrlClickSpan;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LLog;

public class ProtocolV2Activity extends ProtocolBaseActivity  implements View.OnClickListener {

    /**
     * Same key string as ProtocolActivity's style extra.
     */
    public static final String STYLE_EXTRA_KEY = "protocol_style";
    /**
     * When true, declining in the two-button style finishes with an agree broadcast instead of
     * showing the confirmation panel, and accepting sends the confirm broadcast.
     */
    public static final String USE_CALLBACK_EXTRA_KEY = "protocol_use_callback";
    /**
     * Fallbacks used only when the configured URL is empty and the Vietnam switch is off.
     */
    public static final String DEFAULT_TERMS_URL = "https://www.studio.example/termofservice";
    public static final String DEFAULT_PRIVACY_URL = "https://www.studio.example/privacy";
    public static final int STYLE_SINGLE = 1;
    public static final int STYLE_DOUBLE = 2;


    public LinearLayout group2Layout;
    public LinearLayout group1Layout;
    public Button noAgreeButton;
    public Button confirmBackButton;
    public LinearLayout contentShowLayout;
    public LinearLayout confirmContentLayout;

    public ImageView logoImage;
    public TextView contentText;
    public Button group1ConfirmButton;
    public Button group2CancelButton;
    public Button group2ConfirmButton;

    public int orientation;
    public String userRuleUrl;

    public static final String LOG_TAG = "ProtocolV2Activity";

    public boolean hideLogo;
    public boolean showOriProtocol;
    public boolean showBanLogo;
    /**
     * -1 means no version was supplied; any other value comes from the "eula_version" extra and is
     * saved on accept.
     */
    public long eulaVersion = -1L;

    public String privacyUrl;
    public String termsUrl;


    public int protocolStyle = STYLE_SINGLE;
    public boolean useCallback = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen once from the current configuration, so both layouts must hold
        // every id used here and in the base class.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2);
        } else {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2_land);
        }

        // readIntentState must come first: it calls initWebLayout to bind the base views, and it
        // sets the style and flags that initViews reads.
        readIntentState();

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The web container is bound in initWebLayout; while it is showing, the base class
            // handles back for web history.
            if (this.webViewContainer.getVisibility() == View.GONE) {
                handleBackKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readIntentState() {
        hideLogo = FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_HIDE_LOGO);
        showOriProtocol = FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL);
        showBanLogo = FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_SHOW_LILITH_BAN_LOGO);

        Configuration configuration = getResources().getConfiguration();
        try {
            // -1 falls back to the configuration. Example: on a landscape device with -1 this
            // becomes SCREEN_ORIENTATION_LANDSCAPE, which initWebLayout then requests; an
            // exception gives UNSPECIFIED.
            orientation = BaseActivity.getScreenOrientation();
            if (orientation == -1) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }else{
                    orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ;
        }

        Intent intent = getIntent();
        // hasExtra checks keep the field defaults when an extra is absent.
        if (intent.hasExtra(STYLE_EXTRA_KEY)) {
            protocolStyle = intent.getIntExtra(STYLE_EXTRA_KEY, STYLE_SINGLE);
        }

        if (intent.hasExtra(USE_CALLBACK_EXTRA_KEY)) {
            useCallback = intent.getBooleanExtra(USE_CALLBACK_EXTRA_KEY, true);
        }

        if (intent.hasExtra("eula_version")) {
            eulaVersion = intent.getLongExtra("eula_version", -1);
        }

        // An EULA version update always shows both buttons and never uses the callback
        if (eulaVersion != -1) {
            useCallback = false;
            protocolStyle = intent.getIntExtra(STYLE_EXTRA_KEY, STYLE_DOUBLE);
        }

        termsUrl = SdkManager.getInstance().getConfig().getTermUrl();
        privacyUrl = SdkManager.getInstance().getConfig().getPrivacyUrl();
        userRuleUrl = SdkManager.getInstance().getConfig().getUserRuleUrl();

        // With the Vietnam switch on, empty URLs stay empty; userRuleUrl never gets a default.
        if (!FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_IS_VIETNAM)) {
            if (TextUtils.isEmpty(termsUrl)) {
                LLog.w("ProtocolV2", " config custom url ,protocolTermUrl -->" + termsUrl + " cant matches REGEXSTR ,can use dealutUrl ,defalutTermsUrl-->" + DEFAULT_TERMS_URL);
                termsUrl = DEFAULT_TERMS_URL;
            }
            if (TextUtils.isEmpty(privacyUrl)) {
                LLog.w("ProtocolV2", " config custom url ,protocolPolicyUrl -->" + privacyUrl + " cant matches REGEXSTR ,can use dealutUrl ,defalutPrivateUrl-->" + DEFAULT_PRIVACY_URL);
                privacyUrl = DEFAULT_PRIVACY_URL;
            }
        }
        // This binds the base class's views and starts the notch setup, so it relies on
        // setContentView having run in onCreate.
        initWebLayout(this, orientation);
    }

    private void initViews() {
        contentShowLayout = findViewById(R.id.ll_abroad_protocol_content_show);
        confirmContentLayout = findViewById(R.id.ll_abroad_protocol_content_confirm);
        group1Layout = findViewById(R.id.ll_abroad_protocol_btn_group1);
        group2Layout = findViewById(R.id.ll_abroad_protocol_btn_group2);
        group1ConfirmButton = findViewById(R.id.btn_abroad_protocol_g1_confirm);
        group2CancelButton = findViewById(R.id.btn_abroad_protocol_g2_cancel);
        group2ConfirmButton = findViewById(R.id.btn_abroad_protocol_g2_confirm);
        logoImage = findViewById(R.id.iv_abroad_protocol_logo);
        contentText = findViewById(R.id.tv_abroad_protocol_content);

        noAgreeButton = findViewById(R.id.btn_protocol_confirm_noagree);
        confirmBackButton = findViewById(R.id.btn_protocol_confrim_back);

        contentShowLayout.setVisibility(View.VISIBLE);
        confirmContentLayout.setVisibility(View.GONE);

        String protocolTips = getResources().getString(R.string.lilith_sdk_abroad_protocol_tips);
        // Tips choice: the default string; the original-protocol string when that switch and
        // hide-logo are on without ban-logo; the ban-logo raw text when ban-logo and hide-logo are
        // on without original-protocol.
        if (showOriProtocol && !showBanLogo && hideLogo) {
            protocolTips = getResources().getString(R.string.lilith_sdk_abroad_protocol_ori_tips);
        }

        if (showBanLogo && !showOriProtocol && hideLogo) {
            contentShowLayout.setVisibility(View.VISIBLE);
            protocolTips = FileUtils.readRawResource(this, R.raw.lilith_sdk_abroad_banana_protocol);
        }
        final String protocolTerms = getResources().getString(R.string.lilith_sdk_abroad_protocol_terms);
        final String protocolPolicy = getResources().getString(R.string.lilith_sdk_abroad_protocol_policy);
        final String protocolManagerRules = getResources().getString(R.string.lilith_sdk_abroad_protocol_manage_rule);

        contentText.setText(protocolTips);
        // Each link gets its own color span, since one span object attaches to only one range.
        ForegroundColorSpan termsColor = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan policyColor = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan manageRulesColor = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        SpannableString termsSpan = new SpannableString(protocolTerms);
        // The click reads the URL through the static getter when tapped, so it uses the field
        // values set in readIntentState.
        termsSpan.setSpan(new UrlClickSpan() {
            @Override
            public void onClick(View view) {
                Log.d(LOG_TAG, "protocolTermUrl==" + getTermsUrl(ProtocolV2Activity.this));
                loadWebUrl(getTermsUrl(ProtocolV2Activity.this), protocolTerms);
            }
        }, 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsSpan.setSpan(termsColor, 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString policySpan = new SpannableString(protocolPolicy);
        policySpan.setSpan(new UrlClickSpan() {
            @Override
            public void onClick(View view) {
                Log.d(LOG_TAG, "protocolPolicyUrl==" + getPrivacyUrl(ProtocolV2Activity.this));
                loadWebUrl(getPrivacyUrl(ProtocolV2Activity.this), protocolPolicy);
            }
        }, 0, policySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policySpan.setSpan(policyColor, 0, policySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userRuleSpan = new SpannableString(protocolManagerRules);
        userRuleSpan.setSpan(new UrlClickSpan() {
            @Override
            public void onClick(View view) {
                Log.d(LOG_TAG, "protocolManagerRules==" + getUserRuleUrl(ProtocolV2Activity.this));
                loadWebUrl(getUserRuleUrl(ProtocolV2Activity.this), protocolManagerRules);
            }
        }, 0, userRuleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userRuleSpan.setSpan(manageRulesColor, 0, userRuleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Text order: tips, terms, a space, policy, then a space and the rules link only when
        // showOriProtocol is on.
        contentText.append(termsSpan);
        contentText.append(" ");
        contentText.append(policySpan);
        if (showOriProtocol) {
            contentText.append(" ");
            contentText.append(userRuleSpan);
        }
        // LinkMovementMethod is required for the click spans to receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        group1ConfirmButton.setOnClickListener(this);
        group2CancelButton.setOnClickListener(this);
        group2ConfirmButton.setOnClickListener(this);

        confirmBackButton.setOnClickListener(this);
        noAgreeButton.setOnClickListener(this);


        // Any other style value leaves both groups as the layout defines them.
        if (protocolStyle == STYLE_SINGLE) {
            group2Layout.setVisibility(View.GONE);
            group1Layout.setVisibility(View.VISIBLE);
        } else if (protocolStyle == STYLE_DOUBLE) {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.VISIBLE);
        }

        // Logo rules run in order and later ones win: the hide switch (the same one as hideLogo)
        // makes it INVISIBLE, then the original-protocol or ban-logo combinations show an
        // alternative image, and UI-less mode overrides all.
        if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_HIDE_LOGO)) {
            logoImage.setVisibility(View.INVISIBLE);
        }

        if (showOriProtocol && hideLogo && !showBanLogo) {
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageResource(R.drawable.lilith_sdk_abroad_logo_ori);
        }

        if (showBanLogo && hideLogo && !showOriProtocol) {
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageResource(R.drawable.lilith_sdk_abroad_banana_logo_title);
        }

        if (SdkManager.getInstance().isUiless()) {
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageResource(R.drawable.lilith_sdk_sp_uiless_title_far_light_title);
        }
    }

    @Override
    public void onClick(View v) {
        // One-button confirm finishes without a broadcast or a EULA save.
        if (v == group1ConfirmButton) {
            finishWithResultOk();
        } else if (v == group2CancelButton) {
            // Without callback mode, declining only swaps to the confirmation panel; the activity
            // stays open.
            boolean backToProtocolContent = !useCallback;
            if (backToProtocolContent) {
                setConfirmVisible(true);
            } else {
                sendAgreeBroadcast();
                finishWithResultOk();
            }
        } else if (v == group2ConfirmButton) {
            if (useCallback) {
                sendConfirmBroadcast();
            }
            // Saves whatever eulaVersion holds, which is -1 when no version extra came.
            saveEulaVersion(eulaVersion);
            finishWithResultOk();
        } else if (v == confirmBackButton) {
            setConfirmVisible(false);
        } else if (v ==noAgreeButton) {
            // Quitting stores -1, then takes the same exit path as ProtocolActivity's exit button:
            // the type 2 broadcast, closing all activities and the delayed SDK exit.
            saveEulaVersion(-1);
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(ProtocolV2Activity.this));
            intent.putExtra("type", 2);
            sendBroadcast(intent);
            finishAllActivities();
            SdkManager.getInstance().exitAfterDelay(300L);
        }
    }

    /**
     * Left empty so the system back callback cannot close the screen; the back key is handled in
     * onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * commit() writes synchronously, so the value is stored before finish runs; a null preferences
     * object skips the write.
     */
    private void saveEulaVersion(long version) {
        SharedPreferences share = SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.versionNotifyKey, Context.MODE_PRIVATE);
        if (share != null) {
            share.edit().putLong("eula_version", version).commit();
        }
    }

    public static String getTermsUrl(ProtocolV2Activity activity) {
        return activity.termsUrl;
    }

    public static String getPrivacyUrl(ProtocolV2Activity activity) {
        return activity.privacyUrl;
    }

    public static String getUserRuleUrl(ProtocolV2Activity activity) {
        return activity.userRuleUrl;
    }

    /**
     * Keeps the two panels exclusive: one is VISIBLE while the other is GONE.
     */
    private void setConfirmVisible(boolean visible) {
        confirmContentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentShowLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Type 29, sent when the user declines or presses back in callback mode.
     */
    private void sendAgreeBroadcast() {
        LLog.re(LOG_TAG, "sendUserConfirmBroadcast");
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(ProtocolV2Activity.this));
        intent.putExtra("type", 29);
        sendBroadcast(intent);
    }

    /**
     * Type 30, sent on two-button accept in callback mode.
     */
    private void sendConfirmBroadcast() {
        LLog.re(LOG_TAG, "sendUserConfirmBroadcast");
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(ProtocolV2Activity.this));
        intent.putExtra("type", 30);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * One-button style finishes with RESULT_OK. In two-button style, back on the protocol panel
     * acts like decline (an agree broadcast and finish in callback mode, else the confirmation
     * panel), and back on the confirmation panel returns to the protocol panel.
     */
    private void handleBackKey() {
        if (protocolStyle != STYLE_SINGLE) {
            if (confirmContentLayout.getVisibility() != View.VISIBLE) {
                if (useCallback) {
                    sendAgreeBroadcast();
                    finishWithResultOk();
                    return;
                }
                setConfirmVisible(true);
            } else {
                setConfirmVisible(false);
            }
        } else {
            finishWithResultOk();
        }
    }
}
