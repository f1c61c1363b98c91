/*
 * Checks the identity check (300), the real-name submission (320) and the identity query (323),
 * including the checks that fail them. Results hears two handlers. Its own onSuccess and onFailure
 * are labelled 320 whatever type arrives. An inner AsyncUpdater records only types 300 and 323
 * from the first two result values. next() waits for one more record, so each assertion reads the
 * outcome of the call just before it.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends SdkStandInTest {

    /** Records the results of requests 300, 320 and 323 as "type:values". */
    static class Results extends ResultUpdater {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onSuccess(int type, int code, Map<String, String> params) {
            seen.add("320:ok:" + code);
        }

        @Override
        public void onFailure(int type, int code, Map<String, String> params) {
            seen.add("320:failed:" + code);
        }

        /**
         * result[0] and result[1] are recorded as they come, and in these tests they read as a
         * success flag and a code.
         */
        AsyncUpdater identity = new AsyncUpdater() {
            @Override
            public void onUpdate(int type, Object[] result) {
                if (type == 300 || type == 323) {
                    seen.add(type + ":" + result[0] + ":" + result[1]);
                }
            }
        };

        String next() throws InterruptedException {
            int before = seen.size();
            await(() -> seen.size() > before);
            return seen.get(before);
        }
    }

    /**
     * Both handlers are added for main-thread async delivery, so next() waits for each record
     * instead of reading the list at once.
     */
    private Results listen() {
        Results results = new Results();
        sdk.addHandler(results, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
        sdk.addHandler(results.identity, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
        return results;
    }

    @Test
    public void verifiedIdentityMarksTheAccount() throws Exception {
        Results results = listen();
        User user = signIn(42);
        IdentityVerifier identity = (IdentityVerifier) sdk.getHandler(SdkManager.HANDLER_IDENTITY);

        // A passed check marks the current user identified. Abuse prevention depends on the number
        // given: the second check, with a different number, turns it off.
        identity.verifyIdentity("Li Lei", "11010520100307001X");
        assertEquals("300:true:0", results.next());
        assertTrue(user.userInfo.isIdentified());
        assertTrue(user.userInfo.isAbusePrevented());

        identity.verifyIdentity("Li Lei", "11010519900307001X");
        assertEquals("300:true:0", results.next());
        assertFalse(user.userInfo.isAbusePrevented());

        // Signing in as 43 makes a new current user, and the real-name submission marks that user.
        User other = signIn(43);
        RealNameVerifier realName = (RealNameVerifier) sdk.getHandler(SdkManager.HANDLER_REAL_NAME);
        realName.submitIdentity("Nguyen An", "1990-03-07", "079090001234", "1", "Ha Noi", "2015-05-05",
                "an@example.com", "0912345678");
        assertEquals("320:ok:0", results.next());
        assertTrue(other.userInfo.isIdentified());
    }

    @Test
    public void checksBeforeSendingReportTheirCode() throws Exception {
        Results results = listen();
        account().setUser(null);
        IdentityVerifier identity = (IdentityVerifier) sdk.getHandler(SdkManager.HANDLER_IDENTITY);
        RealNameVerifier realName = (RealNameVerifier) sdk.getHandler(SdkManager.HANDLER_REAL_NAME);

        // With no signed-in user the check fails with 10020013, and a null number fails with
        // 10021002.
        identity.verifyIdentity("Li Lei", "11010519900307001X");
        assertEquals("300:false:10020013", results.next());
        identity.verifyIdentity("Li Lei", null);
        assertEquals("300:false:10021002", results.next());

        // A missing id number fails the submission with 10021002 and shows the real-name toast.
        realName.submitIdentity("Nguyen An", "1990-03-07", null, "1", "Ha Noi", "2015-05-05", "", "");
        assertEquals("320:failed:10021002", results.next());
        assertEquals(context.getString(R.string.lilith_sdk_new_real_name_toast_content), ShadowToast.getTextOfLatestToast());

        signIn(42);
        identity.queryIdentity();
        // The query made while signed in reports false with 10021003.
        assertEquals("323:false:10021003", results.next());

        // a reply that comes after the player signed out
        account().setUser(null);
        // A reply claiming real-name status still fails with 10020013 once no user is signed in,
        // because the current user is looked up when the reply is handled.
        identity.onCallback(323, null, null, true, 0, new JSONObject("{\"is_rn\":true}"), new JSONObject());
        assertEquals("323:false:10020013", results.next());
    }
}
