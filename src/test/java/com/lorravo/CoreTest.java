/*
 * Robolectric tests that drive the SDK the way the game does, through SDKHelper and GBSdkAPI. They
 * check what reaches the player, the engine's native side and the registered callbacks. startGame
 * builds AppActivity and redirects System.out so the native calls the engine side prints can be
 * asserted on. restoreOut puts the real stream back after each test. initedGame and login build on
 * startGame to reach an initialised and then a logged-in state against the base class's server.
 */
package com.lorravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants.GBCallbackType;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.other.GamebossStartGameTip;
import com.lorravo.sdk.util.ShareFileUtil;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKHelper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Init, agreement, logout, enter game, results to the game and permissions, from the game's
 * calls into SDKHelper and GBSdkAPI.
 */
public class CoreTest extends SdkTestBase {

    /**
     * Captured when the class loads, before any test swaps System.out, so restoreOut can put the
     * console back.
     */
    private static final PrintStream STDOUT = System.out;
    /**
     * JUnit creates a new instance for each test method, so this buffer starts empty each time and
     * one test's native output never appears in another's.
     */
    private final ByteArrayOutputStream nativeOut = new ByteArrayOutputStream();

    @After
    public void restoreOut() {
        System.setOut(STDOUT);
    }

    /** Starts the game's activity and captures what the engine's native side prints. */
    private AppActivity startGame() {
        // The stream is swapped before the activity is built, so output printed while setup runs
        // onCreate is captured too. Autoflush makes each print visible at once.
        System.setOut(new PrintStream(nativeOut, true));
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private AppActivity initedGame() throws Exception {
        AppActivity game = startGame();
        // Init completes asynchronously here, so the test idles until isInit turns true instead of
        // asserting right after the call.
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        idleUntil(() -> GBSdkAPI.getInstance().isInit());
        return game;
    }

    private AppActivity login(AppActivity game) throws Exception {
        // Signs in through the HTTP helper rather than the login screens, then waits for a LOGIN
        // result before checking the logged-in flag.
        GBHttpHelper.getInstance().signInRequest(game, "player1", "secret1");
        idleUntil(() -> lastResult(GBCallbackType.LOGIN) != null);
        assertTrue(GBSdkAPI.getInstance().isLogin());
        return game;
    }

    @Test
    public void firstLoginAsksPermissionsThenInitsAndOpensAgreement() throws Exception {
        AppActivity game = startGame();
        // Login before init: the SDK first asks for runtime permissions, and init only goes on
        // after the permission result arrives.
        SDKHelper.login();
        idleFor(10);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Two permissions are asked for in one batch. The test grants both in the shadow
        // application before replaying the callback, so any check made inside the callback sees
        // them granted.
        assertEquals(2, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The test forwards the recorded request code and names with a grant for each, standing in
        // for the system's reply.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> lastResult(GBCallbackType.INIT) != null);
        assertEquals(0, lastResult(GBCallbackType.INIT).getCode());
        assertTrue(GBSdkAPI.getInstance().isInit());
        // The engine side must have printed a doLogin call with exactly these arguments, quotes
        // included.
        assertTrue(nativeOut.toString().contains("doLogin(4, \"\")"));
        // After init, the agreement screen opens as the next activity and must show the user-info
        // tip text.
        GamebossStartGameTip tip = startNext();
        assertTrue(screenText(tip).contains(str("gameboss_tip_userinfo")));
    }

    @Test
    public void initFailsWithoutNetworkAndOnAServerError() throws Exception {
        AppActivity game = startGame();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init fails at once without idling: it shows the no-network toast
        // and delivers an INIT result with code 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        assertEquals(str("gb_net_not_available"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, lastResult(GBCallbackType.INIT).getCode());

        // Clearing the collected results lets the INIT result of the second attempt be checked on
        // its own.
        results.clear();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a working network but an empty app id and key, the request fails at the server.
        // That gives code 2 again and the connect-error toast, and isInit stays false.
        GBSdkAPI.getInstance().init(game, "", "", "FZJ");
        idleUntil(() -> lastResult(GBCallbackType.INIT) != null);
        assertEquals(2, lastResult(GBCallbackType.INIT).getCode());
        assertEquals(str("gameboss_http_connect_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(GBSdkAPI.getInstance().isInit());
    }

    @Test
    public void initStartsTheKitsAndAsksForTheFloatWindow() throws Exception {
        AppActivity game = startGame();
        // With the overlay permission missing, init shows a dialog that cannot be cancelled. Its
        // positive button opens the overlay permission settings, and init still completes.
        ShadowSettings.setCanDrawOverlays(false);
        GBSdkAPI.getInstance().initWithInMobi(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ", "inmobi-key");
        // The InMobi and AppsFlyer kits log their start under their own tags, and the first entry
        // of each must carry the key passed in or configured.
        assertTrue(ShadowLog.getLogsForTag("InMobi").get(0).msg.contains("inmobi-key"));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.contains("YOUR_APPSFLYER_KEY"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        // fansUlr is filled from the init answer, so the test waits for it as well as for isInit,
        // then checks that it ends with a path built from the last init argument.
        idleUntil(() -> GBSdkAPI.getInstance().isInit() && GBHttpHelper.getInstance().fansUlr != null);
        assertTrue(GBHttpHelper.getInstance().fansUlr.endsWith("/pages/fans/FZJ"));

        // A second init with the permission present must show no dialog. The reset comes first so
        // that a leftover dialog cannot satisfy the null check.
        ShadowAlertDialog.reset();
        ShadowSettings.setCanDrawOverlays(true);
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreementStaysUntilThePlayerAgrees() throws Exception {
        AppActivity game = startGame();
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        // authorize opens the agreement screen as the next activity of the game.
        GBSdkAPI.getInstance().authorize(game);
        GamebossStartGameTip tip = startNext();
        // Refusing shows the refusal toast and keeps the screen open, and back is swallowed too,
        // so agreeing is the only way to close it.
        tip.findViewById(R.id.in_agree_btn).performClick();
        assertEquals("不同意授權無法遊戲", ShadowToast.getTextOfLatestToast());
        tip.onBackPressed();
        assertFalse(tip.isFinishing());
        tip.findViewById(R.id.agree_btn).performClick();
        assertTrue(tip.isFinishing());
        // Once the player has agreed, a second authorize starts nothing, so the agreement is
        // remembered.
        GBSdkAPI.getInstance().authorize(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheGame() throws Exception {
        AppActivity game = login(initedGame());
        // Logout must clear the saved account, so the stored user name reads back as the empty
        // default. It must also deliver a LOGOUT result with code 0 and make the engine side print
        // returnGameLogin().
        SDKHelper.logout();
        assertFalse(GBSdkAPI.getInstance().isLogin());
        assertEquals("", ShareFileUtil.getSingerSting(game, "user_name"));
        assertEquals(0, lastResult(GBCallbackType.LOGOUT).getCode());
        assertTrue(nativeOut.toString().contains("returnGameLogin()"));
    }

    @Test
    public void enterGameSendsTheServerIdAndChecksTheRole() throws Exception {
        login(initedGame());
        // submitRoleData takes one pipe-separated string of 17 fields. The two rejected calls show
        // that the third field is the role name and the fifth the server id, since leaving out
        // either one gives its own toast.
        SDKHelper.submitRoleData("0|r1||10|7|0|0|0|0|0|0|0|0|0|0|0|2");
        assertEquals(str("gameboss_role_name_error"), ShadowToast.getTextOfLatestToast());
        SDKHelper.submitRoleData("0|r1|Hero|10||0|0|0|0|0|0|0|0|0|0|0|2");
        assertEquals(str("gameboss_server_id_error"), ShadowToast.getTextOfLatestToast());
        SDKHelper.submitRoleData("0|r1|Hero|10|7|0|0|0|0|0|0|0|0|0|0|0|2");
        // Only the complete string reaches the server, which records server 7 and nothing from the
        // two rejected calls.
        idleUntil(() -> !server.enteredServers().isEmpty());
        assertEquals("[7]", server.enteredServers().toString());
    }

    @Test
    public void resultsReachEachRegistrationAndTheEngine() throws Exception {
        startGame();
        // A one-element array lets the anonymous callback bump a count the test can read
        // afterwards.
        final int[] calls = new int[1];
        IGBCallback counter = new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                calls[0]++;
            }

            @Override
            public void onError(Exception exception) {
            }
        };
        // Each registration counts separately: two registrations minus one unregistration leave
        // one, so the failed login reaches the counter exactly once.
        GBSdkAPI.getInstance().registeredCallback(counter);
        GBSdkAPI.getInstance().registeredCallback(counter);
        GBSdkAPI.getInstance().unregisteredCallback(counter);
        LoginResult failed = new LoginResult();
        failed.setType(GBCallbackType.LOGIN);
        failed.setCode(2);
        GBSdkAPI.notifyChanged(failed);
        assertEquals(1, calls[0]);
        // nativeOut must hold only this one line. That means the PAY result reaches the engine as
        // a doPayCallback carrying the cp order id, and the earlier failed LOGIN printed nothing
        // to the native side.
        PayResult paid = PayResult.getInStance();
        paid.setType(GBCallbackType.PAY);
        paid.setCpOrderId("cp-9");
        GBSdkAPI.notifyChanged(paid);
        assertEquals("native SDKHelper.doPayCallback(\"cp-9\")\n", nativeOut.toString());
    }

    @Test
    public void permissionsAreRequestedAndADenialLeadsToSettings() throws Exception {
        AppActivity game = startGame();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // READ_PHONE_STATE is already granted, so applySelfPermission returns true without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        assertTrue(GBSdkAPI.getInstance().applySelfPermission(game, phone, 1));
        // Audio recording is not granted, so the call returns false and a RECORD_AUDIO request
        // goes out.
        assertFalse(SDKHelper.requestRecordPermission());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Drains any activity started so far, so that the settings intent checked at the end is
        // the one opened by the dialog.
        shadowOf(game).getNextStartedActivity();
        // A denial returns false and shows a dialog naming the denied permission. Its positive
        // button opens this app's details page in settings.
        assertFalse(GBSdkAPI.getInstance().doSelfPermissionResult(game, 1,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED}));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RECORD_AUDIO  被禁用，請手動授予", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }
}
