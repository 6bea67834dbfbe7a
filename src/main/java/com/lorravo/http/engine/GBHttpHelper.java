/*
 * Keeps one process-wide SDK session (client credentials, game code, access tokens, user id, login
 * type) and sends the SDK's HTTP calls through GBInternetEngine: init, login and registration,
 * account binding, profile and password, notices, Google Play orders, and customer service.
 * initRequest has to run first. It stores the activity, credentials, game code and engine that
 * later requests depend on, and it fetches the client token that the parameter builders attach.
 * Login takes two steps: loginRequest posts to an endpoint chosen by the request type, and a
 * "1000" reply hands the authCode to loginVerifyAccess, which exchanges it for a user token that
 * replaces accessToken. Results reach the game through GBSdkAPI.notifyChanged or a caller's
 * IGBCallback, and credentials are saved with ShareFileUtil. getGooglePlayOrderIdRequest stores
 * the order id that verifyOrderRequest later appends to its URL.
 */
package com.lorravo.http.engine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.InitResult;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.customerservice.QuestionBean;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.DevicesInfo;
import com.lorravo.sdk.util.Json2ObjectUtil;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every caller gets the single instance from getInstance, so all fields below are shared session
 * state. A value written by one request, such as accessToken after login, is seen by every later
 * request.
 */
public class GBHttpHelper {

    /**
     * Created lazily in getInstance and not reassigned anywhere else here, so the session lasts as
     * long as the process.
     */
    private static GBHttpHelper instance;

    /**
     * Activity passed to initRequest. The parameter builders use it for device info and the
     * package name, and the pay, verify, fans and password callbacks use it for toasts. Later
     * calls that pass their own activity do not replace it.
     */
    private Activity mActivity;

    /**
     * Assigned only in initRequest. The request methods call addPostTask or addGetTask on it, so
     * they depend on initRequest having run first.
     */
    private GBInternetEngine netEngine;

    /**
     * Fetched from PayResult.getInStance() when an order is requested. The order callbacks fill it
     * in and hand it to the caller.
     */
    private PayResult payResult;

    /**
     * Holds the sku of the most recent order request, copied from the bundle in
     * getGooglePlayOrderIdParames.
     */
    private String productId;

    private ProgressDialog progressDialog;

    /**
     * These type codes (1 to 5) pick the endpoint and parameter builder in loginRequest. They are
     * reported as the LoginResult login type and copied into loginType. loginVerifyAccess also
     * uses them to decide how credentials are written to shared preferences.
     */
    private static final int COMMOMN_LOGIN_REQUEST = 1;

    private static final int FACEBOOK_LOGIN_REQUEST = 2;

    private static final int SIGNIN_REQUEST = 3;

    private static final int TOURIST_REQUEST = 4;

    private static final int BIND_ACCOUNT_REQUEST = 5;

    /**
     * Set by initRequest. It is sent as a parameter and placed in several URLs: the redirect_uri
     * host, the server touch path, the news check, the fans page and the customer-service question
     * paths.
     */
    public String gameCode;

    /**
     * Kept from initRequest so that getVerifyParames can send the client id with the
     * authorization_code exchange after login.
     */
    private String mClientId;

    /**
     * Paired with mClientId for the same token exchange.
     */
    private String mClientSecret;

    /**
     * 是否已登录成功
     */
    public boolean isLogin = false;

    /**
     * 是否初始化了
     */
    public boolean isInit = false;

    /**
     * Starts as the client token from initRequest and is replaced by the user token once login
     * verification succeeds. getUserBaseParames and the pay, password and question builders read
     * it at call time, so they send whichever token is current.
     */
    public String accessToken;

    /**
     * User token from loginVerifyAccess, null until a login succeeds. getPersonInfoParames sends
     * only this token, so the profile, password-change and token-check calls need a completed
     * login.
     */
    private String loginAccessToken;

    /**
     * Server user id copied from the first-step login reply. getGooglePlayOrderIdRequest will not
     * run while it is null, and pushServerIdRequest sends it as Uid.
     */
    public String userId;

    /**
     * Order id from the last successful order request. verifyOrderRequest appends it to its URL,
     * so verification has to follow getGooglePlayOrderIdRequest.
     */
    String heima_order_id;

    /**
     * Type code of the last login attempt. It is written whenever a login or verify reply arrives,
     * whether or not the login succeeded.
     */
    public int loginType;

    /**
     * Last server id passed to pushServerIdRequest.
     */
    public String enterGameServerId;

    /**
     * Starts at 0 and is overwritten with the code returned by checkNewsRequest. When it is 1, a
     * successful login calls readNotice, so the news check must finish before login verification
     * for the notice to appear.
     */
    private int isShowNotice = 0;

    /**
     * 粉丝url
     */
    public String fansUlr;

    /**
     * Private, so the only way to obtain an instance is getInstance.
     */
    private GBHttpHelper() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public synchronized static GBHttpHelper getInstance() {
        if (instance == null) {
            instance = new GBHttpHelper();
        }
        return instance;
    }

