/*
 * Shows a protocol text with a logo in one of two styles picked by an intent extra: a reading page
 * with the title bar's left button, or a dialog-style page with cancel and confirm buttons.
 * onCreate binds the views and then loads the content and logo on an SDK executor thread. Asset
 * override files are preferred, with raw and drawable resources chosen by feature switches as
 * fallbacks, and the results are posted back to the main looper. Confirm finishes with RESULT_OK.
 * Cancel, and back in dialog style, open a warning whose exit button broadcasts type 2, finishes
 * all activities and asks the SDK to exit after 300 ms. The dialog field is shared by showDialog,
 * dismissDialog and isDialogShowing.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.FileUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkInfoType;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.util.AppUtils;

public class ProtocolActivity extends CommonTitleActivity implements View.OnClickListener{
    /**
     * Intent extra read in onCreate; the expected values are STYLE_PROTOCOL and STYLE_DIALOG.
     */
    public static final String STYLE_KEY = "protocol_style";
    public static final int STYLE_PROTOCOL = 0;
    public static final int STYLE_DIALOG = 1;

    /**
     * Asset names looked up before the bundled resources; a missing or empty asset falls through
     * to the resource choice in the background task.
     */
    public static final String LOGO_FILE_NAME = "lilith_sdk_override_protocol_logo.png";
    public static final String CONTENT_FILE_NAME = "lilith_sdk_override_protocol_content.txt";

    /**
     * Stays 0 (STYLE_PROTOCOL) when there is no intent or no style extra.
     */
    public int protocolStyle;
    public TextView titleView;
    public View buttonGroup;
    public TextView contentView;
    public ImageView logoView;
    public Button cancelButton;
    public Button confirmButton;
    /**
     * Null until showDialog builds a warning; dismissDialog resets it to null.
     */
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Any other value skips both style branches below, so the buttons keep the layout's
            // visibility and get no listeners.
            protocolStyle = intent.getIntExtra(STYLE_KEY, STYLE_PROTOCOL);
        }

        // The config flag defaults to true; finish() does not return from onCreate, so the view
        // setup below still runs before the activity closes.
        boolean isShowProtocolAgreement = AppUtils.getConfigValue(getApplicationContext(),
                "lilith_sdk_show_agreement", true);
        if (!isShowProtocolAgreement) {
            setResult(android.app.Activity.RESULT_OK);
            this.finish();
        }

        setContentView(R.layout.lilith_sdk_abroad_activity_protocol);
        // Zero margins let the protocol layout fill the content area.
        setContentMargins(new Rect(0, 0, 0, 0));
        contentView = findViewById(R.id.protocol_content);
        buttonGroup = findViewById(R.id.btn_group);
        titleView = findViewById(R.id.protocol_title_text);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        logoView = findViewById(R.id.iv_lilith_logo);

        // Only the dialog style registers the button listeners, so onClick can fire only in that
        // style.
        if (protocolStyle == STYLE_PROTOCOL) {
            setLeftButtonVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.GONE);
        } else if (protocolStyle == STYLE_DIALOG) {
            setLeftButtonVisibility(View.GONE);
            buttonGroup.setVisibility(View.VISIBLE);

            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }

        // The English switch relabels the buttons even in the reading style, where they stay
        // hidden.
        if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_SHOW_PROTOCOL_EN)) {
            titleView.setText(R.string.lilith_sdk_abroad_protocol_en_title);
            confirmButton.setText(R.string.lilith_sdk_abroad_common_accept);
            cancelButton.setText(R.string.lilith_sdk_abroad_common_decline);
        }

        // Load the protocol text and logo off the main thread, then show them on the UI thread
        SdkManager.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Fallback order: asset file, then the ban-logo raw text if that switch is on,
                // else the English raw text if that switch is on, else the default raw text.
                String protocolContent = FileUtils.assetResult(ProtocolActivity.this, CONTENT_FILE_NAME);
                if (TextUtils.isEmpty(protocolContent)) {
                    if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_SHOW_LILITH_BAN_LOGO)) {
                        protocolContent = FileUtils.readRawResource(ProtocolActivity.this, R.raw.lilith_sdk_abroad_banana_protocol);
                    } else {
                        if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_SHOW_PROTOCOL_EN)) {
                            protocolContent = FileUtils.readRawResource(ProtocolActivity.this, R.raw.lilith_sdk_abroad_en_protocol);
                        } else {
                            protocolContent = FileUtils.readRawResource(ProtocolActivity.this, R.raw.lilith_sdk_abroad_protocol);
                        }
                    }
                }

                // Same pattern for the logo: the asset image first, then a drawable chosen by the
                // ban-logo switch; 480 is passed through as given.
                Drawable logoDrawable = FileUtils.loadDrawableFromAsset(ProtocolActivity.this, LOGO_FILE_NAME, 480);
                if (logoDrawable == null) {
                    if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_SHOW_LILITH_BAN_LOGO)) {
                        logoDrawable = getResources().getDrawable(
                                R.drawable.lilith_sdk_abroad_banana_logo_title);
                    } else {
                        logoDrawable = getResources().getDrawable(R.drawable.lilith_sdk_abroad_logo_title);
                    }
                }

                // Final copies so the posted Runnable can capture the values picked on the worker
                // thread.
                final String contentCopy = protocolContent;
                final Drawable logoCopy = logoDrawable;
                // View updates must run on the main thread, hence the Handler on the main looper;
                // INVISIBLE keeps the logo's space in the layout when the hide switch is on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getContentView(ProtocolActivity.this).setText(contentCopy);
                        getLogoView(ProtocolActivity.this).setImageDrawable(logoCopy);
                        if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_INFO_SDK_HIDE_LOGO)) {
                            getLogoView(ProtocolActivity.this).setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel does not finish; it only opens the warning, so the user must confirm or exit from
        // there.
        if (v == cancelButton) {
            showDialog();
        } else if (v == confirmButton) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void handleBack() {
        // In dialog style back toggles the warning: it dismisses the warning if one is up, else
        // shows it; other styles use the title activity's default back.
        if (protocolStyle == STYLE_DIALOG) {
            if (isDialogShowing()) {
                dismissDialog();
            } else {
                showDialog();
            }
        } else {
            super.handleBack();
        }
    }

    public static TextView getContentView(ProtocolActivity activity) {
        return activity.contentView;
    }

    public static ImageView getLogoView(ProtocolActivity activity) {
        return activity.logoView;
    }

    /**
     * Exceptions from dismiss are printed and swallowed, and the field is cleared either way so
     * the next showDialog builds a fresh dialog.
     */
    private void dismissDialog() {
        if (!isDialogShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = null;
    }

    /**
     * A dialog closed by its own button stays in the field but reports not showing, so it counts
     * as closed here.
     */
    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The guard keeps repeated cancel or back presses from stacking warnings; setCancelable(false)
     * plus no outside-touch cancel leave the two buttons as the only way out.
     */
    private void showDialog() {
        if (isDialogShowing()) {
            return;
        }

        dialog = CommonWidgetUtils.createAlertDialogBuilder(ProtocolActivity.this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_abroad_protocol_warning)
                .setPositiveButton(R.string.lilith_sdk_abroad_common_return,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This parameter shadows the field; nothing is done once the
                                // activity is finishing.
                                if (dialog == null || isFinishing()) {
                                    return;
                                }

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).setNegativeButton(R.string.lilith_sdk_abroad_common_exit, new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit path sends a broadcast whose action comes from
                        // SdkPaths.getSdkDataDir, with type 2, then closes every activity before
                        // the delayed SDK exit.
                        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(ProtocolActivity.this));
                        intent.putExtra("type", 2);
                        sendBroadcast(intent);
                        finishAllActivities();

                        SdkManager.getInstance().exitAfterDelay(300L);
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        CommonWidgetUtils.applyFullscreenFlag(dialog, null);

        dialog.show();
    }
}
