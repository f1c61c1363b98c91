package com.galnotra.sdk.abroad.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.BaseErrorMessages;
import com.galnotra.sdk.ErrorMessageProvider;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Shows the SDK's errors abroad (CommonWidgetUtils finds it by name): the text for the code, from
 * the given provider or else the common texts, with the code and the log session id.
 */
public class WidgetUtils {

    public static void handleCommonError(Context context, int code, String message, LoginType loginType, boolean show) {
        handleCommonError(context, code, message, loginType, show, new BaseErrorMessages());
    }

    public static void handleCommonError(Context context, int code, String message, LoginType loginType, boolean show,
                                         ErrorMessageProvider provider) {
        if (context == null || !show) {
            return;
        }
        String text = (provider == null ? new BaseErrorMessages() : provider).formatMessage(context, code, message);
        if (!TextUtils.isEmpty(text)) {
            ToastBuilder.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
