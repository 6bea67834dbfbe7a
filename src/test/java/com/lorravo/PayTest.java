/*
 * Drives the SDK's pay flow the way the game does: SDKHelper.pay gets a pipe-separated order, and
 * the test plays Android's part by starting each screen the SDK asks for and handing its results
 * back. startGame registers BillingServiceStandIn as the Play billing service before the game
 * activity is built and the SDK is initialised, so the SDK's billing connection finds it. Purchase
 * tests run in a fixed order: login, pay, buy, awaitPay. Results come through the base class's
 * recorded callback list, which login and awaitPay clear, so each later check sees only newer
 * results. System.out goes into the out buffer, where server requests and native callbacks appear,
 * and billingLogs counts billing calls from Robolectric's log.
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
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.http.engine.GBInternetEngine;
import com.lorravo.sdk.callback.GBConstants.GBCallbackType;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.payment.GamebossMycardActivity;
import com.lorravo.sdk.payment.GamebossPayActivity;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.standin.SdkServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Pay and web top-up from the game's calls, with the Play Store's billing
 * service and Play services stand-ins, and the rules the purchase rests on.
 */
public class PayTest extends SdkTestBase {

    /**
     * Kept in a static field so resetStandIns can restore the real stream after startGame has
     * replaced it.
     */
    private static final PrintStream STDOUT = System.out;
    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts with an empty
     * buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers the billing stand-in as the device's Play Store, starts the game, inits the SDK. */
    @Before
    public void startGame() throws Exception {
        // The action and package name the Play billing service; the binder registered for this
        // intent is the one the SDK receives when it binds.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder b = Robolectric.setupService(BillingServiceStandIn.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), b);
        // Redirected before the game activity is built, so output from setup and init is captured
        // too; autoflush lets out.toString() see each line at once.
        System.setOut(new PrintStream(out, true));
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        // Init finishes later, so the main looper is run until isInit reports true.
        idleUntil(() -> GBSdkAPI.getInstance().isInit());
    }

