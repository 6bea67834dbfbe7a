/*
 * Reports game analytics events to AppsFlyer through one shared instance. getIntance creates that
 * instance and keeps the Activity passed on the first call. init reads the APPSFLYER_KEY package
 * meta-data, registers it with AppsFlyerLib and starts tracking. Each event method copies fields
 * from a GBStatisticsParames into a map and sends one named event through AppsFlyerLib. userid is
 * shared state: doTjLogin and doEnterGame refresh it from GBHttpHelper, while doTjPay,
 * doTjCreateRole and doTjUpgrade send whatever value it last held.
 */
package com.lorravo.sdk.data;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.log.GBLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description : 接入 Appsflyer 服务。<br>
 *
 */
public class GBAppsFlyer{
	
	public static final String LOG_TAG = "GBStatisticsAppsFlyer";
	private static GBAppsFlyer instance;
	/**
	 * Static, and used by init and every event method for the package meta-data and the
	 * application context.
	 */
	private static Activity activity;
	
	/**
	 * Customer user id sent with most event maps; it keeps its initial value until doTjLogin or
	 * doEnterGame copies GBHttpHelper's userId into it.
	 */
	public String userid = "";
	
	private GBAppsFlyer(){
	};

	/**
	 * Lazily creates the singleton under the class lock. The Activity is stored only on that first
	 * call, so a later getIntance(otherActivity) still uses the first one.
	 */
	public static synchronized GBAppsFlyer getIntance(Activity activity){
		if (instance == null) {
			instance = new GBAppsFlyer();
			GBAppsFlyer.activity = activity;
		}
		return instance;
	}

	public void init() {

		// Any exception, such as a missing package or a null meta-data bundle when the app
		// declares no meta-data, lands in the catch and is only printed. If that happens before
		// startTracking, init returns normally with tracking not started.
		try {
			
			//获取 appsflyer 开发者秘钥
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key gives null, which is passed to AppsFlyerLib.init unchanged.
			String applicationKey = info.metaData.getString("APPSFLYER_KEY");
			
			// 设置监听器
			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

				// All four callbacks are empty, so conversion and attribution results are received
				// but not used.
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				}

				@Override
				public void onInstallConversionFailure(String errorMessage) {
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
				}
		    };  
			
			// 初始化 AppsFlyerLib
			AppsFlyerLib.getInstance().init(applicationKey, conversionListener, activity.getApplicationContext());
			// Tracking is started on the Application, after the init call above has registered the
			// key and listener.
			AppsFlyerLib.getInstance().startTracking(activity.getApplication());
			Log.d("CH_log", "4.7_AppsFlyerLib 初始化成功");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Empty, so pausing and resuming the Activity have no effect on tracking here.
	 */
	public void onPause(){
		
	}
	
	public void onResume(){
		
	}