    /**
     * 初始化游戏，获取access_token
     */
    public void initRequest(final Activity activity, String clientId, String clientSecret,
                            String gameCode) {

        // Created before the network check so that the offline early return and both callbacks
        // report the same INIT-typed result object.
        final InitResult initResult = new InitResult();
        initResult.setType(GBConstants.GBCallbackType.INIT);

        // State is stored before the connectivity check. Even an offline init leaves the activity,
        // credentials, game code and engine set, and a later retry overwrites them.
        mActivity = activity;
        this.gameCode = gameCode;
        mClientId = clientId;
        mClientSecret = clientSecret;
        netEngine = GBInternetEngine.getIntance(activity);

        // With no network the method reports code 2 and status "Failure" through notifyChanged and
        // sends no request. isInit stays false.
        if (!DevicesInfo.getInstance(mActivity).isNetworkConnected(mActivity)) {
            CustomerToast.showToast(mActivity,
                    ResourceUtil.getStringId(mActivity, "gb_net_not_available"));
            initResult.setCode(2);
            initResult.setMessage("返回失败");
            initResult.setStatus("Failure");
            GBLog.i("初始化失败");
            GBSdkAPI.notifyChanged(initResult);
            return;
        }

        try {

            // Handles the client_credentials reply. Code 0 means a token was received; code 2
            // means the server reported an error.
            IGBNetCallback callback = new IGBNetCallback() {

                @Override
                public void onResponse(String response) {

                    try {
                        // When parsing yields null, nothing is sent to GBSdkAPI at all, and the
                        // game gets no init result.
                        Map map = Json2ObjectUtil.parserToMap(response);
                        if (map != null) {
                            // The presence of any one of the status, error or error_message keys
                            // counts as failure. The message prefers error_message over error;
                            // when only status is present, String.valueOf turns the missing error
                            // value into the text "null". The status falls back to "Failure".
                            if (map.containsKey("status") || map.containsKey("error")
                                    || map.containsKey("error_message")) {
                                initResult.setCode(2);
                                initResult.setMessage(String.valueOf(map.containsKey("error_message")
                                        ? map.get("error_message") : map.get("error")));
                                initResult.setStatus(map.containsKey("status") ? map.get("status").toString() : "Failure");
                                GBLog.i("初始化失败");
                                CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_http_connect_error"));
                            } else {
                                // Success path. A missing access_token, token_type or expires_in
                                // throws NullPointerException, and the catch below turns it into
                                // notifyChangeError. expires_in is applied after expires, so when
                                // both keys exist the expires_in value is the one kept.
                                initResult.setCode(0);
                                initResult.setMessage("返回成功");
                                initResult.setAccessAoken(map.get("access_token").toString());
                                initResult.setTokenType(map.get("token_type").toString());
                                if (map.containsKey("expires"))
                                    initResult.setExpires(Integer.parseInt(map.get("expires").toString()));
                                initResult.setExpires(Integer.parseInt(map.get("expires_in").toString()));
                                // This client token lets login requests pass the access_token
                                // check in loginRequest. isInit becomes true only here.
                                accessToken = map.get("access_token").toString();
                                isInit = true;
                                GBLog.i("初始化成功");

                            }
                            // Runs for both the failure and success branches, as long as the map
                            // was not null.
                            GBSdkAPI.notifyChanged(initResult);
                        }

                    } catch (Exception e) {
                        // Parse errors and missing keys are reported as an exception through
                        // notifyChangeError instead of as an InitResult, and the user sees a
                        // connection-error toast.
                        e.printStackTrace();
                        GBSdkAPI.notifyChangeError(e);
                        GBLog.i("初始化异常");
                        CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_http_connect_error"));
                    }

                }

                @Override
                public void onError(VolleyError volleyerror) {

                    volleyerror.printStackTrace();

                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_http_connect_error"));
                    GBLog.i("初始化异常");
                    GBSdkAPI.notifyChangeError(volleyerror);
                }

            };

            // Posts the client_credentials grant built by getInitParames. The outer catch covers
            // only exceptions thrown while the task is being queued, not those raised later in the
            // callbacks.
            netEngine.addPostTask("https://auth.vendor.example/access_token",
                    getInitParames(clientId, clientSecret), callback);

        } catch (Exception e) {
            // Reports a synchronous failure, such as trouble adding the task, as an exception
            // rather than an InitResult.
            e.printStackTrace();
            GBSdkAPI.notifyChangeError(e);
        }
    }

    /**
     * 普通登录
     */
    public void commonLoginRequest(final Activity activity, String user, String pwd) {

        // The five public entry points below only pass a type code to loginRequest. All of the
        // work and every result report happen there and in loginVerifyAccess.
        loginRequest(activity, COMMOMN_LOGIN_REQUEST, user, pwd);

    }

    /**
     * facebook 登录
     */
    public void facebookLoginRequest(final Activity activity, String user, String pwd) {
        loginRequest(activity, FACEBOOK_LOGIN_REQUEST, user, pwd);

    }

    /**
     * 注册
     */
    public void signInRequest(final Activity activity, String user, String pwd) {

        // Despite its name, this passes SIGNIN_REQUEST, which posts to the account registration
        // endpoint.
        loginRequest(activity, SIGNIN_REQUEST, user, pwd);
    }

    /**
     * 游客登录
     */
    public void touristInRequest(final Activity activity) {

        // Tourist login needs no credentials. getTouristParames sends the device's Android id as
        // the account instead, and the nulls are never read on this path.
        loginRequest(activity, TOURIST_REQUEST, null, null);
    }

