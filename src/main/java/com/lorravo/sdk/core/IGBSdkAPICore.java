/*
 * Declares what a game calls on the SDK: setup with a game id, key and channel name, adding and
 * removing IGBCallback listeners, login, paying from a Bundle, Facebook sharing, and the
 * enter-game and pay statistics reports. The game also forwards its pause, resume, activity-result
 * and permission-result events. The permission methods and the isInit and isLogin checks return
 * booleans.
 */
package com.lorravo.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.share.ShareContent;

/**
 * Gameboss 对外公开的接口
 */
public interface IGBSdkAPICore {

    boolean isInit();

    void registeredCallback(IGBCallback cb);

    void unregisteredCallback(IGBCallback cb);

    void authorize(Activity context);

    void init(Activity activity, String gameId, String gameKey, String channelName);

    void login();

    boolean applySelfPermission(Activity activity, String[] declaredPermissions, int requestCode);

    boolean doSelfPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void pay(Bundle bundle);

    boolean isLogin();

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareFaceBook(ShareContent shareContent);

    void doSubmitPayInfo(GBStatisticsParames gbStatisticsParames);

    void doEnterGame(GBStatisticsParames gbStatisticsParames);
}
