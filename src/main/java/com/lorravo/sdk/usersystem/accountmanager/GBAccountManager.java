/*
 * Builds the account-manager panel from its layout resource and fills in the account name from the
 * stored user_name. The bind form is shown only when the stored pwd holds the tourist marker, and
 * its button sends the typed account and password to GBHttpHelper.bindAccountRequest. The other
 * buttons open the personal info through GBSdkAPI or finish the host activity. Last, the panel is
 * sized from UIUtil.getXY according to the display rotation.
 */
package com.lorravo.sdk.usersystem.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;
import com.lorravo.sdk.util.UIUtil;

/**
 * 帐号管理: shows the saved account; a tourist can bind it to an account and password. Also opens
 * the personal info.
 */
public class GBAccountManager extends Fragment {

    private Activity mActivity;
    private EditText gameboss_account;
    private EditText gameboss_password;

    public static GBAccountManager getIntance() {
        return new GBAccountManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with a null parent, so the root's layout attributes from the resource are not
        // applied; the explicit setLayoutParams call below supplies the size instead.
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_account_manager"), null);
        TextView accountName = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_account_name"));
        accountName.setText(ShareFileUtil.getSingerSting(mActivity, "user_name"));
        gameboss_account = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_account"));
        gameboss_password = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_password"));

        // 只有游客才能绑定
        boolean tourist = "is_tourist_login".equals(ShareFileUtil.getSingerSting(mActivity, "pwd"));
        // GONE, unlike INVISIBLE, also gives up the bind form's space, so a non-tourist sees the
        // panel with no gap where the form would be.
        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_bind_layout")).setVisibility(tourist ? View.VISIBLE : View.GONE);

        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account is trimmed: an account made only of spaces becomes empty and is
                // refused, while a password of spaces still has a length above 0 and is sent as
                // typed.
                String user = gameboss_account.getText().toString().trim();
                String pwd = gameboss_password.getText().toString();
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_input_account_pwd"));
                    return;
                }
                GBHttpHelper.getInstance().bindAccountRequest(mActivity, user, pwd);
            }
        });
        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_info")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBSdkAPI.getInstance().getPersonalInfo();
            }
        });
        view.findViewById(ResourceUtil.getId(mActivity, "gameboss_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not only this fragment.
                mActivity.finish();
            }
        });

        int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation != Surface.ROTATION_0) {
            // Outside rotation 0 the width is 4/7 of the first getXY value, otherwise 3/6; the
            // height is 15/16 of the second value either way. Multiplying before the int division
            // keeps precision: for {1920, 1080} this gives 1920*4/7 = 1097 and 1080*15/16 = 1012.
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 4 / 7, UIUtil.getXY(getActivity())[1] * 15 / 16));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 3 / 6, UIUtil.getXY(getActivity())[1] * 15 / 16));
        }
        return view;
    }
}
