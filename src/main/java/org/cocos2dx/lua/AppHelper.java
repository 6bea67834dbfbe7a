/*
 * Static helpers that let the engine and the activity query Android services without holding a
 * Context themselves. init must run first: it stores the activity and caches the ActivityManager,
 * ConnectivityManager and TelephonyManager in static fields that nearly every other method
 * dereferences. It also prepares the PackageSelfUpdate singleton and registers its
 * download-complete receiver, which updatePackage and showInstallConfirmDialog then drive. Methods
 * that touch dialogs post their work to the main looper, so they can be called from any thread.
 * Network state comes back in three shapes: booleans, readable strings from getConnectionState,
 * and AnsQueryConstants codes from tx_getNetworkType.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * 功能：
 * 1、管理各种静态接口给Cocos2d-x调用，在Cocos2d-x里一般通过JNI来调用；
 * 2、提供一些java的静态接口给Actitity调用
 * 
 */
public class AppHelper {
	/**
	 * Returned by getCocos2dxPackageName and replaced by setStorageName; it starts as "cocos2d"
	 * and is not the Android package name.
	 */
	private static String storageName = "cocos2d";
	/**
	 * Set only by init; until then any method that uses it throws a NullPointerException, except
	 * where a catch block absorbs it.
	 */
	private static Activity mContext;
	private static Handler handler;
	/**
	 * Created lazily on the main thread by showProgress and reused by later calls; it is only
	 * touched inside runnables posted to the main looper.
	 */
	private static ProgressDialog mProgressDialog;
	private static final String TAG = "Cocos2dxActivity";
	private static final int HANDLER_SHOW_DIALOG = 1;
	protected static ActivityManager activityManager;
	protected static ConnectivityManager cManager;
	private static PackageSelfUpdate mPackageSelfUpdate;
	private static TelephonyManager mTelMgr;
	protected static PowerManager.WakeLock mWakeLock;
	private static String packageName = null;
	private static boolean accelerometerEnabled;

    /**
     * Service lookups come first so the network, memory and telephony queries have their managers.
     * The receiver is an inner instance of the singleton updater, so DownloadManager completion
     * broadcasts reach the same object that update() configured.
     */
    public static void init(Activity activity)
    {
    	AppHelper.mContext = activity;
    	activityManager  = (ActivityManager)AppHelper.mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	cManager = (ConnectivityManager)AppHelper.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        mTelMgr =  (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        mPackageSelfUpdate = PackageSelfUpdate.getSingleton();
        // The app's display label from the manifest is handed to the updater.
        mPackageSelfUpdate.initialize(activity, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        activity.registerReceiver(mPackageSelfUpdate.new DownloadBroadcastReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    public static Activity getsActivity()
    {
    	return mContext;
    }
	public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
    public static String getFilesDir(){
    	return mContext.getFilesDir().toString();
    }
    public static String getCacheDir(){
    	return mContext.getCacheDir().toString();
    }
    public static String getExternalCacheDir(){
    	return mContext.getExternalCacheDir().toString();
    }
    public static String getExternalFilesDir(){
    	return mContext.getExternalFilesDir(null).toString();
    }
	private static native void nativeSetPaths(final String apkPath);
	
    /**
     * Returns storageName, so it reflects the latest setStorageName call rather than the real
     * package.
     */
    public static String getCocos2dxPackageName() {
        return storageName;
    }
    
    public static void setStorageName(String storageName) {
    	AppHelper.storageName = storageName;
    }

	/**
	 * Kills this process at once; activities are not finished first and get no further lifecycle
	 * callbacks.
	 */
	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static void finishActivity() {
		mContext.finish();
	}

	/**
	 * Shifting right by 10 divides by 1024 and truncates, e.g. 3,145,728 bytes gives 3072 KB.
	 */
	public static long getAvailableMemory() {// 获取android当前可用内存大小
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem >> 10; //bytes to KB
	}

	public static boolean isLowMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.lowMemory;
	}

	/**
	 * The free-memory level below which the system treats memory as low, also converted to KB by
	 * the shift.
	 */
	public static long getThreshold() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.threshold >> 10; //bytes to KB
	}

	/**
	 * A single-element pid array means index 0 holds this process; total PSS from Debug.MemoryInfo
	 * is already in KB.
	 */
	public static int getMemoryUsage() {
	    int pid = android.os.Process.myPid();
	    int[] myMempid = new int[] { pid };
	    Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMempid);
	    return memoryInfo[0].getTotalPss();
	}

	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The same directory as getFilesDir but as an absolute path; any exception, such as calling
	 * before init, yields "".
	 */
	public static String getInstallPath() {
		try {
			return mContext.getFilesDir().getAbsolutePath();
		} catch (Exception ex) {
			return "";

		}
	}

	/**
	 * True for any connected mobile network, whatever its generation; a device with no mobile
	 * network info gives false.
	 */
	public static boolean is3GConnected() {
		boolean b3GConnected = false;
		NetworkInfo network3G = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (network3G != null && network3G.isConnected()) {
			b3GConnected = true;
		}
		Log.d(TAG,"is3GConnected:"+b3GConnected);
		return b3GConnected;
	}

	/**
	 * Starts true and is cleared when the Wi-Fi info is missing or not connected.
	 */
	public static boolean isWiFiConnected() {
		boolean bWiFiConnected = true;
		NetworkInfo networkWiFi = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkWiFi == null || !networkWiFi.isConnected()) {
			bWiFiConnected = false;
		}
		Log.d(TAG,"isWiFiConnected:"+bWiFiConnected);
		return bWiFiConnected;
	}

