/*
 * Runs a splash screen that records a device id, fetches a welcome image and, after a 3 second
 * delay, decides where the user goes next. goIn compares the version code saved under "first_in"
 * with the current one. A different or missing value shows LeadActivity and saves the new version.
 * Otherwise checkLogin either auto-logs in with saved credentials or opens LoginActivity. The
 * auto-login reply arrives in handler as a JSON object, and its "result" code selects HomeActivity
 * or LoginActivity. Each of these routes finishes this activity.
 */
package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.config.RememberMe;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.Installation;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.XUtilsHelper;
import com.ixrorix.qcjlb.util.XUtilsRequestCallBack;
import com.ixrorix.qcjlb.util.network.HttpPostAsyHandlerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity
{  
	private ImageView img_welcome=null;
	/**
	 * Path appended to the server base URL in getWelcomImage.
	 */
	private String IMG_URL = "101.1/other/other_selHY";
	private Context mContext = null; 
	protected SharedPreferences sharedPreferences = null;
	/**
	 * Moves the image 200 pixels right and 200 down; duration and start offset are set only after
	 * the image request succeeds.
	 */
	final Animation translateAnimation = new TranslateAnimation(0.0f, 200f, 0, 200);
    @Override 
	protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		mContext=this;
		img_welcome=(ImageView) findViewById(R.id.img_welcome);
		sharedPreferences = getSharedPreferences();
		RememberMe.onCreate(this);
		// RememberMe must be created before get() is used; the installation UUID is stored in full
		// as the IMEI value and its first 8 characters as the device id.
		RememberMe.get().setIemi(Installation.getUUID(mContext));
		RememberMe.get().setDeviceId(Installation.getUUID(mContext).substring(0,8));
		getWelcomImage();
		// Starts goIn after 3000 ms, whether or not the welcome image request has finished.
		new Handler().postDelayed(posthandler, 3000); // 延时3s执行
	}

	/**
	 * Passed as the verSign extra when the user must log in by hand; here it is always true.
	 */
	private boolean sign=true;

	Runnable posthandler = new Runnable()
	{
		@Override
		public void run()
		{
			goIn();
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Expects msg.obj to be the JSON reply from HttpPostAsyHandlerUtil; a cast failure or
			// missing "result" falls into the catch and goes to LoginActivity.
			JSONObject obj = (JSONObject) msg.obj;
			Intent intent;
			try {
				String result = obj.getString("result");
				// "0001" goes to HomeActivity, "100" shows a version-too-old toast and opens
				// LoginActivity with verSign false, and any other code shows a login-failed toast
				// and opens LoginActivity.
				if("0001".equals(result)){
					intent = new Intent(WelcomeActivity.this,HomeActivity.class);
					startActivity(intent);		
					finish();
				}else if("100".equals(result)){
					ToastUtil.defaultToast(getBaseContext(), "版本过低，请升级版本!");
					intent = new Intent(WelcomeActivity.this,LoginActivity.class);
					intent.putExtra("verSign", false);
					startActivity(intent);		
					finish();
				}
				else{
					ToastUtil.defaultToast(getBaseContext(), "登录失败，请稍后重试!");
					intent = new Intent(WelcomeActivity.this,LoginActivity.class);
					startActivity(intent);		
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.defaultToast(getBaseContext(), "登录失败，请稍后重试!");
				intent = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(intent);		
				finish();

			}
		}
	};
	
	/**
	 * 获取欢迎页的图片
	 */
	public void getWelcomImage(){
		XUtilsHelper mHelper = XUtilsHelper.getInstance(mContext);
		// Sent as the pairs startIndex=0 and pageSize=10.
		String[][] params = {{"startIndex","pageSize"}, {"0", "10"}};
		mHelper.httpPost("http://server.example:8080/" + IMG_URL, params, false, false, new XUtilsRequestCallBack() {

			@Override
			public void success(JSONObject jsonObject) {
				try {
					// Reads data_info.img; a missing key throws JSONException, which is ignored
					// here and leaves the image view unchanged.
					JSONObject dataInfo = jsonObject.getJSONObject("data_info");
					String url = dataInfo.getString("img").trim();

					BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(WelcomeActivity.this);
					// RGB_565 uses 2 bytes per pixel instead of 4, and the 3000 ms connect timeout
					// caps how long the download may wait to connect.
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.configDefaultConnectTimeout(3000);

					// A plain white drawable is both the initial image and the loading and failure
					// placeholder, so a failed download still shows white.
					Drawable drawable = new ColorDrawable(getResources().getColor(android.R.color.white));
					img_welcome.setImageDrawable(drawable);
					
					bitmapUtils.configDefaultLoadFailedImage(drawable);
					bitmapUtils.configDefaultLoadingImage(drawable);

					if(url != null && !"".equals(url))
						bitmapUtils.display(img_welcome, url);
					translateAnimation.setDuration(5000);
					translateAnimation.setStartOffset(5000);
					img_welcome.setAnimation(translateAnimation);
					translateAnimation.startNow();
					
				} catch (JSONException e) {}
			}

			@Override
			public void failure() {
				ToastUtil.ToastShow(mContext,"请求异常",ToastUtil.POSITION.BOTTOM);
			}

			@Override
			public void errorMsg(JSONObject jsonObject) {
				try {
					// Only the codes "0000" and "99" produce a toast; other error codes are
					// ignored.
					if (jsonObject.getString("result").equals("0000")) {
						ToastUtil.ToastShow(mContext,"请求失败",ToastUtil.POSITION.BOTTOM);
					} else if (jsonObject.getString("result").equals("99")) {
						ToastUtil.ToastShow(mContext,"参数错误",ToastUtil.POSITION.BOTTOM);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

    public void checkLogin(){
        // Absent user name or password default to "0", so the empty-string checks reject only
        // values stored as empty.
        boolean isAutoLogin = sharedPreferences.getBoolean("isAutoLogin",false);
        String userName = sharedPreferences.getString("userName","0");
        String password = sharedPreferences.getString("password","0");
        if(isAutoLogin&&!"".equals(userName)&&!"".equals(password)){
            // First row holds the login URL, the second the field names and the third the values;
            // the reply is delivered to handler with "result" as its key.
            String[][] params = {{"http://server.example:8080/101.1/user/user_doLogin"},{"mobile","password"},{userName,password}};
        	new HttpPostAsyHandlerUtil(this, handler, params,"result").start();
        }else{
        	Intent intent = new Intent();
        	intent.setClass(this, LoginActivity.class);
        	intent.putExtra("verSign", sign);
        	startActivity(intent);
    		finish();
        }
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is not passed to super.onKeyDown during the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
              return false;
        }
        return super.onKeyDown(keyCode, event);
	 }  
    
    protected SharedPreferences getSharedPreferences() {// 获取用户信息在本地保存的实例
		// Reuses the cached instance when set, otherwise opens the private "userInfo" file that
		// holds the login settings.
		return sharedPreferences == null?getSharedPreferences("userInfo", Context.MODE_PRIVATE):sharedPreferences;
	}

    /**
     * 第一次后判断跳转
     */
    private void goIn(){
    	SharedPreferences perferences = getSharedPreferences("first_in", Context.MODE_PRIVATE);
    	// Defaults to "", so a first install never matches the current version and goes to the
    	// lead screen.
    	String lastVersion = perferences.getString("first_in","");
    	if(lastVersion==null ||String.valueOf(AppInfo.getVersionCode(this)).equals(lastVersion)){
    		checkLogin();
    	}else{
    		Intent intent = new Intent(this,LeadActivity.class);
    		intent.putExtra("fromSetting", false);
    		startActivity(intent);
    		/**
    		 * 跳转后，记录当前版本号
    		 */
    		getSharedPreferences("first_in", Context.MODE_PRIVATE).edit().putString("first_in", String.valueOf(AppInfo.getVersionCode(this))).commit();
    		finish();
    	}
    }
}
