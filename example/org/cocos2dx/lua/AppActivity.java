package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorravo.sdk.core.GBSdkAPI;

/**
 * The host's part, as a game's engine activity does it: loads the engine's native library, hands
 * the activity to AppHelper and SDKHelper, and forwards the lifecycle to the SDK.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dlua");
        AppHelper.init(this);
        SDKHelper.init(this, new Handler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GBSdkAPI.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GBSdkAPI.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GBSdkAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (GBSdkAPI.getInstance().doSelfPermissionResult(this, requestCode, permissions, grantResults)) {
            SDKHelper.initsdk();
        }
    }
}
