/*
 * Settings screen. onCreate binds the views, registers this activity as their click listener, and
 * loads the auto-login and push preferences into the two checkboxes. onClick saves each checkbox
 * change through one shared editor and starts or stops Baidu push. It also opens password change,
 * runs a Umeng update check or feedback once the network is confirmed, or shows a logout dialog.
 * That dialog's confirm callback clears the stored credentials and user info, stops push and
 * restarts at the login screen in a fresh task. onUpdateReturned reports only the no-update case.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
import com.ixrorix.qcjlb.util.PushUtils;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, UmengUpdateListener, ConFirmAndCancelListener<String> {

	private String TAG = "SettingActivity";
	private CheckBox cb_login_remember;// 自动登录
	private CheckBox cb_receivePush;// 消息推送

	private LinearLayout ll_loginInfo;// 修改登录密码
	private LinearLayout layout_update;// 版本更新
	private LinearLayout layout_advice;// 问题与建议
	private TextView tv_setting_update;// 版本更新号
	private Button btn_exit;// 退出登录,清除登录信息

	/**
	 * Created once in onCreate; every write below commits at once, so settings persist even if the
	 * screen is killed right after a tap.
	 */
	private SharedPreferences.Editor editor;

	private boolean isAutoLogin;
	private boolean isReceivePushMessage;
	private boolean isAutoGetLocation;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.mine_setting);
		getMyActionBar(this, "系统设置");
		editor = sharedPreferences.edit();
		cb_login_remember = (CheckBox) findViewById(R.id.cb_login_remember);
		cb_receivePush = (CheckBox) findViewById(R.id.cb_receivePush);
		ll_loginInfo = (LinearLayout) findViewById(R.id.ll_loginInfo);
		layout_update = (LinearLayout) findViewById(R.id.layout_update);
		tv_setting_update = (TextView) findViewById(R.id.tv_setting_update);
		tv_setting_update
				.setText("版本更新(V" + AppInfo.getVersionName(context) + ")");
		layout_advice = (LinearLayout) findViewById(R.id.layout_advice);
		LinearLayout layout_setting_background = (LinearLayout) findViewById(R.id.layout_setting_background);
		btn_exit = (Button) findViewById(R.id.btn_exit);

		layout_setting_background.setOnTouchListener(this);
		cb_login_remember.setOnClickListener(this);
		cb_receivePush.setOnClickListener(this);
		ll_loginInfo.setOnClickListener(this);
		layout_update.setOnClickListener(this);
		layout_advice.setOnClickListener(this);
		btn_exit.setOnClickListener(this);

		// Both preferences default to true, so a fresh install shows both boxes checked.
		isAutoLogin = sharedPreferences.getBoolean("isAutoLogin", true);
		isReceivePushMessage = sharedPreferences.getBoolean(
				"isReceivePushMessage", true);

		cb_login_remember.setChecked(isAutoLogin);
		cb_receivePush.setChecked(isReceivePushMessage);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_setting_return:
			finish();
			break;
		case R.id.cb_login_remember:// 自动登录
			// A CheckBox toggles before its click listener runs, so isChecked() here is already
			// the new state.
			editor.putBoolean("isAutoLogin", cb_login_remember.isChecked())
					.commit();
			break;
		case R.id.cb_receivePush:// 接收消息
			editor.putBoolean("isReceivePushMessage",
					cb_receivePush.isChecked()).commit();
			if (cb_receivePush.isChecked()) {
				// 开启百度推送服务(0: 以api_key方式登录)
				PushManager.startWork(SettingActivity.this,
						0,
						PushUtils.getMetaValue(SettingActivity.this, "api_key"));
			} else {
				PushManager.stopWork(SettingActivity.this);
			}
			break;
		case R.id.ll_loginInfo:// 修改登录密码
			Intent intent = new Intent(SettingActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_update:// 版本更新
			// Both network-dependent rows check connectivity first and only show a toast when
			// offline.
			if (!CheckNetUtil.isNetworkAvailable(context)) {
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			} else {
				// Lets the update check run over mobile data as well as Wi-Fi.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(context);
				UmengUpdateAgent.setDeltaUpdate(true);
				UmengUpdateAgent.setUpdateListener(this);

			}
			break;
		case R.id.layout_advice:// 问题与建议
			if (!CheckNetUtil.isNetworkAvailable(context)) {
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			} else {
				FeedbackAgent agent = new FeedbackAgent(context);
				agent.sync();
				agent.startFeedbackActivity();
			}
			break;
		case R.id.btn_exit:
			// This activity is the dialog's listener, so the user's choice comes back through
			// confirm or cancel below.
			ConFirmAndCancelDialog<String> exit = new ConFirmAndCancelDialog<String>(
					context, this, "提示", "您确认要注销当前账号么？", "确认", "取消", "");
			exit.show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		switch (updateStatus) {
		// Only status 1 produces feedback here; every other status is ignored by this method.
		case 1: // has no update
			ToastUtil.defaultToast(context, "您安装的已是最新版本");
			break;
		default:
			break;
		}

	}

	@Override
	public void confirm(String t) {
		// The stored user name and password are overwritten before leaving, so the login screen
		// gets no saved credentials.
		editor.putString("userName", "").commit();
		editor.putString("password", "").commit();
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK drops the whole back stack, so pressing Back on the login
		// screen cannot return to settings or other logged-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// Push is stopped and user info is cleared after login is started, then this screen
		// finishes.
		PushManager.stopWork(SettingActivity.this);
		UserBean.clearUserInfo(SettingActivity.this);
		finish();
	}

	@Override
	public void cancel(String t) {

	}

}
