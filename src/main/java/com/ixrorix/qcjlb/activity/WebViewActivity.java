/*
 * Hosts a WebView that shows either a remote page or an inline HTML string passed in the launching
 * intent, with a title bar label and a load progress bar. When a URL is given, the user id and the
 * app version code are appended as query parameters before loading. A custom WebChromeClient moves
 * HTML5 fullscreen video into a separate frame and rotates the screen to landscape, then restores
 * portrait when the video closes. The activity lifecycle pauses, resumes and destroys the WebView,
 * and the back key and goFinish step back through page history before closing.
 */
package com.ixrorix.qcjlb.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;

import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;
	/**
	 * Set when the WebView has been paused, so onResume resumes it only after a matching pause.
	 */
	private boolean isOnPause = false;
	private FrameLayout videoView = null;
	/**
	 * The fullscreen video view currently shown in videoView, or null when no custom view is up;
	 * inCustomView reads this.
	 */
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;
	private boolean isLandport = true;
	private xWebChromeClient xWebChromeClient;
	private String title = "";
	private TextView title_tv;
	private UserBean user;
	private String url="";
	private String content="";
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.web_view);

		hardwareAccelerate();

		// Reads the "url", "title" and "content" extras; the title falls back to a fixed default
		// when absent.
		url = getIntent().getStringExtra("url");
		title = getIntent().getExtras().getString("title");
		content = getIntent().getExtras().getString("content");
		user = UserBean.getUserInfo(context);
		if(user==null){
			user=new UserBean();
		}
		if(title==null){
			title ="金牌车服";
		}
		if(!TextUtils.isEmpty(url)){
			// Picks the separator from whether the URL already has a query: "page" becomes
			// "page?uid=…&versionCode=…", while "page?a=1" becomes "page?a=1&uid=…&versionCode=…".
			if(url.contains("?")){
				url += "&uid="+user.id + "&versionCode="+AppInfo.getVersionCode(context);
			}else{
				url += "?uid="+user.id+ "&versionCode="+AppInfo.getVersionCode(context);
			}
		}
		// init must run before setText and load, because it looks up title_tv and mWebView.
		init();
		title_tv.setText(title);
		// With no URL, the content extra is rendered as HTML with a null base URL.
		if(TextUtils.isEmpty(url)){
			mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}else{
			mWebView.loadUrl(url);
		}

		// When recreated, replaces the freshly started load with the saved back/forward history.
		if (savedInstanceState != null)
			mWebView.restoreState(savedInstanceState);
	}

	private void hardwareAccelerate() {
		// getPhoneSDKInt returns 0 when the SDK string cannot be parsed, in which case the
		// hardware acceleration flag is not set.
		if (getPhoneSDKInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	private void init() {
		mWebView = (WebView) findViewById(R.id.webview);
		videoView = (FrameLayout) findViewById(R.id.video);
		title_tv = (TextView) findViewById(R.id.webview_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		// 启用支持javascript
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		// 启用插件支持
		ws.setPluginState(PluginState.ON);
		// 启用应用缓存
		ws.setAppCacheEnabled(true);
		// 启用webview多窗口支持
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		xWebChromeClient = new xWebChromeClient();
		mWebView.setWebChromeClient(xWebChromeClient);
		// Both clients must be attached before the first load so that links, progress and video
		// events go through them.
		mWebView.setWebViewClient(new xWebViewClient());
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mWebView != null) {
				// Looks up onPause on the WebView by reflection at run time; any failure is caught
				// and printed, and isOnPause then stays false.
				Method method = mWebView.getClass().getMethod("onPause");
				method.invoke(mWebView, (Object[]) null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (isOnPause) {
				if (mWebView != null) {
					Method method = mWebView.getClass().getMethod("onResume");
					method.invoke(mWebView, (Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// Child views are removed before destroy, and the field is cleared so later null
			// checks skip the destroyed view.
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		isOnPause = false;
	}

	public int getPhoneSDKInt() {
		int phoneSDKInt = 0;
		try {
			// Parses the legacy string form of the SDK level, for example "14" becomes 14.
			phoneSDKInt = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return phoneSDKInt;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates within page history while there is any; otherwise the default back
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class xWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在当前WebView中打开链接
			view.loadUrl(url);
			return true;
		}
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xWebChromeClient.onHideCustomView();
	}

	public class xWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 改变android屏幕的方向
			WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// The landscape switch and the hidden WebView happen before the duplicate check, so a
			// second show request while a video is up releases its view at once and leaves the
			// screen in the fullscreen state.
			mWebView.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			videoView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no custom view is showing; otherwise it restores portrait,
			// detaches the video view, notifies the saved callback and shows the page again.
			if (xCustomView == null) {
				return;
			}
			WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			videoView.removeView(xCustomView);
			xCustomView = null;
			videoView.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// The poster is decoded once from the logo drawable and reused on later calls.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_new);
			}
			return xdefaltvideo;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(WebViewActivity.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			  // Sets the activity title from the page title, not the title_tv label, which keeps
			  // the title passed in the intent.
			  setTitle(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The bar is visible only while progress is under 100 and is hidden when loading
			// reaches 100.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Records the current orientation in isLandport, where true means portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandport = true;
		}
	}

	/**
	 * Goes back one page in history when possible, otherwise finishes the activity.
	 */
	public void goFinish(View view) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

}
