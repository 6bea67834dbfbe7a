/*
 * Runs the example game under Robolectric from a plain main method and prints what happens.
 * Game.play starts SdkServer, routes GBInternetEngine to it through a system property and answers
 * the Play Store bind intent with a billing binder, then plays a login, a permission grant,
 * agreement on a tip screen and a registration. Between steps, settle advances the main looper and
 * prints new toasts and dialogs, and startScreens builds each activity the SDK started; the toasts
 * and dialog fields carry over between calls so each message prints once.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.lorravo.http.engine.GBInternetEngine;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.standin.KeyStoreStandIn;
import com.lorravo.standin.SdkServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the example game under Robolectric, which plays Android's part: it starts each screen
 * that the SDK starts and grants what a player grants. The SDK talks to the server stand-in.
 * Prints what each screen shows, the toasts and dialogs, the SDK's results and the native calls.
 */
public class ExampleLauncher {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes itself instead of using prebuilt
        // instrumented jars; it must be set before the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when play finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        private int toasts;
        private AlertDialog dialog;

        @Test
        public void play() throws Exception {
            SdkServer server = SdkServer.start();
            // Set before the SDK's first request, because GBInternetEngine.serverUrl reads this
            // property on each request and rewrites the address's scheme and host to it.
            System.setProperty(GBInternetEngine.SERVER_PROPERTY, server.url());
            KeyStoreStandIn.install();
            Application app = RuntimeEnvironment.getApplication();
            // The device's Play Store: the billing stand-in.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            IBinder billing = Robolectric.setupService(BillingServiceStandIn.class).onBind(bind);
            // A bindService with this exact intent now gets the billing binder, which is the
            // intent IabHelper.startSetup binds.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), billing);

            // setup() runs create, start and resume, so AppActivity.onCreate initialises SDKHelper
            // here.
            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    System.out.println("result: " + result);
                }

                @Override
                public void onError(Exception exception) {
                    System.out.println("error: " + exception);
                }
            });

            System.out.println("game: SDKHelper.login()");
            SDKHelper.login();
            settle(200);
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            // One GRANTED code per asked permission, e.g. three asked permissions give three
            // codes.
            int[] granted = new int[asked.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) {
                granted[i] = PackageManager.PERMISSION_GRANTED;
            }
            System.out.println("player grants the asked permissions");
            // Granted in the shadow application first so later permission checks pass, then
            // delivered as Android would; AppActivity calls SDKHelper.initsdk when the SDK accepts
            // the result.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            settle(1000);

            Activity tip = startScreens();
            System.out.println("player agrees");
            tip.findViewById(tip.getResources().getIdentifier("agree_btn", "id", tip.getPackageName())).performClick();

            System.out.println("game: SDKHelper.login()");
            SDKHelper.login();
            settle(200);
            Activity login = startScreens();
            System.out.println("player registers player1");
            ((EditText) login.findViewById(id(login, "gameboss_account"))).setText("player1");
            ((EditText) login.findViewById(id(login, "gameboss_password"))).setText("secret1");
            login.findViewById(id(login, "gameboss_register")).performClick();
            settle(1000);
            startScreens();
            settle(2500);
            startScreens();
            server.stop();
        }

        private static int id(Activity activity, String name) {
            return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        }

        /** Runs the main looper for a while, printing new toasts and dialogs. */
        private void settle(long millis) throws InterruptedException {
            // Works in 50 ms slices: settle(200) makes four passes, each moving the main looper's
            // clock 50 ms and sleeping 50 ms of real time so worker threads can answer and post
            // back.
            for (long waited = 0; waited < millis; waited += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
                // Only the newest toast is printed, so two toasts shown within one slice print
                // just the later one.
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                if (latest != null && latest != dialog) {
                    dialog = latest;
                    System.out.println("dialog: " + shadowOf(latest).getMessage());
                }
            }
        }

        /** Starts each screen that was started since the last call; returns the last one. */
        private Activity startScreens() throws Exception {
            Activity last = null;
            Intent intent;
            // Robolectric records started intents without creating the activities, so each is
            // drained and built here; with none started the method returns null.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent with no component, such as a system action, cannot be built and is
                // printed by its action only.
                if (intent.getComponent() == null) {
                    System.out.println("system screen: " + intent.getAction());
                    continue;
                }
                last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                settle(100);
                StringBuilder texts = new StringBuilder();
                collect(last.getWindow().getDecorView(), texts);
                System.out.println("screen " + last.getClass().getSimpleName() + ":" + texts);
            }
            return last;
        }

        private static void collect(View view, StringBuilder texts) {
            // An invisible view hides its whole subtree from the output.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // EditText is a TextView, so fields are caught by this branch and marked inside it.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("\n  ").append(view instanceof EditText ? "[field] " : "").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
