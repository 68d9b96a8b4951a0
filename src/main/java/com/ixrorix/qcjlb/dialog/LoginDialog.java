/*
 * Collects a mobile number and a six-character password, posts them with HttpPostAsyHandlerUtil
 * and reads the JSON reply on the inner handler. On result "0001" it clears the stored user and
 * takes the returned user id. It then fetches and saves the full profile, stores the typed
 * credentials in the "userInfo" preferences and sends SUCCESS to the caller's resultHandler. Every
 * other code shows a toast and sends FAILURE. onCreate must run before a click or a reply arrives,
 * because it sets up the editor, the input fields and the user that the handler relies on.
 */
package com.ixrorix.qcjlb.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.ForgetPasswordActivity;
import com.ixrorix.qcjlb.activity.RegistActivity;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.MobileUtil;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.HttpPostAsyHandlerUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends TVAnimDialog implements
		android.view.View.OnClickListener {

	private SharedPreferences sharedPreferences = null;
	private EditText dialog_username, dialog_password;
	private SharedPreferences.Editor editor;
	private Context context;
	private UserBean user;
	/**
	 * These are the what values sent to the caller's resultHandler; the caller tells the two
	 * outcomes apart only by them.
	 */
	public static final int SUCCESS = 10;
	public static final int FAILURE = 11;
	private Button dialog_login_end, dialog_forget_password, dialog_submit;
	/**
	 * Receives the reply as a JSONObject in msg.obj. Any exception while reading it, such as a
	 * missing "result" key, falls to the outer catch and is reported as FAILURE.
	 */
	private Handler resultHandler, handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject msgObject = (JSONObject) msg.obj;
			try {
				String result = msgObject.getString("result");
				if ("0001".equals(result)) {
					// Stored user info is wiped before the new id is set, so the old user is gone
					// even if the profile fetch below fails.
					UserBean.clearUserInfo(context);
					// user comes from UserBean.getUserInfo in onCreate and may be null, so a fresh
					// bean is created to carry the id.
					if (user == null) {
						user = new UserBean();
					}
					user.id = msgObject.getJSONObject("data_info").getString(
							"user_id");
					// Second step: the profile is requested by user id and filled in
					// asynchronously. SUCCESS is sent only from inside this callback, after the
					// profile is saved and the dialog is dismissed.
					UserBean.getUserInfo(LoginDialog.this.getContext(),
							new MyAsyncTask.AsyncAdapter(LoginDialog.this.getContext()) {
								@Override
								public void onAsyncSucceed(int requestCode,
										JSONObject jsonObject) {
									super.onAsyncSucceed(requestCode,
											jsonObject);
									try {
										JSONObject json = jsonObject
												.getJSONObject("data_info");
										String phone, name, address, nickname, tuijian, city, photo;
										phone = json.getString("phone").trim();
										name = json.getString("member_name")
												.trim();
										address = json
												.getString("member_address")
												.trim();
										nickname = json.getString("user_nice")
												.trim();
										tuijian = json.getString("userTui");
										city = json.getString("member_city")
												.trim();
										photo = json.getString("user_pic")
												.trim();
										user.mobile = phone;
										user.username = name;
										user.nickname = nickname;
										user.tuijian = tuijian;
										user.username = name;
										user.address = address;
										user.mobile = phone;
										user.city = city;
										user.avatar = photo;
										UserBean.saveUserToDb(LoginDialog.this.context, user);
										ToastUtil.defaultToast(LoginDialog.this.context, "登录成功!");
										LoginDialog.this.dismiss();
										// Credentials are written only after the profile has been
										// saved, and onCreate reads them back to prefill the
										// fields next time.
										editor.putBoolean("isAutoLogin", true);
										editor.putString("userName",
												dialog_username.getText()
														.toString().trim());
										editor.putString("password",
												dialog_password.getText()
														.toString().trim());
										editor.commit();
										LoginDialog.this.resultHandler.sendEmptyMessage(SUCCESS);
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil.defaultToast(LoginDialog.this.context,
												"登录失败!");
									}
								}
							}, user.id);

				} else if ("0005".equals(result)) {
					ToastUtil.defaultToast(context, "登录失败，手机号不存在!");
					resultHandler.sendEmptyMessage(FAILURE);
				} else if ("0006".equals(result)) {
					ToastUtil.defaultToast(context, "登录失败，密码不正确!");
					resultHandler.sendEmptyMessage(FAILURE);
				} else if ("0007".equals(result)) {
					ToastUtil.defaultToast(context, "登录失败，手机号格式不正确!");
					resultHandler.sendEmptyMessage(FAILURE);
				} else if ("100".equals(result)) {
					ToastUtil.defaultToast(context, "版本过低，请升级版本!");
					resultHandler.sendEmptyMessage(FAILURE);
				} else {
					ToastUtil.defaultToast(context, "登录失败，请稍后重试!");
					resultHandler.sendEmptyMessage(FAILURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.defaultToast(context, "登录失败，请稍后重试!");
				resultHandler.sendEmptyMessage(FAILURE);
			}
		};
	};

	/**
	 * @param context
	 * @param resultHandler
	 *            登录结果回调
	 */
	public LoginDialog(Context context, Handler resultHandler) {
		super(context);
		this.context = context;
		this.resultHandler = resultHandler;
	}

	/**
	 * @param context
	 * @param theme
	 *            style主题
	 * @param resultHandler
	 *            登录结果回调
	 */
	public LoginDialog(Context context, int theme, Handler resultHandler) {
		super(context, theme);
		this.context = context;
		this.resultHandler = resultHandler;
	}

	/**
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 * @param resultHandler
	 *            登录结果回调
	 */
	protected LoginDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, Handler resultHandler) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.resultHandler = resultHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		// Loaded here so that the reply handler can reuse the stored bean instead of always
		// creating one.
		user = UserBean.getUserInfo(context);
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		dialog_login_end = (Button) findViewById(R.id.dialog_login_end);
		dialog_forget_password = (Button) findViewById(R.id.dialog_forget_password);
		dialog_submit = (Button) findViewById(R.id.dialog_submit);
		dialog_login_end.setOnClickListener(this);
		dialog_forget_password.setOnClickListener(this);
		dialog_submit.setOnClickListener(this);
		dialog_username = (EditText) findViewById(R.id.dialog_username);
		dialog_password = (EditText) findViewById(R.id.dialog_password);
		// The default is true, so on a first run with nothing stored both fields are set to empty
		// strings.
		boolean isAutoLogin = sharedPreferences.getBoolean("isAutoLogin", true);
		if (isAutoLogin) {
			dialog_username.setText(sharedPreferences.getString("userName", ""));
			dialog_password.setText(sharedPreferences.getString("password", ""));
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the switch for every button, though only the submit branch
		// uses them.
		String mobile = dialog_username.getText().toString().trim();
		String mima = dialog_password.getText().toString().trim();
		Intent intentf, intentr;
		switch (v.getId()) {
		case R.id.dialog_login_end:
			intentr = new Intent(context, RegistActivity.class);
			context.startActivity(intentr);
			break;
		case R.id.dialog_forget_password:
			intentf = new Intent(context, ForgetPasswordActivity.class);
			context.startActivity(intentf);
			break;
		case R.id.dialog_submit:
			// Checks run in order: network, then mobile format through MobileUtil, then a trimmed
			// password of exactly 6 characters. The first failing check stops the request; for
			// example, a 5-character password sets an error on the password field and nothing is
			// sent.
			if (!CheckNetUtil.isNetworkAvailable(getContext())) {
				ToastUtil.defaultToast(getContext(), "网络未连接，请稍后重试！");
			} else if (!MobileUtil.checkMobile(mobile)) {
				dialog_username.setError("请检查手机号!");
			} else if (mima.length() != 6) {
				dialog_password.setError("请检查密码!");
			} else {
				// Rows are the request address, then the field names, then the values in the same
				// order as the names (mobile, then password).
				String[][] params = {
						{ "http://api.example:8080/101.1/user/user_doLogin" },
						{ "mobile", "password" },
						{
								mobile,
								mima } };
				new HttpPostAsyHandlerUtil(context, handler, params, "result")
						.start();
			}
			break;
		default:
			break;
		}
	}
}
