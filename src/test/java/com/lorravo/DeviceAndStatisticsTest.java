/*
 * Robolectric tests for the statistics layer and for AppHelper, the static helper the engine calls
 * for device facts, actions and package self-update. Statistics are checked through the log lines
 * that the AppsFlyer and GoCPA kits write under their tags. meta decides which kits the app's
 * meta-data enables. startGame builds the AppActivity that AppHelper needs and hides native
 * prints, and restoreOut resets System.out and the default locale because tests change both
 * globally. The self-update tests install a DownloadManager whose queries answer through a
 * MatrixCursor, so PackageSelfUpdate can read download state.
 */
package com.lorravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants.GBTjDataType;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBData;
import com.lorravo.sdk.data.GBStatisticsParames;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppHelper;
import org.cocos2dx.lua.PackageSelfUpdate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Statistics (GBData and its kits) and AppHelper's device queries, actions and self-update. */
public class DeviceAndStatisticsTest extends SdkTestBase {

    /**
     * Both are captured at class load, before any test changes them, so restoreOut can bring the
     * originals back.
     */
    private static final PrintStream STDOUT = System.out;
    private static final Locale LOCALE = Locale.getDefault();
    /**
     * Set by startGame and read by meta, downloads and the tests, so startGame has to run first.
     */
    private AppActivity game;

    @After
    public void restoreOut() {
        System.setOut(STDOUT);
        Locale.setDefault(LOCALE);
    }

