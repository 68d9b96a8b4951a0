/*
 * Shows the details of one review order. onCreate sets the layout and title bar, then reads the
 * ReviewOrderBean passed in as a serializable intent extra. initView then binds five text views
 * and fills them from that bean. The bean has to be read before initView runs, because initView
 * fills the fields only when bean is non-null; without the extra the views keep their layout text.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.ReviewOrderBean;

/**
 * 服务评价-订单详细信息展示界面
 *
 */
public class ReviewOrderContentActivity extends BaseActivity implements View.OnTouchListener {

	private String TAG = "OrderContentActivity";
	private ReviewOrderBean bean;
	private TextView orderNo;// 预约号码
	private TextView yuyuetime;// 预约时间
	private TextView mobile;// 手机号
	private TextView name;// 姓名
	private TextView price;// 价格
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_review_content);
		getSupportActionBar().hide();
		getMyActionBar(this, "订单详情");
		// The extra key "ReviewOrderBean" must match the key the starting activity used; an extra
		// of another type makes this cast throw.
		bean=(ReviewOrderBean) getIntent().getSerializableExtra("ReviewOrderBean");
		initView();
	}

	public void initView() {
		ScrollView  layout_order_content_background=(ScrollView) findViewById(R.id.layout_order_content_background);
		layout_order_content_background.setOnTouchListener(this);
		orderNo=(TextView) findViewById(R.id.tv_orderNo);
		yuyuetime=(TextView) findViewById(R.id.tv_order_time);
		mobile=(TextView) findViewById(R.id.tv_order_mobile);
		name=(TextView) findViewById(R.id.tv_order_name);
		price=(TextView) findViewById(R.id.tv_order_price);
		if(bean!=null){
			orderNo.setText(bean.orderNo);
			yuyuetime.setText(bean.yuyuetime);
			mobile.setText(bean.mobile);
			name.setText(bean.name);
			// "".equals is tested first and is false for null, so a null price reaches the second
			// test without throwing. Empty or null shows "0元"; otherwise the unit is appended, so
			// "25" becomes "25元".
			if("".equals(bean.price)||bean.price==null){
				price.setText("0元");
			}else{
				price.setText(bean.price+"元");
			}
			
		}
	}

	public void onClick(View v) {
	}

}
