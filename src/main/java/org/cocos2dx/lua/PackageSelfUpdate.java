/*
 * Downloads an app update package through the system DownloadManager and offers to install it once
 * it is on disk. A singleton is set up by initialize, which stores the activity, preferences, the
 * public Downloads path and a Handler. update then asks needNewDownload whether a recorded
 * download already covers the URL; if not, it enqueues a new one and records its id and target
 * path in the activity's preferences. Those two preference entries are the state shared with the
 * completion receiver, which looks the stored id up again and shows the install dialog. Toasts and
 * dialogs are posted through the Handler, so they run on the thread that called initialize.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.net.URI;

public class PackageSelfUpdate {
	/**
	 * Created on the first getSingleton call; later calls return the same object.
	 */
	protected static PackageSelfUpdate m_singleton						= null;
	private DownloadManager mDownloadManager;
	private Activity mActivity											= null;
	private SharedPreferences mSettings;
	private final static String DOWNLOAD_BROATCAST_IDENTIFIER			= DownloadManager.ACTION_DOWNLOAD_COMPLETE;
	private final static String mURIKey									= "download_uri";
	private final static String mHandleKey								= "download_handle";
	private String mStoragePath											= "";
	private String mVersion												= "";
	private String mTitle												= "";
	private String mInstallMessage 										= "";

	
	// 下载升级包状态说明
	// 0	-- 已添加到下载管理器
	// 1	-- 后台下载升级包出错
	// 2	-- 已提前下载完毕，可直接安装
	// 3	-- 升级包保存目录创建失败
	// 4	-- 后台下载升级包中
	// 5	-- 升级包URL 异常
	// 6	-- 预料外的异常
	private static final int PACKAGE_UPDATE_OK                         	= 0;
	private static final int PACKAGE_UPDATE_DOWNLOAD_FAIL				= 1;
	private static final int PACKAGE_UPDATE_ALREADY_DOWNLOAD			= 2;
	private static final int PACKAGE_UPDATE_SAVEPATH_ERROR				= 3;
	private static final int PACKAGE_UPDATE_IN_DOWNLOAD					= 4;
	private static final int PACKAGE_UPDATE_URL_ERROR					= 5;
	private static final int PACKAGE_UPDATE_EXCEPTION					= 6;
	private static final int HANDLER_SHOW_TOAST							= 100;
	private static final int HANDLER_SHOW_INSTALL						= 101;
	/**
	 * Static and assigned only in initialize; makeToast and showInstallConfirmDialog send through
	 * it, so initialize must run before either.
	 */
	private static Handler handler										= null;
	
	private static final String filePreFix								= "file://";
	
	/**
	 * Handles download-complete broadcasts by querying the id stored in preferences rather than
	 * the id carried by the intent, so it reports only on the download last recorded by update. As
	 * an inner class it needs an outer instance, for example getSingleton().new
	 * DownloadBroadcastReceiver().
	 */
	public class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,final Intent intent) {
			if( intent.getAction().toString().equals(DOWNLOAD_BROATCAST_IDENTIFIER) ) {
				long downloadId = getDownloadHandle();
				DownloadManager.Query query = new DownloadManager.Query();
				Cursor c = mDownloadManager.query(query.setFilterById(downloadId));
				String local_uri = null;
				int status = android.app.DownloadManager.ERROR_UNKNOWN;
				int reason = 0;
			    if( c.getCount() > 0) {
					c.moveToFirst();
					// If several rows come back, the values from the last one win; with no rows
					// the status stays ERROR_UNKNOWN and nothing is shown.
					while(!c.isAfterLast()) {
						status = c.getInt(c.getColumnIndex("status"));
						reason = c.getInt(c.getColumnIndex("reason"));
						local_uri = c.getString(c.getColumnIndex("local_uri"));
						c.moveToNext();
					}
			    }
				c.close();
				// A file-already-exists failure is treated like success, and the stored path is
				// offered for install. A 404 failure and any other status show nothing.
				if( status == android.app.DownloadManager.STATUS_FAILED && reason == android.app.DownloadManager.ERROR_FILE_ALREADY_EXISTS ) {
					showInstallConfirmDialog(mActivity, getDownloadURI());
				}
				else if( status == android.app.DownloadManager.STATUS_FAILED && reason == 404 ) {
				}
				else if( status == android.app.DownloadManager.STATUS_SUCCESSFUL ) {
					showInstallConfirmDialog(mActivity, getDownloadURI());
				}
			}

		}
	};
	
	public static PackageSelfUpdate getSingleton() {
		if (null == m_singleton) {
			m_singleton = new PackageSelfUpdate();
		}
		return m_singleton;
	}

	public boolean initialize(final Activity pActivity, String pTitle) {
		this.mActivity = pActivity;
		this.mTitle = pTitle;

		this.mSettings = pActivity.getPreferences(Context.MODE_PRIVATE);
		this.mStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/";
		this.mDownloadManager = (DownloadManager)pActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// new Handler() binds to the Looper of the calling thread, so initialize must run on a
		// looper thread, normally the UI thread, where the toasts and dialogs then appear.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
				case HANDLER_SHOW_TOAST:
					Toast.makeText(mActivity, ((ToastMessage)msg.obj).message, Toast.LENGTH_LONG).show();
					break;
				case HANDLER_SHOW_INSTALL:
					doShowInstallConfirmDialog( ((InstallMessage)msg.obj).context, ((InstallMessage)msg.obj).message);
					break;
				}
			}
		};
		
		return true;
	}
	
	public void setVersionCode(String pVersion) {
		this.mVersion = pVersion;
	}

	public void setTitle(String pTitle) {
		this.mTitle = pTitle;
	}

	public void setParameters(String pVersion, String pTitle) {
		this.setVersionCode(pVersion);
		this.setTitle(pTitle);
	}
	
	public void setInstallMessage(String pMessage) {
		this.mInstallMessage = pMessage;
	}

	/**
	 * Returns one of the PACKAGE_UPDATE codes. For example, a URL ending in /pkg/game.apk is saved
	 * as game.apk in the Downloads directory and described as title:(version); its id and path are
	 * recorded, and the method returns 0. When needNewDownload reports a finished or running
	 * download, its code is returned and nothing is enqueued.
	 */
	public int update(final String uri, final String version) {
		this.mVersion = version;
		int ret = PACKAGE_UPDATE_OK;
		try {
			File file = new File(mStoragePath);
			if( !file.exists() ) {
				// Only a thrown exception yields SAVEPATH_ERROR; a false return from mkdir falls
				// through to the download step.
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return PACKAGE_UPDATE_SAVEPATH_ERROR;
		}
		try {
			// 是否需要下载更新包
			ret = needNewDownload(uri);
			if( ret == PACKAGE_UPDATE_OK ) {
				// 0:可以下载
				if( URLUtil.isNetworkUrl(uri)) {
					String savePath = uri.substring(uri.lastIndexOf("/") + 1);
					String saveUri = filePreFix + mStoragePath + savePath;
					DownloadManager.Request r = new DownloadManager.Request(Uri.parse(uri));
					r.setAllowedOverRoaming(false);
					r.setVisibleInDownloadsUi(true);
					r.setDestinationUri(Uri.parse(saveUri));
					r.setDescription( mTitle + ":(" + version + ")");
					long downloadId = this.mDownloadManager.enqueue(r);
					setSettings(downloadId, mStoragePath+savePath);
					makeToast("添加下载到下载管理器[" + downloadId + "]:\n");
				}
				else
					ret = PACKAGE_UPDATE_URL_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return PACKAGE_UPDATE_EXCEPTION;
		}
		return ret;
	}

	private long getDownloadHandle() {
		return this.mSettings.getLong(mHandleKey,0L);
	}
	
	private String getDownloadURI() {
		return this.mSettings.getString(mURIKey,"");
	}
	
	/**
	 * Decides from the stored id and the matching download row whether a new download is needed.
	 * It returns 0 (enqueue), 2 (already downloaded, dialog shown), 1 (failed, record dropped) or
	 * 4 (still downloading). The first row whose uri equals the requested URL settles the result;
	 * rows for other URLs are skipped.
	 */
	final private int needNewDownload(String uri) {
		long downloadId = this.mSettings.getLong(mHandleKey,0L);
		String oldUri = this.mSettings.getString(mURIKey,"");
		int ret = PACKAGE_UPDATE_OK;

		if( downloadId != 0L ) {
			// 检查下载任务是否已经存在
			DownloadManager.Query query = new DownloadManager.Query();
			Cursor c = this.mDownloadManager.query(query.setFilterById(downloadId));
			String local_uri = null;
			int status = android.app.DownloadManager.ERROR_UNKNOWN;
			int reason = 0;
			// 找到下载队列
			if( c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()) {
					String rowUri = c.getString(c.getColumnIndex("uri"));
					local_uri = c.getString(c.getColumnIndex("local_uri"));
					status = c.getInt(c.getColumnIndex("status"));
					reason = c.getInt(c.getColumnIndex("reason"));
					// Advancing before the URI check keeps continue from re-reading the same row
					// forever.
					c.moveToNext();
					if( !rowUri.equals(uri) ) {
						continue;
					}
					// 已下载
					if( status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
						String local_relative_uri = getRelativePath(local_uri);
						File file = new File(local_relative_uri);
						// 文件存在，无需下载
						if( file.exists() ) {
							showInstallConfirmDialog(mActivity, local_relative_uri);
							ret = PACKAGE_UPDATE_ALREADY_DOWNLOAD;
						}
						// 下载完，但升级包不存在
						else {
							// The download finished but the file is gone, so the entry is removed
							// and 0 is returned, letting update enqueue it again.
							this.mDownloadManager.remove(downloadId);
							clearSettings();
							ret = PACKAGE_UPDATE_OK;
							makeToast("移除下载[" + downloadId + "]\n");
						}
					}
					// 目标文件已存在，检查上次下载结果是否还在
					else if( status == android.app.DownloadManager.STATUS_FAILED && reason == android.app.DownloadManager.ERROR_FILE_ALREADY_EXISTS ) {
						// oldUri is the path recorded by setSettings, so it is checked directly
						// without prefix conversion.
						if( (new File(oldUri)).exists() ) {
							showInstallConfirmDialog(mActivity, oldUri);
							ret = PACKAGE_UPDATE_ALREADY_DOWNLOAD;
						}
						else {
							this.mDownloadManager.remove(downloadId);
							clearSettings();
							ret = PACKAGE_UPDATE_DOWNLOAD_FAIL;
							makeToast("找不到上一次下载的更新包，移除下载[" + downloadId + "]\n");
						}
					}
					// 下载失败重新下载
					else if( status == android.app.DownloadManager.STATUS_FAILED ) {
						// Any other failure drops the record and returns DOWNLOAD_FAIL. update
						// then returns 1 without enqueuing, and the next call starts fresh because
						// the settings are empty.
						this.mDownloadManager.remove(downloadId);
						clearSettings();
						ret = PACKAGE_UPDATE_DOWNLOAD_FAIL;
					}
					// 正在下载，等待即可
					else {
						// Pending, running and paused downloads all land here.
						ret = PACKAGE_UPDATE_IN_DOWNLOAD;
					}
					c.close();
					return ret;
				}
			}
			c.close();
		}
		// Reached when no id is stored or no row matches this URL; the old record is forgotten, so
		// update enqueues a new download.
		clearSettings();
		return ret;
	}
	
	public void makeToast(String str) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_TOAST;
		msg.obj = new ToastMessage(str);
		handler.sendMessage(msg);
	}
	
	public void clearSettings() {
		// Two separate synchronous commits. Resetting the id to 0 makes the next needNewDownload
		// skip the query.
		this.mSettings.edit().putLong(mHandleKey,0L).commit();
		this.mSettings.edit().putString(mURIKey,"").commit();
	}

	public void setSettings(long downloadId, String uri) {
		this.mSettings.edit().putLong(mHandleKey, downloadId).commit();
		this.mSettings.edit().putString(mURIKey, uri).commit();
	}
	
	// 将 file:// URI 变为绝对路径
	static public String getRelativePath(String local_uri) {
		if( local_uri.toLowerCase().startsWith(filePreFix) ) {
			URI uri = URI.create(local_uri);
			return (new File(uri)).getAbsolutePath();
		}
		else
			return local_uri;
	}

    public void doShowInstallConfirmDialog(Context context, final String intent_uri_str)
    {
    	try	{
			final Context p_Context = context;
			final String out_intentURL = filePreFix + intent_uri_str;
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("APP更新提示");
			if( mInstallMessage.isEmpty() ) {
				dialog.setMessage("是否更新【"+mTitle+"】版本:["+mVersion+"]\n文件所在目录:\n"+out_intentURL);
			}
			else {
				dialog.setMessage(mInstallMessage);
			}
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			    @Override
			    public void onClick(DialogInterface dialog, int which){
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        // NEW_TASK lets startActivity work when the context is not an activity.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            
			        intent.setDataAndType(Uri.parse(out_intentURL), "application/vnd.android.package-archive");
			        p_Context.startActivity(intent);
			    }
			});
			dialog.setNegativeButton(
			    context.getResources().getString(android.R.string.cancel),
			    null
			);
			dialog.show();
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Posts the request to the Handler so the receiver or any thread can ask for the dialog; it
     * runs later on the Handler's thread.
     */
    public void showInstallConfirmDialog(Context context, String out_intentURI) {
    	Message msg = new Message();
    	msg.what = HANDLER_SHOW_INSTALL;
    	msg.obj = new InstallMessage(out_intentURI,context);
    	handler.sendMessage(msg);
    }
}
