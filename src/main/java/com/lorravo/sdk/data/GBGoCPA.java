/*
 * Sets up GoCPA tracking from the package meta-data and reports purchases to it. getIntance keeps
 * one instance and the Activity from its first call. init reads the advertiser id, app id and
 * referral flag, passes them to GocpaUtil, and then reports the device. Of the event handlers,
 * only doTjPay sends anything.
 */
package com.lorravo.sdk.data;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gocpa.android.sdk.GocpaTracker;
import com.gocpa.android.sdk.GocpaUtil;

/**
 * 
 * Description : 接入 GoCPA 服务。<br>
 *
 */
public class GBGoCPA {
	
	public static final String LOG_TAG = "GBStatisticsGoCPA";
	private static GBGoCPA instance;
	private static Activity activity;
	private String userid ="";
	
	private GBGoCPA(){
	};

	public static synchronized GBGoCPA getIntance(Activity activity){
		if (instance == null) {
			instance = new GBGoCPA();
			GBGoCPA.activity = activity;
		}
		return instance;
	}

	public void init() {

		try {			
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);			
			
			// Bundle.getInt returns 0 for a missing or non-int key, so the advertiser id becomes
			// "0" rather than failing. It is then turned into a String for GocpaUtil.
			String advertiserId = info.metaData.getInt("GOCPA_ADVERTISER_ID")+"";
			String appId = info.metaData.getString("GOCPA_APP_ID");
			
			//统计是否为referral，默认false
			String referralStr = info.metaData.getBoolean("GOCPA_REFERRAL")+"";  // false/true
			boolean referral = false; // false/true 
			if (referralStr==null || referralStr.equals("")) {
				referral = false;
			} else {
				referral = referralStr.equals("true") ? true : false;
			}
			 
			GocpaUtil.setAdvertiserId(advertiserId);
			GocpaUtil.setAppId(appId);
			GocpaUtil.setReferral(referral);
			// reportDevice runs only after all three settings are applied. Any exception in this
			// block is caught and dropped without logging.
			GocpaTracker.getInstance(activity).reportDevice();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 登陆统计
	 * 
	 */
	public void doTjLogin(GBStatisticsParames gbStatisticsParames) {
	}
	
	
	/**
	 * GBStatisticsParames gbStatisticsParames
	 * param1: gbStatisticsParames.getPayAmount() 支付金额!
	 * param2: gbStatisticsParames.getCurrencyType()或者"CNY" 支付币种!
	 * 
	 */
	public void doTjPay(GBStatisticsParames gbStatisticsParames) {		
		int paidMoney = gbStatisticsParames.getPayAmount();
		String currency ;
		if (gbStatisticsParames.getCurrencyType() == null) {
			currency = "CNY";
		} else {
			currency = gbStatisticsParames.getCurrencyType();
		}
		// Sent as a Purchase event with the raw int amount, and currency falls back to CNY when
		// null, as in GBAppsFlyer.doTjPay.
		GocpaTracker.getInstance(activity).reportEvent("Purchase", paidMoney, currency);		
	}
	
	public void doEnterGame(GBStatisticsParames gbStatisticsParames) {};
	
	public void doTjCreateRole(GBStatisticsParames gbStatisticsParames) {};
	
	public void doTjUpgrade(GBStatisticsParames gbStatisticsParames) {};
	
	public void doTjExitGame() {};
}
