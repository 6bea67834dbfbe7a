/*
 * Shows a payment web page in a WebView after checking the player's session. On creation it
 * requires non-empty game code, server id, role name, user id and access token, then asks
 * GBHttpHelper to check the token before posting those values as a form to the payment page. A
 * spinning refresh image covers loading, and ProgressChromeClient stops it and reveals the close
 * button once progress reaches 100. Closing or pressing back reports a cancelled PayResult through
 * GBSdkAPI and finishes the activity, while a token result of -2 instead leads to a fresh login.
 */
package com.lorravo.sdk.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.http.engine.GBInternetEngine;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;

public class GamebossMycardActivity extends Activity {

	private WebView webView;
	private ImageView gameboss_refresh;
	private ImageButton gameboss_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "game_boss_mycard_pay_fragment"));

		gameboss_refresh = (ImageView) findViewById(ResourceUtil.getId(this, "gameboss_refresh"));
		gameboss_close = (ImageButton) findViewById(ResourceUtil.getId(this,"gameboss_close"));
		// The close button stays hidden until a page has fully loaded, and its click listener is
		// only attached after a successful token check.
		gameboss_close.setVisibility(View.GONE);
//		加载动画
		startRotateRefreshView();
//		WebView配置
		webView = (WebView) findViewById(ResourceUtil.getId(this, "gameboss_mycard_pay_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		// Load progress comes from the chrome client.
		webView.setWebChromeClient(new ProgressChromeClient());
		// Every link is loaded inside this same WebView, and returning true keeps the system from
		// passing the URL to another app.
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
//		拆解获得的参数
		final String gc = GBHttpHelper.getInstance().gameCode;
		final String si = GBSdkAPI.getInstance().serverId;
		final String rn = GBSdkAPI.getInstance().roleName;
		final String ui = GBHttpHelper.getInstance().userId;
		final String token = GBHttpHelper.getInstance().accessToken;
		// Any null or empty value shows a toast and finishes the activity before any network call
		// is made.
		if (null == si || si.equals("") || null == rn || rn.equals("")
				|| null == gc || gc.equals("") || null == ui || ui.equals("")
				|| null == token || token.equals("")) {
			CustomerToast.showToast(GamebossMycardActivity.this, ResourceUtil.getStringId(this, "gb_mycard_pay_parames_error"));
			finish();
		} else {
			GBHttpHelper.getInstance().checkToken(new IGBCallback() {
				@Override
				public void onResponse(Result result) {
					// Only -2 is treated as an expired login; any other result code goes on to
					// post the form.
					if (result.getCode() == -2) {
						// The dialog cannot be cancelled, so its single button is the only way to
						// dismiss it.
						AlertDialog.Builder expiredDialog = new AlertDialog.Builder(GamebossMycardActivity.this)
								.setMessage("登录已过期！请重新登录游戏")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The login flag and stored values are cleared before
										// login is called, so the new login does not reuse the
										// expired session.
										GBHttpHelper.getInstance().isLogin = false;
										ShareFileUtil.cleanValue(GamebossMycardActivity.this);
										GBSdkAPI.getInstance().login();
									}
								});
						expiredDialog.setCancelable(false);
						expiredDialog.show();
					} else {
						// The page receives these five form fields in this order, each value encoded.
						String postData = "userId="+ Uri.encode(ui)+ "&gameCode="
								+ Uri.encode(gc)+ "&serverId="+ Uri.encode(si)+ "&roleName="+ Uri.encode(rn)+ "&access_token=" + Uri.encode(token);
						// The logged copy replaces the encoded token with asterisks.
						GBLog.i(postData.replace(Uri.encode(token), "***"));
						// The body is sent with POST as the bytes of postData in the platform
						// default charset, which is safe here because Uri.encode leaves only
						// ASCII.
						webView.postUrl(GBInternetEngine.serverUrl("https://pay.vendor.example/channels/vendorpay/index"), postData.getBytes());
						gameboss_close.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								payCancel();
								finish(); 
							}
						});
					}
				}

				@Override
				public void onError(Exception ex) {
					// Errors from the token check are only forwarded to GBSdkAPI; the activity
					// stays open with the spinner running.
					GBSdkAPI.notifyChangeError(ex);
				}
			});
		}
	}

//		加载动画
	private void startRotateRefreshView() {
		  // Loads the animation resource named "tip" and runs it at a constant speed on the
		  // refresh image.
		  Animation animation = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "tip"));
		  animation.setInterpolator(new LinearInterpolator());
		  if (animation != null) {
			  gameboss_refresh.startAnimation(animation);
		  }
		}

	 private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// This runs each time a page reaches full progress, not only for the first page.
			if (newProgress == 100) {
				gameboss_refresh.clearAnimation();
				gameboss_refresh.setVisibility(View.GONE);
				gameboss_close.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * Fills the shared PayResult instance with code 2, message "recharge cancel", status "cancel"
	 * and the PAY type, then notifies GBSdkAPI; the close button and back both use it.
	 */
	private void payCancel(){
	PayResult payResult = PayResult.getInStance();
	payResult.setType(GBConstants.GBCallbackType.PAY);
	payResult.setCode(2);
	payResult.setMessage("recharge cancel");
	payResult.setStatus("cancel");
	payResult.setType(GBConstants.GBCallbackType.PAY);
	GBSdkAPI.notifyChanged(payResult);
	}
	
	@Override
	public void onBackPressed() {
		// Back always counts as a cancelled payment and never moves back through the WebView's
		// history.
		payCancel();
		finish();
	}

}
