/*
 * Builds the change-password panel with fields for the old and new password. Submit checks that
 * both fields are non-empty and then calls GBHttpHelper.updatePasswordRequest with them, and close
 * finishes the host activity. The panel is sized from UIUtil.getXY by display rotation, the same
 * way as the login panels.
 */
package com.lorravo.sdk.usersystem.password;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;

/**
 * 修改密码: old and new password.
 */
public class GamebossUpdatePasswordFragment extends Fragment {

    private Activity mActivity;
    private EditText gameboss_old_password;
    private EditText gameboss_new_password;

    public static GamebossUpdatePasswordFragment getInstance() {
        return new GamebossUpdatePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_update_password"), null);
        gameboss_old_password = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_old_password"));
        gameboss_new_password = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_new_password"));

        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither password is trimmed, so spaces count as characters and are sent as
                // typed, and a field of only spaces passes the empty check.
                String oldPwd = gameboss_old_password.getText().toString();
                String newPwd = gameboss_new_password.getText().toString();
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    // One toast covers an empty old field, an empty new field or both, so it does
                    // not say which one is missing.
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_input_pwd"));
                    return;
                }
                GBHttpHelper.getInstance().updatePasswordRequest(mActivity, oldPwd, newPwd);
            }
        });
        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, not just this fragment.
                mActivity.finish();
            }
        });

        int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation != Surface.ROTATION_0) {
            // Outside rotation 0 the width is 4/7 of the first getXY value, in rotation 0 it is
            // 3/6; for 1080 that gives 4320/7 = 617 or 3240/6 = 540, with the height at 15/16 of
            // the second value.
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 4 / 7, UIUtil.getXY(getActivity())[1] * 15 / 16));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 3 / 6, UIUtil.getXY(getActivity())[1] * 15 / 16));
        }
        return view;
    }
}
