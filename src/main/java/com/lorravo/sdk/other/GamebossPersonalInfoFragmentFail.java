/*
 * Shows the personal-info failure layout, whose only wired control is a close button that finishes
 * the host activity. Like the other gameboss fragments, it inflates without a parent and sets its
 * own size by screen orientation.
 */
package com.lorravo.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;

public class GamebossPersonalInfoFragmentFail extends Fragment{

	public static GamebossPersonalInfoFragmentFail mFragment;
	private ImageButton gameboss_close;
	private Activity mActivity;
	
	
	/**
	 * Each call makes a new fragment and stores it in the static mFragment, replacing the previous
	 * one.
	 */
	public static GamebossPersonalInfoFragmentFail getInstance(){
		mFragment = new GamebossPersonalInfoFragmentFail();
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity       = getActivity();
		
		// A null parent leaves the root without layout params, so the size is set below by
		// orientation.
		View view       = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_personal_info_fail"), null);
		
		gameboss_close = (ImageButton)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_close"));
		
		gameboss_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// ROTATION_0 uses half the first getXY value for width (1920 gives 960); other rotations
		// use 4/7 of it (1920 gives 1097); height is 15/16 of the second value either way.
		int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
		if(orientation!=Surface.ROTATION_0){
			view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0]*4/7, UIUtil.getXY(getActivity())[1]*15/16));
		}else{
			view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0]*3/6, UIUtil.getXY(getActivity())[1]*15/16));
		}
		return view;
	}

}
