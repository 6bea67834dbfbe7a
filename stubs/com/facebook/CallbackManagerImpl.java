package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Facebook SDK's callback manager (not rebuilt): keeps one callback per request
 * code and hands each result to it.
 */
public class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(FacebookSdk.TAG, "onActivityResult " + requestCode + " " + resultCode);
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Hands a result to its callback later, on the main thread, as an activity result comes. */
    public void answerLater(final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> onActivityResult(requestCode, resultCode, data));
    }
}
