/*
 * Shows a user's account details and offers a password change. getInstance stores seven values in
 * static fields and returns a new fragment; onCreateView later copies six of them into TextViews,
 * so the screen shows whatever the most recent getInstance call passed, whichever instance is
 * displaying. The close button finishes the host activity, and the root is sized by screen
 * orientation like the other gameboss fragments.
 */
package com.lorravo.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;

import java.util.Map;

public class GamebossPersonalInfoFragment extends Fragment{

	public static GamebossPersonalInfoFragment mFragment;
	private ImageButton gameboss_close;
	private Activity mActivity;
	private TextView gameboss_personal_account;
	private TextView gameboss_personal_uid;
	private TextView gameboss_personal_name;
	private TextView gameboss_personal_birthday;
	private TextView gameboss_personal_email;
	private TextView gameboss_personal_tele;
	private Button   btnEditPwd;
	
	private Map<String, String> map;
	private GBSdkAPI gbSdkAPI;
	
	/**
	 * Static, so every instance shares them and they keep their values until the next getInstance
	 * call replaces them; before the first call they hold their initial values.
	 */
	private static String Uid          = "";
	private static String AccID        = "";
	private static String AccName      = "";
	private static String AccBirthday  = "";
	private static String AccEmail     = "";
	private static String AccIDNo      = "";
	private static String AccPhone     = "";

	
	
	/**
	 * Arguments are stored in order as uid, account id, name, birthday, email, ID number and
	 * phone; a caller that swaps two sees them shown in each other's fields.
	 */
	public static GamebossPersonalInfoFragment getInstance(String _uid,String _accid,String _accname,String _accbirthday,String _accemail,String _accidno,String _accphone){
		mFragment = new GamebossPersonalInfoFragment();
		Uid  = _uid;
		AccID = _accid;
		AccName = _accname;
		AccBirthday = _accbirthday;
		AccEmail = _accemail;
		AccIDNo = _accidno;
		AccPhone = _accphone;
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity       = getActivity();
		
		// Inflated with no parent, so the root has no layout params until the orientation branch
		// below sets them.
		View view       = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_personal_info"), null);
		
		gameboss_close = (ImageButton)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_close"));
		btnEditPwd = (Button)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_update_password"));
		gameboss_personal_account = (TextView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_account"));
		gameboss_personal_uid = (TextView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_uid"));
		gameboss_personal_name = (TextView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_name"));
		gameboss_personal_birthday = (TextView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_birthday"));
		gameboss_personal_email = (TextView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_email"));
		gameboss_personal_tele = (TextView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_personal_tele"));
		
		// The text is set only once, at view creation, so values changed later by getInstance
		// appear only when a view is created again.
		gameboss_personal_account.setText(AccID);
		gameboss_personal_uid.setText(Uid);
		gameboss_personal_name.setText(AccName);
		gameboss_personal_birthday.setText(AccBirthday);
		gameboss_personal_email.setText(AccEmail);
		gameboss_personal_tele.setText(AccPhone);
		
		
		
		gameboss_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		btnEditPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Goes through the GBSdkAPI singleton; this fragment and its activity stay open
				// after the click.
				GBSdkAPI.getInstance().updatePassword();
				
			}
		});

		
		// With getXY values 1920 and 1080, a rotated display gives 1920*4/7 = 1097 by 1080*15/16 =
		// 1012, and ROTATION_0 gives 1920*3/6 = 960 by 1012.
		int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
		if(orientation!=Surface.ROTATION_0){
			view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0]*4/7, UIUtil.getXY(getActivity())[1]*15/16));
		}else{
			view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0]*3/6, UIUtil.getXY(getActivity())[1]*15/16));
		}
		return view;
	}

}
