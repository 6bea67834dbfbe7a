/*
 * Hosts the pay fragment and the Play in-app billing flow. onCreate binds to the Play Store
 * billing service, keeping the binder in mService while it is connected, and shows a
 * GamebossPayFragment built from the launching intent's extras. Results from the purchase screen
 * come back through onActivityResult, which stores the signature and purchase data in shared
 * preferences and passes the result to the GooglePay helper. onDestroy releases the GooglePay
 * singleton and unbinds, and the back key is swallowed so the fragment's close button is the way
 * out.
 */
package com.lorravo.sdk.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.billing.IInAppBillingService;
import com.lorravo.sdk.base.BaseActivity;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;

import java.util.HashMap;
import java.util.Map;

public class GamebossPayActivity extends BaseActivity {

	private FragmentManager mFragmentManager;
	/**
	 * Set when the service connects and reset to null on disconnect; it is null before the first
	 * connection.
	 */
	IInAppBillingService mService;
	private boolean mBound;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		setContentView(ResourceUtil.getLayoutId(this, "gameboss_activity_pay"));
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The result of bindService is kept so onDestroy unbinds only when the bind was accepted.
		mBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		replaceFragment(GamebossPayFragment.getmFragment(getIntent().getExtras()));
	}

	private void replaceFragment(Fragment pFragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(ResourceUtil.getId(this, "gameboss_details"), pFragment);
		// commitAllowingStateLoss lets the replacement go through even after state has been saved,
		// at the risk that it is not restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Play services error dialog reports back here with request code 9000; whatever its
		// result code, the activity shows a toast and finishes, and the checks below still run.
		if (requestCode == GamebossPayFragment.PLAY_SERVICES_RESOLUTION_REQUEST) {
			CustomerToast.showToast(GamebossPayActivity.this, ResourceUtil.getStringId(this, "please_install_google_service"));
			finish();
		}
		Log.v("verify", "requestCode========" + requestCode);
		// Without a GooglePay helper no purchase result can be handled.
		if (GooglePay.getInStance().mHelper == null) {
			return;
		}
		if (requestCode == GooglePay.RC_REQUEST) {// 谷歌支付回调
			// The purchase signature and data are stored in shared preferences before the helper
			// handles the result. A closed purchase screen may give no data; both are then null.
			String datasign = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");// 支付验证数字签名
			String purchase = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");// 支付json格式数据

			Map<String, String> purchaseValues = new HashMap<String, String>();
			purchaseValues.put("datasign", datasign);
			purchaseValues.put(" purchase", purchase);
			ShareFileUtil.setSharePerence(GamebossPayActivity.this, purchaseValues);
			// The base class only receives the result when the helper does not consume it.
			if (!GooglePay.getInStance().mHelper.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The GooglePay singleton is released first, then the billing service is unbound.
		GooglePay.getInStance().onDestroy();
		// Unbinds whenever the bind was made, connected or not.
		if (mBound) {
			unbindService(mServiceConn);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is never passed to super, so the activity skips its default back handling and stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
