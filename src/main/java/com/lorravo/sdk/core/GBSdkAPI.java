/*
 * Provides a single shared entry point through which the game drives the SDK. init stores the host
 * activity, sets up the HTTP helper and the AppsFlyer wrapper, and checks the floating-window
 * permission. Later calls such as login, pay, share, notice and password change check that state,
 * then launch SDK activities or HTTP requests. Results reach the game through a static listener
 * list via notifyChanged and notifyChangeError, which other SDK classes can also call. The host
 * activity's onResume, onPause and onActivityResult must be forwarded here. Calls that read
 * httpHelper expect init to have run first.
 */
package com.lorravo.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.callback.ShareResult;
import com.lorravo.sdk.data.GBAppsFlyer;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.inmobi.GBInMobi;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.other.GamebossStartGameTip;
import com.lorravo.sdk.payment.GamebossPayActivity;
import com.lorravo.sdk.share.ShareContent;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.usersystem.floatwindow.FloatWindowManager;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.PermissionFloatWindowUtils;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gameboss 统一接口
 */
public class GBSdkAPI implements IGBSdkAPICore {

    /**
     * The current host activity. init sets it, and each onPause and onResume replaces it. It is
     * the context for every screen, toast and dialog launched from here.
     */
    public Activity mActivity;

    /**
     * 管理员，控制Gameboss业务。封装了所有公开的业务接口。
     */
    private static GBSdkAPI instance;

    /**
     * 回调监听器队列，所有结果都是通过SDK返回。
     */
    private static ArrayList<IGBCallback> mListeners = new ArrayList<IGBCallback>();

    /**
     * Created in init. Its isInit and isLogin flags gate isInit(), login(), pay(), isLogin() and
     * the share flow, and logout clears isLogin.
     */
    private GBHttpHelper httpHelper;
    private GBAppsFlyer gbAppsFlyer;
    /**
     * Created together with the share dialog, so it is null until the first share.
     * onActivityResult forwards to it so that Facebook share callbacks fire.
     */
    private CallbackManager mCallBackManager;

    // 动态申请的6.0权限。
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Built on the first permanent denial and reused after that. Its message keeps the permission
     * name from the time it was built.
     */
    public AlertDialog mPermissionDialog;
    public static final int REQUEST_PERMISSION_STATE = 1;
    /**
     * Both this and roleName hold the values from the last doEnterGame call, even when that call
     * rejected them.
     */
    public String serverId;
    public String roleName;
    /**
     * Floating-window permission state. init sets it and onResume refreshes it. While it is false,
     * showFloatView and hideFloatView do nothing.
     */
    private boolean checkResult;
    /**
     * The denied permission whose name the settings dialog shows.
     */
    private String myPermission;

    private ShareDialog mShareDialog;
    /**
     * The activity the current share dialog was built with. shareFaceBook compares it to mActivity
     * to decide whether to rebuild.
     */
    private Activity mShareActivity;
    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private GBSdkAPI() {
        super();
    }

    /**
     * Creates the instance lazily on first call. The method is synchronized so that concurrent
     * first calls cannot create two instances.
     */
    public static synchronized GBSdkAPI getInstance() {
        if (instance == null) {
            instance = new GBSdkAPI();
        }
        Log.d("CH_log", "4.7_获得GBSdkAPI");
        return instance;
    }


    @Override
    public boolean isInit() {
        // Returns false before init because httpHelper is still null. After init it returns the
        // helper's own isInit flag.
        return httpHelper != null && httpHelper.isInit;
    }

    @Override
    public void registeredCallback(IGBCallback cb) {
        Log.d("CH_log", "4.7_GBSdkAPI_registeredCallback");
        // Adds without checking for duplicates, so a callback registered twice receives every
        // result twice.
        mListeners.add(cb);
    }

    @Override
    public void unregisteredCallback(IGBCallback cb) {
        synchronized (mListeners) {
            // Removes only the first entry identical (==) to cb, so a duplicate registration stays
            // in the list.
            for (Iterator<IGBCallback> iterator = mListeners.iterator(); iterator.hasNext(); ) {
                IGBCallback listener = iterator.next();
                if (listener == cb) {
                    iterator.remove();
                    break;
                }
            }
        }
    }


    @Override
    public void authorize(Activity context) {
        // The tip screen is skipped only when the stored "auth_result" equals "yes". A missing key
        // reads as "" from getData, so the screen is launched.
        if("yes".equals(getData(context, "auth_result"))){
            return;
        }
        Intent intent = new Intent(context, GamebossStartGameTip.class);
        context.startActivity(intent);
    }

