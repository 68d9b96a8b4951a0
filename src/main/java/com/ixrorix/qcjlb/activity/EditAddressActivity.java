/*
 * Edits an existing shipping address passed in as an AddressBean. The form is prefilled from that
 * bean, and the province, city and county ids can be replaced through GetCityActivity. The submit
 * method validates the fields and posts the update with xUtils HttpUtils. On a "0001" result it
 * returns RESULT_OK and closes. The isDefault string is kept in step with the checkbox both by the
 * listener and again at submit.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.UtilOfRegExValidate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑地址
 * 
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tv_paddress;
	private EditText et_name;
	private EditText et_tel;
	private EditText et_address;
	private EditText et_zipno;

	/**
	 * These ids are prefilled from the entity and replaced by the GetCityActivity result; submit
	 * needs province and city to be non-empty.
	 */
	private String provence = "";
	private String city = "";
	private String zone = "";
	private String name = "";
	private String tel = "";
	private String address = "";
	private String zipno = "";
	private CheckBox checkbox;
	/**
	 * In this class "0" means default: a checked box maps to "0" and an unchecked box maps to "1".
	 */
	private String isDefault = "1";
	private AddressBean entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		getSupportActionBar().hide();
		getMyActionBar(context, "修改收货地址");
		// The "entity" extra is required; without it entity is null and getProvinceId throws
		// NullPointerException.
		entity = (AddressBean) getIntent().getSerializableExtra("entity");
		provence = entity.getProvinceId();
		city = entity.getCityId();
		zone = entity.getCountyId();
		isDefault = entity.getIsDefault();
		initView();
	}

	public void initView() {
		tv_paddress = (TextView) findViewById(R.id.tv_paddress);
		et_name = (EditText) findViewById(R.id.et_name);

		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		et_zipno = (EditText) findViewById(R.id.et_zipno);
		tv_paddress.setOnClickListener(this);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		// A null isDefault, or any value other than "0", leaves the box unchecked.
		if (isDefault != null && isDefault.equals("0")) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		checkbox.setOnCheckedChangeListener(this);
		et_name.setText(entity.getName());
		et_tel.setText(entity.getMobile());

		// The county name is appended only when it is non-null, non-empty and not the literal text
		// "null"; with county "null" the label ends in two tabs after the city.
		tv_paddress.setText(entity.getProvinceName() + "\t\t" + entity.getCityName() + "\t\t" + ((!"null".equals(entity.getCountyName())&&entity.getCountyName()!=null&&!entity.getCountyName().isEmpty())?entity.getCountyName():""));

		et_address.setText(entity.getAddress());
		et_zipno.setText(entity.getZipcode());
	}

	/**
	 * 提交修改
	 * 
	 * @param view
	 */
	public void submit(View view) {
		name = et_name.getText().toString().trim();
		tel = et_tel.getText().toString().trim();
		address = et_address.getText().toString().trim();
		zipno = et_zipno.getText().toString().trim();

		// Checks run in field order; the first failure sets an error on that field and returns
		// before any request is sent.
		if (name.isEmpty()) {
			et_name.setError("请输入姓名");
			return;
		}
		if (tel.isEmpty()) {
			et_tel.setError("请输入手机号");
			return;
		}
		if (!UtilOfRegExValidate.isMobilePhone(tel)) {
			et_tel.setError("请检查手机号!");
			return;
		}
		if (address.isEmpty()) {
			et_address.setError("请输入街道地址");
			return;
		}
		if (zipno.isEmpty()) {
			et_zipno.setError("请输入邮编");
			return;
		}
		// The zip code must be exactly six characters after trimming; its characters are not
		// checked here.
		if (zipno.length() != 6) {
			et_zipno.setError("请输入六位邮编");
			return;
		}

		// isDefault is derived again from the checkbox, so the box state is what gets sent.
		if(checkbox.isChecked()){
			isDefault = "0";
		}else{
			isDefault = "1";
		}
		// Province and city are checked only after every text field passes, so this toast shows
		// only then.
		if (provence.isEmpty() || city.isEmpty()) {
			myToast("请选择省市区");
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", UserBean.getUserInfo(context).id);
		params.addBodyParameter("name", name);
		params.addBodyParameter("address", address);
		params.addBodyParameter("zipcode", zipno);
		params.addBodyParameter("mobile", tel);
		params.addBodyParameter("provinceId", provence);
		params.addBodyParameter("cityId", city);
		// An empty or null county is sent as "-1".
		params.addBodyParameter("countyId", zone != null && !zone.isEmpty() ? zone : "-1");
		params.addBodyParameter("isDefault", isDefault);
		params.addBodyParameter("versionCode", AppInfo.getVersionCode(context)+"");
		params.addBodyParameter("biaoshi", "android");
		// adressId ties the update to the address being edited.
		params.addBodyParameter("adressId", entity.getAdressId());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.carservice.example:8080/101.1/address_updateaddress", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// A "0001" result returns RESULT_OK and finishes; any other result shows a toast;
				// a reply that won't parse is only printed, so the user sees nothing.
				String resStr = response.result;
				try {
					String result = new JSONObject(resStr).getString("result");
					if ("0001".equals(result)) {
						myToast("修改成功");
						setResult(RESULT_OK);
						finish();
					} else {
						showToast("对不起，好像出错啦，请稍后重试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 点击选择地址
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_paddress:
			// Request code 101 pairs with the check in onActivityResult.
			startActivityForResult(new Intent(this, GetCityActivity.class), 101);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only request 101 with result code 100 updates the selection; any other result keeps the
		// current label and ids.
		if (requestcode == 101 && resultcode == 100) {
			tv_paddress.setText(data.getStringExtra("address"));
			provence = data.getStringExtra("pro");
			city = data.getStringExtra("city");
			zone = data.getStringExtra("zone");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This keeps isDefault in step with the box as it changes, and submit derives it again
		// before sending.
		if(isChecked){
			isDefault = "0";
		}else{
			isDefault = "1";
		}
	}
}
