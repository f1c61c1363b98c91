package com.galnotra.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import standin.SdkServer;

/**
 * Starts the SDK runtime with its host setting pointed at the SDK server stand-in (its TLS front
 * on the debug port), trusting only the stand-in's key.
 */
public abstract class SdkStandInTest {

    protected Context context;
    protected SdkServer server;
    protected SdkManager sdk;

    @Before
    public void startSdk() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new SdkServer();
        String host = server.startTls();
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.clientSocketFactory());
        sdk = SdkManager.getInstance();
        sdk.init(context);
        sdk.getConfig().setSdkHostUrl(host);
        sdk.getConfig().setSDKDebug(true);
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    /**
     * Lets the work a test started on the SDK's own threads end while the main looper runs (their
     * callbacks come back on it), so none of it is left waiting to block the next test.
     */
    protected void settle() throws InterruptedException {
        SdkManager.ThreadHandlers threads = sdk.getThreadHandlers();
        for (int pass = 0; pass < 3; pass++) {
            for (Handler handler : new Handler[]{threads.getSubThreadHandler(), threads.getWorkerHandler(),
                    threads.getConsumeHandler(), threads.getNetworkHandler()}) {
                CountDownLatch done = new CountDownLatch(1);
                handler.post(done::countDown);
                await(() -> done.getCount() == 0);
            }
        }
    }

    protected AccountComponent account() {
        return (AccountComponent) sdk.getComponent(0);
    }

    /** A guest the stand-in knows: its token is the one the stand-in gives for the uid. */
    protected User signIn(long uid) {
        User user = new User(uid, SdkServer.tokenFor(uid), LoginType.TYPE_QUICK_LOGIN);
        account().setUser(user);
        return user;
    }

    /** Runs the main looper until done, for up to ten seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
