/*
 * Shows the notice page in a WebView, taking its address from GBHttpHelper.readInfoRequest instead
 * of a fixed URL and loading it when the callback answers. The rest matches the fans fragment: a
 * spinner started before loading and cleared at 100 percent progress or on error, links kept
 * inside the WebView, a close button that finishes the host activity, and a root size chosen by
 * screen orientation.
 */
package com.lorravo.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;

/**
 * gameboss 公告
 */
public class GamebossNoticeFragment extends Fragment{

	public static GamebossNoticeFragment mFragment;
	private Activity mActivity;
	private WebView webView;
	private ImageButton gameboss_close;
	private ImageView gameboss_refresh;
	
	
	/**
	 * Each call builds a fresh fragment and overwrites the static mFragment with it.
	 */
	public static GamebossNoticeFragment getInstance(){
		mFragment = new GamebossNoticeFragment();
		return mFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity       = getActivity();
		
		// The null parent means the inflated root carries no layout params, so the orientation
		// branch below supplies them.
		View view       = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_notice"), null);
		gameboss_refresh = (ImageView)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_refresh"));
		gameboss_close   = (ImageButton)view.findViewById(ResourceUtil.getId(mActivity, "gameboss_close"));
		
		startRotateRefreshView();
		//获取webview
		webView = (WebView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 设置支持JavaScript window.open;
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置支持多窗口;
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		// Returns true after loading the URL itself, so links open in this WebView and not in a
		// browser.
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
					String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// The callback touches webView and gameboss_refresh, so both must be found before this
		// request is made, as they are above.
		GBHttpHelper.getInstance().readInfoRequest(mActivity, new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				// Only code 0 loads a page, and then the message field holds the URL; any other
				// code leaves the WebView empty with the spinner still turning. onError stops the
				// spinner and says that the server could not be reached.
				if(result.getCode()==0){
					webView.loadUrl(result.getMessage());
				}
			}
			@Override
			public void onError(Exception exception) {
				gameboss_refresh.clearAnimation();
				gameboss_refresh.setVisibility(View.GONE);
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_http_connect_error"));
			}
		});
		
		
		
		gameboss_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// Example with UIUtil.getXY values 1280 and 720: a non-zero rotation sets 1280*4/7 = 731
		// by 720*15/16 = 675; ROTATION_0 sets 1280*3/6 = 640 by 675.
		int orientation = this.getActivity().getWindowManager().getDefaultDisplay().getOrientation();
		if(orientation!=Surface.ROTATION_0){
			view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0]*4/7, UIUtil.getXY(getActivity())[1]*15/16));
		}else{
			view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0]*3/6, UIUtil.getXY(getActivity())[1]*15/16));
		}
		return view;
	}
	
	/**
	 * Called only after gameboss_refresh is found; the linear interpolator keeps the "tip"
	 * animation at an even speed.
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
			// Progress 100 ends the spin and removes the spinner from layout; no code here shows
			// it again.
			if(newProgress == 100) {
				gameboss_refresh.clearAnimation();
				gameboss_refresh.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
