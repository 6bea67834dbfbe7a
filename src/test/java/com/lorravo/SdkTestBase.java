/*
 * Every test starts a new SdkServer and points the SDK at it through a system property, installs
 * the KeyStore replacement, and nulls the SDK's static singletons by reflection, so the next
 * getInstance builds fresh objects for this server. A callback registered after clearing old
 * listeners records results and errors into lists that subclasses read through lastResult. JUnit
 * runs this @Before ahead of a subclass's @Before, so the server and callback exist before the
 * game starts. idleUntil and idleFor drive Robolectric's main looper; startNext and screenText
 * play Android's part for screens.
 */
package com.lorravo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorravo.http.engine.GBInternetEngine;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.standin.KeyStoreStandIn;
import com.lorravo.standin.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh server stand-in and fresh SDK singletons, with a callback that
 * records every result the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Replaced for each test; a test may also swap it for a new server, as webTopUp does.
     */
    protected SdkServer server;
    /**
     * Kept in arrival order; lastResult searches from the end.
     */
    protected final List<Result> results = new ArrayList<Result>();
    protected final List<Exception> errors = new ArrayList<Exception>();

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        System.setProperty(GBInternetEngine.SERVER_PROPERTY, server.url());
        KeyStoreStandIn.install();
        // Each pair is a class name and one of its static fields.
        for (String[] single : new String[][]{
                {"com.lorravo.sdk.core.GBSdkAPI", "instance"},
                {"com.lorravo.http.engine.GBHttpHelper", "instance"},
                {"com.lorravo.http.engine.GBInternetEngine", "instance"},
                {"com.lorravo.sdk.data.GBAppsFlyer", "instance"},
                {"com.lorravo.sdk.data.GBGoCPA", "instance"},
                {"com.lorravo.sdk.data.GBData", "instance"},
                {"com.lorravo.sdk.callback.PayResult", "instance"},
                {"com.lorravo.sdk.payment.GooglePay", "googlePay"},
                {"org.cocos2dx.lua.PackageSelfUpdate", "m_singleton"},
                {"com.lorravo.sdk.usersystem.welcome.GamebossWelcomeFragment", "mFragment"},
                {"com.lorravo.sdk.usersystem.floatwindow.FloatWindowManager", "smallWindow"},
                {"com.lorravo.sdk.usersystem.floatwindow.FloatWindowManager", "bigWindow"},
                {"org.cocos2dx.lua.SDKHelper", "isInit"}}) {
            Field field = Class.forName(single[0]).getDeclaredField(single[1]);
            field.setAccessible(true);
            // A primitive boolean field cannot take null (field.set would throw
            // IllegalArgumentException), so boolean fields get false and all others get null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Field listeners = GBSdkAPI.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                results.add(result);
            }

            @Override
            public void onError(Exception exception) {
                errors.add(exception);
            }
        });
    }

    @After
    public void stopServer() {
        // Puts the library switches that tests change back to their defaults, so the next test
        // starts unpaid, with Play services available, and with no Facebook sign-in.
        BillingServiceStandIn.setAnswerPaid(false);
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        LoginManager.signInForTest(null, null);
        ShareDialog.setSharesSucceedForTest(false);
        server.stop();
        System.clearProperty(GBInternetEngine.SERVER_PROPERTY);
    }

    /** Runs the main looper, moving its clock on, until the condition holds; fails after 10 s. */
    protected void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is real time. Each poll moves the looper clock on 50 ms and sleeps 5 ms, so
        // work on background threads can also progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(50);
            Thread.sleep(5);
        }
    }

    /** Lets the SDK's delayed steps (welcome screen, result delivery) run. */
    protected void idleFor(long millis) {
        // Runs every main-looper task that falls due within the next millis of scheduled time.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The last result of the given type, or null. */
    protected Result lastResult(Object type) {
        for (int i = results.size() - 1; i >= 0; i--) {
            // Compares by identity, which matches enum constants such as GBCallbackType.PAY.
            if (results.get(i).getType() == type) {
                return results.get(i);
            }
        }
        return null;
    }

    /** Plays Android's part: starts the next screen that the SDK started, or returns null. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        // The activity class is loaded from the component name. The unchecked cast lets the caller
        // choose the type it expects.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the new screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Every text that the activity's views show. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Skips hidden views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Puts each text on its own line.
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    protected static String str(String name) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A name with no string resource gives id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
