package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stands in for the Facebook SDK's LoginManager (not rebuilt). A login answers "cancelled" unless a
 * test signed a user in with {@link #signInForTest}; the answer comes on the main thread.
 */
public class LoginManager {
    private static final String TAG = "FacebookStandIn";
    private static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;
    private static String testUserId;
    private static String testEmail;
    private static int tokenCount;
    private CallbackManagerImpl callbackManager;

    /** Test hook: the Facebook user the next logins sign in; a null id signs out. */
    public static void signInForTest(String userId, String email) {
        testUserId = userId;
        testEmail = email;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = (CallbackManagerImpl) manager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"),
                        data.getStringExtra("userId"), data.getStringExtra("email"))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /**
     * Unlike the Facebook SDK, which opens its login screen, this starts no activity and posts the
     * result straight to the callback registered here; with no callback registered, no answer ever
     * comes.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions " + permissions + " from " + fragment.getClass().getSimpleName());
        Intent data = new Intent();
        int resultCode = testUserId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        if (testUserId != null) {
            data.putExtra("userId", testUserId).putExtra("email", testEmail)
                    .putExtra("token", "fb-token-" + (++tokenCount));
        }
        if (callbackManager != null) {
            callbackManager.answerLater(REQUEST_CODE, resultCode, data);
        }
    }
}
