/*
 * Shows the order being paid (amount in TWD and product name, taken from the fragment arguments),
 * lets the user toggle Google Play as the payment way, and starts the purchase. Clicks arrive
 * through BaseFragment's onClickRaw. Pay checks Play services, initialises GooglePay with the
 * arguments and, two seconds later, calls googlePay on a worker thread, while the pay button stays
 * disabled for ten seconds. Close reports a cancelled PayResult carrying the order number and
 * extra info, then finishes the host activity.
 */
package com.lorravo.sdk.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravo.sdk.base.BaseFragment;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBCacheMemory;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GamebossPayFragment extends BaseFragment
{
	private TextView gameboss_amount;
	private TextView gameboss_product_name;
	private TextView gameboss_payway;
	private RelativeLayout gameboss_google_pay;
	private ImageView gameboss_payway_select;
	private TextView gameboss_money;
	private Button gameboss_pay;
	private ImageButton gameboss_close;
	private  Bundle bundle;
	/**
	 * Request code for the Play services error dialog; GamebossPayActivity compares against it in
	 * onActivityResult.
	 */
	public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Activity mActivity;
	/**
	 * Toggled by the Google Pay row; while false, the pay button only shows a toast.
	 */
	private boolean is_google_payway = false;
	
	private long mLastClickTime = 0;
	/**
	 * 10 * 1000 ms gives the 10 seconds the pay button stays disabled after a purchase starts.
	 */
	private static final long S_CLICK_TIME_INTERVAL = 10 * 1000;

	public static GamebossPayFragment mFragment;

	/**
	 * Each call creates a new fragment, overwrites the static mFragment with it and attaches the
	 * bundle as its arguments.
	 */
	public static GamebossPayFragment getmFragment(Bundle bundle)
	{
		mFragment = new GamebossPayFragment();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mActivity = getActivity();
		View view = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_pay"),
				null);
		gameboss_amount = (TextView) view.findViewById(ResourceUtil.getId(
				mActivity, "gameboss_amount"));
		gameboss_product_name = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "gameboss_product_name"));
		gameboss_payway = (TextView) view.findViewById(ResourceUtil.getId(
				mActivity, "gameboss_payway"));
		gameboss_google_pay = (RelativeLayout) view.findViewById(ResourceUtil
				.getId(mActivity, "gameboss_google_pay"));
		gameboss_payway_select = (ImageView) view.findViewById(ResourceUtil
				.getId(mActivity, "gameboss_payway_select"));
		gameboss_money = (TextView) view.findViewById(ResourceUtil.getId(
				mActivity, "gameboss_money"));
		gameboss_pay = (Button) view.findViewById(ResourceUtil.getId(mActivity,
				"gameboss_pay"));
		gameboss_close = (ImageButton) view.findViewById(ResourceUtil.getId(
				mActivity, "gameboss_close"));

		gameboss_google_pay.setOnClickListener(this);
		gameboss_pay.setOnClickListener(this);
		gameboss_close.setOnClickListener(this);

		bundle = getArguments();
		if (bundle != null)
		{
			// The arguments must contain amount and productName; bundle.get returns null for a
			// missing key, and toString then throws.
			gameboss_amount.setText(bundle.get("amount").toString() + "TWD");
			gameboss_money.setText(bundle.get("amount").toString() + "TWD");
			gameboss_product_name
					.setText(bundle.get("productName").toString());

			// At rotation 0 the view is 3/6 of the first getXY value wide, otherwise 4/7, and
			// always 15/16 of the second value high; for example {1080, 1920} at rotation 0 gives
			// 540 x 1800.
			if (getActivity().getWindowManager().getDefaultDisplay()
					.getOrientation() == Surface.ROTATION_0)
			{
				view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(
						getActivity())[0] * 3 / 6, UIUtil.getXY(getActivity())[1] * 15 / 16));
			} else
			{
				view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(
						getActivity())[0] * 4 / 7, UIUtil.getXY(getActivity())[1] * 15 / 16));
			}
			// amount must be a whole number; a value such as "30.5" makes Integer.valueOf throw
			// NumberFormatException.
			GBCacheMemory.getInstance(mActivity).setPayAmount((Integer.valueOf(bundle.get("amount").toString())));
		}
		return view;
	}

	@Override
	public void onClickRaw(View view)
	{

		super.onClickRaw(view);
		if (view == gameboss_close)
		{
			PayResult payResult = PayResult.getInStance();
			payResult.setCode(2);
			payResult.setMessage("recharge cancel");
			payResult.setStatus("cancel");
			payResult.setType(GBConstants.GBCallbackType.PAY);
			// Close also needs non-null arguments holding orderNumber and payextinfo, or toString
			// throws before the result is sent.
			payResult.setCpOrderId(bundle.get("orderNumber").toString());
			payResult.setExtInfo(bundle.get("payextinfo").toString());
			GBSdkAPI.notifyChanged(payResult);
			mActivity.finish();
		}
		if (view == gameboss_google_pay)
		{
			// The first tap shows the check mark and the Google Pay label; the next tap clears
			// both.
			if (!is_google_payway)
			{
				gameboss_payway_select.setVisibility(View.VISIBLE);
				gameboss_payway.setText(mActivity
						.getString(ResourceUtil.getStringId(mActivity,
								"gameboss_google_pay")));
				is_google_payway = true;
			} else
			{
				gameboss_payway_select.setVisibility(View.GONE);
				gameboss_payway.setText("");
				is_google_payway = false;
			}

		}
		if (view == gameboss_pay)
		{
			if (is_google_payway)
			{
				// When this fails, checkPlayServices has already shown an error dialog or finished
				// the activity.
				if (!checkPlayServices())
				{
					Log.d("CH_log", "4.7_checkPlayServices false");
					return;
				}
				Log.d("CH_log", "4.7_start googlePlayInit");
				GooglePay.getInStance().googlePlayInit(mActivity,bundle);
				// The button is disabled at once, so repeated taps within 10 seconds cannot start
				// a second purchase.
				changeButtonStatus();
				// Called from a click on the UI thread, runOnUiThread runs immediately, so the 2
				// second wait and googlePay both happen on the new thread, off the UI thread.
				mActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep(2 * 1000);
									Log.d("CH_log", "4.7_start googlePlay");
									GooglePay.getInStance().googlePay();
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
					}
				});
			} else
			{
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
						mActivity, "gameboss_select_payway"));
			}
		}
	}

	private void changeButtonStatus(){
		gameboss_pay.setEnabled(false);
		gameboss_pay.setClickable(false);
		
		// The Handler is created during the click, so the re-enable runs on the UI thread; any
		// exception there is only printed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					gameboss_pay.setEnabled(true);
					gameboss_pay.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, S_CLICK_TIME_INTERVAL);
	}
	/**
	 * Returns true only for SUCCESS. A recoverable error shows the Play services dialog with
	 * request code 9000, and cancelling it finishes the activity; any other error shows a toast
	 * and finishes at once.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						mActivity.finish();
					}
				});
				dialog.show();
			} else
			{
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(
						mActivity, "not_support_google_service"));
				mActivity.finish();
			}
			return false;
		}
		return true;
	}
}
