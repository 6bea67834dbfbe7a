/*
 * Hosts the SDK's account screens in one container, picking which to show from the "login_key"
 * intent extra. onCreate sets up the Facebook SDK with an app id from resources, loads the layout,
 * and judgeRelaceFragment swaps in the fragment matching the key, each obtained from a getInstance
 * call. An unrecognised key falls back to a login screen chosen by whether a user name is saved.
 * The back key is swallowed so the user can't leave the flow that way.
 */
package com.lorravo.sdk.usersystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.facebook.FacebookSdk;
import com.lorravo.sdk.base.BaseActivity;
import com.lorravo.sdk.other.GamebossFansFragment;
import com.lorravo.sdk.other.GamebossNoticeFragment;
import com.lorravo.sdk.other.GamebossPersonalInfoFragment;
import com.lorravo.sdk.other.GamebossPersonalInfoFragmentFail;
import com.lorravo.sdk.usersystem.accountmanager.GBAccountManager;
import com.lorravo.sdk.usersystem.autologin.AutoLoginFragment;
import com.lorravo.sdk.usersystem.common.CommonLoginFragment;
import com.lorravo.sdk.usersystem.password.GamebossUpdatePasswordFragment;
import com.lorravo.sdk.usersystem.welcome.GamebossWelcomeFragment;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;

public class GamebossLoginActivity extends BaseActivity {
    private FragmentManager mFragmentManager;
    private String login_flag;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化 facebook 配置
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        FacebookSdk.setApplicationId(this.getString(ResourceUtil.getStringId(this,"facebook_app_login_id")));

        setContentView(ResourceUtil.getLayoutId(this,"gameboss_activity_login"));
        mFragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The intent must carry extras; without a "login_key" value login_flag is null and the
        // first equals call in judgeRelaceFragment throws NullPointerException.
        login_flag = extras.getString("login_key");
        judgeRelaceFragment();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(ResourceUtil.getId(this,"gameboss_details"),fragment);
        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, at the
        // cost that it may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Keys are compared in order and the first match wins. The welcome branch sets the user name
     * on the fragment before showing it, and the personal info branch passes seven intent extras,
     * any of which may be null.
     */
    private void judgeRelaceFragment() {
        if (login_flag.equals("welcome")){
            String user_name = getIntent().getStringExtra("user_name");
            GamebossWelcomeFragment.getInstance().setUserName(user_name);
            replaceFragment(GamebossWelcomeFragment.getInstance());
        }else if (login_flag.equals("account_manager")){
            replaceFragment(GBAccountManager.getIntance());
        }else if (login_flag.equals("notice")){
            replaceFragment(GamebossNoticeFragment.getInstance());
        }else if (login_flag.equals("fans")){
            replaceFragment(GamebossFansFragment.getInstance());
        }else if (login_flag.equals("personal_info")){
             String Uid = getIntent().getStringExtra("Uid");
             String AccID = getIntent().getStringExtra("AccID");
             String AccName = getIntent().getStringExtra("AccName");
             String AccBirthday = getIntent().getStringExtra("AccBirthday");
             String AccEmail = getIntent().getStringExtra("AccEmail");
             String AccIDNo = getIntent().getStringExtra("AccIDNo");
             String AccPhone = getIntent().getStringExtra("AccPhone");
            replaceFragment(GamebossPersonalInfoFragment.getInstance(Uid,AccID,AccName,AccBirthday,AccEmail,AccIDNo,AccPhone));
        }else if (login_flag.equals("personal_info_fail")){
            replaceFragment(GamebossPersonalInfoFragmentFail.getInstance());
        }else if (login_flag.equals("update_password")){
            replaceFragment(GamebossUpdatePasswordFragment.getInstance());
        }else {
            // A saved "user_name" equal to "" leads to the normal login form; any other saved
            // value leads to automatic login.
            String currentUserName = ShareFileUtil.getSingerSting(this, "user_name");
            if (currentUserName.equals("")){
                replaceFragment(CommonLoginFragment.getInstance());
            }else {
                replaceFragment(AutoLoginFragment.getInstance());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
  * 屏蔽返回键
  * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the activity
        // isn't finished; other keys go through super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
