/*
 * Routes each statistics call to AppsFlyer, GoCPA, both, or neither, depending on which keys the
 * app declares in its package meta-data. getInstance keeps one instance and replaces the stored
 * Activity on every call. Each public method can call switchDataType up to three times in its
 * if/else chain, and each call re-reads the meta-data, so nothing is cached. In the DEFAULT case
 * init shows a failure toast and the event methods do nothing.
 */
package com.lorravo.sdk.data;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.GBConstants.GBTjDataType;
import com.lorravo.sdk.util.ResourceUtil;

/**
 * 
 * Description : GBData SDK 统计分析接入接口，具体调用相应的 Kits。<br>
 *
 */

public class GBData {

	private static GBData instance;
	/**
	 * Overwritten on each getInstance call, unlike GBAppsFlyer and GBGoCPA, which each keep the
	 * Activity they were first created with.
	 */
	private static Activity mActivity;

	public static synchronized GBData getInstance(Activity activity) {

		if (instance == null) {
			instance = new GBData();
		}
		mActivity = activity;
		return instance;
	}

	private GBData() {

	}
		
	
	/**
	 * @Description  切换第三方统计类型，
	 * @return GBTjDataType 枚举类型
	 */
	public GBConstants.GBTjDataType switchDataType() {
		// Stays DEFAULT if reading the meta-data throws, for example when the bundle is null
		// because the app declares no meta-data.
		GBConstants.GBTjDataType dataType =  GBConstants.GBTjDataType.DEFAULT;
		
		try {
			ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			//GBAppsflyer
			String applicationKey = info.metaData.getString("APPSFLYER_KEY");
			System.out.print("msg="+applicationKey);
			
			// Only the presence of a key counts, so a key declared with an empty value still
			// selects AppsFlyer.
			boolean hasAppsFlyerKey  = info.metaData.containsKey("APPSFLYER_KEY");	
			// GBGocpa
			boolean hasGoCpaKeys = info.metaData.containsKey("GOCPA_ADVERTISER_ID") 
					&& info.metaData.containsKey("GOCPA_APP_ID") 
					&& info.metaData.containsKey("GOCPA_REFERRAL") ;				

			
			// Example: APPSFLYER_KEY plus all three GOCPA_ keys gives ALL, while APPSFLYER_KEY
			// plus only GOCPA_APP_ID gives APPSFLYER.
			if (hasAppsFlyerKey && hasGoCpaKeys) {
				dataType = GBConstants.GBTjDataType.ALL;
			} else if (hasAppsFlyerKey) {
				dataType = GBConstants.GBTjDataType.APPSFLYER;
			} else if (hasGoCpaKeys) {
				dataType = GBConstants.GBTjDataType.GOCPA;
			} else {
				dataType = GBConstants.GBTjDataType.DEFAULT;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dataType;
 	}
	
	/**
	 * @Description  初始化统计 SDK：AppsFlyer 和/或 GoCPA
	 */
	public void init() {
		
		// switchDataType runs again for each else-if, so a DEFAULT result takes three meta-data
		// reads before the toast.
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).init(); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).init();
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			// In ALL mode AppsFlyer starts before GoCPA. Each init catches its own exceptions, so
			// a failure in one does not stop the other.
			GBAppsFlyer.getIntance(mActivity).init();
			GBGoCPA.getIntance(mActivity).init();
			
		} else {
			// The message is looked up by name from the gameboss_tj_fail string resource.
			Toast.makeText(mActivity, ResourceUtil.getStringId(mActivity,"gameboss_tj_fail"), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * @Description 登陆统计
	 */
	public void doTjLogin(GBStatisticsParames gbStatisticsParames) {
		// There is no else branch, so in DEFAULT mode the event is dropped without notice, as in
		// the other event methods below.
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).doTjLogin(gbStatisticsParames); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).doTjLogin(gbStatisticsParames);
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			GBAppsFlyer.getIntance(mActivity).doTjLogin(gbStatisticsParames);
			GBGoCPA.getIntance(mActivity).doTjLogin(gbStatisticsParames);
			
		} 		
	}
	

	/**
	 * @Description 支付统计
	 */
	public void doTjPay(GBStatisticsParames gbStatisticsParames) {
		
		// In GOCPA or ALL mode this is the only event whose GoCPA handler sends anything; its
		// other handlers are empty.
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).doTjPay(gbStatisticsParames); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).doTjPay(gbStatisticsParames);
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			GBAppsFlyer.getIntance(mActivity).doTjPay(gbStatisticsParames);
			GBGoCPA.getIntance(mActivity).doTjPay(gbStatisticsParames);
			
		} 	

	}

	/**
	 * @Description 创建角色统计
	 */
	public void doTjCreateRole(GBStatisticsParames gbStatisticsParames) {
		
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).doTjCreateRole(gbStatisticsParames); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).doTjCreateRole(gbStatisticsParames);
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			GBAppsFlyer.getIntance(mActivity).doTjCreateRole(gbStatisticsParames);
			GBGoCPA.getIntance(mActivity).doTjCreateRole(gbStatisticsParames);
			
		}

	}
	
	/**
	 * @Description 进入游戏统计
	 */
	public void doEnterGame(GBStatisticsParames gbStatisticsParames) {
		
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).doEnterGame(gbStatisticsParames); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).doEnterGame(gbStatisticsParames);
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			GBAppsFlyer.getIntance(mActivity).doEnterGame(gbStatisticsParames);
			GBGoCPA.getIntance(mActivity).doEnterGame(gbStatisticsParames);
			
		} 
	}
	
	
	/**
	 * @Description 退出游戏统计
	 */
	public void doTjExitGame() {
		
		// AppsFlyer sends af_exit_game here, while GoCPA's exit handler is empty.
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).doTjExitGame(); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).doTjExitGame();
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			GBAppsFlyer.getIntance(mActivity).doTjExitGame();
			GBGoCPA.getIntance(mActivity).doTjExitGame();
			
		} 		
	}
	
	
	
	/**
	 * @Description 角色升级统计
	 */
	public void doTjUpgrade(GBStatisticsParames gbStatisticsParames) {
		if (switchDataType()  == GBTjDataType.APPSFLYER) {//==appsflyer
			GBAppsFlyer.getIntance(mActivity).doTjUpgrade(gbStatisticsParames); 
		} else if (switchDataType() == GBTjDataType.GOCPA) {//==gocpa
			GBGoCPA.getIntance(mActivity).doTjUpgrade(gbStatisticsParames);
		} else if (switchDataType() == GBTjDataType.ALL) {//==appsflyer && gocpa
			
			GBAppsFlyer.getIntance(mActivity).doTjUpgrade(gbStatisticsParames);
			GBGoCPA.getIntance(mActivity).doTjUpgrade(gbStatisticsParames);
			
		} 
	}
	
	

}