    /** Starts the game host (AppHelper.init), keeping the native side's prints off the console. */
    private AppActivity startGame() {
        // Native prints go to a buffer that is thrown away, keeping them off the console.
        System.setOut(new PrintStream(new java.io.ByteArrayOutputStream(), true));
        return game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Keeps only messages of one tag that start with the prefix, in logging order, so a size
     * counts events of one kind.
     */
    private List<String> logs(String tag, String prefix) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /**
     * Checks that every part appears somewhere in the text, and the failure message names the
     * missing part.
     */
    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text + " lacks " + part, text.contains(part));
        }
    }

    /** The app's meta-data: the AppsFlyer key and the first n of the three GoCPA keys. */
    private void meta(boolean appsFlyer, int goCpa) {
        // Keys build up with goCpa: 1 adds the advertiser id, 2 also the app id and 3 also the
        // referral flag. A negative goCpa removes the meta-data bundle entirely.
        Bundle b = new Bundle();
        if (appsFlyer) b.putString("APPSFLYER_KEY", "AF1");
        if (goCpa > 0) b.putInt("GOCPA_ADVERTISER_ID", 77);
        if (goCpa > 1) b.putString("GOCPA_APP_ID", "app9");
        if (goCpa > 2) b.putBoolean("GOCPA_REFERRAL", true);
        // Edits the package info held by Robolectric's package manager, so later meta-data lookups
        // for the app see this bundle.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = goCpa < 0 ? null : b;
    }

    /**
     * Fixed values that the assertions look for in the kit logs, for example o5 as receipt id, 600
     * as revenue and s3 as content id.
     */
    private static GBStatisticsParames params() {
        GBStatisticsParames p = new GBStatisticsParames();
        p.setLoginType("account");
        p.setServerId("s3");
        p.setRoleId("r8");
        p.setRoleName("Hero");
        p.setRoleLevel("12");
        p.setPayOrderNumber("o5");
        p.setPayAmount(600);
        p.setCurrencyType("USD");
        p.setProductId("gem");
        return p;
    }

    // Statistics

    @Test
    public void submitPayInfoAfterInitSendsPurchaseToAppsFlyer() throws Exception {
        startGame();
        // After a full init, tracking starts exactly once with the configured AppsFlyer key.
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        idleUntil(() -> GBSdkAPI.getInstance().isInit());
        assertEquals(1, logs("AppsFlyer", "startTracking key=YOUR_APPSFLYER_KEY").size());
        // One pay submission produces one AppsFlyer purchase event with order, amount, currency
        // and product from params, plus a fixed content type and quantity 1.
        GBSdkAPI.getInstance().doSubmitPayInfo(params());
        List<String> events = logs("AppsFlyer", "trackEvent");
        assertEquals(1, events.size());
        has(events.get(0), "af_purchase", "af_receipt_id=o5", "af_revenue=600", "af_currency=USD", "af_content_id=gem",
                "af_content_type=GooglePay", "af_quantity=1");
    }

    @Test
    public void dataOnAllSendsEachEventToItsKits() {
        startGame();
        // The AppsFlyer key plus all three GoCPA keys select both kits. userId is set because
        // every AppsFlyer event here is expected to carry it as the customer user id.
        meta(true, 3);
        GBHttpHelper.getInstance().userId = "u42";
        // Clearing the log drops lines from startGame, so the counts below cover only this init
        // and these calls.
        ShadowLog.clear();
        GBData data = GBData.getInstance(game);
        data.init();
        GBStatisticsParames p = params();
        // Six calls in this order must give six AppsFlyer events in the same order. GoCPA reports
        // the device once and sends only the payment as an event.
        data.doTjLogin(p);
        data.doTjPay(p);
        data.doTjCreateRole(p);
        data.doEnterGame(p);
        data.doTjExitGame();
        data.doTjUpgrade(p);
        assertEquals(1, logs("AppsFlyer", "startTracking key=AF1").size());
        List<String> af = logs("AppsFlyer", "trackEvent");
        assertEquals(6, af.size());
        has(af.get(0), "af_login", "af_customer_user_id=u42", "af_content_type=account");
        has(af.get(1), "af_purchase", "af_receipt_id=o5", "af_revenue=600", "af_customer_user_id=u42");
        has(af.get(2), "af_creat_role", "af_content_id=s3", "af_role_name=Hero", "af_role_id=r8");
        has(af.get(3), "af_content_view", "af_level=12", "af_content_id=s3", "af_role_id=r8");
        has(af.get(4), "af_exit_game");
        has(af.get(5), "af_update", "af_level=12", "af_content_id=s3", "af_customer_user_id=u42");
        assertEquals(1, logs("GoCPA", "reportDevice advertiser=77 app=app9 referral=true").size());
        List<String> go = logs("GoCPA", "reportEvent");
        assertEquals(1, go.size());
        assertEquals("reportEvent Purchase 600 USD", go.get(0));
    }

    @Test
    public void dataPicksKitsByMetaData() {
        startGame();
        // Each row holds whether the AppsFlyer key is present, how many GoCPA keys are set and the
        // expected kit choice. GoCPA needs all three keys, so two keys without AppsFlyer fall back
        // to DEFAULT, and so do no keys or no meta-data.
        Object[][] cases = {{true, 0, GBTjDataType.APPSFLYER}, {false, 3, GBTjDataType.GOCPA},
                {true, 3, GBTjDataType.ALL}, {false, 2, GBTjDataType.DEFAULT},
                {false, 0, GBTjDataType.DEFAULT}, {false, -1, GBTjDataType.DEFAULT}};
        for (Object[] c : cases) {
            meta((Boolean) c[0], (Integer) c[1]);
            ShadowLog.clear();
            // Logs and toasts are reset for each row, so each row's counts start from zero.
            ShadowToast.reset();
            // The instance is fetched after meta runs, so switchDataType has to reflect the
            // meta-data written just before it.
            GBData data = GBData.getInstance(game);
            assertEquals(c[2], data.switchDataType());
            data.init();
            data.doTjPay(params());
            // AppsFlyer sees the purchase only for APPSFLYER and ALL, GoCPA reports only for GOCPA
            // and ALL, and the statistics-failure toast appears only for DEFAULT.
            boolean af = c[2] == GBTjDataType.APPSFLYER || c[2] == GBTjDataType.ALL;
            boolean go = c[2] == GBTjDataType.GOCPA || c[2] == GBTjDataType.ALL;
            assertEquals(af ? 1 : 0, logs("AppsFlyer", "trackEvent af_purchase").size());
            assertEquals(go ? 1 : 0, logs("GoCPA", "reportDevice").size());
            assertEquals(go ? 1 : 0, logs("GoCPA", "reportEvent Purchase").size());
            assertEquals(c[2] == GBTjDataType.DEFAULT, ShadowToast.showedToast(str("gameboss_tj_fail")));
        }
    }

    // Device and app queries

    @Test
    public void appHelperAnswersDeviceQueries() {
        startGame();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 2147483648 bytes available and a 104857600-byte threshold come back as 2097152 and
        // 102400, each divided by 1024, so AppHelper reports kilobytes.
        mi.availMem = 2147483648L;
        mi.threshold = 104857600L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(2097152L, AppHelper.getAvailableMemory());
        assertEquals(102400L, AppHelper.getThreshold());
        assertEquals(game.getFilesDir().getAbsolutePath(), AppHelper.getInstallPath());
        assertEquals(game.getCacheDir().toString(), AppHelper.getCacheDir());
        assertEquals(game.getExternalFilesDir(null).toString(), AppHelper.getExternalFilesDir());
        // The language is the default locale's language code, so the Japan locale gives ja.
        // restoreOut puts the locale back.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("ja", AppHelper.getCurrentLanguage());
        assertFalse(AppHelper.isTablet());
        Resources res = game.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        // A large screen layout in the resources' configuration makes isTablet true, while the
        // test device's default layout gives false.
        conf.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        assertTrue(AppHelper.isTablet());
        // getPhoneState joins brand and model with a space, then adds a comma and the SDK level.
        // SERIAL is a static final field, so it is set through reflection.
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN7");
        ShadowBuild.setVersionRelease("15");
        assertEquals("Acme X1," + Build.VERSION.SDK_INT, AppHelper.getPhoneState());
        assertEquals("SN7", AppHelper.getSerialNumber());
        assertEquals("15", AppHelper.getSDKReleaseVersion());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3569");
        // Without READ_PHONE_STATE the IMEI is empty even though a device id is set. After the
        // grant, the id comes through.
        assertEquals("", AppHelper.getPhoneIMEI());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("3569", AppHelper.getPhoneIMEI());
    }

    @Test
    public void appHelperMapsNetworkKindAndState() {
        startGame();
        int mobile = ConnectivityManager.TYPE_MOBILE;
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED;
        // Each row holds the active network, the expected tx_getNetworkType code and the expected
        // getConnectionState text. A missing, disconnected or unavailable network gives -1. Wi-Fi
        // gives 1, EDGE 2, UMTS and HSPAP 3, LTE 4, and NR and Ethernet give 0. A disconnected LTE
        // network still reports LTE as its state, but an unavailable one reports NO_NETWORK.
        Object[][] cases = {
                {null, -1, "NO_NETWORK"},
                {ShadowNetworkInfo.newInstance(on, ConnectivityManager.TYPE_WIFI, 0, true, true), 1, "WIFI"},
                {ShadowNetworkInfo.newInstance(on, mobile, TelephonyManager.NETWORK_TYPE_EDGE, true, true), 2, "EDGE"},
                {ShadowNetworkInfo.newInstance(on, mobile, TelephonyManager.NETWORK_TYPE_UMTS, true, true), 3, "UMTS"},
                {ShadowNetworkInfo.newInstance(on, mobile, TelephonyManager.NETWORK_TYPE_HSPAP, true, true), 3, "HSPAP"},
                {ShadowNetworkInfo.newInstance(on, mobile, TelephonyManager.NETWORK_TYPE_LTE, true, true), 4, "LTE"},
                {ShadowNetworkInfo.newInstance(on, mobile, TelephonyManager.NETWORK_TYPE_NR, true, true), 0, "UNKNOWN"},
                {ShadowNetworkInfo.newInstance(on, ConnectivityManager.TYPE_ETHERNET, 0, true, true), 0, "CANNOT_DETECT"},
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, mobile,
                        TelephonyManager.NETWORK_TYPE_LTE, true, false), -1, "LTE"},
                {ShadowNetworkInfo.newInstance(on, mobile, TelephonyManager.NETWORK_TYPE_LTE, false, true), -1, "NO_NETWORK"}};
        for (Object[] c : cases) {
            shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo((NetworkInfo) c[0]);
            // The row's label is the failure message, so a failing row names itself.
            assertEquals((String) c[2], c[1], AppHelper.tx_getNetworkType());
            assertEquals(c[2], AppHelper.getConnectionState());
        }
    }

    @Test
    public void appHelperMapsSimOperator() {
        startGame();
        // Each group of operator codes maps to the operator number at the same index below. An
        // unlisted code, an empty string and null all give 0.
        String[][] codes = {{"46000", "46002", "46007", "46020"}, {"46001", "46006"},
                {"46003", "46005"}, {"31026", "", null}};
        int[] operators = {4, 2, 1, 0};
        for (int i = 0; i < codes.length; i++) {
            for (String code : codes[i]) {
                shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(code);
                assertEquals(code, operators[i], AppHelper.tx_getSP());
            }
        }
    }

    // AppHelper actions

    @Test
    public void appHelperActions() {
        startGame();
        assertTrue(AppHelper.gotoURL("example.com/news"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());
        // restartPackage returns false while no launcher activity resolves for the package. Once
        // one is registered, it starts that activity with FLAG_ACTIVITY_CLEAR_TOP and returns
        // true.
        assertFalse(AppHelper.restartPackage());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(game.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = game.getPackageName();
        info.activityInfo.name = AppActivity.class.getName();
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(launch, info);
        assertTrue(AppHelper.restartPackage());
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The progress dialog is shown and hidden through the main looper, so the looper is run
        // before each check.
        AppHelper.showProgress("Title", "Loading", true, false);
        idleFor(10);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("Title", shadowOf(progress).getTitle());
        AppHelper.hideProgress();
        idleFor(10);
        assertFalse(progress.isShowing());
        // With a network present isNetwork is true. With none it returns false and also posts a
        // dialog whose positive button opens the system settings.
        assertTrue(AppHelper.isNetwork());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppHelper.isNetwork());
        idleFor(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        has(shadowOf(dialog).getMessage().toString(), "网络连接已断开");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        AppHelper.finishActivity();
        assertTrue(game.isFinishing());
    }

    // Self update

    /**
     * The system DownloadManager as ShadowDownloadManager keeps it, answering queries through a
     * MatrixCursor copy (Robolectric's own cursor has no isAfterLast). Its ids count from 0 after
     * Robolectric's reset, a real one's from 1, so one download is taken first.
     */
    private DownloadManager downloads() {
        // A subclass so that query can be replaced while enqueue and the recorded requests keep
        // Robolectric's shadow behaviour.
        DownloadManager dm = new DownloadManager(game) {
            @Override
            public Cursor query(Query query) {
                Cursor c = super.query(query);
                // Copies uri, local_uri and status row by row, and reason is 0 for every row.
                MatrixCursor m = new MatrixCursor(new String[]{"uri", "local_uri", "status", "reason"});
                while (c.moveToNext()) {
                    m.addRow(new Object[]{c.getString(c.getColumnIndex("uri")),
                            c.getString(c.getColumnIndex("local_uri")), c.getInt(c.getColumnIndex("status")), 0});
                }
                return m;
            }
        };
        // Placed in the update singleton's private field, so its queries and enqueues go through
        // this manager.
        ReflectionHelpers.setField(PackageSelfUpdate.getSingleton(), "mDownloadManager", dm);
        // This first request is for a different URL, so it never matches the update being tested.
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://other/x.apk")));
        return dm;
    }

    @Test
    public void updatePackageDownloadsThenOffersInstall() {
        startGame();
        DownloadManager dm = downloads();
        // A result of 0 means a download has started: the request count goes from 1 to 2. The new
        // request's id is saved in the activity preferences as download_handle, which is how the
        // test finds it.
        assertEquals(0, AppHelper.updatePackage("http://cdn.example.com/game-2.apk", "v2"));
        assertEquals(2, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(game.getPreferences(0).getLong("download_handle", 0));
        assertEquals("http://cdn.example.com/game-2.apk", shadowOf(request).getUri().toString());
        // No install dialog appears while the download has not succeeded.
        idleFor(10);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Marking the request successful and broadcasting download complete shows the install
        // dialog, which names the file and the version text. Its positive button starts an
        // installer intent for the file URI with the package-archive type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idleFor(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        has(shadowOf(dialog).getMessage().toString(), "game-2.apk", "v2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // The install intent is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().startsWith("file://") && install.getDataString().endsWith("/game-2.apk"));
    }

    @Test
    public void installDialogAndSelfUpdateStates() throws Exception {
        startGame();
        // A URL without a scheme gets 5, before any tracked manager is installed.
        assertEquals(5, AppHelper.updatePackage("cdn.example.com/b.apk", "v3"));
        String url = "http://cdn.example.com/b.apk";
        DownloadManager dm = downloads();
        assertEquals(0, AppHelper.updatePackage(url, "v3"));
        DownloadManager.Request request = shadowOf(dm).getRequest(game.getPreferences(0).getLong("download_handle", 0));
        // The same URL while its saved download runs gives 4 and starts nothing new. Once that
        // download has succeeded and the file exists it gives 2, still with no new request, and
        // the install dialog shows the file's path.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(4, AppHelper.updatePackage(url, "v3"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The file has to exist on disk for the succeeded case, so it is created at the request's
        // destination.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        assertEquals(2, AppHelper.updatePackage(url, "v3"));
        assertEquals(2, shadowOf(dm).getRequestCount());
        idleFor(10);
        has(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(), apk.getPath());
        // showInstallConfirmDialog returns 0 and shows the given text unchanged as the dialog
        // message.
        assertEquals(0, AppHelper.showInstallConfirmDialog("/sdcard/a.apk", "Update now?"));
        idleFor(10);
        assertEquals("Update now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