    @Override
    public void init(Activity activity, String gameId, String gameKey, String channelName) {
        GBLog.i("invoke:init");
        Log.d("CH_log", "4.7_GBSdkAPI_init");
        mActivity = activity;
        // With a null activity, nothing else is created. isInit then stays false, and the calls
        // that check mActivity return early.
        if (mActivity == null) return;
        httpHelper = GBHttpHelper.getInstance();
        httpHelper.initRequest(mActivity, gameId, gameKey, channelName);
        httpHelper.getFansUrl();
        httpHelper.checkNewsRequest();
        gbAppsFlyer = GBAppsFlyer.getIntance(mActivity);
        gbAppsFlyer.init();
        // When this returns false, the user gets a dialog with a button to grant the permission
        // and a button to do it themselves. onResume repeats the check later.
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        if (checkResult) {
            Log.d("CH_log","4.7_浮标已授权，无需提示授权");
        }
        if (!checkResult) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setMessage
                    (ResourceUtil.getStrByRes(activity, "gameboss_dialog_alert_window_please_open"))
                    .setPositiveButton(ResourceUtil.getStrByRes
                            (activity, "gameboss_dialog_alert_window_to_grant"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("CH_log","4.7_GBSdkAPI_立即授权");
                            // Hands the permission request to the utility, using the stored
                            // activity rather than the dialog's argument.
                            PermissionFloatWindowUtils.getInstance().grantShowFloatWindowPermission(mActivity);
                        }
                    }).setNegativeButton(ResourceUtil.getStrByRes(activity, "gameboss_dialog_alert_window_do_self"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("CH_log","4.7_GBSdkAPI_自行授权");
                        }
                    }).setCancelable(false).create();
            //不能点击他处取消对话框
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by Back or by tapping outside it, so the user must
            // choose one of the two buttons.
            dialog.show();
        }

    }

    public void initWithInMobi(Activity activity, String gameId, String gameKey, String channelName, String InmobiKey) {
        init(activity, gameId, gameKey, channelName);
        // InMobi is set up only for a non-null, non-empty key. The base init above runs either
        // way.
        if (InmobiKey != null && InmobiKey.length() > 0) {
            GBInMobi.getInstace().init(activity, InmobiKey);
        }
    }

    @Override
    public void login() {
        GBLog.i("invoke:login");
        Log.d("CH_log", "4.7_GBSdkAPI_login");
        if (mActivity == null) return;
        // Before the HTTP helper reports initialised, only a connection-error toast is shown and
        // no screen opens.
        if (!httpHelper.isInit) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_http_connect_error"));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, GamebossLoginActivity.class);
        // The "login_key" extra selects which screen GamebossLoginActivity shows. readNotice
        // passes "notice" and updatePassword passes "update_password".
        intent.putExtra("login_key", "login");
        mActivity.startActivity(intent);

    }

    @Override
    public boolean applySelfPermission(Activity activity, String[] declaredPermissions, int requestCode) {
        // The list is cleared on each call, so only permissions missing now are requested.
        // Example: declared CAMERA and READ_PHONE_STATE with CAMERA already granted requests only
        // READ_PHONE_STATE and returns false.
        mPermissionList.clear();  //清空没有通过的权限
        //逐个判断是否还有权限未通过
        for (int i = 0; i < declaredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, declaredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(declaredPermissions[i]);
            } else {
                Log.d("CH_log",declaredPermissions[i]+" 权限已被授予");
            }
        }
        //申请权限
        if (mPermissionList.isEmpty()) {
            //说明权限都已经通过
            Log.d("CH_log",  "权限全部授予");
            return true;
        } else {
            // The request always uses REQUEST_PERMISSION_STATE (1), not the requestCode argument.
            // Grant results arrive in the activity's onRequestPermissionsResult and are meant to
            // be passed to doSelfPermissionResult.
            ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PERMISSION_STATE);
        }
        return false;
    }

    @Override
    public boolean doSelfPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the first denied permission and returns false. An empty grantResults array, or
        // one where every entry is granted, returns true.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框引导用户设置
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    myPermission = permissions[i];
                    showPermissionDialog(activity);
                }
                return false;
            }
        }
        return true;
    }
    private void showPermissionDialog(final Activity activity) {
        // The dialog is created only once. Later denials re-show the same dialog, even if a
        // different permission was denied.
        if (mPermissionDialog == null) {
            // 去掉 "android.permission." 前缀后显示权限名
            mPermissionDialog = new AlertDialog.Builder(activity)
                    .setMessage(myPermission.substring(19) + "  被禁用，請手動授予")
                    .setPositiveButton("設置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPermissionDialog.dismiss();
                            // The "package:" URI opens this app's own details page in system
                            // settings, where the user can grant the permission by hand.
                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                            Toast.makeText(activity, "設置成功後，請重啟遊戲", Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPermissionDialog.dismiss();
                        }
                    }).create();
        }
        mPermissionDialog.show();
    }

    public void logout() {
        GBLog.i("invoke:logout");
        Log.d("CH_log", "4.7_GBSdkAPI_logout");
        if (mActivity == null) return;
        if (httpHelper != null) {
            // Clearing isLogin makes pay and share refuse and stops onResume from starting
            // analytics and the float view. The null check lets logout run after an init that
            // never created the helper.
            httpHelper.isLogin = false;
        }
        ShareFileUtil.cleanValue(mActivity);
        Result result = new Result();
        result.setMessage("logout success");
        result.setStatus("success");
        result.setType(GBConstants.GBCallbackType.LOGOUT);
        result.setCode(0);
        // Every registered listener receives a LOGOUT result with code 0 and status "success".
        notifyChanged(result);
    }

    /**
     * Static so that other SDK classes can report results. Each listener is called in turn while
     * holding the list's lock.
     */
    public static void notifyChanged(Result result) {
        synchronized (mListeners) {
            for (IGBCallback listener : mListeners) {
                listener.onResponse(result);
                Log.d("CH_log", "4.7_GBSdkAPI_result:" + result);
            }
        }
    }

    public static void notifyChangeError(Exception ex) {
        synchronized (mListeners) {
            for (IGBCallback listener : mListeners) {
                listener.onError(ex);
                Log.d("CH_log", "4.7_GBSdkAPI_error:" + ex);
            }
        }
    }


    @Override
    public void pay(final Bundle bundle) {
        Log.d("CH_log", "4.7_GBSdkAPI_pay");
        if (mActivity == null) return;
        // Pay requires a login. It first asks the server for an order id, then opens the payment
        // screen inside the callback.
        if (!httpHelper.isLogin) {
            Log.d("CH_log", "4.7_httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_first"));
            return;
        }
        IGBCallback callback = new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                // The outcome and order id are read from the PayResult singleton. Code 0 means an
                // order id was obtained.
                PayResult payResult = PayResult.getInStance();
                if (payResult.getCode() == 0) {
                    Intent intent = new Intent();
                    // The server order id is added to the game's own bundle, so
                    // GamebossPayActivity receives both the game's fields and "gameboss_orderId".
                    bundle.putString("gameboss_orderId", payResult.getGamebossOrderId());
                    intent.putExtras(bundle);
                    intent.setClass(mActivity, GamebossPayActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_heima_oriderid_fail"));
                    payResult.setType(GBConstants.GBCallbackType.PAY);
                    // On failure, the same PayResult is marked as a PAY result and sent to all
                    // listeners.
                    GBSdkAPI.notifyChanged(payResult);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // On a transport error, only a toast is shown and listeners are not notified.
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_heima_oriderid_fail"));
            }
        };
        httpHelper.getGooglePlayOrderIdRequest(bundle, callback);
    }

    public void verifyOrder(IGBCallback callback) {
        // Delegates directly, and the supplied callback receives the outcome. init must have run
        // first.
        httpHelper.verifyOrderRequest(callback);
    }

    public void readNotice() {
        Intent intent = new Intent(mActivity, GamebossLoginActivity.class);
        intent.putExtra("login_key", "notice");
        mActivity.startActivity(intent);
    }

    public void getPersonalInfo() {
        // Delegates to the HTTP helper with the current activity.
        httpHelper.PersonalInfoRequest(mActivity);
    }

    public void updatePassword() {
        Intent intent = new Intent(mActivity, GamebossLoginActivity.class);
        intent.putExtra("login_key", "update_password");
        mActivity.startActivity(intent);
    }
 @Override
    public boolean isLogin() {
        // Reports logged out before init has created the helper.
        if (httpHelper != null) {
            return httpHelper.isLogin;
        } else {
            return false;
        }
    }
    @Override
    public void onPause(Activity mActivity) {
        Log.d("CH_log", "4.7_GBSdkAPI_onPause");
        // Stores the passed activity so later calls use it. It then pauses Facebook app events,
        // pauses AppsFlyer if init created it, and removes the floating windows.
        this.mActivity = mActivity;
        AppEventsLogger.deactivateApp(mActivity);
        if (gbAppsFlyer != null) {
            gbAppsFlyer.onPause();
        }
        hideFloatView(mActivity);
    }
    @Override
    public void shareFaceBook(final ShareContent shareContent) {
        Log.d("CH_log", "4.7_GBSdkAPI_shareFaceBook");
        // A new result object is made per call and captured by the callbacks below. If the user is
        // not logged in, code -1 goes to listeners right away and no dialog opens.
        final ShareResult mResult = new ShareResult();
        mResult.setType(GBConstants.GBCallbackType.SHARE);
        if (!isLogin()) {
            mResult.setMessage("请登录后再分享");
            mResult.setCode(-1);
            GBSdkAPI.notifyChanged(mResult);
            return;
        }
        // The dialog and callback manager are built with the current activity, and again when
        // the current activity has changed since the last share. Otherwise they are reused.
        if (mShareDialog == null || mShareActivity != mActivity) {
            mShareActivity = mActivity;
            mShareDialog = new ShareDialog(mActivity);
            mCallBackManager = CallbackManager.Factory.create();
        }
        // A callback is registered on every call, including on a reused dialog. Its methods run
        // only after onActivityResult passes the share result to mCallBackManager.
        mShareDialog.registerCallback(mCallBackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                mResult.setCode(0);
                mResult.setMessage("分享成功");
                mResult.setPostId(result.getPostId());
                GBSdkAPI.notifyChanged(mResult);
            }
            @Override
            public void onCancel() {
                mResult.setCode(-1);
                mResult.setMessage("分享取消");
                GBSdkAPI.notifyChanged(mResult);
            }
            @Override
            public void onError(FacebookException e) {
              GBSdkAPI.notifyChangeError(e);

            }
        });
        // If Facebook cannot show a link share, no dialog appears and no result is sent. Empty
        // title, description or URL fields are left unset.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            if (!TextUtils.isEmpty(shareContent.getContentTitle())) {
                builder.setContentTitle(shareContent.getContentTitle());
            }
            if (!TextUtils.isEmpty(shareContent.getContentDescription())) {
                builder.setContentDescription(shareContent.getContentDescription());
            }
            if (!TextUtils.isEmpty(shareContent.getContentUrl())) {
                builder.setContentUrl(Uri.parse(shareContent.getContentUrl()));
            }
            if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
                builder.setImageUrl(Uri.parse(shareContent.getImageUrl()));
            }
            mShareDialog.show(builder.build());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here. Before the first share the manager is
        // null, and results are ignored.
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void hideFloatView(Activity mActivity) {
        // Removes both the small and the big window, but only while the permission is known to be
        // granted.
        if (checkResult) {
            FloatWindowManager.removeSmallWindow(mActivity);
            FloatWindowManager.removeBigWindow(mActivity);
        }
    }

    public void showFloatView(Activity mActivity) {
        if (checkResult) {
            // Shows only the small window. The big one is never created here.
            FloatWindowManager.createSmallWindow(mActivity);
        }
    }

    @Override
    public void onResume(Activity mActivity) {
        Log.d("CH_log", "4.7_GBSdkAPI_onResume");
        this.mActivity = mActivity;
        // Rechecking here lets a grant made in system settings take effect on return. Analytics
        // and the float view start only for a logged-in user.
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        if (isLogin()) {
            AppEventsLogger.activateApp(mActivity);
            gbAppsFlyer.onResume();
            showFloatView(mActivity);
        }
    }

    @Override
    public void doSubmitPayInfo(GBStatisticsParames gbStatisticsParames) {
        Log.d("CH_log", "4.7_GBSdkAPI_doSubmitPayInfo: "+gbStatisticsParames.toString());
        // Forwards payment statistics to the AppsFlyer wrapper, so init must have run first.
        gbAppsFlyer.doTjPay(gbStatisticsParames);
    }

   @Override
    public void doEnterGame(GBStatisticsParames gbStatisticsParames) {
        GBLog.i("invoke:doEnterGame");
       Log.d("CH_log", "4.7_GBSdkAPI_doEnterGame");
        // The role name is checked before the server id. Example: role "Hero" with server "" shows
        // the server-id toast and sends no request. Empty values in both show only the role-name
        // toast.
        roleName = gbStatisticsParames.getRoleName();
        serverId = gbStatisticsParames.getServerId();
        if (roleName != null && !roleName.equals("")) {
            if (serverId != null && !serverId.equals("")) {
                httpHelper.pushServerIdRequest(serverId);
            } else {
                CustomerToast.showToast( mActivity,ResourceUtil.getStringId(mActivity, "gameboss_server_id_error"));
                return;
            }
        } else {
            CustomerToast.showToast( mActivity, ResourceUtil.getStringId(mActivity, "gameboss_role_name_error"));
            return;
        }

    }
    /**
     * 获取用户状态
     */
    public String getData(Activity mActivity, String key) {
        // A missing key returns "".
        SharedPreferences userInfo = mActivity.getSharedPreferences(
                "SP_auth_result", Context.MODE_PRIVATE);
        // Reads from the private "SP_auth_result" preferences file. This is the same file saveData
        // writes to.
        return userInfo.getString(key, "");
    }

    /**
     * 保存用户信息
     */
     public void saveData(Activity activity, String key, String value) {
        SharedPreferences userInfo = activity.getSharedPreferences("SP_auth_result", Context.MODE_PRIVATE);
        // apply writes in the background. Storing "auth_result" as "yes" here makes later
        // authorize calls skip the tip screen.
        userInfo.edit().putString(key, value).apply();
    }
}
