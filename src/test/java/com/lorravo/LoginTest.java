/*
 * Runs each login path from the game's calls into GBSdkAPI through the SDK's login screens against
 * the test server. startGame fixes the device id and resets the Facebook and share test hooks
 * before building the game and starting init; ready waits for init and the fans URL, and only then
 * can addAccount register accounts directly on the server with the token init returned. Screens
 * the SDK starts are queued as intents: started waits for one and pops it, show builds it, and
 * welcome skips a notice screen and reads the welcome name. await reads and clears the callback
 * results, and saved joins the three stored account values.
 */
package com.lorravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants.GBCallbackType;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.callback.ShareResult;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.share.ShareContent;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.util.ShareFileUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Login area: account, register, tourist and Facebook login, forgot password, auto login, bind,
 * password change, personal info, notice, fans page and share, from the game's calls into GBSdkAPI.
 */
public class LoginTest extends SdkTestBase {

    private static final GBCallbackType LOGIN = GBCallbackType.LOGIN;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh before each test; open uses it as the intent's context.
     */
    private AppActivity game;

    /** The game starts and inits the SDK; the init answer is not yet handled. */
    @Before
    public void startGame() {
        // With null values a Facebook login click ends cancelled, which
        // facebookLoginCancelledThenSignedIn relies on before it signs in as fb-7.
        LoginManager.signInForTest(null, null);
        // Shares fail until a test turns them on.
        ShareDialog.setSharesSucceedForTest(false);
        // A fixed ANDROID_ID keeps the device the same for every quick login within a test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // init is started but not awaited, so a test can call login before init ends and see the
        // connection error toast.
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
    }

    private void ready() throws Exception {
        // fansUlr being set shows the init answers have been handled;
        // fansScreenLoadsUrlFetchedAtInit loads it without a further request.
        idleUntil(() -> GBSdkAPI.getInstance().isInit() && GBHttpHelper.getInstance().fansUlr != null);
    }

