/*
 * Checks how the email and SMS error tables turn a numeric code and optional server text into the
 * text shown to the player. Expected strings are built from the app's own resources and the log
 * session id, so they follow both.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The session id goes on its own line after the code, so every formatted message must end with
     * exactly this suffix.
     */
    private final String session = "\n" + LogConfigSettingHelper.getInstance().getLogSessionId();

    @Test
    public void textsCarryTheNormalisedCodeAndTheLogSession() {
        // 12006 is short, so 20000000 is added and the text shows 20012006. The server text is
        // ignored because the table has its own string for this code.
        assertEquals(context.getString(R.string.lilith_sdk_email_mailhasbind) + "(20012006)" + session,
                EmailErrorMessages.INSTANCE.formatMessage(context, 12006, "server text"));
        assertEquals(context.getString(R.string.lilith_sdk_email_bindfail) + "(10020204)" + session,
                EmailErrorMessages.INSTANCE.formatMessage(context, 10020204, null));
        assertEquals(context.getString(R.string.lilith_sdk_send_captcha_fail) + "(10020204)" + session,
                SmsErrorMessages.INSTANCE.formatMessage(context, 10020204, null));
        assertEquals(context.getString(R.string.lilith_sdk_abroad_err_network) + "(-2)" + session,
                SmsErrorMessages.INSTANCE.formatMessage(context, -2, null));
        // A code with no table entry falls back to the server text, and 777 shows as 20000777.
        assertEquals("Try later(20000777)" + session, EmailErrorMessages.INSTANCE.formatMessage(context, 777, "Try later"));
        // With neither a table entry nor server text, the raw 778 fills the connection-error
        // template and no bracketed code is added.
        assertEquals(context.getString(R.string.lilith_sdk_abroad_err_connection, "778") + session,
                EmailErrorMessages.INSTANCE.formatMessage(context, 778, null));
        // Without a context no resource can be read, so the result is empty.
        assertEquals("", EmailErrorMessages.INSTANCE.formatMessage(null, 12006, null));
    }

    @Test
    public void onlyShortNonNegativeCodesAreNormalised() {
        // Negative codes and long codes pass through unchanged, while 0 and 150 gain 20000000.
        assertEquals(-2, EmailErrorMessages.INSTANCE.normalizeCode(-2));
        assertEquals(20000150, EmailErrorMessages.INSTANCE.normalizeCode(150));
        assertEquals(10020202, SmsErrorMessages.INSTANCE.normalizeCode(10020202));
        assertEquals(20000000, SmsErrorMessages.INSTANCE.normalizeCode(0));
    }
}
