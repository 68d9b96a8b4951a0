/*
 * Registers a new user by phone number in two network steps: a verification-code request, then the
 * registration post. onClick checks the input and starts HttpPostAsyHandlerUtil tasks, which
 * report back through handler with what set to GET_VERIFY or VERIFY_FIRST. A successful code reply
 * saves the returned code and phone in SharedPreferences. The submit path compares the typed code
 * and number against that saved pair before posting. A TimeCount locks the code button for 60
 * seconds, and a successful registration opens LoginActivity and finishes.
 */
package com.ixrorix.qcjlb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.UtilOfRegExValidate;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.HttpPostAsyHandlerUtil;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnTouchListener {
	private EditText tv_regist_tel, tv_regist_username, tv_regist_password, tv_regist_code, tv_regist_repassword;
	private Button btn_getcode, btn_regist_submit;
	private ProgressDialog pd;
	/**
	 * CODE_AND_MOBILE names the SharedPreferences file, and CODE and MOBILE are its two keys;
	 * saveCodeAndMobile writes them and GetCodeOrMobile reads them back.
	 */
	public static final String CODE_AND_MOBILE = "saveCodeAndMobile";
	public static final String CODE = "code";
	public static final String MOBILE = "mobile";
	private String TAG = "RegistActivity";
	private UserBean user = new UserBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		getSupportActionBar().hide();
		getMyActionBar(this, "注\t册");
		// Shown only before the registration post, but handler dismisses it for every reply.
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据...");
		initView();
	}

	public void initView() {
		tv_regist_tel = (EditText) findViewById(R.id.tv_regist_tel);
		tv_regist_username = (EditText) findViewById(R.id.tv_regist_username);
		tv_regist_password = (EditText) findViewById(R.id.tv_regist_password);
		tv_regist_repassword = (EditText) findViewById(R.id.tv_regist_repassword);
		tv_regist_code = (EditText) findViewById(R.id.tv_regist_code);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);

		// Touches on the background layout are routed to this activity's onTouch.
		LinearLayout layout_regist_background = (LinearLayout) findViewById(R.id.layout_regist_background);
		layout_regist_background.setOnTouchListener(this);
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		// The phone number is read and trimmed once here, and both click branches use it.
		String mobile = tv_regist_tel.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_getcode: {
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "请检查您的网络!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				showToast("请填写手机号");
				return;
			}
			if (!UtilOfRegExValidate.isMobilePhone(mobile)) {
				tv_regist_tel.setError("请检查手机号!");
				return;
			}
			// The rows are URL, parameter keys, and parameter values; keys and values pair up by
			// position.
			String[][] params=new String[][]{{"http://api.example:8080/101.1/user/user_sendYZM"},{"mobile"},{mobile}};
			  HttpPostAsyHandlerUtil task = new HttpPostAsyHandlerUtil(this, handler,params, "result", GET_VERIFY);
			task.start();

			// The countdown starts as soon as the request is sent, whatever the server later
			// replies.
			new TimeCount(60000, 1000).start();// 设置倒计时时间为60秒，间隔为1秒
		}
			break;
		case R.id.btn_regist_submit: {
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络未连接，请稍后重试！", Toast.LENGTH_SHORT).show();
				return;
			}
			String username = tv_regist_username.getText().toString().trim();
			String mima1 = tv_regist_password.getText().toString().trim();
			String mima2 = tv_regist_repassword.getText().toString().trim();
			if (mobile.isEmpty()) {
				tv_regist_tel.setError("请输入手机号!");
				tv_regist_tel.requestFocus();
				return;
			}
			if (!UtilOfRegExValidate.isMobilePhone(mobile)||TextUtils.isEmpty(mobile)) {
				tv_regist_tel.setError("请检查手机号!");
				tv_regist_tel.requestFocus();
				return;
			}
			
			// The trimmed nickname must be 2 to 10 characters; for example "a" (1) and an
			// 11-character name are both rejected.
			if (username.length() < 2||username.length()>10) {
				tv_regist_username.setError("请输入2-10位昵称");
				tv_regist_username.requestFocus();
				return;
			}
			// The password must be exactly six characters, of any kind.
			if (mima1.length() != 6) {
				tv_regist_password.setError("请输入六位密码!");
				tv_regist_password.requestFocus();
				return;
			}
			if (!mima1.equals(mima2)) {
				tv_regist_repassword.setError("密码不一致!");
				tv_regist_repassword.requestFocus();
				return;
			}
			String yanzhengma = tv_regist_code.getText().toString().trim();
			if (yanzhengma.isEmpty()) {
				tv_regist_code.setError("请输入验证码!");
				tv_regist_code.requestFocus();
				return;
			}
			// The typed code must equal the code saved from the last successful code reply.
			if (!GetCodeOrMobile(this, "code").equals(yanzhengma)) {
				tv_regist_code.setError("验证码有误!");
				tv_regist_code.requestFocus();
				return;
			}
			// The number must match the phone the server echoed back, so editing the field after
			// requesting a code is caught here.
			if (!GetCodeOrMobile(this, "mobile").equals(mobile)) {
				tv_regist_tel.setError("和发送验证码手机号不一致!");
				tv_regist_tel.requestFocus();
				return;
			}

			pd.show();
			// The three keys nickname, password and mobile map by position to username, mima1 and
			// mobile.
			String[][] param=new String[][]{{"http://api.example:8080/101.1/user/user_register"},{"nickname","password","mobile"},{username,mima1,mobile}};
			HttpPostAsyHandlerUtil task = new HttpPostAsyHandlerUtil(this, handler, param, "result", VERIFY_FIRST);
			task.start();
		}
			break;
		default:
			break;
		}
	}

	private static final int GET_VERIFY = 4;

	private static final int VERIFY_FIRST = 5;
	@SuppressWarnings("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If obj is not a JSONObject or is null, the failure is caught below and the matching
			// failure toast is shown.
			JSONObject msgObject = (JSONObject) msg.obj;
			// Dismissed for both message kinds, including the code request, which never showed it.
			pd.dismiss();
			switch (msg.what) {

			case GET_VERIFY: {
				try {
					// Status "500" means an unstable network, "0001" success, and "100" an
					// outdated version; anything else counts as a failed send.
					String status = msgObject.getString("result");
					if ("500".equals(status)) {
						ToastUtil.defaultToast(getBaseContext(), "网络不稳定，请稍后重试!");
					} else if ("0001".equals(status)) {
						// On success, the code and phone in data_info are stored for the later
						// comparison in onClick; no toast is shown.
						String code = msgObject.getJSONObject("data_info").getString("yanzhengma");
						String mobile = msgObject.getJSONObject("data_info").getString("phone");
						RegistActivity.saveCodeAndMobile(getBaseContext(), code, mobile);
					} else if ("100".equals(status)) {
						ToastUtil.defaultToast(getBaseContext(), "版本过低，请升级版本!");
					} else {
						ToastUtil.defaultToast(getBaseContext(), "发送验证码失败，请稍后重试!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.defaultToast(getBaseContext(), "发送验证码失败，请稍后重试!");

				}
			}
				break;
	

			case VERIFY_FIRST: {
				try {
					String result = msgObject.getString("result");
					// "0001" opens the login screen with a slide animation and finishes this one,
					// so Back does not return to the form; "0007" means the phone is already
					// registered.
					if ("0001".equals(result)) {
						ToastUtil.defaultToast(getBaseContext(), "注册成功！");
						Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						finish();
					} else if ("100".equals(result)) {
						ToastUtil.defaultToast(getBaseContext(), "版本过低，请升级版本!");
					} else if("0007".equals(result)){
						showToast("手机号已存在！");
					}else {
						ToastUtil.defaultToast(getBaseContext(), "注册失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.defaultToast(getBaseContext(), "注册失败！");
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 本地存储手机号和验证码
	 * 
	 * @param context
	 * @param code
	 * @param mobile
	 */
	public static void saveCodeAndMobile(Context context, String code, String mobile) {
		// commit writes synchronously; its boolean result is ignored.
		context.getSharedPreferences(CODE_AND_MOBILE, Context.MODE_PRIVATE).edit().putString(CODE, code).putString(MOBILE, mobile)
				.commit();
	}

	/**
	 * 清除验证码和手机号
	 * 
	 * @param context
	 */
	public static void clearCodeAndMobile(Context context) {
		// Clears the whole preferences file, so both the code and the phone go at once.
		context.getSharedPreferences(CODE_AND_MOBILE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * CODE_OR_MOBILE is used directly as the key, and the method returns "" when nothing is stored
	 * under it.
	 */
	public static String GetCodeOrMobile(Context context, String CODE_OR_MOBILE) {
		return context.getSharedPreferences(CODE_AND_MOBILE, Context.MODE_PRIVATE).getString(CODE_OR_MOBILE, "");
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the original label and re-enables the button so a new code can be requested.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("获取验证码");
			btn_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows the whole seconds left (for example, 42300 ms shows "42秒") and keeps the
			// button disabled until onFinish.
			btn_getcode.setText("已发送");
			btn_getcode.setText(millisUntilFinished / 1000 + "秒");
			btn_getcode.setEnabled(false);
		}
	}

}