	/**
	 * 登陆统计
	 * @param gbStatisticsParames
	 */
	public void doTjLogin(GBStatisticsParames gbStatisticsParames) {
		String type = gbStatisticsParames.getLoginType();
		gbStatisticsParames.getServerId();
		// Refreshes the shared userid, so later pay, role and upgrade events carry the id set by
		// this login.
		userid = GBHttpHelper.getInstance().userId;
		
	        Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, type);          // 登录方式

		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), AFInAppEventType.LOGIN, eventValue);
		
	}
	
	/**
	 * 支付统计
	 * @param gbStatisticsParames
	 */
	public void doTjPay(GBStatisticsParames gbStatisticsParames) {
		GBLog.i(gbStatisticsParames.toString());
		
		// 1.支付统计（必填）： 唯一支付订单号
		String orderId = gbStatisticsParames.getPayOrderNumber();
		
		// 2.支付统计（必填）： 支付金额
		int paidMoney = gbStatisticsParames.getPayAmount(); 
		
		// 3.支付统计（必填）： 支付输入金额对应的币种
        String currency ;
        // Only null falls back to CNY; any other value, including an empty string, is sent as
        // given.
        if (gbStatisticsParames.getCurrencyType() == null) {
        	currency = "CNY";
         } else {
        	currency =gbStatisticsParames.getCurrencyType();
         }
		
		// 4.支付方式:  
		String type ;
        // A null payment type falls back to GooglePay and is sent as CONTENT_TYPE.
        if (gbStatisticsParames.getPaymentType() == null) {
        	type = "GooglePay";
         } else {
        	type =gbStatisticsParames.getPaymentType();
         }
        
        // 5.购买数量：
        int quantity ;
        // Only zero is replaced: 0 becomes 1, 3 stays 3, and a negative count passes through
        // unchanged.
        if (gbStatisticsParames.getProductNum() == 0) {
        	quantity = 1;
         } else {
        	 quantity = gbStatisticsParames.getProductNum();
         }
        
        // 6.商品 ID
        String goodsId = gbStatisticsParames.getProductId();
        
        // 常用的一些事件属性
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, orderId);
        // 支付方式
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, type);
        // REVENUE is the raw int from getPayAmount, with no unit conversion.
        eventValue.put(AFInAppEventParameterName.REVENUE, paidMoney);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        // userid is not refreshed here; it is whatever doTjLogin or doEnterGame last stored.
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
        // 商品 ID
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, goodsId);
        eventValue.put(AFInAppEventParameterName.QUANTITY, quantity);

        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
		
		      Log.d("CH_log", "4.7_支付统计：af_receipt_id : " +orderId );
		      Log.d("CH_log", "4.7_支付统计：af_content_type : " +type );
		      Log.d("CH_log", "4.7_支付统计：af_revenue : " +paidMoney );
		      Log.d("CH_log", "4.7_支付统计：af_customer_user_id : " +userid );
		      Log.d("CH_log", "4.7_支付统计：af_content_id : " +goodsId );
		      Log.d("CH_log", "4.7_支付统计：af_quantity : " +quantity );
		      Log.d("CH_log", "4.7_支付统计：af_purchase 支付参数已经全部传送完毕 ");
	}
	
	/**
	 * 创建角色统计
	 * @param gbStatisticsParames
	 */
	public void doTjCreateRole(GBStatisticsParames gbStatisticsParames) {
		// 角色统计（必填）：角色名称
		String appsFlyer_roleName = gbStatisticsParames.getRoleName();
		// 角色统计（必填）：角色 ID
		String appsFlyer_roleId = gbStatisticsParames.getRoleId();
		// 角色统计（必填）：服务器 ID
		String appsFlyer_serverId = gbStatisticsParames.getServerId();
		// 角色统计（必填）：角色等级
		String appsFlyer_roleLevel = gbStatisticsParames.getRoleLevel();
		
		// Server id travels as CONTENT_ID, and role name and id use the custom af_role_name and
		// af_role_id keys.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// 服务器 ID
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, appsFlyer_serverId);
		
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put("af_role_name", appsFlyer_roleName);
		eventValue.put("af_role_id", appsFlyer_roleId);
	    // Sent under the custom event name af_creat_role rather than an AFInAppEventType constant.
	    AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_creat_role", eventValue);
	}
	
	/**
	 * 进入游戏统计
	 * @param gbStatisticsParames
	 */
	public void doEnterGame(GBStatisticsParames gbStatisticsParames) {
		// Refreshes userid as doTjLogin does, so entering the game is enough for later events to
		// carry the current id.
		userid = GBHttpHelper.getInstance().userId;
		// 角色统计（必填）：角色名称
		String appsFlyer_roleName = gbStatisticsParames.getRoleName();
		// 角色统计（必填）：角色 ID
		String appsFlyer_roleId = gbStatisticsParames.getRoleId();
		// 角色统计（必填）：服务器 ID
		String appsFlyer_serverId = gbStatisticsParames.getServerId();
		// 角色统计（必填）：角色等级
		String roleLevel = gbStatisticsParames.getRoleLevel();
		

			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
			 eventValue.put(AFInAppEventParameterName.LEVEL, roleLevel);
		        	eventValue.put("af_role_name", appsFlyer_roleName);
		     		eventValue.put("af_role_id", appsFlyer_roleId);
					eventValue.put(AFInAppEventParameterName.CONTENT_ID, appsFlyer_serverId);	
				    // The standard CONTENT_VIEW event type is used to record entering the game.
				    AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), AFInAppEventType.CONTENT_VIEW, eventValue);				    

	}
	

	public void doTjExitGame() {
		

		// Sends af_exit_game with a null value map, so no user id or role data goes with it.
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_exit_game", null);
	}
	



	/**
	 * 角色升级统计
	 * @param gbStatisticsParames
	 */
	public void doTjUpgrade(GBStatisticsParames gbStatisticsParames) {
		// 角色统计（必填）：角色名称
		String appsFlyer_roleName = gbStatisticsParames.getRoleName();
		// 角色统计（必填）：角色 ID
		String appsFlyer_roleId = gbStatisticsParames.getRoleId();
		// 角色统计（必填）：服务器 ID
		String appsFlyer_serverId = gbStatisticsParames.getServerId();
		// 角色统计（必填）：角色等级
		String appsFlyer_roleLevel = gbStatisticsParames.getRoleLevel();
				
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// 服务器 ID
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, appsFlyer_serverId);	
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		// 当前等级
		eventValue.put(AFInAppEventParameterName.LEVEL, appsFlyer_roleLevel);
		eventValue.put("af_role_name", appsFlyer_roleName);
		eventValue.put("af_role_id", appsFlyer_roleId);
				
	    // Custom event af_update carries the level under LEVEL and the server id under CONTENT_ID.
	    AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_update", eventValue);
}

}
