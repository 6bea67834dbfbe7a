/*
 * Keeps one lazily created shared instance, and its init passes the given activity and app key to
 * the InMobi SDK's initialize call.
 */
package com.lorravo.sdk.inmobi;

import android.app.Activity;

import com.inmobi.commons.InMobi;

public class GBInMobi {
	private static GBInMobi instance;
	private Activity mActivity;
	private GBInMobi(){
		
	}
	public synchronized static GBInMobi getInstace(){
		if(instance == null){
			instance = new GBInMobi();
		}
		return instance;
	}
	
	public void init(Activity activity ,String appKey){
		this.mActivity = activity;
		InMobi.initialize(activity, appKey);
	}
}
