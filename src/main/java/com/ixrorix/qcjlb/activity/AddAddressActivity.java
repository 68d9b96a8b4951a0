/*
 * Collects a new shipping address from a form, checks the fields one by one and submits them
 * through AddressBean.getAddAddress. Tapping the region text opens GetCityActivity for a result,
 * and onActivityResult stores the province, city and county ids it returns; submit needs the first
 * two. A successful submit returns RESULT_OK and closes the screen so the caller can reload its
 * list. A failed submit shows a toast and leaves the screen open.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.util.UtilOfRegExValidate;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import org.json.JSONObject;

/**
 * 
 * 添加收货地址类
 *
 */
public class AddAddressActivity extends BaseActivity implements
View.OnClickListener {

	private TextView tv_paddress;// 省市区

	private CheckBox checkbox;// 默认

	private Button btn_submit;

	private EditText et_name;// 联系人

	private EditText et_tel;// 电话

	private EditText et_address;// 街道

	private EditText et_zipno;// 邮编

	/**
	 * Only onActivityResult fills this from the region picker. Until a region is picked it stays
	 * empty, and submit stops at the region check.
	 */
	private String provence = "";// 省id

	private String city = "";// 市id

	/**
	 * The picker may leave this empty or null. The submit step turns either case into "-1" before
	 * sending.
	 */
	private String zone = "";// 区县id

	private String name = "";// 收件人

	private String tel = "";// 收货人电话

	private String address = "";// 街道

	private String zipno = "";// 邮编

	private String isDefault = "";// 是否是默认地址 0默认 1否

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		getSupportActionBar().hide();
		getMyActionBar(context, "添加收货地址", 10010);
		initView();
	}

	public void initView() {
		tv_paddress = (TextView) findViewById(R.id.tv_paddress);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		et_zipno = (EditText) findViewById(R.id.et_zipno);
		tv_paddress.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_paddress:
			startActivityForResult(
					new Intent(AddAddressActivity.this,
							GetCityActivity.class), 101);
			break;
		case R.id.btn_submit:

			// Every field is read and trimmed again on each tap, so input made only of spaces
			// counts as empty.
			name = et_name.getText().toString().trim();
			tel = et_tel.getText().toString().trim();
			address = et_address.getText().toString().trim();
			zipno = et_zipno.getText().toString().trim();
			// The checks run in form order and stop at the first failure, which gets the error and
			// the focus. For example, an empty name is reported even when the phone number is also
			// wrong.
			if (name.isEmpty()) {
				et_name.setError("请输入姓名");
				et_name.requestFocus();
				return;
			} else if (tel.isEmpty()) {
				et_tel.setError("请输入手机号");
				et_tel.requestFocus();
				return;
			} else if (!UtilOfRegExValidate.isMobilePhone(tel)) {
				et_tel.setError("请检查手机号!");
				et_tel.requestFocus();
				return;
			} else if (provence.isEmpty() || city.isEmpty()) {
				myToast("请选择省市区");
				return;
			} else if (address.isEmpty()) {
				et_address.setError("请输入街道地址");
				et_address.requestFocus();
				return;
			} else if (zipno.isEmpty()) {
				et_zipno.setError("请输入邮编");
				et_zipno.requestFocus();
				return;
			} else if (zipno.length() != 6) {
				et_zipno.setError("请输入六位邮编");
				et_zipno.requestFocus();
				return;
			}

			if (checkbox.isChecked()) {
				isDefault = "0";
			} else {
				isDefault = "1";
			}

			// A missing county is sent as "-1". AddressActivity treats "-1" as no county when it
			// draws each row.
			if (zone == null || zone.isEmpty()) {
				zone = "-1";
			}

			submitAddress(name, address, zipno, tel, provence, city, zone,
					isDefault);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交收货地址
	 */
	private void submitAddress(String name, String address, String zipno,
			String tel, String pronid, String cityid, String zoneid,
			String isdef) {
		// Only the success and failure callbacks dismiss the progress dialog.
		pd.show();
		AddressBean.getAddAddress(context,
				new MyAsyncTask.IAsyncListener() {

					@Override
					public void onAsyncSucceed(int requestCode,
							JSONObject jsonObject) {
						pd.dismiss();
						myToast("添加成功");
						// RESULT_OK makes AddressActivity's onActivityResult reload the address
						// list.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onAsyncPerExecute() {

					}

					@Override
					public void onAsyncNetworkDisconnect() {

					}

					@Override
					public void onAsyncFailed(int requestCode,
							JSONObject jsonObject) {
						pd.dismiss();
						myToast("操作失败，请稍后重试！");
					}

					@Override
					public void onAsyncEndExecute(int requestCode,
							JSONObject jsonObject) {

					}

				}, name, address, zipno, tel, pronid, cityid, zoneid, isdef);
	}

	/**
	 * 回调
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestcode,
			final int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only result code 100 for request 101 is accepted. Any other reply, such as a back press,
		// keeps the previous selection and ids.
		if (requestcode == 101 && resultcode == 100) {
			tv_paddress.setText(data.getStringExtra("address"));
			provence = data.getStringExtra("pro");
			city = data.getStringExtra("city");
			zone = data.getStringExtra("zone");
		}
	}

}
