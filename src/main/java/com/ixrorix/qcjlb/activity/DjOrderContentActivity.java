/*
 * Shows the details of one order in read-only form, taking every value from string extras of the
 * launching intent. onCreate hides the support action bar, sets the layout, builds the custom bar
 * titled 订单详情 and then calls initView, which fills the text views.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;

/** 订单详情界面 */
public class DjOrderContentActivity extends BaseActivity implements OnClickListener {

	private TextView tv_order_mobile, tv_order_name, tv_order_price,tv_order_address,tv_order_time,tv_orderNo;
	private String  TAG = "DjOrderContentActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.mine_order_drive_content);
		getMyActionBar(DjOrderContentActivity.this, "订单详情");

		initView();
	}

	public void initView() {
		ScrollView layout_order_content_background = (ScrollView) findViewById(R.id.layout_order_content_background);
		layout_order_content_background.setOnTouchListener(this);

		tv_orderNo=(TextView) findViewById(R.id.tv_orderNo);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_mobile = (TextView) findViewById(R.id.tv_order_mobile);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_address = (TextView) findViewById(R.id.tv_order_address);
		
		tv_order_mobile.setText(getIntent().getStringExtra("mobile"));
		tv_order_name.setText(getIntent().getStringExtra("name"));
		tv_order_address.setText(getIntent().getStringExtra("address"));
		// A missing amount or the literal text "null" shows "0元"; any other value gets 元 appended,
		// e.g. "35" shows "35元".
		if (getIntent().getStringExtra("amount")==null||"null".equals(getIntent().getStringExtra("amount"))) {
			tv_order_price.setText("0元");
		}else {
			tv_order_price.setText(getIntent().getStringExtra("amount")+"元");

		}
		//代驾创建时间
		tv_order_time.setText(getIntent().getStringExtra("create_time"));
		tv_orderNo.setText(getIntent().getStringExtra("order_id"));
		

	}

	/**
	 * No case is handled, so every click is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	
}
