package com.lorravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorravo.sdk.callback.GBConstants.GBCallbackType;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.other.GamebossStartGameTip;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKHelper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Init, agreement, logout, enter game, results to the game and permissions, from the game's
 * calls into SDKHelper and GBSdkAPI.
 */
public class CoreJobsTest extends SdkTestBase {

    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream nativeOut = new ByteArrayOutputStream();

    @After
    public void restoreOut() {
        System.setOut(STDOUT);
    }

    /** Starts the game's activity and captures what the engine's native side prints. */
    private AppActivity startGame() {
        System.setOut(new PrintStream(nativeOut, true));
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void firstLoginAsksPermissionsThenInitsAndOpensAgreement() throws Exception {
        AppActivity game = startGame();
        SDKHelper.login();
        idleFor(10);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> lastResult(GBCallbackType.INIT) != null);
        assertEquals(0, lastResult(GBCallbackType.INIT).getCode());
        assertTrue(GBSdkAPI.getInstance().isInit());
        assertTrue(nativeOut.toString().contains("doLogin(4, \"\")"));
        Activity tip = startNext();
        assertTrue(tip instanceof GamebossStartGameTip);
        assertTrue(screenText(tip).contains(str("gameboss_tip_userinfo")));
    }
}
