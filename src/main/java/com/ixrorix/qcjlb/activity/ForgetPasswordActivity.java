/*
 * Resets a password by phone number in two steps. Asking for a code posts the mobile number and
 * starts a 60-second countdown on the button; on a 0001 reply the returned code and phone are
 * saved in the saveCodeAndMobile preferences. Submitting checks the typed number and code against
 * those saved values before posting the phone to the change-password endpoint. Both replies come
 * back through the shared handler, keyed by GET_VERIFY or CHANGE_PASSWORD. A successful change
 * shows a OneButtonDialog, and its "exit" result, delivered through data, finishes the activity.
 */
package com.ixrorix.qcjlb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.dialog.OneButtonDialog;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.UtilOfRegExValidate;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.HttpPostAsyHandlerUtil;

import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements OnTouchListener,SingleDataReturnListener<String>{

	private String TAG = ForgetPasswordActivity.class.getSimpleName();
	private Button btn_getcode_forget;
	private TextView tv_forget_tel;
	private TextView tv_forget_code;
	/**
	 * Message codes that route the server replies inside handler.
	 */
	private static final int GET_VERIFY = 4;
	private static final int CHANGE_PASSWORD = 6;
	private String CHANGE_URL = "http://api.service.example:8080/101.1/user/user_changePassword";
	/**
	 * Spinner shown only while the change request runs. The handler dismisses it on either kind of
	 * reply.
	 */
	private ProgressDialog pd;
	/**
	 * Preference file name and keys shared by the static save, clear and read helpers below.
	 */
	public static final String CODE_AND_MOBILE = "saveCodeAndMobile";
	public static final String CODE = "code";
	public static final String MOBILE = "mobile";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_layout);

		getSupportActionBar().hide();
		getMyActionBar(this, "忘记密码");

		LinearLayout layout_forgetpassword_background = (LinearLayout) findViewById(R.id.layout_forgetpassword_background);
		layout_forgetpassword_background.setOnTouchListener(this);

		initView();

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在提交..");
	}

	public void initView() {
		btn_getcode_forget = (Button) findViewById(R.id.btn_getcode_forget);
		tv_forget_tel = (TextView) findViewById(R.id.tv_forget_tel);
		tv_forget_code = (TextView) findViewById(R.id.tv_forget_code);
	}

	/**
	 * The mobile number is read once here and used by both buttons.
	 */
	public void onClick(View v) {
		String mobile = tv_forget_tel.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_getcode_forget:
			if(!CheckNetUtil.isNetworkAvailable(this)){
				Toast.makeText(this, "请检查您的网络!", Toast.LENGTH_SHORT).show();
				break;
			}
			// Empty and malformed numbers get different error messages, and each failure puts
			// focus on the phone field.
			if (TextUtils.isEmpty(mobile)) {
				tv_forget_tel.setError("请填写手机号!");
				tv_forget_tel.requestFocus();
				break;
			}

			else if (!UtilOfRegExValidate.isMobilePhone(mobile)) {
				tv_forget_tel.setError("请检查手机号!");
				tv_forget_tel.requestFocus();
				break;
			}
			else{
				// Parameters are grouped as URL row, key row and value row. The reply reaches
				// handler with what set to GET_VERIFY.
				String[][] params = { { "http://api.service.example:8080/101.1/user/user_sendYZM" },
						{ "mobile" }, { mobile } };
				new HttpPostAsyHandlerUtil(this, handler, params,
						"result", GET_VERIFY).start();
				// The countdown starts when the request is sent, not when it succeeds: 60000 ms in
				// 1000 ms ticks keeps the button disabled and shows the seconds left.
				new TimeCount(60000, 1000).start();
			}
			break;
		case R.id.btn_forget_submit:
			if(!CheckNetUtil.isNetworkAvailable(context)){
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
				break;
			}
			if (TextUtils.isEmpty(mobile)
					|| !UtilOfRegExValidate.isMobilePhone(mobile)) {
				tv_forget_tel.setError("请检查手机号!");
				tv_forget_tel.requestFocus();
				break;
			} else {
				String yanzhengma = tv_forget_code.getText().toString().trim();
				// The number must match the one saved with the last code received. With nothing
				// saved, the lookup returns its default and no valid number matches.
				if (!GetCodeOrMobile(this, MOBILE).equals(mobile)) {
					tv_forget_tel.setError("和发送验证码手机号不一致!");
					tv_forget_tel.requestFocus();
					break;
				}
				if (TextUtils.isEmpty(yanzhengma)) {
					tv_forget_code.setError("请填写验证码!");
					tv_forget_code.requestFocus();
					break;
				}
				else if (!GetCodeOrMobile(this, CODE).equals(yanzhengma)) {
					tv_forget_code.setError("验证码有误!");
					tv_forget_code.requestFocus();
					break;
				}
				pd.show();
				// The reply reaches handler with what set to CHANGE_PASSWORD.
				String[][] param = { { CHANGE_URL }, { "phone" },
						{ mobile } };
				new HttpPostAsyHandlerUtil(this, handler, param,
						"result", CHANGE_PASSWORD).start();
			}
			break;
		}
	}

	/**
	 * Countdown that locks the code button between requests.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode_forget.setText("获取验证码");
			btn_getcode_forget.setEnabled(true);

			btn_getcode_forget.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode_forget.setText("已发送");
			// The label shows whole seconds left, so 59000 ms remaining reads 59秒.
			btn_getcode_forget.setText(millisUntilFinished / 1000 + "秒");
			btn_getcode_forget.setEnabled(false);
		}
	}
	/**
	 * Created on the thread that builds the activity, which is the main thread, so replies update
	 * views there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject msgObject = (JSONObject) msg.obj;
			// The dialog is dismissed for either reply, even after a code request where it was not
			// shown.
			pd.dismiss();
			String mobile;
			switch (msg.what) {
			case GET_VERIFY:// 获取验证码
				// 获取验证码的结果
				try {
					String status = msgObject.getString("result");
					// 0001 means success and 100 means the client version is too old. A missing
					// key or a null reply lands in the catch, which shows the same failure toast.
					if ("0001".equals(status)) {
						String code = msgObject.getJSONObject("data_info")
								.getString("yanzhengma");
						mobile = msgObject.getJSONObject("data_info")
								.getString("phone");
						// These saved values are what the submit branch checks against.
						saveCodeAndMobile(getBaseContext(), code, mobile);
					} else if ("100".equals(status)) {
						ToastUtil.defaultToast(getBaseContext(), "版本过低，请升级版本!");
					} else {
						ToastUtil.defaultToast(getBaseContext(), "发送验证码失败，请稍后重试!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.defaultToast(getBaseContext(), "发送验证码失败，请稍后重试!");
				}
				break;
			case CHANGE_PASSWORD:// 改变密码
				try {
					String result = msgObject.getString("result");
					if ("0001".equals(result)) {
						// The dialog cannot be cancelled, so its callback through data is the way
						// it leaves.
						OneButtonDialog dialog = new OneButtonDialog(context, null,ForgetPasswordActivity.this);
						dialog.setCancelable(false);
						dialog.show();
					} else {
						// 0005 means the phone number is not registered, and any code not listed
						// gets the generic failure toast.
						if ("0005".equals(result)) {
							ToastUtil.defaultToast(getBaseContext(), "手机号不存在！");
						} else if ("100".equals(result)) {
							ToastUtil.defaultToast(getBaseContext(), "版本过低，请升级版本！");
						} else {
							ToastUtil.defaultToast(getBaseContext(), "修改失败！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.defaultToast(getBaseContext(), "修改失败！");
				}
				break;
			}
		}
	};

	// 保存验证码和手机号
	public static void saveCodeAndMobile(Context mContext, String code,
			String mobile) {
		// Private preference file. commit writes synchronously and replaces any earlier code and
		// number.
		SharedPreferences preferences = mContext.getSharedPreferences(CODE_AND_MOBILE, Context.MODE_PRIVATE);
		preferences.edit().putString(CODE, code).putString(MOBILE, mobile)
				.commit();
	}

	public static void clearCodeAndMobile(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				CODE_AND_MOBILE, Context.MODE_PRIVATE);
		// Removes both the saved code and the saved number.
		preferences.edit().clear().commit();
	}

	// 获取电话或验证码
	public static String GetCodeOrMobile(Context context, String CODE_OR_MOBILE) {
		SharedPreferences preferences = context.getSharedPreferences(
				CODE_AND_MOBILE, Context.MODE_PRIVATE);
		// Returns an empty string when the key has never been saved.
		return preferences.getString(CODE_OR_MOBILE, "");
	}

	@Override
	public void data(String t) {
		// Only the "exit" value closes the screen, and any other value is ignored.
		if("exit".equals(t)){
			finish();
		}
	}
}
