/*
 * Shows the fans page in a WebView as its own activity: onCreate sets the layout, starts the
 * spinner, configures the WebView, then loads the URL held in GBHttpHelper's fansUlr. A chrome
 * client hides the spinner once a load reports 100 percent, and the close button finishes the
 * activity.
 */
package com.lorravo.sdk.other;

import android.app.Activity;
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
import com.lorravo.sdk.base.BaseActivity;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.util.ResourceUtil;

/**
 * gameboss 粉丝
 */
public class GamebossFansActivity extends BaseActivity{

	public static GamebossFansFragment mFragment;
	private Activity mActivity;
	private WebView webView;
	private ImageButton gameboss_close;
	private ImageView gameboss_refresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity       = GamebossFansActivity.this;
		
		setContentView(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_fans"));
		
		
		gameboss_refresh = (ImageView)findViewById(ResourceUtil.getId(mActivity, "gameboss_refresh"));
		gameboss_close   = (ImageButton)findViewById(ResourceUtil.getId(mActivity, "gameboss_close"));
		
		// Must come after the findViewById for gameboss_refresh, because startRotateRefreshView
		// starts the animation on that field.
		startRotateRefreshView();
		//获取webview
		webView = (WebView) findViewById(ResourceUtil.getId(mActivity, "gameboss_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 设置支持JavaScript window.open;
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置支持多窗口;
		webView.getSettings().setSupportMultipleWindows(true);
		// The chrome client only watches progress to hide the spinner.
		webView.setWebChromeClient(new ProgressChromeClient());
		// Returning true after loading the URL here keeps every followed link inside this WebView
		// instead of handing it to another app.
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
					String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		String url      = GBHttpHelper.getInstance().fansUlr;
		GBLog.i(url);
		webView.loadUrl(url);
		
		
		gameboss_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}
	
	/**
	 * The linear interpolator runs the loaded "tip" animation at an even speed with no easing.
	 */
	private void startRotateRefreshView(){
		Animation anim = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity, "tip"));
		anim.setInterpolator(new LinearInterpolator());
		
		if(anim!=null){
			gameboss_refresh.startAnimation(anim);
		}
	}
	
	
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Once the spinner is set to GONE, nothing in this class shows it again, so later page
			// loads run without it.
			if(newProgress == 100) {
				gameboss_refresh.clearAnimation();
				gameboss_refresh.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
