/*
 * Drives the third-party login strategies in Robolectric, with a plain Activity acting as the
 * game. A bind, switch or link call opens UILessLoginActivity, a row of its list is tapped, and
 * the provider's own screen is answered by hand with a result intent. Each flow test runs the main
 * looper until the inherited heard list gets its first line, then compares it with the expected
 * outcome, user id, token and login type, often checking the latest toast and current user too.
 * The share tests check the intents and the file handed to a registered Twitter composer.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bytedance.sdk.open.tiktok.api.AuthorizeActivity;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.screens.BaseActivityTest;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.SdkServer;

/**
 * The Google, TikTok and Twitter logins, from the game's call through the sign-in stand-ins and
 * the SDK server stand-in to the game's observer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends EntryTestBase {

    /**
     * Every SDK call in these tests is handed this one activity, and reportOnCreate tells the
     * entry of its creation before each test.
     */
    private Activity game;
    /**
     * Controller of the last login screen opened; it is kept so that a test walking through
     * several flows can destroy the old screen before the next call opens another.
     */
    private ActivityController<UILessLoginActivity> opened;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        lilith.reportOnCreate(game);
    }

    private UILessLoginActivity openScreen() throws Exception {
        // Builds the screen from the intent that awaitStarted waits for, so it gets the extras the
        // login call put on it; setup runs create, start and resume.
        opened = Robolectric.buildActivity(UILessLoginActivity.class, awaitStarted(UILessLoginActivity.class)).setup();
        return opened.get();
    }

    /** switchOrLinkAccount's list, with the given method tapped. */
    private UILessLoginActivity tap(LoginType type) throws Exception {
        // The game's call has to come first, since openScreen waits for the intent this call
        // starts.
        lilith.switchOrLinkAccount(game);
        return tap(openScreen(), type);
    }

    /** The screen's row of the given method, tapped. */
    private static UILessLoginActivity tap(UILessLoginActivity screen, LoginType type) {
        // The list is taken as the first child of the content view, so this depends on the screen
        // placing its ListView directly there.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        int item = 0;
        // There is no bound check on the index, so the wanted login type must be one of the list's
        // rows.
        while (((LoginInfo) list.getItemAtPosition(item)).getType() != type.getLoginType()) {
            item++;
        }
        // The click gets a row view built by the adapter, so the screen's item listener fires as
        // it would on a real tap; position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return screen;
    }

    /** The next screen of the given class opened for a result. */
    private static Intent awaitForResult(Activity screen, Class<? extends Activity> target) throws Exception {
        // A one-slot array lets the lambda below pass the found intent out, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each pass drains every start-for-result queued so far; entries with a negative
            // request code or another class are consumed and skipped, so a later call will not see
            // them again.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode >= 0 && next.intent.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Google's sign-in screen, opened by the strategy, answered with the given data. */
    private static void answerGoogle(UILessLoginActivity screen, int resultCode, Intent data) throws Exception {
        // Sending the result back with the very intent the screen started is how Robolectric
        // matches it to the pending request code.
        shadowOf(screen).receiveResult(awaitForResult(screen, SignInHubActivity.class), resultCode, data);
    }

    @Test
    public void aGoogleAccountTappedIsLinkedToThePlayer() throws Exception {
        // With player 4242 signed in first, the Google tap becomes a link to that player, so the
        // bind line carries 4242 and the token SdkServer.tokenFor gives it.
        signIn(4242);
        UILessLoginActivity screen = tap(LoginType.TYPE_GOOGLE_LOGIN);
        answerGoogle(screen, Activity.RESULT_OK, GoogleSignIn.signedInResultForTest("g-2001", "id-token-2001"));
        await(() -> !heard.isEmpty());

        assertEquals("bind true 4242 " + SdkServer.tokenFor(4242) + " TYPE_GOOGLE_LOGIN", heard.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCancelledGoogleSignInFailsTheLink() throws Exception {
        signIn(4242);
        UILessLoginActivity screen = tap(LoginType.TYPE_GOOGLE_LOGIN);
        Intent signIn = awaitForResult(screen, SignInHubActivity.class);
        // Here the sign-in hub really runs with the screen's intent and is given no answer;
        // whatever result code and intent it holds are passed back, and the test expects that to
        // fail the link.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(screen).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        await(() -> !heard.isEmpty());

        // A failed bind reports false, uid 0 and null token and type, while the player signed in
        // before stays current.
        assertEquals("bind false 0 null null", heard.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("12501"));
        assertEquals(4242, lilith.queryCurrentUser().getAppUid());
    }

    @Test
    public void aGoogleAccountBoundElsewhereFailsALinkOnlyAndIsOtherwiseOfferedAndSwitchedTo() throws Exception {
        // First pass: player 5001 links account g-3003, so on the server that account now belongs
        // to 5001.
        signIn(5001);
        answerGoogle(tap(LoginType.TYPE_GOOGLE_LOGIN), Activity.RESULT_OK, GoogleSignIn.signedInResultForTest("g-3003", "t1"));
        await(() -> !heard.isEmpty());
        heard.clear();
        // The finished screen is destroyed so that the next openScreen builds a fresh one.
        opened.destroy();

        signIn(4242);
        // Through startBindAccount, account g-3003, already held by 5001, must fail for player
        // 4242, show the bound-account toast built with Google for both format arguments, and open
        // no dialog.
        lilith.startBindAccount(game);
        answerGoogle(tap(openScreen(), LoginType.TYPE_GOOGLE_LOGIN), Activity.RESULT_OK, GoogleSignIn.signedInResultForTest("g-3003", "t2"));
        await(() -> !heard.isEmpty());
        assertEquals("bind false 0 null null", heard.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.lilith_sdk_abroad_err_login_bound, "Google", "Google")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        heard.clear();
        opened.destroy();

        // The same account through switchOrLinkAccount is offered as a switch instead: a dialog
        // appears, and its positive button is clicked to accept.
        UILessLoginActivity screen = tap(LoginType.TYPE_GOOGLE_LOGIN);
        answerGoogle(screen, Activity.RESULT_OK, GoogleSignIn.signedInResultForTest("g-3003", "t2"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !heard.isEmpty());

        // After the accepted switch, the current user is 5001, with 5001's token and the Google
        // login type.
        assertEquals("switch 5001 " + SdkServer.tokenFor(5001) + " TYPE_GOOGLE_LOGIN", heard.get(0));
        assertEquals(5001, lilith.queryCurrentUser().getAppUid());
    }

    @Test
    public void theGoogleButtonHasGrayText() {
        // Builds the Google strategy outside any flow, with a null third argument, and creates its
        // button with argument 0 only to read the text colour.
        Button google = (Button) FeatureSwitch.getInstance().createLoginStrategy(game, LoginType.TYPE_GOOGLE_LOGIN, null).createLoginButton(0);

        assertEquals(context.getColor(R.color.lilith_sdk_abroad_font_gray), google.getCurrentTextColor());
    }

    @Test
    public void aRefusedServerLoginFailsTheSwitchWithItsError() throws Exception {
        signIn(4242);
        // Called with a login type, startSwitchAccount needs no row tap; once the screen is open,
        // Google's sign-in is answered directly.
        lilith.startSwitchAccount(game, LoginType.TYPE_GOOGLE_LOGIN);
        // A Google account that gives no id token: the server has nothing to check.
        answerGoogle(openScreen(), Activity.RESULT_OK, GoogleSignIn.signedInResultForTest("g-4004", null));
        await(() -> !heard.isEmpty());

        // The switch fails with SdkServer.CODE_PARAMS, the toast shows the same code, and player
        // 4242 stays current.
        assertEquals("switch failed TYPE_GOOGLE_LOGIN " + SdkServer.CODE_PARAMS, heard.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(SdkServer.CODE_PARAMS)));
        assertEquals(4242, lilith.queryCurrentUser().getAppUid());
    }

    @Test
    public void aTikTokAccountTappedIsLinkedToThePlayer() throws Exception {
        signIn(4242);
        UILessLoginActivity screen = tap(LoginType.TYPE_TIKTOK_LOGIN);
        // The TikTok app answers the entry that the strategy named, with an auth code.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        Intent answer = TikTokOpenApi.authorizedIntentForTest("tt-code-77").setComponent(asked.getParcelableExtra(AuthorizeActivity.EXTRA_CALLER));
        // The reply is resolved through the package manager and its targetActivity class is run,
        // so the named entry must be declared as an activity-alias.
        ResolveInfo entry = context.getPackageManager().resolveActivity(answer, 0);
        Robolectric.buildActivity(Class.forName(entry.activityInfo.targetActivity).asSubclass(Activity.class), answer).setup();
        await(() -> !heard.isEmpty());

        assertEquals("bind true 4242 " + SdkServer.tokenFor(4242) + " TYPE_TIKTOK_LOGIN", heard.get(0));
        assertTrue(screen.isFinishing());
    }

    /** The player taps Twitter, signs in on its page and follows its link (as edited) back to the app. */
    private UILessLoginActivity linkTwitter(UnaryOperator<String> edit) throws Exception {
        // Pointing the authorise step at the SdkServer means both the page and the link back to
        // the app come from it.
        sdk.getConfig().setTwitterAuthenticateUrl(server.twitterAuthenticateUrl());
        signIn(4242);
        UILessLoginActivity screen = tap(LoginType.TYPE_TWITTER_LOGIN);
        Intent authorize = awaitForResult(screen, AuthWebActivity.class);
        // The web page activity is built from the intent the screen sent. Its WebView's last
        // loaded URL is then fetched directly, with a screen_name parameter added, to get the page
        // the server returns.
        AuthWebActivity page = Robolectric.buildActivity(AuthWebActivity.class, authorize).setup().get();
        String html = read(shadowOf(page.webView).getLastLoadedUrl() + "&screen_name=alice");
        // The first href in that HTML is taken as the link back to the app, and a page without one
        // fails here.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The edited link is offered to the page's WebViewClient rather than loaded, which is how
        // the page sees the callback URL and sets its result.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, edit.apply(link.group(1)));
        // The page's result code and intent go back to the screen under the original authorise
        // intent.
        shadowOf(screen).receiveResult(authorize, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await(() -> !heard.isEmpty());
        return screen;
    }

    @Test
    public void aTwitterAccountTappedIsLinkedToThePlayer() throws Exception {
        UILessLoginActivity screen = linkTwitter(link -> link);

        assertEquals("bind true 4242 " + SdkServer.tokenFor(4242) + " TYPE_TWITTER_LOGIN", heard.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedTwitterAccessTokenFailsTheLinkAndTheLoginHearsNoMoreReplies() throws Exception {
        // Putting an x in front of the verifier value makes the server refuse the access token
        // request.
        linkTwitter(link -> link.replace("oauth_verifier=", "oauth_verifier=x"));

        assertEquals("bind false 0 null null", heard.get(0));
        // After the failure no callback is left registered with the SdkManager, so a late reply
        // has nothing to reach.
        assertTrue(sdk.getCallbacks().isEmpty());
    }

    @Test
    public void aCancelledTikTokAuthorizationFailsTheSwitch() throws Exception {
        lilith.startSwitchAccount(game, LoginType.TYPE_TIKTOK_LOGIN);
        UILessLoginActivity screen = openScreen();
        // The player backs out of the TikTok app's authorisation.
        Robolectric.buildActivity(AuthorizeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get().onBackPressed();
        Intent cancelled = shadowOf(screen).getNextStartedActivity();
        ResolveInfo entry = context.getPackageManager().resolveActivity(cancelled, 0);
        Robolectric.buildActivity(Class.forName(entry.activityInfo.targetActivity).asSubclass(Activity.class), cancelled).setup();
        await(() -> !heard.isEmpty());

        // The switch fails with code -2, and the toast shows the same code.
        assertEquals("switch failed TYPE_TIKTOK_LOGIN -2", heard.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-2"));
    }

    @Test
    public void leavingTwitterPageFailsTheSwitch() throws Exception {
        sdk.getConfig().setTwitterAuthenticateUrl(server.twitterAuthenticateUrl());
        lilith.startSwitchAccount(game, LoginType.TYPE_TWITTER_LOGIN);
        UILessLoginActivity screen = openScreen();
        Intent authorize = awaitForResult(screen, AuthWebActivity.class);
        AuthWebActivity page = Robolectric.buildActivity(AuthWebActivity.class, authorize).setup().get();
        // Leaving through the page's own back button sets a result that the screen turns into a
        // failed switch with code -20.
        page.backButton.performClick();
        shadowOf(screen).receiveResult(authorize, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await(() -> !heard.isEmpty());

        assertEquals("switch failed TYPE_TWITTER_LOGIN -20", heard.get(0));
    }

    @Test
    public void aTweetGoesToTheBrowserWithoutTheTwitterApp() throws Exception {
        Bundle share = new Bundle();
        // Text with a space and an ampersand checks the encoding: in the tweet URL's text
        // parameter the space becomes "+" and "&" becomes %26.
        share.putString("share_text", "a b&c");
        // No Twitter app is registered in this test, so doAction with code 11 and only share text
        // is expected to open a browser ACTION_VIEW intent.
        FeatureSwitch.getInstance().createLoginStrategy(game, LoginType.TYPE_TWITTER_LOGIN, null).doAction(11, share, null);

        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=a+b%26c", browser.getDataString());
    }

    /** The Twitter app's composer, installed, and a file of four bytes to share. */
    private ComponentName installTwitter(File shot) throws Exception {
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.ShareTarget");
        // Registers the composer activity with an ACTION_SEND filter for image types, so the
        // package manager can resolve a share intent to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(composer, filter);
        // Four known bytes let tweet() check that the file reaches the composer unchanged.
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        return composer;
    }

    /** The tweet that the given screen opened, with its image read back. */
    private static Intent tweet(Activity screen) throws Exception {
        // The started intent carries the tweet as EXTRA_INTENT, the form a chooser intent uses.
        // The tweet's EXTRA_STREAM Uri is read through the content resolver, so the share must
        // hand over a Uri the resolver can open.
        Intent tweet = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream image = screen.getContentResolver().openInputStream(tweet.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, image.readAllBytes());
        }
        return tweet;
    }

    @Test
    public void anImageSharedToTheTwitterAppCanBeReadByIt() throws Exception {
        // The file path is passed as share_file_path, so this share starts from a file the app
        // already has; the next test instead gets its image from a picked Uri.
        File shot = new File(context.getFilesDir(), "shot.png");
        ComponentName composer = installTwitter(shot);
        Bundle share = new Bundle();
        share.putString("share_text", "my castle");
        share.putString("share_file_path", shot.getPath());
        FeatureSwitch.getInstance().createLoginStrategy(game, LoginType.TYPE_TWITTER_LOGIN, null).doAction(10, share, null);

        Intent tweet = tweet(game);
        // The tweet must target the registered composer and carry the share text as EXTRA_TEXT.
        assertEquals(composer, tweet.getComponent());
        assertEquals("my castle", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPickedImageIsTweetedAndTheShareReportedOnceBackFromTheTwitterApp() throws Exception {
        // A picked Uri that is neither a file nor content has no path.
        assertNull(BitmapUtils.getPathFromUri(context, Uri.parse("https://example.com/shot.png")));
        // A file name with a space and non-ASCII letters makes the picked Uri carry encoded
        // characters that must be decoded back to the real path.
        File shot = new File(context.getFilesDir(), "my shot 城堡.png");
        installTwitter(shot);
        // doAction is called on a host that has only been created; the picker intent it started is
        // read only after start and resume.
        ActivityController<BaseActivityTest.HostActivity> host = Robolectric.buildActivity(BaseActivityTest.HostActivity.class).create();
        List<Boolean> shared = new ArrayList<>();
        Bundle share = new Bundle();
        share.putString("share_text", "my castle");
        FeatureSwitch.getInstance().createLoginStrategy(host.get(), LoginType.TYPE_TWITTER_LOGIN, null)
                .doAction(10, share, (success, code, data) -> shared.add(success));
        host.start().resume();
        Intent picker = shadowOf(host.get()).getNextStartedActivity();

        // The picker result arrives while the host is paused, as if the picker had covered it; on
        // resume the tweet is opened, but nothing has been reported yet.
        host.pause();
        shadowOf(host.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        host.resume();
        tweet(host.get());
        assertEquals(List.of(), shared);
        // Back from the Twitter app, and later once more.
        host.pause().resume().pause().resume();
        assertEquals(List.of(true), shared);
    }

    /**
     * Fetches a URL and reads its body as UTF-8; https URLs use HttpsURLConnection's default
     * socket factory.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
