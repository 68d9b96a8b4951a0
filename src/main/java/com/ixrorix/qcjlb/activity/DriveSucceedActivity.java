/*
 * Confirms a placed driver order. Unless the stored user id is "0", it marks the user as signed,
 * raises MessageVO.REDSIGN and saves the user. Its button returns RESULT_OK, which DriveActivity
 * uses to close itself.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.MessageVO;
import com.ixrorix.qcjlb.bean.UserBean;

public class DriveSucceedActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{

	private Button driving_result;
	private UserBean user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_succeed);
		getSupportActionBar().hide();
		
		LinearLayout layout_driving_succeed_background = (LinearLayout) findViewById(R.id.layout_driving_succeed_background);
		layout_driving_succeed_background.setOnTouchListener(this);
		
		driving_result = (Button) findViewById(R.id.driving_result);
		driving_result.setOnClickListener(this);
		
		user = UserBean.getUserInfo(context);
		if(user==null){
			user = new UserBean();
		}
		
		// This is skipped for id "0"; otherwise isSign is set to "1" and the changed user is
		// written back to the database.
		if(!"0".equals(user.id)){
			user.isSign="1";
			MessageVO.REDSIGN=true;
			UserBean.saveUserToDb(context, user);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMyActionBar(DriveSucceedActivity.this, "操作成功");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driving_result:
			// RESULT_OK here is the value DriveActivity's onActivityResult checks before it
			// finishes.
			setResult(RESULT_OK);
			finish();
			break;

		}
	}
	
	
}
