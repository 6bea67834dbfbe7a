/*
 * Builds the login panel with account and password fields and five buttons, each handled by this
 * fragment itself, where onClickRaw picks the GBHttpHelper request by view id. Facebook login goes
 * through the SDK's LoginManager. Its success callback fetches the email with a Graph "me" request
 * and then calls facebookLoginRequest with the user id and that email. The result only reaches
 * this callback if it comes back through onActivityResult into the CallbackManager.
 */
package com.lorravo.sdk.usersystem.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.base.BaseFragment;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 帐号登录: account and password, with login, register, quick login, Facebook login and forgot
 * password.
 */
public class CommonLoginFragment extends BaseFragment {

    private Activity mActivity;
    private EditText gameboss_account;
    private EditText gameboss_password;
    /**
     * Created in onCreateView and needed by onActivityResult to hand the Facebook login result to
     * the registered callback.
     */
    private CallbackManager mCallbackManager;

    public static CommonLoginFragment getInstance() {
        return new CommonLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_common_login"), null);
        gameboss_account = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_account"));
        gameboss_password = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_password"));
        String[] buttons = {"gameboss_login", "gameboss_register", "gameboss_quick_login",
                "gameboss_facebook_login", "gameboss_forget_password"};
        // The fragment itself is the listener for every button, and onClickRaw tells the buttons
        // apart by id.
        for (String name : buttons) {
            view.findViewById(ResourceUtil.getId(mActivity, name)).setOnClickListener(this);
        }

        // A new CallbackManager is made each time the view is created and registered with the
        // shared LoginManager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Read before the asynchronous Graph request and made final so that the inner
                // callback can still use it once the request completes.
                final String facebookUserId = result.getAccessToken().getUserId();
                // 邮箱由 Graph "me" 请求取得
                GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // When object is null, as on a failed request, or the email key is absent,
                        // optString gives "", so the login request goes out with an empty email
                        // instead of failing.
                        String email = object == null ? "" : object.optString("email");
                        GBHttpHelper.getInstance().facebookLoginRequest(mActivity, facebookUserId, email);
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_facebook_cancel"));
            }

            @Override
            public void onError(FacebookException e) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_facebook_fail"));
            }
        });

        int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation != Surface.ROTATION_0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 4 / 7, UIUtil.getXY(getActivity())[1] * 15 / 16));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 3 / 6, UIUtil.getXY(getActivity())[1] * 15 / 16));
        }
        return view;
    }

    @Override
    public void onClickRaw(View v) {
        int id = v.getId();
        String user = gameboss_account.getText().toString().trim();
        String pwd = gameboss_password.getText().toString();
        GBHttpHelper helper = GBHttpHelper.getInstance();
        // Order matters: quick login and Facebook login need no input, forgot password needs only
        // the account, and the shared empty check after them guards register and plain login.
        if (id == ResourceUtil.getId(mActivity, "gameboss_quick_login")) {
            helper.touristInRequest(mActivity);
        } else if (id == ResourceUtil.getId(mActivity, "gameboss_facebook_login")) {
            // Passing the fragment rather than the activity sends the Facebook result to this
            // fragment's onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else if (id == ResourceUtil.getId(mActivity, "gameboss_forget_password")) {
            if (TextUtils.isEmpty(user)) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_input_account"));
                return;
            }
            helper.findPasswordRequest(mActivity, user);
        } else if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_input_account_pwd"));
        } else if (id == ResourceUtil.getId(mActivity, "gameboss_register")) {
            helper.signInRequest(mActivity, user, pwd);
        } else {
            helper.commonLoginRequest(mActivity, user, pwd);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the Facebook SDK run the success, cancel or error callback
        // registered in onCreateView.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
