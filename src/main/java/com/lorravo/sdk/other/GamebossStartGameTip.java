/*
 * Keeps the user on a consent screen until they agree: agreeing saves "auth_result" as "yes"
 * through GBSdkAPI and closes the activity, disagreeing only shows a toast, and the back key is
 * ignored.
 */
package com.lorravo.sdk.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorravo.R;
import com.lorravo.sdk.core.GBSdkAPI;

/**
 * 开始游戏提示
 */
public class GamebossStartGameTip extends FragmentActivity  implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameboss_start_game_tip);
		Button agree_btn        = (Button)findViewById(R.id.agree_btn);
		Button in_agree_btn     = (Button)findViewById(R.id.in_agree_btn);
				
		EditText userinfo       = (EditText)findViewById(R.id.userinfo);
		EditText userauthorize  = (EditText)findViewById(R.id.userauthorize);
		
		agree_btn.setOnClickListener(this);
		in_agree_btn.setOnClickListener(this);
		
		
		// Without focus or a cursor the two EditTexts cannot be edited, so they act as read-only
		// text.
		userinfo.setCursorVisible(false);
		userinfo.setFocusable(false);
		userinfo.setFocusableInTouchMode(false);
		
		userauthorize.setCursorVisible(false);
		userauthorize.setFocusable(false);
		userauthorize.setFocusableInTouchMode(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.agree_btn) {
			//保存授权结果
			GBSdkAPI.getInstance().saveData(GBSdkAPI.getInstance().mActivity, "auth_result", "yes");
			finish();
		} else if (id == R.id.in_agree_btn) {
			Toast.makeText(this, "不同意授權無法遊戲", Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		//不返回
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