	/**
	 * Besides returning false when there is no usable active network, it posts an alert without
	 * waiting for it; each offline call posts another dialog. The first button opens system
	 * settings; the second ends the process with System.exit(0).
	 */
	public static boolean isNetwork() {
		NetworkInfo activeNet = cManager.getActiveNetworkInfo();
	
		if (null == activeNet || !activeNet.isAvailable()) {
	
			// Dialogs must be built on the UI thread, while the caller may be the engine thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
	
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("网络连接已断开，请重新连接或检查您的网络状态");
					builder.setPositiveButton("重新连接",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(Settings.ACTION_SETTINGS);
									mContext.startActivityForResult(i, 0);
								}
							});
					builder.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							});
					builder.show();
				}
			});
	
			return false;
		}
	
		return true;
	}

	/**
	 * Produces e.g. "Brand Model,28": brand and model separated by a space, then a comma and the
	 * SDK level.
	 */
	public static String getPhoneState() {
		String phoneInfo;
		phoneInfo = Build.BRAND + " " + Build.MODEL;
		phoneInfo += ("," + Build.VERSION.SDK_INT);
		return phoneInfo;
	}

    //获取手机Serial Number
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getSerialNumber() {
        Log.i("sdk do getSerialNumber", "6");
		// Build.SERIAL exists from API 9, so older systems get "".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String serial = Build.SERIAL;
            Log.i("sdk do getSerialNumber", "" + serial);
            return serial;
            }
        Log.i("sdk do getSerialNumber", "0000");

		return "";
	}

	
	/**
	 * 删除文件夹
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File f[] = path.listFiles();
			if (f == null)
				return true;
			for (int i = 0; i < f.length; i++) {
				if (f[i].isDirectory()) {
					deleteDirectory(f[i]);
				} else {
					f[i].delete();
				}
			}
		}
		// 删除空文件夹
		return path.delete();
	}
	/**
	 * 是否开放存储区域，包括SD卡，USB接入
	 */
	public static boolean isExternalStorageAvailable() {
		// Only a fully mounted, writable state counts; read-only media and every other state give
		// false, as does any exception.
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				return true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				return false;
			} else {
				// Something else is wrong. It may be one of many other states,
				// but all we need
				// to know is we can neither read nor write
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	/** 外部存储器大小，始终返回0 */
	public static long getExternalStorageSize() {
		return 0;
	}
	/**
	 * 重启当前应用
	 */
	public static boolean restartPackage() {
		// A missing launch intent makes addFlags throw, which is caught and reported as false.
		// CLEAR_TOP reuses the existing launcher activity in the task, and this process is not
		// stopped.
		try {
			Intent i = mContext.getPackageManager()
					.getLaunchIntentForPackage(mContext.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(i);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	/**
	 * 浏览器打开指定网页
	 */
	public static boolean gotoURL(String url) {
		boolean bRet = false;

		try {
			Uri uri = Uri.parse(  ( (  url.startsWith( "http://" ) || url.startsWith( "https://" ) )? url: "http://" + url ) );
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(i);
			bRet = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bRet;
	}

	/**
	 * 下载安装包并弹出安装界面
	 * 
	 * @param downloadUrl
	 * @param md5
	 */
	public static int updatePackage(String downloadUrl, String md5) {
		// Needs a system newer than FROYO (API 8); older ones get -1, otherwise the updater's own
		// return code is passed through.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ) {
			return mPackageSelfUpdate.update( downloadUrl, md5 );
		}
		else {
			return -1;
		}
	}

	/**
	 * 直接弹出安装界面，前提是安装包已经下载得到
	 * 
	 * @param filePath
	 * @param message
	 */
	public static int showInstallConfirmDialog(String filePath, String message) {
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ) {
			// The message is set before showing, so the dialog displays the text of this call.
			mPackageSelfUpdate.setInstallMessage( message );
			mPackageSelfUpdate.showInstallConfirmDialog( mContext, filePath );
			return 0;
		}
		else {
			return -1;
		}
	}
	public static String getSDKReleaseVersion() {

		return Build.VERSION.RELEASE;
	}

	/** 设备信息获取相关接口 */
	public static String getNetworkOperator(){
		// The MCC plus MNC of the registered network, e.g. a five- or six-digit string.
		return mTelMgr.getNetworkOperator();
	}
	public static String getNetworkOperatorName(){
		return mTelMgr.getNetworkOperatorName();
	}
	public static String getLine1Number(){
		return mTelMgr.getLine1Number();
	}
	public static String getPhoneIMEI(){
        // READ_PHONE_STATE is checked at run time; without the grant "" is returned instead of
        // calling getDeviceId.
        if (ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return "";
		}else {
			return mTelMgr.getDeviceId();
		}
	}
	
	/**
	 * "NO_NETWORK" when nothing usable is active, "WIFI" for Wi-Fi, a subtype name for mobile, and
	 * "CANNOT_DETECT" for any other connection type such as Ethernet.
	 */
	public static String getConnectionState() {
		NetworkInfo activeNetInfo = cManager.getActiveNetworkInfo();
	
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return "NO_NETWORK";
		}
	
		int netType = activeNetInfo.getType();
		int netSubtype = activeNetInfo.getSubtype();
	
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			switch (netSubtype) {
	
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "UMTS";
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return "HSUPA";
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "HSPA";
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "CDMA";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "EDGE";
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "EVDO_0";
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "EVDO_A";
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				// EVDO_B arrived in API 9, LTE and EHRPD in API 11 and HSPAP in API 13; on older
				// systems those subtypes report "UNKNOWN".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					return "EVDO_B";
				}
				return "UNKNOWN";
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "1xRTT";
			case TelephonyManager.NETWORK_TYPE_LTE:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					return "LTE";
				}
				return "UNKNOWN";
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					return "EHRPD";
				}
				return "UNKNOWN";
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "IDEN";
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "GPRS";
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					return "HSPAP";
				}
				return "UNKNOWN";
			default:
				return "UNKNOWN";
			}
		}
		return "CANNOT_DETECT";
	}

	/**
	 * Maps the SIM's MCC plus MNC to an operator code, widened from short to int. A null, empty or
	 * unlisted code leaves E_MOBILE_UNKNOWN (0), and an exception is logged and also returns 0.
	 */
	public static int tx_getSP(){
		short nOperator = AnsQueryConstants.E_MOBILE_UNKNOWN;
		try {
			String strCode = mTelMgr.getSimOperator();
			if(strCode != null){
				// Each group of codes selects one constant, e.g. "46001" gives E_MOBILE_UNICOM (2)
				// and "46005" gives E_MOBILE_TELCOM (1).
				if	(   strCode.equals("46000") 
					||	strCode.equals("46002")
					||	strCode.equals("46007")
					||	strCode.equals("46020")
					)
				{ // 中国移动
						nOperator = AnsQueryConstants.E_MOBILE_CHINAMOBILE;
				}else if(   strCode.equals("46001")
						 || strCode.equals("46006")
						 )
				{ // 中国联通
					nOperator = AnsQueryConstants.E_MOBILE_UNICOM;
				}
				else if(   strCode.equals("46003")
					    || strCode.equals("46005")
						)
				{ // 中国电信
					nOperator = AnsQueryConstants.E_MOBILE_TELCOM;
				}
				// The code field in this log is always empty; only the raw SIM operator string is
				// shown.
				Log.d(TAG,">>> getSP():[operator:" + strCode + "][code:" + "" +"]");
			}
        } catch(Exception e){
        	Log.e(TAG,">>> getSP()\u951f\u5c4a\u5e38:" + e.getMessage());
        }
		return nOperator;
	}

	/**
	 * 获取当前网络类型
	 * @return AnsQueryConstants.NETWORK_TYPE_WIFI、AnsQueryConstants.NETWORK_TYPE_2G、AnsQueryConstants.NETWORK_TYPE_3G、AnsQueryConstants.NETWORK_TYPE_UNKNOWN
	 */
	public static int tx_getNetworkType(){
		// Returns 0 (unknown) when cManager is null, i.e. before init; -1 when there is no active
		// network, it is not connected or an exception occurs; 1 for Wi-Fi; a generation bucket
		// for mobile. A connected network that is neither Wi-Fi nor mobile stays 0.
		int nNetworkType = AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
		try {
			if(cManager == null){
				return nNetworkType;
			}
            NetworkInfo activeNetwork = cManager.getActiveNetworkInfo(); // 获取网络信息状态类，由于当前设备可能同时连接有多个网络
            if(activeNetwork == null){
            	nNetworkType = AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
            	return nNetworkType;
            }
            if (activeNetwork.isAvailable() && activeNetwork.isConnected()) { // 判断网络是否可用
            	// 判断当前是否是WIFI网络
            	if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
    	            return AnsQueryConstants.NETWORK_TYPE_WIFI;
    	        }  	 
    	        else {
    	        	// 判断当前网络是否是移动数据网络
    	            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
    	                // GPRS, EDGE, IDEN, CDMA and 1xRTT count as 2G; UMTS, HSDPA, HSUPA, HSPA,
    	                // EVDO_0, EVDO_A and HSPAP as 3G; LTE as 4G. EVDO_B and EHRPD fall to the
    	                // default and give 0, though getConnectionState names them.
    	                switch (activeNetwork.getSubtype()) {
    	                case TelephonyManager.NETWORK_TYPE_GPRS:
    	                case TelephonyManager.NETWORK_TYPE_EDGE: {
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_2G;
    	                	break;
    	                }
    	                case TelephonyManager.NETWORK_TYPE_UMTS:
    	                case TelephonyManager.NETWORK_TYPE_HSDPA:
    	                case TelephonyManager.NETWORK_TYPE_HSUPA:
    	                case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	                case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	                case TelephonyManager.NETWORK_TYPE_HSPA: {
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_3G;
    	                	break;
    	                }
    	                case TelephonyManager.NETWORK_TYPE_HSPAP:{ 
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_3G;
    	                	break;
    	                }
    	                case TelephonyManager.NETWORK_TYPE_LTE:{
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_4G;
    	                	break;
    	                }
    	                case TelephonyManager.NETWORK_TYPE_IDEN:{
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_2G;
    	                	break;
    	                }
    	                case TelephonyManager.NETWORK_TYPE_CDMA:
    	                case TelephonyManager.NETWORK_TYPE_1xRTT:{
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_2G;
    	                	break;
    	                }
    	                default:{
    	                	nNetworkType = AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
    	                	break;
    	                }
    	                }
    	            }
    	        }
            }
            else{
            	// 网络不可用或未连接
            	nNetworkType = AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
            }
        }catch(Exception e){
        	Log.e(TAG,">>> getNetworkType()\u951f\u5c4a\u5e38:" + e.getMessage());
        	nNetworkType = AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
        }
		return nNetworkType;
	}

	/**
	 * Equals the platform's large size value, so a masked size of 3 (large) or 4 (xlarge) counts
	 * as a tablet.
	 */
	private static final int SCREENLAYOUT_SIZE_LARGE = 3;  

	/** 
	返回当前设备是否是平板。 
	*/
	public static boolean isTablet(){
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Every call overwrites title, message and flags on the one shared dialog and shows it again.
	 * Exceptions, for example from an activity that is finishing, are swallowed so the caller
	 * never sees them.
	 */
	public static void showProgress( final String title, final String message,
			final boolean indeterminate, final boolean cancelable ) {
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			@Override
			public void run() {
				try {
					if ( mProgressDialog == null ) {
						mProgressDialog = new ProgressDialog( mContext );
					}
					mProgressDialog.setTitle( title );
					mProgressDialog.setMessage( message );
					mProgressDialog.setIndeterminate( indeterminate );
					mProgressDialog.setCancelable( cancelable );
					mProgressDialog.show();
				} catch ( Exception ex ) {}
			}
		} );
	}

	/**
	 * The dialog is hidden, not released, so the next showProgress reuses it. Both methods post to
	 * the same main-thread queue, so a show followed by a hide from one thread runs in that order.
	 */
	public static void hideProgress() {
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			@Override
			public void run() {
				try {
					if ( mProgressDialog != null ) {
						mProgressDialog.hide();
					}
				} catch ( Exception ex ) {}
			}
		} );
	}
}
