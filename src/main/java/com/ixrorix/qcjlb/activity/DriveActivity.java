/*
 * Lets a user book a designated driver: it fills the name, phone and pickup address from the
 * cached user and location, checks them, and posts an order to the server. On start it also asks
 * the server for a first-booking discount and shows it in a label. The address and coordinates can
 * be replaced through LocationMapActivity, and a successful order opens DriveSucceedActivity. When
 * that screen returns RESULT_OK, this screen closes too. The lat, lng and address fields are
 * shared between the picker result, the submit checks and addOrder.
 */
package com.ixrorix.qcjlb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.MyLocationBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.DriveUtils;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.UtilOfRegExValidate;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * The two request codes tell onActivityResult whether a result came from the success screen or
	 * from the map picker.
	 */
	private static final int DriveSucceedRequestCode = 11;
	private static final int addressRequestCode = 10;
	private String TAG = "DriveActivity";
	private boolean btn_sign = false;
	private EditText drive_et_tel;
	private EditText drive_et_name;
	private Button btn_drive_submit;
	private TextView drive_tv_address;
	private UserBean user;
	/**
	 * 9999 marks a coordinate as unknown; onClick refuses to submit while either coordinate still
	 * equals it, and onActivityResult falls back to it when the picker omits an extra.
	 */
	private double lat = 9999;
	private double lng = 9999;
	private MyLocationBean mLocationBean;
	private String address = null;
	/**
	 * Filled from the server's data_info; "0" means there is no discount and the label stays
	 * hidden.
	 */
	private String YHPrice = "0";
	private TextView tv_frist_youhui;
	private ProgressDialog pd, pv;

	private String mAddress = "";
	private String mName = "";
	private String mTel = "";
	DriveUtils du = new DriveUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		
		// Without network only the no_wifi layout is set, so initView never runs and no form
		// views, listeners or dialogs exist for this instance.
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		}else{
			setContentView(R.layout.activity_driving);
			initView();
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在下单...");
			// The discount lookup starts only after initView, because its callback writes to
			// tv_frist_youhui.
			ifFristDriving();
		}
		getMyActionBar(this, "代\t驾");
	}
	
	public void initView() {
		// Empty beans stand in when nothing is cached, so the field reads below don't hit null.
		user = UserBean.getUserInfo(context);
		if (user == null) {
			user = new UserBean();
		}
		mLocationBean = MyLocationBean.getLocation(this);
		if (mLocationBean == null) {
			mLocationBean = new MyLocationBean();
		}

		lat = mLocationBean.getLatitude();
		lng = mLocationBean.getLongitude();

		tv_frist_youhui = (TextView) findViewById(R.id.tv_frist_youhui);
		drive_et_tel = (EditText) findViewById(R.id.drive_et_tel);
		drive_et_name = (EditText) findViewById(R.id.drive_et_name);

		btn_drive_submit = (Button) findViewById(R.id.btn_drive_submit);

		drive_tv_address = (TextView) findViewById(R.id.drive_tv_address);
		drive_tv_address.setText(mLocationBean.getAddress());
		// The address is seeded from the cached location, so an order can be sent without opening
		// the picker.
		address = mLocationBean.getAddress();
		LinearLayout layout_driving_background = (LinearLayout) findViewById(R.id.layout_driving_background);
		layout_driving_background.setOnTouchListener(this);
		if (user.username != null) {
			drive_et_name.setText(user.username);
		}
		if (user.mobile != null) {
			drive_et_tel.setText(user.mobile);
		}

		btn_drive_submit.setOnClickListener(this);
		drive_tv_address.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker result replaces both coordinates and the address together; a missing "lat" or
		// "lng" extra resets that value to the 9999 sentinel.
		if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
			lat = data.getDoubleExtra("lat", 9999);
			lng = data.getDoubleExtra("lng", 9999);
			address = data.getStringExtra("address");
			drive_tv_address.setText(address);
		}
		if (requestCode == DriveSucceedRequestCode && resultCode == RESULT_OK) {
			// The success screen sets RESULT_OK only from its button, so this closes the order
			// form behind it.
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drive_tv_address:
			startActivityForResult(new Intent(DriveActivity.this, LocationMapActivity.class), addressRequestCode);
			break;
		case R.id.btn_drive_submit:
			// Network is checked again on each submit, not only in onCreate.
			if (!CheckNetUtil.isNetworkAvailable(context)) {
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			} else {

				String tel = drive_et_tel.getText().toString().trim();
				String name = drive_et_name.getText().toString().trim();

				// Checks run in order: name, phone, phone format, then location; the first failure
				// shows one toast and stops, so no request is sent.
				if (TextUtils.isEmpty(name)) {
					showToast("请填写姓名");
					return;
				}
				if (TextUtils.isEmpty(tel)) {
					showToast("请填写电话");
					return;
				}
				if (!UtilOfRegExValidate.isMobilePhone(tel)) {
					showToast("请填写正确的手机号");
					return;
				}
				// For example, if the picker returned no "lat", lat is 9999 here and the order is
				// blocked.
				if (lat == 9999 || lng == 9999 || TextUtils.isEmpty(address)) {
					showToast("获取位置失败，请重新获取。");
					return;
				}
				addOrder(name, address, tel, String.valueOf(lng), String.valueOf(lat));
			}
			break;
		}

	}

	/**
	 * Shows pd, then posts the order; both callbacks dismiss it, and a "0001" result opens the
	 * success screen for a result while any other result shows a failure toast.
	 */
	public void addOrder(String name, String address, String tel, String lng, String lat) {
		pd.show();
		String url = "http://api.carservice.example:8080/101.1/daijia/daijia_insertDjOrder";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", user.id);
		params.put("name", name);
		params.put("address", address);
		params.put("addressLng", lng);
		params.put("addressLat", lat);
		params.put("mobile", tel);
		params.put("deviceType", "3");
		// Only the local hour and minute are sent, for example "14:05", with no date.
		params.put("requestTime", new SimpleDateFormat("HH:mm").format(new Date()));
		MyAsyncTask myAsyncTask = new MyAsyncTask(this, url, true);
		myAsyncTask.setAsyncCallBack(new MyAsyncTask.AsyncAdapter(this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				String result;
				try {
					// getString throws JSONException when "result" is absent; it is caught below
					// after pd was already dismissed, so the spinner does not stay on screen.
					result = jsonObject.getString("result");
					if ("0001".equals(result)) {
						Intent intent = new Intent(DriveActivity.this, DriveSucceedActivity.class);
						startActivityForResult(intent, DriveSucceedRequestCode);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						ToastUtil.defaultToast(getBaseContext(), "提交失败，请稍后重试!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				pd.dismiss();
				myToast("请求失败，请稍后重试！");
			}
		});
		myAsyncTask.execute(params);

	}

	/**
	 * Shows its own spinner pv while it asks the server for this user's first-booking discount,
	 * and dismisses it in both callbacks.
	 */
	public void ifFristDriving() {
		pv = new ProgressDialog(this);
		pv.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pv.setMessage("正在加载...");
		pv.show();
		String url = "http://api.carservice.example:8080/101.1/daijia/daijia_selDjOrdersByUid";
		HashMap<String, String> params = new HashMap<String, String>();
		// The uid comes from UserBean.getUserInstance(), not from the user field that initView
		// loaded.
		params.put("uid", UserBean.getUserInstance().id);
		MyAsyncTask myAsyncTask = new MyAsyncTask(this, url);
		myAsyncTask.setAsyncCallBack(new MyAsyncTask.AsyncAdapter(this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pv.dismiss();
				String result;
				try {
					result = jsonObject.getString("result");
					if ("0001".equals(result)) {
						YHPrice = jsonObject.getString("data_info");
						// The label is hidden when the discount or the user id is "0"; for
						// example, data_info "10" with another id shows "首次预约优惠10元".
						if ("0".equals(YHPrice) || "0".equals(user.id)) {
							tv_frist_youhui.setVisibility(View.GONE);
						} else {
							tv_frist_youhui.setVisibility(View.VISIBLE);
							tv_frist_youhui.setText("首次预约优惠" + YHPrice + "元");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				pv.dismiss();
			}
		});
		myAsyncTask.execute(params);

	}
}