    @After
    public void resetStandIns() {
        System.setOut(STDOUT);
        BillingServiceStandIn.setAnswerPaid(false);
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    /** Registers an account through the SDK and waits for LOGIN code 0. */
    private void login() throws Exception {
        GBHttpHelper.getInstance().signInRequest(Robolectric.buildActivity(Activity.class).setup().get(), "payer", "pw123");
        idleUntil(() -> {
            // Each poll moves the looper clock on another 100 ms, so the SDK's delayed steps after
            // sign-in can run and deliver LOGIN.
            idleFor(100);
            return lastResult(GBCallbackType.LOGIN) != null;
        });
        assertEquals(0, lastResult(GBCallbackType.LOGIN).getCode());
        // Without this, pay() would find these screens instead of the pay screen when it peeks at
        // the next started activity.
        shadowOf(app).clearNextStartedActivities(); // welcome and notice screens
        // Drops the LOGIN result, so later lastResult(PAY) checks see only pay results.
        results.clear();
    }

    /** The game pays for its product number sku; returns the pay screen that Android starts. */
    private GamebossPayActivity pay(int sku) throws Exception {
        // Only two fields change with the product number: the game order id "CP-" + sku and the
        // product number itself. For example, pay(8) sends CP-8 and product 8. The 60 and "60
        // Gold" fields show up on the pay screen as "60TWD" and "60 Gold".
        SDKHelper.pay("7|Hero|x|12|x|CP-" + sku + "|60|x|60 Gold|x|x|" + sku + "|S7");
        // The SDK first creates an order on the server (payFromTheGame checks orderCount) and only
        // then starts the pay screen. startNext builds that screen from the queued intent.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return startNext();
    }

    private static void click(Activity activity, String id) {
        // The view id is looked up by name. Idling runs whatever work the click posted to the main
        // looper.
        activity.findViewById(ResourceUtil.getId(activity, id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Chooses Google and pays; then plays Android: starts the Play Store's purchase screen from
     * the buy intent (with the given extra changed, when not null) and hands its result back.
     */
    private void buy(GamebossPayActivity pay, String extra, String value) throws Exception {
        // Google must be chosen first; payFromTheGame shows that pressing pay without a choice
        // only shows a toast.
        click(pay, "gameboss_google_pay");
        click(pay, "gameboss_pay");
        // The SDK launches the Play purchase screen through the BUY_INTENT PendingIntent; the
        // shadow records that request.
        idleUntil(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        // A copy is changed, so the unchanged original is the intent that receiveResult matches to
        // the pending request.
        Intent intent = new Intent(started);
        if (extra != null) {
            // For example, sku "fzj_5980gold" makes Play report another product, and
            // developerPayload "{}" leaves the purchase without an order.
            intent.putExtra(extra, value);
        }
        // Building BuyActivity runs its onCreate, which sets the result and finishes, so the
        // result code and data can be read right away.
        Activity screen = Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, intent).setup().get();
        shadowOf(pay).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private PayResult awaitPay(int code, String message) throws Exception {
        idleUntil(() -> lastResult(GBCallbackType.PAY) != null);
        PayResult result = (PayResult) lastResult(GBCallbackType.PAY);
        assertEquals(code, result.getCode());
        assertEquals(message, result.getMessage());
        // Clearing means the next awaitPay waits for a fresh PAY result instead of returning this
        // one again.
        results.clear();
        return result;
    }

    private static int billingLogs(String call) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BillingServiceStandIn.TAG)) {
            // The billing service logs each call with the method name first, so this counts calls
            // to one method.
            n += item.msg.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void payFromTheGame() throws Exception {
        SDKHelper.pay("7|Hero|x|12|x|CP-1|60|x|60 Gold|x|x|1|S7");
        ShadowLooper.idleMainLooper();
        // Before login, pay is refused with a toast, and no order reaches the server.
        assertEquals(str("gameboss_login_first"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.orderCount());

        login();
        GamebossPayActivity pay = pay(1);
        assertEquals(1, server.orderCount());
        assertTrue(pay.getIntent().getStringExtra("gameboss_orderId").startsWith("GB"));
        assertTrue(screenText(pay).contains("60TWD"));
        assertTrue(screenText(pay).contains("60 Gold"));
        click(pay, "gameboss_pay");
        assertEquals(str("gameboss_select_payway"), ShadowToast.getTextOfLatestToast());
        click(pay, "gameboss_close");
        // Closing the pay screen reports code 2 "recharge cancel" and still carries the game's
        // order id.
        assertEquals("CP-1", awaitPay(2, "recharge cancel").getCpOrderId());
        assertTrue(pay.isFinishing());

        buy(pay(1), null, null); // the stand-in answers unpaid
        awaitPay(2, "recharge fail");
        assertEquals(1, billingLogs("isBillingSupported"));
        GamebossPayActivity closed = pay(1); // a closed purchase screen may give no data
        click(closed, "gameboss_google_pay");
        click(closed, "gameboss_pay");
        idleUntil(() -> shadowOf(closed).getLastIntentSenderRequest() != null);
        // The SDK gets RESULT_CANCELED with null data, without going through BuyActivity, and must
        // still report a plain failure.
        shadowOf(closed).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        awaitPay(2, "recharge fail");

        BillingServiceStandIn.setAnswerPaid(true);
        pay = pay(1);
        String order = pay.getIntent().getStringExtra("gameboss_orderId");
        buy(pay, null, null);
        // Paid path: the SDK's GB order id, Play's order id, the game's order id and the amount 60
        // all come back in one result. The server is asked to verify the purchase, the purchase is
        // consumed once, and the game's native callback gets CP-1.
        PayResult paid = awaitPay(0, "recharge and consume success");
        assertEquals(order, paid.getGamebossOrderId());
        assertTrue(paid.getGoogleOrderId().startsWith("GPA.STANDIN-"));
        assertEquals("CP-1", paid.getCpOrderId());
        assertEquals(60, paid.getAmount());
        assertTrue(out.toString().contains("SdkServer POST /o/mobile/pay/googlePurchase/" + order));
        assertEquals(1, billingLogs("consumePurchase"));
        assertTrue(out.toString().contains("native SDKHelper.doPayCallback(\"CP-1\")"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void webTopUp() throws Exception {
        login();
        // Without role data the page shows the parameter error toast and closes itself.
        Activity page = Robolectric.buildActivity(GamebossMycardActivity.class).setup().get();
        assertEquals(str("gb_mycard_pay_parames_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // The role name contains &, = and +, which must survive the form encoding; lastPayPage
        // later shows it arrived unchanged.
        SDKHelper.submitRoleData("x|r1|Hero & Co=1+|12|S7|x|x|x|x|x|x|x|x|x|x|x|2");
        Activity valid = Robolectric.buildActivity(GamebossMycardActivity.class).setup().get();
        // close answers once the token check has passed
        idleUntil(() -> {
            // Close is clicked on every poll, because clicks made before the token check has
            // passed give no result.
            click(valid, "gameboss_close");
            return lastResult(GBCallbackType.PAY) != null;
        });
        awaitPay(2, "recharge cancel");
        assertTrue(out.toString().contains("SdkServer GET /o/user/me [access_token]"));
        // The form carries exactly these five fields, in this order.
        assertEquals("[userId, gameCode, serverId, roleName, access_token]", server.lastPayPage().keySet().toString());
        assertEquals("Hero & Co=1+", server.lastPayPage().get("roleName"));
        assertTrue(valid.isFinishing());

        // a server that no longer knows the token: it has expired
        server.stop();
        // The new server has no record of the logged-in token; the property points the SDK at its
        // address.
        server = SdkServer.start();
        System.setProperty(GBInternetEngine.SERVER_PROPERTY, server.url());
        Activity expired = Robolectric.buildActivity(GamebossMycardActivity.class).setup().get();
        // The page must show the expiry dialog with this exact message.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录已过期！请重新登录游戏".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        click(expired, "gameboss_close");
        // While the expiry dialog is showing, close reports nothing.
        assertNull(lastResult(GBCallbackType.PAY));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming logs the user out and starts the login screen in "login" mode.
        assertFalse(GBSdkAPI.getInstance().isLogin());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(GamebossLoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("login", again.getStringExtra("login_key"));
        expired.onBackPressed();
        // Only leaving with back reports the cancel.
        awaitPay(2, "recharge cancel");
    }

    @Test
    public void wrongSkuIsNotVerifiedAndAnOwnedPurchaseIsConsumedFirst() throws Exception {
        login();
        BillingServiceStandIn.setAnswerPaid(true);
        buy(pay(1), "sku", "fzj_5980gold"); // Play sells another product
        // A real sleep plus a clock advance gives the background verification time to run. Then
        // the checks show no PAY result and no googlePurchase request for any GB order.
        Thread.sleep(500);
        idleFor(1000);
        assertNull(lastResult(GBCallbackType.PAY));
        assertFalse(out.toString().contains("/o/mobile/pay/googlePurchase/GB"));

        // that purchase stays owned; buying the product consumes it before the new purchase
        buy(pay(8), null, null);
        awaitPay(0, "recharge and consume success");
        // Two consumes: the purchase left owned above and the new one.
        assertEquals(2, billingLogs("consumePurchase"));
    }

    @Test
    public void orderRefusedByTheServerIsVerifyFailAndNotConsumed() throws Exception {
        login();
        BillingServiceStandIn.setAnswerPaid(true);
        buy(pay(2), "developerPayload", "{}"); // a purchase that names no order
        // The server refuses the order, but the result still names Play's order id.
        PayResult result = awaitPay(2, "recharge verify fail");
        assertTrue(result.getGoogleOrderId().startsWith("GPA.STANDIN-"));
        assertTrue(ShadowToast.showedToast(str("gameboss_google_xiaohao_fail")));
        // A refused purchase is not consumed, so it stays owned on Play's side.
        assertEquals(0, billingLogs("consumePurchase"));
    }

    @Test
    public void playServicesUnavailableStartsNoPurchase() throws Exception {
        login();
        // SERVICE_MISSING shows a dialog whose positive button opens the Play Store page for Play
        // services. Coming back without installing shows a toast and closes the pay screen.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        GamebossPayActivity pay = pay(1);
        click(pay, "gameboss_google_pay");
        click(pay, "gameboss_pay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
        shadowOf(pay).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(str("please_install_google_service"), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        // SERVICE_INVALID shows a toast and closes the pay screen, with no dialog.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_INVALID);
        pay = pay(1);
        click(pay, "gameboss_google_pay");
        click(pay, "gameboss_pay");
        assertEquals(str("not_support_google_service"), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // After 3 s of idling there is still no billing call and no PAY result, so nothing was
        // merely delayed.
        idleFor(3000);
        assertEquals(0, billingLogs("isBillingSupported"));
        assertNull(lastResult(GBCallbackType.PAY));
    }
}
