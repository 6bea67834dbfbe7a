package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** Stands in for the Facebook SDK's GraphRequest (not rebuilt): only the "me" request. */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** Answers the token's user id and email on the main thread. */
    public void executeAsync() {
        Log.i(FacebookSdk.TAG, "me request, token " + token.getToken());
        // Unlike the Facebook SDK, which sends this request to the Graph API over the network,
        // this answers only the id and email kept in the token.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                me.put("id", token.getUserId());
                me.put("email", token.email);
            } catch (JSONException e) {
                throw new FacebookException(e.toString());
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
