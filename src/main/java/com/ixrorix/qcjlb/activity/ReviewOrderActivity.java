/*
 * Collects a booking date, name and phone for one inspection service and submits the order.
 * initView fills in the name and phone from the stored user and sets tomorrow as the default date.
 * refreshTime formats and checks each date and keeps it in time (epoch seconds) only if it is at
 * least a day ahead. Submitting validates the fields and calls ReviewBean.getUpContent with the
 * sid and cid from the launching intent. Success opens ReviewOrderSucceedActivity and finishes
 * this screen.
 */
package com.ixrorix.qcjlb.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.ReviewBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.UtilOfRegExValidate;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 年审下单界面
 */
public class ReviewOrderActivity extends BaseActivity implements View.OnTouchListener {
	private TextView tv_review_date, tv_review_address, tv_review_name, tv_review_tel;
	private String TAG = "ReviewOrderActivity";
	private UserBean user;
	private ProgressDialog pd;
	/**
	 * mMonth is zero-based, as Calendar returns it, so January is 0.
	 */
	private int mYear, mMonth, mDay;
	StringBuilder sBuilder;
	/**
	 * Holds the epoch-seconds string of the last accepted date; it stays "" until a date passes
	 * the check in refreshTime.
	 */
	private String time = "";
	private String city="济南";
	/**
	 * Counts the too-early warnings, so that toast appears at most once per screen.
	 */
	private int reg=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.activity_review_order);
			initView();
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在下单...");

		}
		getMyActionBar(this, "年\t审");
	}

	public void initView() {
		// Falls back to an empty bean so the username and mobile null checks below still work.
		user = UserBean.getUserInfo(context);
		if (user == null) {
			user = new UserBean();
		}

		LinearLayout layout_review_order_background = (LinearLayout) findViewById(R.id.layout_review_order_background);
		layout_review_order_background.setOnTouchListener(this);

		tv_review_date = (TextView) findViewById(R.id.tv_review_date);
		tv_review_address = (TextView) findViewById(R.id.tv_review_address);
		tv_review_name = (TextView) findViewById(R.id.tv_review_name);
		tv_review_tel = (TextView) findViewById(R.id.tv_review_tel);
		// The address field shows the city passed from the service list.
		tv_review_address.setText(getIntent().getStringExtra("city"));
		Calendar c = Calendar.getInstance();
		Long nowtime=new Date().getTime();
		// Adds 86,400,000 ms (one day), so the default date is tomorrow.
		c.setTimeInMillis(nowtime + 24*60*60*1000);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		refreshTime();
		if (user.username != null) {
			tv_review_name.setText(user.username);
		}
		if (user.mobile != null) {
			tv_review_tel.setText(user.mobile);
		}
	}

	private void refreshTime() {
		sBuilder = new StringBuilder();
		sBuilder.append(mYear).append("-");
		// Month and day are zero-padded; for example, month index 2 and day 5 give "-03-05".
		if (mMonth + 1 < 10)
			sBuilder.append("0").append(mMonth + 1);
		else
			sBuilder.append(mMonth + 1);
		sBuilder.append("-");
		if (mDay < 10)
			sBuilder.append("0").append(mDay);
		else
			sBuilder.append(mDay);
		Calendar calendar=Calendar.getInstance();
		// set keeps the current time of day from getInstance, and the result is then turned into
		// seconds.
		calendar.set(mYear, mMonth,mDay);
		String selectedTime = String.valueOf(calendar.getTimeInMillis()/1000);
		Long nowtime=new Date().getTime();//得到的是毫秒
		// dater and nowr are whole days since the epoch counted at UTC boundaries; if today is day
		// 20000, nowr is 20001 and only dates with dater of 20001 or more are accepted.
		Long dater=Long.parseLong(selectedTime)/60/60/24;//得到天数
		Long nowr=nowtime/1000/60/60/24+1;//得到天数+1
		// A rejected date leaves time and the label unchanged, but mYear, mMonth and mDay already
		// hold it, so the picker reopens on that date.
		if (dater<nowr) {
			if(reg==0){
				myToast("请至少提前一天预约");
				reg++;			
			}
		}else {
			time = selectedTime;
			tv_review_date.setText(sBuilder.toString());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_review_submit:
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络未连接，请稍后重试！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks run in order (name, phone present, phone format), and only the first failure
			// is shown.
			if (TextUtils.isEmpty(tv_review_name.getText().toString().trim())) {
				showToast("请填写姓名");
			} else if (TextUtils.isEmpty(tv_review_tel.getText().toString().trim())) {
				showToast("请填写电话");
			} else if (!UtilOfRegExValidate.isMobilePhone(tv_review_tel.getText().toString().trim())) {
				showToast("请填写正确的手机号");
			}else {
				pd.show();
				// Arguments after the callback are sid, time, cid, name and phone, in that order.
				ReviewBean.getUpContent(this, new MyAsyncTask.AsyncAdapter(this) {
					@Override
					public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
						super.onAsyncSucceed(requestCode, jsonObject);
						pd.dismiss();
						Intent intent = new Intent(ReviewOrderActivity.this, ReviewOrderSucceedActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						finish();
					}

					@Override
					public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
						super.onAsyncFailed(requestCode, jsonObject);
						pd.dismiss();
						myToast("请求失败，请稍后重试");
					}
				}, getIntent().getStringExtra("sid"),time, getIntent().getStringExtra("cid"),tv_review_name.getText().toString().trim(), tv_review_tel.getText()
						.toString().trim());
			}
			break;
		case R.id.tv_review_date:
			// The picker opens on the current mYear, mMonth and mDay and sends each choice through
			// refreshTime.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
							refreshTime();
						}
					}, mYear, mMonth, mDay);
			datePickerDialog.show();
			break;
		default:
			break;
		}
	}

}
