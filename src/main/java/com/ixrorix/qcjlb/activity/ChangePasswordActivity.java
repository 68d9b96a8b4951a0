/*
 * Lets the signed-in user change a six-character password. Without a network at creation the
 * no_wifi layout is shown instead, so the fields are never bound and the submit button does not
 * exist. On submit the inputs are checked in a fixed order, and the first failure puts an error on
 * its field and stops. The old password is compared with the one stored under "password" in
 * sharedPreferences. After the server accepts the change, that stored value is overwritten so the
 * next change compares against the new password.
 */
package com.ixrorix.qcjlb.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_oldPwd;// 原密码
	private EditText et_newPwd;// 新密码
	private EditText et_repeatNewPwd;// 重复再次新密码
	private Button bt_changePwd_commit;// 提交按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();// 隐藏action_bar
		// 判断网络状态
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.activity_change_password);
			et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
			et_newPwd = (EditText) findViewById(R.id.et_newPwd);
			et_repeatNewPwd = (EditText) findViewById(R.id.et_repeatNewPwd);
			bt_changePwd_commit = (Button) findViewById(R.id.bt_changePwd_commit);
			ScrollView layout_change_background = (ScrollView)findViewById(R.id.layout_change_background);
			layout_change_background.setOnTouchListener(this);
			bt_changePwd_commit.setOnClickListener(this);
		}
		getMyActionBar(context, "修改密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_changePwd_commit:
			// 网络判断
			if (!CheckNetUtil.isNetworkAvailable(context)) {
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
				return;
			}
			// 验证原密码是否为空
			final String oldPwd = et_oldPwd.getText().toString().trim();
			// Every input is trimmed first, so one made only of spaces counts as empty.
			if (TextUtils.isEmpty(oldPwd)) {
				et_oldPwd.setError("请输入原密码");
				et_oldPwd.requestFocus();
				return;
			}
			// 验证原密码与用户密码是否一致
			if (!oldPwd.equals(sharedPreferences.getString("password", "")
					.trim())) {
				et_oldPwd.setError("原密码不正确");
				et_oldPwd.requestFocus();
				return;
			}
			// 验证新密码是否为空
			final String newPwd = et_newPwd.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd)) {
				et_newPwd.setError("请输入新密码");
				et_newPwd.requestFocus();
				return;
			}
			// 验证新密码是否与原密码相同
			if (oldPwd.equals(newPwd)) {
				et_newPwd.setError("新密码不能与原密码相同");
				et_newPwd.requestFocus();
				return;
			}
			// 验证新密码长度是否为六位
			if (newPwd.length() != 6) {
				et_newPwd.setError("请输入六位密码");
				et_newPwd.requestFocus();
				return;
			}
			// 验证重复新密码是否为空
			final String repeatNewPwd = et_repeatNewPwd.getText().toString()
					.trim();
			if (TextUtils.isEmpty(repeatNewPwd)) {
				et_repeatNewPwd.setError("请再次输入新密码");
				et_repeatNewPwd.requestFocus();
				return;
			}
			// 验证新密码与重复新密码是否一致
			if (!repeatNewPwd.equals(newPwd)) {
				et_repeatNewPwd.setError("两次密码不一致");
				et_repeatNewPwd.requestFocus();
				return;
			}

			// The request carries only the user id from UserBean and the new password; the old one
			// is checked locally and not sent.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id", UserBean.getUserInstance().id);
			hashMap.put("password", newPwd);
			MyAsyncTask myAsyncTask = new MyAsyncTask(this,
					"http://carclub.example:8080/101.1/user/user_changeUserpwd");
			myAsyncTask.setAsyncCallBack(new MyAsyncTask.AsyncAdapter(this) {

				@Override
				public void onAsyncSucceed(int requestCode, JSONObject json) {
					super.onAsyncSucceed(requestCode, json);
					// commit writes synchronously, so the stored password is updated before the
					// screen closes.
					SharedPreferences.Editor editor = ChangePasswordActivity.this.sharedPreferences
							.edit();
					editor.putString("password", newPwd);
					editor.commit();
					showToast("修改成功！");
					finish();
				}
			});
			myAsyncTask.execute(hashMap);
			break;

		}
	}
}
