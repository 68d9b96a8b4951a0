/*
 * A login screen. It prefills the saved mobile number and, if network is available, auto-login is
 * on and the stored mobile and password are both non-empty, it logs in without user input. The
 * login button checks the number and a 6-character password, then starts the same HTTP POST. The
 * handler reads a JSON result code: "0001" stores the user id and credentials and opens
 * HomeActivity, and other codes show toasts. Guest login saves a user with id "0" and turns
 * auto-login off; guest login, registration and forgot-password run only when the "verSign" extra
 * is true (default true).
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.RememberMe;
import com.ixrorix.qcjlb.util.MobileUtil;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.HttpPostAsyHandlerUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText tv_username;
	private EditText tv_password;
	private TextView tv_forget_password;
	private TextView tv_login_remember;
	private TextView tv_regist;
	private Button btn_login;
	
	private UserBean user = new UserBean();
	/**
	 * Both flags default to true, are reloaded from preferences in onCreate, and are written back
	 * only after a non-guest login.
	 */
	private boolean isAutoLogin = true;
	private boolean isReceivePushMessage = true;
	private SharedPreferences.Editor editor;

	private String userName;
	private String password;
	
	private boolean isVerSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		setContentView(R.layout.login_activity);
		
		user = UserBean.getUserInfo(context);
		isVerSign = getIntent().getBooleanExtra("verSign", true);
		
		initView();

		// One editor serves both the guest path and the login handler.
		editor = sharedPreferences.edit();
		isAutoLogin = sharedPreferences.getBoolean("isAutoLogin", true);
		isReceivePushMessage = sharedPreferences.getBoolean(
				"isReceivePushMessage", true);

		// Without network, the screen neither prefills the number nor tries auto-login.
		if (!CheckNetUtil.isNetworkAvailable(context)) {
			ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
		} else {
			userName = sharedPreferences.getString("userName", "");
			password = sharedPreferences.getString("password", "");
			if(!userName.isEmpty()){
				tv_username.setText(userName);
			}
			//用户点击“自动登录”选项，并且用户名密码不为空：自动登录
			if (isAutoLogin&&!"".equals(userName)&&!"".equals(password)) {
				// Auto-login sends the same request as the login button, and its reply goes to the
				// same handler.
				tv_password.setText(password);
				String url = "http://login.example:8080/101.1/user/user_doLogin";
				// The array is grouped as the URL row, then parameter names, then values in the
				// same order.
				String[][] params = { { url }, { "mobile", "password" },
						{ userName, password } };
				(new HttpPostAsyHandlerUtil(LoginActivity.this, handler,
						params, "result")).start();
			}
		}
		
	}

	
	

	private void initView() {
		user = UserBean.getUserInfo(LoginActivity.this);
		
		tv_username=(EditText)findViewById(R.id.tv_username);
		tv_password=(EditText)findViewById(R.id.tv_password);
		tv_forget_password=(TextView)findViewById(R.id.tv_forget_password);
		btn_login=(Button)findViewById(R.id.btn_login);
	}
	
	
	//响应控件的点击事件
	public void onClick(View v){
		// Both inputs are trimmed and read before the switch, so every branch sees the same
		// values.
		String mobile = tv_username.getText().toString().trim();
		String mima = tv_password.getText().toString().trim();
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_login_end://注册
		if(isVerSign){
			Intent intentr = new Intent(this,RegistActivity.class);
			startActivity(intentr);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
			break;
		case R.id.tv_forget_password://忘记密码
			if(isVerSign){
				Intent intentf = new Intent(this,ForgetPasswordActivity.class);
				startActivity(intentf);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.btn_login://登录
			if(!CheckNetUtil.isNetworkAvailable(context)){
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
				break;
			}else if (!MobileUtil.checkMobile(mobile)) {
				tv_username.setError("请检查手机号!");
				tv_username.requestFocus();
				break;
			}else if (mima.length()!=6) {
				tv_password.setError("请检查密码!");
				tv_password.requestFocus();
				break;
			}else{
			// The handler dismisses this progress dialog when the reply arrives.
			pd.show();
			String url = "http://login.example:8080/101.1/user/user_doLogin";
			String[][] params = { { url }, { "mobile", "password" },
			{ mobile, mima } };
		(new HttpPostAsyHandlerUtil(LoginActivity.this, handler,
				params, "result")).start();
			}
			break;
		case R.id.btn_guest_login:
			if(!CheckNetUtil.isNetworkAvailable(context)){
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
				break;
			}
			if(isVerSign){
				//游客登陆，登录信息清空
				user = new UserBean();
				// Id "0" marks a guest, and the handler checks it before saving preference flags.
				user.id = "0";
				UserBean.saveUserToDb(context, user);
				// Turning auto-login off keeps the next launch from logging in with stored
				// credentials.
				editor.putBoolean("isAutoLogin", false);
				editor.commit();
				intent = new Intent(this,HomeActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		default:
			break;
		}
	}

	private Handler handler=new Handler(){
		public void handleMessage(Message msg){

			pd.dismiss();
			// A missing key or a null reply throws inside the try, is printed, and leaves the user
			// on this screen.
			JSONObject msgObject = (JSONObject)msg.obj;
			try {

				String result = msgObject.getString("result");

				if ("0001".equals(result)) {
					// The stored user is cleared first so that only the new id and mobile remain.
					UserBean.clearUserInfo(context);//登陆数据库就跟着要清空
					//保存用户登录信息
					if(user==null){
						user = new UserBean();
					}
					user.id = msgObject.getJSONObject("data_info").getString("user_id");
					user.mobile=tv_username.getText().toString().trim();
					UserBean.saveUserToDb(context,user);
					
					//保存推送消息和自动登陆到配置信息：游客登陆不保存
					if (!"0".equals(user.id)) {
						editor.putBoolean("isReceivePushMessage", isReceivePushMessage);
						editor.putBoolean("isAutoLogin", isAutoLogin);
					}
					// These stored values supply the next auto-login in onCreate.
					editor.putString("userName", tv_username.getText().toString().trim());
					editor.putString("password", tv_password.getText().toString().trim());
					editor.commit();
					
					RememberMe.get()
					.setUsername(tv_username.getText().toString().trim());
					RememberMe.get().setPasswd(tv_password.getText().toString().trim());
					Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
					startActivity(intent);
					finish();
				}else if ("0005".equals(result)) {
					ToastUtil.defaultToast(getBaseContext(), "登录失败，手机号不存在!");
				}else if ("0006".equals(result)) {
					ToastUtil.defaultToast(getBaseContext(), "登录失败，密码不正确!");
				}else if ("0007".equals(result)) {
					ToastUtil.defaultToast(getBaseContext(), "登录失败，手机号格式不正确!");
				}else {
					ToastUtil.defaultToast(getBaseContext(), "登录失败，请稍后重试!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	

}
