/*
 * Confirmation screen shown after a review is submitted. On creation it loads the stored user, or
 * an empty UserBean if none is stored. For a non-"0" id it marks isSign as "1", raises the
 * MessageVO.REDSIGN flag and saves the user back. Clicking review_result closes it.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.MessageVO;
import com.ixrorix.qcjlb.bean.UserBean;

/**
 * 评价页面点击提交之后进入此页面
 *
 */
public class ReviewOrderSucceedActivity extends BaseActivity implements View.OnTouchListener {

	private UserBean user;//用户基本信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_order_succeed);
		getSupportActionBar().hide();
		getMyActionBar(this, "操作成功");
		LinearLayout layout_succeed_background=(LinearLayout) findViewById(R.id.layout_succeed_background);
		layout_succeed_background.setOnTouchListener(this);
		user=UserBean.getUserInfo(context);
		if(user==null){
			user=new UserBean();
		}
		// "0".equals(id) is false for a null id too, so an id that is null also gets marked and
		// saved.
		if(!"0".equals(user.id)){
			user.isSign="1";
			MessageVO.REDSIGN=true;
			UserBean.saveUserToDb(context, user);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_result:
			finish();
			break;
		}
	}
}
