package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stands in for the Facebook SDK's ShareDialog (not rebuilt): a plain dialog describing the link.
 * Dismissing it answers "cancelled", unless a test called {@link #setSharesSucceedForTest}; then
 * it answers success with a new post id. The answer comes on the main thread.
 */
public class ShareDialog {
    private static final String TAG = "FacebookStandIn";
    private static final int REQUEST_CODE = 0xface + 1;
    private static boolean sharesSucceed;
    private static int postCount;
    private final Activity activity;
    private CallbackManagerImpl callbackManager;

    /** Test hook: true makes later shares succeed. */
    public static void setSharesSucceedForTest(boolean succeed) {
        sharesSucceed = succeed;
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager = (CallbackManagerImpl) manager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(ShareLinkContent content) {
        Log.i(TAG, "share " + content);
        new AlertDialog.Builder(activity)
                .setTitle("Facebook")
                .setMessage(content.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> answer())
                .show();
    }

    private void answer() {
        Intent data = new Intent();
        int resultCode = sharesSucceed ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (sharesSucceed) {
            data.putExtra("postId", "post-" + (++postCount));
        }
        if (callbackManager != null) {
            callbackManager.answerLater(REQUEST_CODE, resultCode, data);
        }
    }
}