    /** An account on the server, made the way the SDK's register request makes it. */
    private void addAccount(String user, String pwd) throws Exception {
        // Posts the same form fields as the register request, so it needs the accessToken from
        // init and only works after ready; the reply must be 200. user and pwd go into the body as
        // they are and must hold no & or =.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/o/mobile/login/registeAccount").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("access_token=" + GBHttpHelper.getInstance().accessToken
                + "&AccID=" + user + "&AccPWD=" + pwd).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The next screen that the SDK started (the latest first), letting time pass until there is one. */
    private Intent started() throws Exception {
        // peek leaves the intent queued, so the final get pops that same one; each check idles 50
        // ms so the SDK can start the screen.
        idleUntil(() -> {
            idleFor(50);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** Plays Android: starts the screen. */
    private static ActivityController<GamebossLoginActivity> show(Intent intent) {
        // setup runs create, start and resume on the activity built from the intent.
        return Robolectric.buildActivity(GamebossLoginActivity.class, intent).setup();
    }

    private ActivityController<GamebossLoginActivity> next() throws Exception {
        return show(started());
    }

    private Activity open(String key) {
        // login_key picks the page the login activity shows, e.g. account_manager or fans.
        return show(new Intent(game, GamebossLoginActivity.class).putExtra("login_key", key)).get();
    }

    private Activity loginScreen() throws Exception {
        // login starts the login activity; next builds it from the queued intent.
        GBSdkAPI.getInstance().login();
        return next().get();
    }

    /** The welcome screen's name (a notice screen started after it is dropped); the screen goes away. */
    private String welcome() throws Exception {
        Intent intent = started();
        // After a successful account login the notice is started before the welcome, so it is
        // popped and skipped.
        if ("notice".equals(intent.getStringExtra("login_key"))) {
            intent = started();
        }
        ActivityController<GamebossLoginActivity> c = show(intent);
        // The name is read before destroy, while the views are still in place.
        String name = text(c.get(), R.id.gameboss_welcome_name);
        c.destroy();
        return name;
    }

    @SuppressWarnings("unchecked")
    private <T extends Result> T await(GBCallbackType type) throws Exception {
        idleUntil(() -> {
            idleFor(100);
            return lastResult(type) != null;
        });
        // The cast is unchecked: callers must ask for the Result type that matches the callback
        // type, e.g. LoginResult for LOGIN.
        T result = (T) lastResult(type);
        // Clearing every result makes the next await wait for a new callback instead of returning
        // this one again.
        results.clear();
        return result;
    }

    private void submit(Activity screen, int button, String user, String pwd) {
        ((TextView) screen.findViewById(R.id.gameboss_account)).setText(user);
        ((TextView) screen.findViewById(R.id.gameboss_password)).setText(pwd);
        // Sets both fields and then clicks, so the same helper drives login, register, forgot
        // password and bind.
        screen.findViewById(button).performClick();
    }

    private LoginResult loginAs(String user, String pwd) throws Exception {
        // Order matters: the welcome screen is read before the login result is awaited.
        submit(loginScreen(), R.id.gameboss_login, user, pwd);
        assertEquals(user, welcome());
        return await(LOGIN);
    }

    private void toast(String text) throws Exception {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String loaded(Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.gameboss_webview);
        // Waits until the web view has been told to load a page and returns that URL.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The saved account: user_name/pwd/facebook_login. */
    private String saved() {
        // E.g. an account login saves amy/pw1/0, a tourist uid/is_tourist_login/0 and a Facebook
        // login email/id/1.
        return ShareFileUtil.getSingerSting(app, "user_name") + "/" + ShareFileUtil.getSingerSting(app, "pwd")
                + "/" + ShareFileUtil.getSingerSting(app, "facebook_login");
    }

    @Test
    public void accountLoginWelcomesReportsAndShowsNotice() throws Exception {
        GBSdkAPI.getInstance().login();
        // Before init ends, login shows the connection error toast and starts no screen.
        assertTrue(ShadowToast.showedToast(str("gameboss_http_connect_error")));
        assertNull(shadowOf(app).getNextStartedActivity());
        ready();
        addAccount("amy", "pw1");
        Activity screen = loginScreen();
        assertTrue(screenText(screen).contains(str("gameboss_login_title")));
        // An empty password is refused on the screen with a toast, without a callback.
        submit(screen, R.id.gameboss_login, "amy", "");
        assertTrue(ShadowToast.showedToast(str("gameboss_login_input_account_pwd")));
        submit(screen, R.id.gameboss_login, "amy", "bad");
        // A wrong password reports code 2 with a fail toast and leaves the SDK logged out.
        assertEquals(2, await(LOGIN).getCode());
        assertTrue(ShadowToast.showedToast(str("gameboss_login_fail")));
        assertFalse(GBSdkAPI.getInstance().isLogin());

        submit(loginScreen(), R.id.gameboss_login, "amy", "pw1");
        // A good login starts the notice first, then the welcome.
        assertEquals("notice", started().getStringExtra("login_key"));
        assertEquals("amy", welcome());
        LoginResult result = await(LOGIN);
        assertEquals(0, result.getCode());
        assertEquals("amy", result.getUserName());
        // The user id is all digits and the token is non-empty.
        assertTrue(result.getUserId().matches("\\d+"));
        assertFalse(result.getToken().isEmpty());
        assertTrue(GBSdkAPI.getInstance().isLogin());
        assertEquals("amy/pw1/0", saved());
        // No value in the gameboss_user_info preferences may hold the password text.
        assertFalse(app.getSharedPreferences("gameboss_user_info", 0).getAll().toString().contains("pw1"));
    }

    @Test
    public void registerRefusesTakenNameAndLogsInNewOne() throws Exception {
        ready();
        addAccount("bob", "pw");
        submit(loginScreen(), R.id.gameboss_register, "bob", "x");
        // Registering a taken name fails with code 2, and the toast carries the server's message.
        assertEquals(2, await(LOGIN).getCode());
        assertTrue(ShadowToast.showedToast("註册失败,account bob already exists"));
        submit(loginScreen(), R.id.gameboss_register, "carl", "pw2");
        assertEquals("carl", welcome());
        assertEquals(0, await(LOGIN).getCode());
        assertEquals("carl/pw2/0", saved());
    }

    @Test
    public void quickLoginMakesDeviceTourist() throws Exception {
        ready();
        loginScreen().findViewById(R.id.gameboss_quick_login).performClick();
        String name = welcome();
        LoginResult result = await(LOGIN);
        assertEquals(0, result.getCode());
        // Login type 4 is the tourist kind; the welcome name is the tourist's user id.
        assertEquals(4, result.getLoginType());
        assertEquals(result.getUserId(), name);
        assertEquals(name + "/is_tourist_login/0", saved());
    }

    @Test
    public void facebookLoginCancelledThenSignedIn() throws Exception {
        ready();
        Activity screen = loginScreen();
        screen.findViewById(R.id.gameboss_facebook_login).performClick();
        // The first click is cancelled by the reset hook; after signInForTest the second click
        // logs in with type 2, and the email becomes the name.
        toast(str("gameboss_login_facebook_cancel"));
        LoginManager.signInForTest("fb-7", "fay@mail.test");
        screen.findViewById(R.id.gameboss_facebook_login).performClick();
        assertEquals("fay@mail.test", welcome());
        LoginResult result = await(LOGIN);
        assertEquals(0, result.getCode());
        assertEquals(2, result.getLoginType());
        assertEquals("fay@mail.test/fb-7/1", saved());
    }

    @Test
    public void forgotPasswordNeedsKnownAccount() throws Exception {
        ready();
        addAccount("amy", "pw1");
        Activity screen = loginScreen();
        screen.findViewById(R.id.gameboss_forget_password).performClick();
        // Forgot password with an empty account only toasts; an unknown account gets the server's
        // error text; a known one shows the sent-to-email toast and finishes the screen.
        assertTrue(ShadowToast.showedToast(str("gameboss_login_input_account")));
        submit(screen, R.id.gameboss_forget_password, "zed", "");
        toast("密碼輸入錯誤");
        screen = loginScreen();
        submit(screen, R.id.gameboss_forget_password, "amy", "");
        toast(str("gameboss_pwd_sent_to_email"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoLoginUsesSavedAccountUnlessSwitched() throws Exception {
        ready();
        addAccount("amy", "pw1");
        String uid = loginAs("amy", "pw1").getUserId();
        // With a saved account, login logs in by itself: the screen shows the saved name, and the
        // result has type 1 and the same uid.
        assertTrue(screenText(loginScreen()).contains("amy"));
        assertEquals("amy", welcome());
        LoginResult result = await(LOGIN);
        assertEquals(1, result.getLoginType());
        assertEquals(uid, result.getUserId());

        Activity screen = loginScreen();
        screen.findViewById(R.id.gameboss_switch_account).performClick();
        // Wall-clock time, passed in 100 ms idles, gives a full second in which any unwanted auto
        // login would show up.
        long end = System.currentTimeMillis() + 1000; // time for a login that should not happen
        idleUntil(() -> {
            idleFor(100);
            return System.currentTimeMillis() > end;
        });
        // Switching account leaves the manual form up, with no login result and no started screen.
        assertTrue(screenText(screen).contains(str("gameboss_login_title")));
        assertNull(lastResult(LOGIN));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void touristBindsAccountFromAccountScreen() throws Exception {
        ready();
        addAccount("amy", "pw1");
        loginScreen().findViewById(R.id.gameboss_quick_login).performClick();
        String uid = welcome();
        await(LOGIN);
        Activity manager = open("account_manager");
        // For a tourist the bind section is visible on the account screen.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.gameboss_bind_layout).getVisibility());
        submit(manager, R.id.gameboss_bind, "amy", "pw");
        toast("account amy already exists");
        submit(manager, R.id.gameboss_bind, "tina", "pw");
        toast(str("gameboss_bind_success"));
        // A successful bind finishes the screen and saves the bound name and password; the next
        // auto login welcomes tina with the tourist's uid.
        assertTrue(manager.isFinishing());
        assertEquals("tina/pw/0", saved());
        loginScreen();
        assertEquals("tina", welcome());
        assertEquals(uid, ((LoginResult) await(LOGIN)).getUserId());
    }

    @Test
    public void passwordChangedFromPersonalInfo() throws Exception {
        ready();
        addAccount("amy", "pw1");
        loginAs("amy", "pw1");
        GBSdkAPI.getInstance().getPersonalInfo();
        // Personal info opens a screen whose update button starts the password change screen.
        next().get().findViewById(R.id.gameboss_update_password).performClick();
        Activity change = next().get();
        change.findViewById(R.id.gameboss_submit).performClick();
        // Submitting with empty fields only toasts.
        assertTrue(ShadowToast.showedToast(str("gameboss_login_input_pwd")));
        ((TextView) change.findViewById(R.id.gameboss_old_password)).setText("pw1");
        ((TextView) change.findViewById(R.id.gameboss_new_password)).setText("pw2");
        change.findViewById(R.id.gameboss_submit).performClick();
        toast(str("gameboss_pwd_update_success"));
        assertEquals("amy/pw2/0", saved());
        loginScreen();
        assertEquals("amy", welcome());
        assertEquals(0, await(LOGIN).getCode());
        // After the change, a manual login with the old password fails with code 2; switch account
        // is clicked first so the form is used instead of the saved account.
        Activity screen = loginScreen();
        screen.findViewById(R.id.gameboss_switch_account).performClick();
        idleFor(10);
        submit(screen, R.id.gameboss_login, "amy", "pw1");
        assertEquals(2, await(LOGIN).getCode());
    }

    @Test
    public void personalInfoShowsFieldsOrFailScreen() throws Exception {
        ready();
        GBSdkAPI.getInstance().getPersonalInfo();
        // Before login, personal info shows the fail text.
        assertTrue(screenText(next().get()).contains(str("gameboss_login_personal_info_fail")));
        addAccount("amy", "pw1");
        String uid = loginAs("amy", "pw1").getUserId();
        GBSdkAPI.getInstance().getPersonalInfo();
        Activity info = next().get();
        // After login it shows the account name and the uid from the login result.
        assertEquals("amy", text(info, R.id.gameboss_personal_account));
        assertEquals(uid, text(info, R.id.gameboss_personal_uid));
    }

    @Test
    public void readNoticeLoadsAnnouncement() throws Exception {
        ready();
        GBSdkAPI.getInstance().readNotice();
        // The notice page URL is the server path plus the game code passed to init.
        assertEquals(server.url() + "/pages/notice/FZJ", loaded(next().get()));
    }

    @Test
    public void fansScreenLoadsUrlFetchedAtInit() throws Exception {
        ready();
        assertEquals(server.url() + "/pages/fans/FZJ", loaded(open("fans")));
    }

    @Test
    public void shareNeedsLoginThenReportsDialogResult() throws Exception {
        ready();
        ShareContent content = new ShareContent();
        content.setContentTitle("Come play");
        GBSdkAPI.getInstance().shareFaceBook(content);
        // Before login, a share reports code -1.
        assertEquals(-1, await(GBCallbackType.SHARE).getCode());
        addAccount("amy", "pw1");
        loginAs("amy", "pw1");
        for (boolean succeed : new boolean[]{false, true}) {
            ShareDialog.setSharesSucceedForTest(succeed);
            GBSdkAPI.getInstance().shareFaceBook(content);
            // The dialog shows the content title; dismissing it reports the result, which has a
            // post id only when the hook makes shares succeed.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("Come play"));
            dialog.dismiss();
            ShareResult result = await(GBCallbackType.SHARE);
            assertEquals(succeed ? 0 : -1, result.getCode());
            assertEquals(succeed, result.getPostId() != null);
        }
    }

    /** Auto login repeats the saved kind: Facebook, tourist, and a bound tourist's quick login. */
    @Test
    public void autoLoginRepeatsSavedKind() throws Exception {
        ready();
        LoginManager.signInForTest("fb-7", "fay@mail.test");
        loginScreen().findViewById(R.id.gameboss_facebook_login).performClick();
        welcome();
        String fbUid = ((LoginResult) await(LOGIN)).getUserId();
        // A saved Facebook login repeats as type 2 with the same uid.
        loginScreen();
        welcome();
        LoginResult result = await(LOGIN);
        assertEquals(2, result.getLoginType());
        assertEquals(fbUid, result.getUserId());

        // Round 0 makes a tourist, lets it log in by itself and binds it as tina; round 1 does a
        // quick login again on the same device.
        for (int round = 0; round < 2; round++) {
            Activity screen = loginScreen();
            screen.findViewById(R.id.gameboss_switch_account).performClick();
            idleFor(10);
            screen.findViewById(R.id.gameboss_quick_login).performClick();
            String uid = welcome();
            await(LOGIN);
            if (round == 1) {
                // After the bind, quick login saves the uid with 0 as the password value and hides
                // the bind section.
                assertEquals(uid + "/0/0", saved());
                assertEquals(View.GONE, open("account_manager").findViewById(R.id.gameboss_bind_layout).getVisibility());
            }
            loginScreen();
            welcome();
            result = await(LOGIN);
            // In both rounds auto login repeats type 4 with the quick login's uid.
            assertEquals(4, result.getLoginType());
            assertEquals(uid, result.getUserId());
            if (round == 0) {
                submit(open("account_manager"), R.id.gameboss_bind, "tina", "pw");
                toast(str("gameboss_bind_success"));
            }
        }
    }
}
