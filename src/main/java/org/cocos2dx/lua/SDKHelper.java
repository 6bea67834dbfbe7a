/*
 * Static bridge between native game code and a payment and login SDK. init stores the activity and
 * Handler and registers one callback that turns successful login, successful payment and logout
 * results into calls on the native methods. login, pay and submitRoleData take requests from the
 * game, the string ones as '|'-separated fields read by fixed index. login and pay post their work
 * to the Handler given to init, so init must run first.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.share.ShareContent;

public class SDKHelper {
	private static Activity mContext;
	private static Handler mHandler;
	private static boolean isInit;
	private static GBSdkAPI gbSdkAPI;
	/**
	 * Purchase SKUs, indexed by the 1-based item number in field 11 of a pay request.
	 */
	private static String[] SKUIDS={"fzj_60gold","fzj_300gold","fzj_600gold2","fzj_980gold","fzj_1320gold","fzj_1980gold","fzj_3980gold","fzj_5980gold"};
	public static void init(Activity context, Handler handler) {
		mContext = context;
		mHandler = handler;
		gbSdkAPI=GBSdkAPI.getInstance();
		// Only LOGIN and PAY results with code 0 reach native code; LOGOUT is forwarded whatever
		// its code, and onError drops the exception.
		gbSdkAPI.registeredCallback(new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				if (result.getType() == GBConstants.GBCallbackType.LOGIN && result.getCode() == 0) {
					doLogin(((LoginResult) result).getLoginType(), ((LoginResult) result).getToken());
				} else if (result.getType() == GBConstants.GBCallbackType.PAY && result.getCode() == 0) {
					doPayCallback(((PayResult) result).getCpOrderId());
				} else if (result.getType() == GBConstants.GBCallbackType.LOGOUT) {
					returnGameLogin();
				}
			}

			@Override
			public void onError(Exception exception) {
			}
		});
	}
	public static void initsdk(){
		Log.d("------------------------------->","initsdk");
		gbSdkAPI.init(mContext, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
		gbSdkAPI.authorize(mContext);
		// Reports login type 4 with an empty token to native code right after authorize, without
		// waiting for a callback.
		doLogin(4, "");
	}

	public static void login() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(isInit){
					gbSdkAPI.login();
				}else {
					// The flag is set before the permission check, so any later call takes the SDK
					// login branch whatever that check returned.
					isInit=true;
					String[] permissions = {
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					boolean bPermission = gbSdkAPI.applySelfPermission(mContext, permissions, GBSdkAPI.REQUEST_PERMISSION_STATE);
					if( bPermission ) {
						initsdk();
					}
				}
			}
		};
		mHandler.post(r);
	}

	public static void logout() {
		gbSdkAPI.logout();
	}

	public static void submitGiftCode(final String param) {
	}

	public static void submitRoleData(final String param) {
		// 以 | 分隔的角色数据
		final String[] param_fraction = param.split("\\|");
		System.out.println(param);
		// Needs at least 17 fields. Enter-game statistics are sent only when field 16 parses to 2,
		// using field 2 as name, 1 as id, 4 as server and 3 as level.
		if (Integer.valueOf(param_fraction[16]) == 2) {
			GBStatisticsParames gBStatisticsParames=new GBStatisticsParames();
			gBStatisticsParames.setRoleName(param_fraction[2]);
			gBStatisticsParames.setRoleId(param_fraction[1]);
			gBStatisticsParames.setServerId(param_fraction[4]);;
			gBStatisticsParames.setRoleLevel(param_fraction[3]);
			gbSdkAPI.doEnterGame(gBStatisticsParames);

		}
	}

	public static void pay(final String param) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// 第 11 项从 1 开始，对应 SKUIDS 下标
				final String[] param_fraction = param.split("\\|");
				// Field 11 must parse to 1 through 8; for example, 1 selects fzj_60gold. Other
				// values throw inside the posted runnable.
				System.out.println(SKUIDS[Integer.valueOf(param_fraction[11]) - 1]);
				Bundle 	requestData = new Bundle();
				requestData.putString("amount", param_fraction[6]);
				requestData.putString("serverId", param_fraction[12]);
				requestData.putString("roleName", param_fraction[1]);
				requestData.putString("roleLevel", param_fraction[3]);
				requestData.putBoolean("debug_mode",false);
				requestData.putString("sku",SKUIDS[Integer.valueOf(param_fraction[11]) - 1]);
				requestData.putString("productName",param_fraction[8]);
				requestData.putString("orderNumber",param_fraction[5]);
				// Combines server id, field 0 and the SKU with '|' as extra pay data.
				requestData.putString("payextinfo",param_fraction[12]+"|"+param_fraction[0]+"|"+SKUIDS[Integer.valueOf(param_fraction[11]) - 1]);
				gbSdkAPI.pay(requestData);
			}
		};
		mHandler.post(r);
	}

	public static native void doLogin(int loginType, String token);
	public static native void doPayCallback(String orderID);
	public static native void getPhoneId(String param);
	public static native void returnGameLogin();

	public static boolean requestRecordPermission() {
		String[] permissions = {
				Manifest.permission.RECORD_AUDIO,
		};
		// Returns the SDK's answer for the audio permission unchanged.
		boolean bPermission = gbSdkAPI.applySelfPermission(mContext, permissions, GBSdkAPI.REQUEST_PERMISSION_STATE);
		if( bPermission )
			return true;
		return false;
		
	}
	
	private static void toast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses field 1 as the share title and field 2 as the description; field 0 is ignored.
	 */
	private static void share(String msg) {
		
		final String[] param_fraction = msg.split("\\|");
		final ShareContent shareContent=new ShareContent();
		shareContent.setContentTitle(param_fraction[1]);
		shareContent.setContentDescription(param_fraction[2]);
		gbSdkAPI.shareFaceBook(shareContent);
	}
}
