/*
 * Shows the stored user_name and, after a delay, logs in again on the main thread from what was
 * stored: the Facebook id and email, the tourist request, or the account and password, each sent
 * through GBHttpHelper. Tapping switch account drops the pending login and replaces the panel in
 * gameboss_details with CommonLoginFragment. onDestroyView drops the pending login as well, so no
 * login starts after the view is gone.
 */
package com.lorravo.sdk.usersystem.autologin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.usersystem.common.CommonLoginFragment;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;
import com.lorravo.sdk.util.UIUtil;

/**
 * 自动登录: shows the saved account and, after a short wait, logs in again the way it was saved.
 * Switching account cancels the wait and shows the common login.
 */
public class AutoLoginFragment extends Fragment {

    private Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so that removeCallbacks can find and cancel the exact Runnable that was
     * posted.
     */
    private final Runnable mAutoLogin = new Runnable() {
        @Override
        public void run() {
            autoLogin();
        }
    };

    public static AutoLoginFragment getInstance() {
        return new AutoLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_auto_login"), null);
        TextView account = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_auto_login_account"));
        account.setText(ShareFileUtil.getSingerSting(mActivity, "user_name"));

        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mAutoLogin);
                // commitAllowingStateLoss lets the swap go through even after the activity's state
                // has been saved, where commit would throw.
                getFragmentManager().beginTransaction()
                        .replace(ResourceUtil.getId(mActivity, "gameboss_details"), CommonLoginFragment.getInstance())
                        .commitAllowingStateLoss();
            }
        });
        // 留出切换帐号的时间
        mHandler.postDelayed(mAutoLogin, 2000);

        // Sized as the other panels are: 4/7 of the first getXY value wide outside rotation 0, 3/6
        // in rotation 0, and 15/16 of the second value high.
        int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation != Surface.ROTATION_0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 4 / 7, UIUtil.getXY(getActivity())[1] * 15 / 16));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 3 / 6, UIUtil.getXY(getActivity())[1] * 15 / 16));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this, the delayed login could still fire after the view is destroyed and start a
        // request from a panel that is no longer shown.
        mHandler.removeCallbacks(mAutoLogin);
        super.onDestroyView();
    }

    private void autoLogin() {
        String userName = ShareFileUtil.getSingerSting(mActivity, "user_name");
        String pwd = ShareFileUtil.getSingerSting(mActivity, "pwd");
        GBHttpHelper helper = GBHttpHelper.getInstance();
        // The Facebook flag is checked first, so a Facebook account never reaches the tourist
        // check even if its stored pwd is "0"; the id goes in first and the email second, the same
        // order CommonLoginFragment uses.
        if ("1".equals(ShareFileUtil.getSingerSting(mActivity, "facebook_login"))) {
            // Facebook 登录保存为 user_name=邮箱, pwd=Facebook id
            helper.facebookLoginRequest(mActivity, pwd, userName);
        } else if (pwd.equals("is_tourist_login") || pwd.equals("0")) {
            // "0": 已绑定帐号的游客用快速登入登入
            helper.touristInRequest(mActivity);
        } else {
            // Any other stored pwd is taken as a real password: user_name abc with pwd p1 gives
            // commonLoginRequest(activity, "abc", "p1").
            helper.commonLoginRequest(mActivity, userName, pwd);
        }
    }
}