    /**
     * 绑定账号
     */
    public void bindAccountRequest(final Activity activity, String user, String pwd) {

        // Binding reaches loginVerifyAccess like the other types, but it finishes there without a
        // delayed LoginResult notification.
        loginRequest(activity, BIND_ACCOUNT_REQUEST, user, pwd);
    }
    /**
     * Second login step. It exchanges the authCode for a user token, where loginMap is the
     * first-step reply that supplies message, sign, timestamp, userId and the tourist bind flags.
     * Non-bind successes save credentials, open the welcome screen, finish the calling activity
     * and notify the game 2 seconds later.
     */
    private void loginVerifyAccess(final Activity activity, final int type, final String user,
                                   final String pwd, final String code, final Map loginMap) {

        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null) {

                        Map<String, String> userMap = new HashMap<String, String>();
                        // Declared final so the delayed Runnable below can deliver it after this
                        // method returns.
                        final LoginResult loginResult = new LoginResult();
                        loginResult.setType(GBConstants.GBCallbackType.LOGIN);
                        loginResult.setLoginType(type);
                        // getInstance() returns this same singleton, so this writes this object's
                        // loginType field.
                        getInstance().loginType = type;
                        // A reply without access_token is a failed verification. The message key
                        // must be present, otherwise toString throws and the catch reports an
                        // exception instead.
                        if (!map.containsKey("access_token")) {
                            /*
                             * login服务器验证失败
                             */
                            GBLog.i("登录验证失败");
                            CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_login_verify_error"));
                            isLogin = false;
                            loginResult.setStatus("fail");
                            loginResult.setCode(2);
                            loginResult.setMessage(map.get("message").toString());

                        } else {

                            GBLog.i("登录成功");
                            CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_login_success"));

                            loginResult.setStatus("success");
                            loginResult.setCode(0);
                            loginResult.setAuthCode(code);
                            // These fields come from the first-step reply (loginMap), not from the
                            // token reply. If any of them is missing, toString throws and the
                            // outer catch reports the failure.
                            loginResult.setMessage(loginMap.get("message").toString());
                            loginResult.setSign(loginMap.get("sign").toString());
                            loginResult.setTimeStamp(loginMap.get("timestamp").toString());


                            // From here on, requests built with accessToken carry the user token
                            // instead of the client token. loginAccessToken alone feeds the
                            // /o/user/me requests.
                            loginAccessToken = map.get("access_token").toString();
                            if (loginAccessToken != null) {
                                accessToken = loginAccessToken;
                            }
                            loginResult.setToken(loginAccessToken);
                            loginResult.setUserId(loginMap.get("userId").toString());
                            // A missing refresh_token also throws into the catch, after the tokens
                            // above have already been stored.
                            loginResult.setRefreshToken(map.get("refresh_token")
                                    .toString());
                            userId = loginMap.get("userId").toString();
                            isLogin = true;
                            // Binding saves the newly bound account name and password with
                            // facebook_login "0" and finishes the activity. It returns before the
                            // delayed notifyChanged, so the game gets no LoginResult for a bind.
                            if (type == BIND_ACCOUNT_REQUEST) {
                                userMap.put("user_name", user);
                                userMap.put("pwd", pwd);
                                userMap.put("facebook_login", "0");
                                ShareFileUtil.setSharePerence(activity, userMap);
                                CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_bind_success"));
                                activity.finish();
                                return;
                            } else if (type == TOURIST_REQUEST) {
                                DevicesInfo.getInstance(mActivity);
                                loginResult.setUserName(loginMap.get("userId").toString());
                                userMap.put("user_name", loginMap.get("userId").toString());
                                userMap.put("facebook_login", "0");
                                if (loginMap.get("accBind").toString().equals("1")) {
                                    userMap.put("pwd", "0");
                                } else {
                                    userMap.put("pwd", "is_tourist_login");
                                }
                                // Example for the tourist_first_bind_game flag: with accBindgame
                                // "2" and no stored flag, "1" is written. On the next login the
                                // stored "1" makes it write "0". When accBindgame is "0", the
                                // value is only reset to "0" if the stored flag was already "1".
                                String accbind = loginMap.get("accBindgame").toString();
                                userMap.put("accBindgame", accbind);
                                String accbinger = ShareFileUtil.getSingerSting(activity, "tourist_first_bind_game");
                                if (!accbind.equals("0")) {
                                    if (accbinger == null || accbinger.equals("")) {
                                        userMap.put("tourist_first_bind_game", "1");
                                    }
                                }
                                if (accbinger.equals("1")) {
                                    userMap.put("tourist_first_bind_game", "0");
                                }

                            } else if (type == FACEBOOK_LOGIN_REQUEST) {

                                loginResult.setUserName(pwd);
                                userMap.put("facebook_login", "1");
                                userMap.put("user_name", pwd);
                                userMap.put("pwd", user);
                            } else {
                                loginResult.setUserName(user);
                                userMap.put("facebook_login", "0");
                                userMap.put("user_name", user);
                                userMap.put("pwd", pwd);
                            }
                            // Non-bind types write their preferences here once, after the branch
                            // above has filled userMap.
                            ShareFileUtil.setSharePerence(activity, userMap);

                            // Opens the login activity in its welcome mode with the user name,
                            // then closes the current screen.
                            Intent intent = new Intent(activity,
                                    GamebossLoginActivity.class);
                            intent.putExtra("user_name", loginResult.getUserName());
                            intent.putExtra("login_key", "welcome");
                            activity.startActivity(intent);
                            activity.finish();
                            // readNotice runs only when an earlier checkNewsRequest reply set
                            // isShowNotice to 1.
                            if (isShowNotice == 1) {
                                GBSdkAPI.getInstance().readNotice();
                            }
                        }

                        // Both the success and failure branches reach this point. The Handler is
                        // created on the thread running this callback, and the LoginResult is
                        // posted to it 2000 ms later, after the welcome activity has already
                        // started.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                GBSdkAPI.notifyChanged(loginResult);
                            }
                        }, 2000);

                    }

                } catch (Exception e) {
                    // Missing keys in either reply end up here. The game gets the exception, a
                    // verify-exception toast is shown and the activity is finished.
                    e.printStackTrace();

                    GBSdkAPI.notifyChangeError(e);
                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_login_verify_exception"));
                    activity.finish();
                }

            }

            @Override
            public void onError(VolleyError volleyerror) {
                volleyerror.printStackTrace();

                if (type == GBHttpHelper.COMMOMN_LOGIN_REQUEST)
                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_http_connect_error"));
                else
                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_http_connect_error"));

                GBSdkAPI.notifyChangeError(volleyerror);
                activity.finish();
            }

        };

        // Posts the authorization_code grant to the same token endpoint that initRequest uses for
        // client_credentials.
        netEngine.addPostTask("https://auth.vendor.example/access_token",
                getVerifyParames(code), callback);

    }

    /**
     * Builds the authorization_code grant. The game code becomes the first label of the
     * redirect_uri host, so this exchange depends on initRequest having set gameCode and the
     * client credentials.
     */
    private Map<String, String> getVerifyParames(String code) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", mClientId);
        map.put("client_secret", mClientSecret);
        map.put("grant_type", "authorization_code");
        map.put("scope", "android");
        map.put("code", code);
        String url = "http://" + gameCode + ".vendor.example";
        map.put("redirect_uri", url);
        return map;
    }

    /**
     * 登录相应请求
     */
    public void loginRequest(final Activity activity, final int type, final String user, final String pwd) {

        try {
            String httpUrl = null;
            Map<String, String> paremasMap = null;
            IGBNetCallback callback = new IGBNetCallback() {

                @Override
                public void onResponse(String response) {

                    final LoginResult loginResult = new LoginResult();
                    loginResult.setType(GBConstants.GBCallbackType.LOGIN);
                    loginResult.setLoginType(type);
                    getInstance().loginType = type;
                    Map<String, String> userMap = new HashMap<String, String>();
                    // A null parse result ends the callback with no toast, no finish and no result
                    // for the game.
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null) {
                        // The reply must contain a code key, otherwise toString throws. This
                        // callback has no try block around it.
                        if (map.get("code").toString().equals("1000")) {
                            String code = map.get("authCode").toString();
                            loginVerifyAccess(activity, type, user, pwd, code, map);
                        } else {
                            // A failed bind shows the server message when one exists, or a generic
                            // bind-failure string otherwise. It returns without finishing the
                            // activity or notifying the game, so the user stays on the bind
                            // screen.
                            if (type == BIND_ACCOUNT_REQUEST) {
                                GBLog.i("绑定账号失败");

                                if (map != null && map.get("message") != null) {
                                    CustomerToast.showToast(activity, map.get("message").toString());
                                } else {
                                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_bind_fail"));
                                }

                                return;
                            }
                            // Each type gets its own toast. Only sign-in appends the server's
                            // message, so a sign-in failure reply must carry message.
                            switch (type) {
                                case COMMOMN_LOGIN_REQUEST:
                                    GBLog.i("登录失败");
                                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_login_fail"));
                                    break;
                                case FACEBOOK_LOGIN_REQUEST:
                                    GBLog.i("facebook 登录失败");
                                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_facebook_fail"));
                                    break;
                                case SIGNIN_REQUEST:
                                    GBLog.i("注册失败");
                                    CustomerToast.showToast(activity, "註册失败," + map.get("message").toString());
                                    break;
                                case TOURIST_REQUEST:
                                    GBLog.i("快速登入失败");
                                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_tourist_error"));
                                    break;
                                default:
                                    break;
                            }
                            // Non-bind failure: the activity is finished and a code 2 LoginResult
                            // with the server message is delivered 2 seconds later.
                            isLogin = false;
                            loginResult.setStatus("fail");
                            loginResult.setCode(2);
                            loginResult.setMessage(map.get("message").toString());
                            activity.finish();
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    GBSdkAPI.notifyChanged(loginResult);
                                }
                            }, 2000);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyerror) {

                    volleyerror.printStackTrace();
                    // A plain account login that fails at the HTTP level is shown as a wrong
                    // account or password. The other types get a generic login-error string.
                    if (type == GBHttpHelper.COMMOMN_LOGIN_REQUEST)
                        CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_account_or_pwd_error"));
                    else
                        CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gameboss_login_error"));
                    GBSdkAPI.notifyChangeError(volleyerror);
                    activity.finish();
                }

            };

            // An unrecognised type leaves both variables null. The keySet call below then throws,
            // the outer catch reports it through notifyChangeError, and nothing is sent.
            switch (type) {
                case COMMOMN_LOGIN_REQUEST:
                    httpUrl = "https://auth.vendor.example/o/mobile/login/standard";
                    paremasMap = getCommonLoginParames(user, pwd);
                    break;
                case FACEBOOK_LOGIN_REQUEST:
                    httpUrl = "https://auth.vendor.example/o/mobile/login/FaceBook";
                    paremasMap = getFacebookLoginParames(user, pwd);
                    break;
                case SIGNIN_REQUEST:
                    httpUrl = "https://auth.vendor.example/o/mobile/login/registeAccount";
                    paremasMap = getSignInParamess(user, pwd);
                    break;
                case TOURIST_REQUEST:
                    httpUrl = "https://auth.vendor.example/o/mobile/login/ExpUser";
                    paremasMap = getTouristParames();
                    break;
                case BIND_ACCOUNT_REQUEST:
                    httpUrl = "https://auth.vendor.example/o/mobile/login/ExpUser/bindAccount";
                    paremasMap = getBindLoginParames(user, pwd);
                    break;
                default:
                    break;
            }

            // Logs the chosen endpoint. The next statement logs only the parameter names.
            GBLog.i(httpUrl);
            // 只记录参数名，避免密码和token写入日志
            GBLog.i(paremasMap.keySet().toString());

            // The parameter builders for all five types end up in getUserBaseParames, which copies
            // accessToken. If initRequest has not succeeded yet, the login aborts here with a
            // toast and finishes the activity.
            if (paremasMap.get("access_token") == null
                    || paremasMap.get("access_token").toString().equals("")) {
                CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gb_access_token_null"));
                activity.finish();
                return;
            }

            // The request is queued only after the token check has passed.
            netEngine.addPostTask(httpUrl, paremasMap,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            GBSdkAPI.notifyChangeError(e);
        }
    }

    /**
     * 查看公告
     */
    public void readInfoRequest(final Activity activity, final IGBCallback callback) {
        IGBNetCallback callbacks = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null) {
                        String url = map.get("announcementUrl").toString();
                        // 开关是否打开
                        Result result = new Result();
                        if (url != null && url.length() > 0) {
                            result.setMessage(url);
                            result.setCode(0);
                            callback.onResponse(result);
                        } else {
                            result.setCode(2);
                            callback.onResponse(result);
                        }
                    }

                } catch (Exception e) {
                    callback.onError(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyerror) {

                // The stack trace is printed only when the error has no message. The caller's
                // onError receives the error either way.
                if (volleyerror.getMessage() == null) {
                    volleyerror.printStackTrace();
                }
                callback.onError(volleyerror);
            }
        };
        // This GET uses getReadInfoParames, which sends only gameCode and a timestamp and no
        // token.
        String url = "http://api.vendor.example/mobile/game/checkActivityIsOpen";

        netEngine.addGetTask(url, getReadInfoParames(), callbacks);
    }

    /**
     * 查看个人信息
     */
    public void PersonalInfoRequest(final Activity activity) {

        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null) {
                        if (map.containsKey("code")) {
                            String errorCode = map.get("code").toString();
                            if (errorCode.equals("1001")) {
                                Intent intent = new Intent(activity,
                                        GamebossLoginActivity.class);
                                intent.putExtra("login_key", "personal_info_fail");
                                activity.startActivity(intent);
                            }
                        } else {
                            String Uid = map.get("Uid").toString();
                            String AccID = map.get("AccID").toString();
                            String AccName = map.get("AccName").toString();
                            String AccBirthday = map.get("AccBirthday").toString();
                            String AccEmail = map.get("AccEmail").toString();
                            String AccIDNo = map.get("AccIDNo").toString();
                            String AccPhone = map.get("AccPhone").toString();
                            Intent intent = new Intent(activity,
                                    GamebossLoginActivity.class);
                            intent.putExtra("Uid", Uid);
                            intent.putExtra("AccID", AccID);
                            intent.putExtra("AccName", AccName);
                            intent.putExtra("AccBirthday", AccBirthday);
                            intent.putExtra("AccEmail", AccEmail);
                            intent.putExtra("AccIDNo", AccIDNo);
                            intent.putExtra("AccPhone", AccPhone);
                            // login_key selects the login activity's profile view. The seven
                            // extras above hold the values it displays.
                            intent.putExtra("login_key", "personal_info");
                            activity.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyerror) {

                // Network failures here are only printed. The user and the game are not told.
                if (volleyerror.getMessage() == null) {
                    volleyerror.printStackTrace();
                }
            }

        };

        netEngine.addGetTask("https://auth.vendor.example/o/user/me",
                getPersonInfoParames(), callback);
    }

    /**
     * 推送游戏服务器编号
     */
    public void pushServerIdRequest(String serverId) {
        enterGameServerId = serverId;
        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onError(VolleyError volleyerror) {
                volleyerror.printStackTrace();
            }

        };

        // The game code is the first host label, and the server id is appended directly after the
        // "touch-s" path segment.
        String httpUrl = "http://" + gameCode
                + ".vendor.example/game/touch-s" + serverId;
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", userId);
        netEngine.addGetTask(httpUrl, map, callback);
    }

    /**
     * 检测公告是否显示
     */
    public void checkNewsRequest() {
        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map.containsKey("code")) {
                        isShowNotice = Integer.valueOf(map.get("code").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isShowNotice = 0;
                }

            }

            @Override
            public void onError(VolleyError volleyerror) {

                volleyerror.printStackTrace();

            }

        };

        String httpUrl = "http://api.vendor.example/mobile/game/checkNews/"
                + gameCode;
        // Passes null parameters, so only the game code in the path identifies the request.
        netEngine.addGetTask(httpUrl, null, callback);
    }

    /**
     * Bind parameters use the base set without the device fields, plus the account name and
     * password. "ExpUser,android" in params appears to tie the bind to the tourist account.
     */
    private Map<String, String> getBindLoginParames(String userName, String pwd) {
        Map<String, String> map = getUserBaseParames();
        map.put("AccID", userName);
        map.put("AccPWD", pwd);
        map.put("partner", "");
        map.put("params", "ExpUser,android");
        return map;
    }

    /**
     * Both values are trimmed, so a null user or pwd throws NullPointerException. loginRequest's
     * outer catch then reports it before any request is sent.
     */
    private Map<String, String> getFacebookLoginParames(String userName, String pwd) {
        Map<String, String> map = getUserDeviceParames();
        map.put("AccID", userName.trim());
        map.put("AuthUid", userName.trim());
        map.put("AccEmail", pwd.trim());
        map.put("thirdPlate", "FaceBook");
        map.put("partner", "");
        return map;
    }

    /**
     * 请求google play的订单号
     */
    public void getGooglePlayOrderIdRequest(Bundle bundle, final IGBCallback callback) {
        if (userId == null) {
            CustomerToast.showToast(mActivity, "please login");
            return;
        }

        // The result object is fetched before the request is sent so that the success, failure and
        // error paths below all fill in the same object.
        payResult = PayResult.getInStance();

        IGBNetCallback netCallback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    System.out.print("getGooglePlayOrderIdRequest-->" + map.toString());
                    if (map != null) {

                        // Stores the order id that verifyOrderRequest appends to its URL. A reply
                        // without orderId throws into the catch below.
                        heima_order_id = map.get("orderId").toString();
                        payResult.setGamebossOrderId(heima_order_id);
                        payResult.setStatus("success");
                        payResult.setCode(0);
                        payResult.setMessage("获取googleplay订单号成功");
                        callback.onResponse(payResult);
                        GBLog.i("获取googleplay订单号成功");

                    } else {
                        payResult.setStatus("fail");
                        payResult.setCode(2);
                        payResult.setMessage("获取googleplay订单号失败");
                        callback.onResponse(payResult);
                        GBLog.i("获取googleplay订单号失败");
                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_heima_oriderid_fail"));
                    }
                } catch (Exception e) {
                    // A parse or key error only shows a toast. The caller's callback is not called
                    // on this path.
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_heima_oriderid_fail"));
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError volleyerror) {

                // Errors that have a message report code -1 to the caller. Errors without a
                // message are only printed, and the caller gets no reply.
                if (volleyerror.getMessage() == null) {

                    volleyerror.printStackTrace();

                } else {
                    payResult.setStatus("fail");
                    payResult.setCode(-1);
                    payResult.setMessage("获取googleplay订单号错误");
                    GBLog.i("获取googleplay订单号错误");
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_google_orderid_exception"));
                    callback.onResponse(payResult);
                }
            }

        };

        String url = "https://auth.vendor.example/o/mobile/pay/googlePurchase";

        // getGooglePlayOrderIdParames reads the bundle before the request is queued. A missing
        // bundle key throws here, outside any try block, straight to the caller.
        netEngine.addPostTask(
                url, getGooglePlayOrderIdParames(bundle), netCallback);

    }

    /**
     * 验证google play的订单
     */
    public void verifyOrderRequest(final IGBCallback callback) {
        IGBNetCallback netCallback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

                Map map = Json2ObjectUtil.parserToMap(response);
                Log.v("verify", "verifyOrderRequest--->" + map.toString());
                if (map != null) {

                    if (map.get("code").toString().equals("1000")) {
                        Result result = new Result();
                        result.setMessage("验证成功");
                        result.setCode(0);
                        result.setType(GBConstants.GBCallbackType.VERIFY);
                        result.setStatus("success");
                        callback.onResponse(result);
                    } else {
                        Result result = new Result();
                        // A failure reply must include message, otherwise toString throws. There
                        // is no try block in this callback.
                        result.setMessage(map.get("message").toString());
                        result.setCode(2);
                        result.setType(GBConstants.GBCallbackType.VERIFY);
                        result.setStatus("fail");
                        callback.onResponse(result);
                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_google_verify_fail"));
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyerror) {

                // As with order creation, an error without a message is only printed, and the
                // caller is not notified.
                if (volleyerror.getMessage() == null) {

                    volleyerror.printStackTrace();

                } else {

                    Result result = new Result();
                    result.setMessage(volleyerror.getMessage());
                    result.setCode(2);
                    result.setType(GBConstants.GBCallbackType.VERIFY);
                    result.setStatus("fail");
                    callback.onResponse(result);
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_google_orderid_exception"));
                }
            }

        };

        // heima_order_id is concatenated as is, so this must follow a successful
        // getGooglePlayOrderIdRequest.
        String url = "https://auth.vendor.example/o/mobile/pay/googlePurchase/"
                + heima_order_id;
        netEngine
                .addPostTask(url, getVerifyOrderParames(), netCallback);

    }

    /**
     * Builds the verification body from purchase data saved earlier under the keys "datasign" and
     * " purchase". The second key includes a leading space, so whatever stores the purchase data
     * must use exactly the same key.
     */
    public Map<String, String> getVerifyOrderParames() {

        Map<String, String> map = new HashMap<String, String>();

        map.put("dataSignature",
                ShareFileUtil.getSingerSting(mActivity, "datasign"));
        map.put("purchaseData",
                ShareFileUtil.getSingerSting(mActivity, " purchase"));
        map.put("access_token", accessToken);
        map.put("packageName", mActivity.getPackageName());
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("gameCode", gameCode);
        // 只记录参数名，避免token写入日志
        GBLog.i("getVerifyOrderParames--->" + map.keySet().toString());
        return map;

    }

    /**
     * Base64.DEFAULT wraps lines and ends the output with a newline. For example, "ab" encodes to
     * "YWI=" followed by a line break. The bytes use the platform default charset, and null input
     * returns null.
     */
    private static String encodeByBase64(String data) {
        if (data == null) {
            return null;
        }
        return new String(Base64.encode(data.getBytes(), Base64.DEFAULT));
    }

    /**
     * The bundle must contain sku, serverId, roleName, roleLevel and payextinfo, or toString
     * throws. payextinfo is sent Base64-encoded as state. The currency is fixed to TWD, and the
     * sku is also kept in productId.
     */
    public Map<String, String> getGooglePlayOrderIdParames(Bundle bundle) {
        DevicesInfo devInfo = DevicesInfo.getInstance(mActivity);
        Map<String, String> map = new HashMap<String, String>();
        productId = bundle.get("sku").toString();
        System.out.println("getGooglePlayOrderIdParames-->" + bundle.toString());
        map.put("userId", userId);
        map.put("creditId", "");
        map.put("goodsId", bundle.get("sku").toString());
        map.put("moneyType", "TWD");
        map.put("serverCode", bundle.get("serverId").toString());
        map.put("payFrom", "gameboss");
        map.put("roleName", bundle.get("roleName").toString());
        map.put("roleLevel", bundle.get("roleLevel").toString());
        map.put("state", encodeByBase64(bundle.get("payextinfo").toString()));
        map.put("access_token", accessToken);
        map.put("appPlatform", "e00001");
        map.put("gameCode", gameCode);
        map.put("mac", devInfo.getLocalMacAddress());
        map.put("imei", devInfo.getImei());
        map.put("ip", devInfo.getLocalIpAddress());
        map.put("androidid", devInfo.getAndroidId());
        map.put("region", "cd");
        map.put("packageName", mActivity.getPackageName());
        map.put("versionCode", devInfo.getGameVersion() + "");
        map.put("timestamp", System.currentTimeMillis() + "");
        return map;
    }

    /**
     * Standard login adds the account and password to the base and device parameters.
     */
    private Map<String, String> getCommonLoginParames(String user, String pwd) {

        Map<String, String> map = getUserDeviceParames();
        map.put("AccID", user);
        map.put("AccPWD", pwd);
        map.put("params", "");
        return map;
    }

    /**
     * Sign-in sends the same fields as standard login plus the local IP address.
     */
    private Map<String, String> getSignInParamess(String user, String pwd) {
        DevicesInfo devInfo = DevicesInfo.getInstance(mActivity);
        Map<String, String> map = getUserDeviceParames();
        map.put("params", "");
        map.put("AccID", user);
        map.put("AccPWD", pwd);
        map.put("ip", devInfo.getLocalIpAddress());
        return map;
    }

    /**
     * Client_credentials grant for initRequest. It takes the credentials as arguments rather than
     * using the stored fields, though initRequest has already stored the same values.
     */
    public Map<String, String> getInitParames(String clientId, String clientSecrect) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", clientId);
        map.put("client_secret", clientSecrect);
        map.put("grant_type", "client_credentials");
        map.put("scope", "android");
        return map;
    }

    /**
     * Tourist login identifies the user by Android id, sent as both AccID and AuthUid, with
     * third-party platform "ExpUser" and an empty email.
     */
    private Map<String, String> getTouristParames() {
        DevicesInfo devInfo = DevicesInfo.getInstance(mActivity);
        Map<String, String> map = getUserDeviceParames();
        map.put("params", "");
        map.put("AccID", devInfo.getAndroidId());
        map.put("AuthUid", devInfo.getAndroidId());
        map.put("AccEmail", "");
        map.put("thirdPlate", "ExpUser");
        map.put("ip", devInfo.getLocalIpAddress());
        return map;
    }

    /**
     * Device layer built on top of the base parameters. The common, Facebook, sign-in and tourist
     * builders start from this map.
     */
    private Map<String, String> getUserDeviceParames() {
        DevicesInfo devInfo = DevicesInfo.getInstance(mActivity);
        Map<String, String> map = getUserBaseParames();
        map.put("imei", devInfo.getImei());
        map.put("referrer", "");
        map.put("systemVersion", devInfo.getSystemVersion());
        map.put("deviceType", devInfo.getDevicesName());
        return map;
    }

    /**
     * Bottom layer shared by all five login builders. Reading accessToken and the timestamp at
     * call time means each request carries the current token: the client token before login and
     * the user token after it.
     */
    private Map<String, String> getUserBaseParames() {

        DevicesInfo devInfo = DevicesInfo.getInstance(mActivity);

        Map<String, String> map = new HashMap<String, String>();
        map.put("mac", devInfo.getLocalMacAddress());
        map.put("appPlatform", "e00001");
        map.put("language", "zh_HK");
        map.put("platform", "android");
        map.put("androidid", devInfo.getAndroidId());
        map.put("advertiser", "kuaifa_guanggao");
        map.put("region", "ch");
        map.put("packageName", mActivity.getPackageName());
        map.put("versionCode", devInfo.getGameVersion() + "");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("gameCode", gameCode);
        map.put("access_token", accessToken);

        return map;
    }

    /**
     * No token is included here; the announcement check is identified only by game code and time.
     */
    private Map<String, String> getReadInfoParames() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("gameCode", gameCode);
        map.put("timestamp", System.currentTimeMillis() + "");
        return map;
    }

    /**
     * Sends loginAccessToken rather than accessToken, so the /o/user/me callers send a null token
     * until a login succeeds.
     */
    private Map<String, String> getPersonInfoParames() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", loginAccessToken);
        return map;
    }

    /**
     * Returns the standard login type code, 1, so that other classes can compare it with
     * loginType.
     */
    public int getCommomnLoginType() {
        return COMMOMN_LOGIN_REQUEST;
    }

    /**
     * 发送忘记密码请求
     */
    public void findPasswordRequest(final Activity activity, String user) {
        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null) {
                        // A reply must carry both status and message, otherwise toString throws
                        // and the catch reports the error to the game.
                        String status = map.get("status").toString();
                        String msg = map.get("message").toString();
                        if (status.equals("success")) {
                            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_pwd_sent_to_email"));
                        } else {
                            CustomerToast.showToast(mActivity, "密碼輸入錯誤");
                        }
                    }
                    activity.finish();
                } catch (Exception e) {
                    activity.finish();
                    GBSdkAPI.notifyChangeError(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyerror) {
                activity.finish();
                GBSdkAPI.notifyChangeError(volleyerror);
                if (volleyerror.getMessage() == null) {
                    volleyerror.printStackTrace();
                }
            }

        };

        String url = "https://auth.vendor.example/o/mobile/login/forgotPwd";
        netEngine.addPostTask(url, getForgotPwdParames(user),
                callback);
    }

    /**
     * Uses accessToken, which is the client token when this runs before a login.
     */
    private Map<String, String> getForgotPwdParames(String user) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", accessToken);
        map.put("AccID", user);
        return map;
    }

    /**
     * GETs the customer-service question list for gameCode with the current accessToken and logs
     * the parsed reply. Errors are ignored.
     */
    public void fetchAnswer() {
        String url = "https://auth.vendor.example/o/customer/products/" + gameCode + "/questions";
        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                Map map = Json2ObjectUtil.parserToMap(response);
                GBLog.i("fetchAnswer--->" + map.toString());
                if (map != null) {
                    map.get("code").toString().equals("1000");
                }

            }

            @Override
            public void onError(VolleyError volleyerror) {
            }
        };

        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", accessToken);
        netEngine.addGetTask(url, map, callback);
    }

    /**
     * 添加问题
     */
    public void addQuestions(QuestionBean bean) {

        if (bean == null)
            return;
        String url = "https://auth.vendor.example/o/customer/products/" + gameCode + "/questions/" + 1 + "/comments";

        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onError(VolleyError volleyerror) {
            }

            @Override
            public void onResponse(String response) {
            }
        };

        netEngine.addPostTask(url, getQuestionsParames(bean), callback);

    }

    /**
     * Copies the bean's fields into the form. The region is fixed to "tw", and no token is
     * included.
     */
    private Map<String, String> getQuestionsParames(QuestionBean bean) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("Subject", bean.getSubject());
        map.put("Content", bean.getContent());
        map.put("region", "tw");
        map.put("AccTel", bean.getAcctel());
        map.put("SendEmail", bean.getSendEmail());
        map.put("ServerID", bean.getServerId());
        map.put("ChaName", bean.getChaName());
        map.put("EventGroupID", bean.getEventGroupId());
        return map;
    }

    /**
     * 获得粉丝页的url地址
     */
    public void getFansUrl() {
        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    GBLog.i("Fans url json = " + response);
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null) {

                        if (map.containsKey("code")) {
                            if (map.get("code").equals("1")) {
                                String url = map.get("url").toString();
                                GBLog.i("Fans url  = " + url);
                                fansUlr = url;
                            } else {
                                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gb_get_fans_url_error"));
                            }
                        } else {
                            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gb_get_fans_url_error"));
                        }
                    } else {
                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gb_get_fans_url_error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gb_get_fans_url_error"));
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyError.getMessage() == null) {
                    volleyError.printStackTrace();
                }
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gb_get_fans_url_exception"));
            }

        };

        StringBuilder builder = new StringBuilder("http://api.vendor.example/mobile/game/showGameUrl/");
        builder.append(gameCode);
        // The query string selects the fan-page kind of game URL.
        builder.append("?agent=GameBoss&Kind=FanPage");
        GBLog.i("Get fans base url = " + builder.toString());
        netEngine.addGetTask(builder.toString(), null, callback);
    }

    /**
     * 更新玩家密码
     */
    public void updatePasswordRequest(final Activity activity, final String oldPWD, final String newPWD) {

        IGBNetCallback callback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {

                try {
                    Map map = Json2ObjectUtil.parserToMap(response);
                    if (map != null && !map.containsKey("code")) {
                        // Only AccID is passed on to the next request. The other fields are read,
                        // and a missing one still throws and stops the change.
                        String Uid = map.get("Uid").toString();
                        String AccID = map.get("AccID").toString();
                        String AccName = map.get("AccName").toString();
                        String AccBirthday = map.get("AccBirthday").toString();
                        String AccEmail = map.get("AccEmail").toString();
                        String AccIDNo = map.get("AccIDNo").toString();
                        String AccPhone = map.get("AccPhone").toString();
                        IGBNetCallback callback = new IGBNetCallback() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    Map map = Json2ObjectUtil.parserToMap(response);
                                    if (map != null) {
                                        String status = map.get("status").toString();
                                        String msg = map.get("message").toString();
                                        if (status.equals("success")) {
                                            // Only the pwd preference is written, leaving the
                                            // saved user name and other preferences as they were.
                                            Map<String, String> userMap = new HashMap<String, String>();
                                            userMap.put("pwd", newPWD);
                                            ShareFileUtil.setSharePerence(activity, userMap);
                                            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_pwd_update_success"));
                                        } else {
                                            CustomerToast.showToast(mActivity, msg);
                                        }
                                    }
                                    activity.finish();
                                } catch (Exception e) {
                                    activity.finish();
                                    GBSdkAPI.notifyChangeError(e);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(VolleyError volleyerror) {
                                activity.finish();
                                GBSdkAPI.notifyChangeError(volleyerror);
                                if (volleyerror.getMessage() == null) {
                                    volleyerror.printStackTrace();
                                }
                            }

                        };

                        String url = "https://auth.vendor.example/o/mobile/login/changePwd";
                        // The outer success callback queues this request, so the password changes
                        // only after the profile has been read.
                        netEngine.addPostTask(url, getUpdatePwdParames(oldPWD, newPWD, AccID),
                                callback);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyerror) {

                if (volleyerror.getMessage() == null) {
                    volleyerror.printStackTrace();
                }
            }

        };
        netEngine.addGetTask("https://auth.vendor.example/o/user/me",
                getPersonInfoParames(), callback);
    }

    /**
     * AccID comes from the profile reply, not from what the user typed. The change request sends
     * accessToken, while the profile request sends loginAccessToken.
     */
    private Map<String, String> getUpdatePwdParames(String oldPwd, String newPwd, String AccId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", accessToken);
        map.put("AccPWD", oldPwd);
        map.put("newPwd", newPwd);
        map.put("AccID", AccId);
        return map;
    }

    /**
     * Checks that the logged-in token is still valid by calling /o/user/me. A status equal to the
     * string "401" returns a PAY-typed result with code -2. Any other status, or no status at all,
     * returns code 0. A network error only shows a toast, and the callback is not called.
     */
    public void checkToken(final IGBCallback callback) {
        IGBNetCallback netCallback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                Map map = Json2ObjectUtil.parserToMap(response);

                if (map.containsKey("status")) {
                    // Like the fans check, equals needs the parsed status to be the string "401".
                    // Any other representation falls through to the success branch.
                    if (map.get("status").equals("401")) {
                        PayResult payResult = PayResult.getInStance();
                        payResult.setCode(-2);
                        payResult.setMessage("token过期,请重新登录");
                        payResult.setType(GBConstants.GBCallbackType.PAY);
                        callback.onResponse(payResult);
                    } else {
                        PayResult payResult = PayResult.getInStance();
                        payResult.setCode(0);
                        payResult.setMessage("返回成功");
                        payResult.setType(GBConstants.GBCallbackType.PAY);
                        callback.onResponse(payResult);
                    }
                } else {
                    PayResult payResult = PayResult.getInStance();
                    payResult.setCode(0);
                    payResult.setMessage("返回成功");
                    payResult.setType(GBConstants.GBCallbackType.PAY);
                    callback.onResponse(payResult);
                }
            }

            @Override
            public void onError(VolleyError volleyerror) {

                if (volleyerror.getMessage() == null) {
                    volleyerror.printStackTrace();
                }

                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "token_exception"));
            }
        };
        netEngine.addGetTask("https://auth.vendor.example/o/user/me", getPersonInfoParames(), netCallback);
    }
}
