/*
 * Lets the user edit a stored car record: the plate prefix, plate digits, last six VIN characters,
 * brand, series and model. The record arrives as a serialized CarInfoBean extra and fills the
 * fields in onCreate. Brand, series and model are picked in three child activities started for
 * result, and each picker is gated on the level above it. onActivityResult clears the lower levels
 * whenever a higher one changes. On submit the fields are validated, copied back into the same
 * bean and sent through CarInfoBean.UpdateCarInfo, and success returns RESULT_OK and closes the
 * screen.
 */
package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CarBrand;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.bean.CarModel;
import com.ixrorix.qcjlb.bean.CarSeries;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask.AsyncAdapter;

import org.json.JSONObject;

public class EditCarInfo extends BaseActivity implements OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = EditCarInfo.class.getSimpleName();
	private TextView tv_carinfo_chepaihao;
	private EditText et_cardNum;
	private EditText et_carVIN;
	private TextView tv_cardBrand;
	private TextView tv_carSeries;
	private TextView tv_carModel;
	/**
	 * Single-character plate prefix. It defaults to 鲁 and is replaced by the first character of an
	 * existing plate or by a pick from the prefix popup; only its first character is used when the
	 * plate is rebuilt on submit.
	 */
	private String chepaihao = "鲁";
	private LinearLayout ll_cardBrand;
	private LinearLayout ll_carSeries;
	private LinearLayout ll_carModel;
	private Button bt_carInfoSub;
	// 获取到的车牌号
	private String cardNum;
	// 获取到的车牌识别码
	private String carVIN;
	/**
	 * Brand, series and model chosen in this session. They stay null when the screen opens with
	 * existing data, so picking a series needs a brand picked here first, even when a brand name
	 * is already shown.
	 */
	private CarBrand carBrand = null;
	private CarSeries carSeries = null;
	private CarModel carModel = null;
	private CarInfoBean carInfo;
	/**
	 * Request codes that tell the three picker results apart in onActivityResult.
	 */
	private static final int CarBrandRequset = 10;
	private static final int CarSeriesRequest = 11;
	private static final int CarModelRequest = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_edit_carinfo);

		ScrollView mine_car_background = (ScrollView) findViewById(R.id.mine_car_background);
		carInfo = (CarInfoBean) getIntent().getSerializableExtra("carInfoBean");
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		et_carVIN = (EditText) findViewById(R.id.et_carVIN);
		tv_cardBrand = (TextView) findViewById(R.id.tv_cardBrand);
		tv_carSeries = (TextView) findViewById(R.id.tv_carSeries);
		tv_carModel = (TextView) findViewById(R.id.tv_carModel);
		tv_carinfo_chepaihao = (TextView) findViewById(R.id.tv_carinfo_chepaihao);

		ll_cardBrand = (LinearLayout) findViewById(R.id.ll_cardBrand);
		ll_carSeries = (LinearLayout) findViewById(R.id.ll_carSeries);
		ll_carModel = (LinearLayout) findViewById(R.id.ll_carModel);
		bt_carInfoSub = (Button) findViewById(R.id.bt_carInfoSub);

		mine_car_background.setOnTouchListener(this);
		tv_carinfo_chepaihao.setOnClickListener(this);
		ll_cardBrand.setOnClickListener(this);
		ll_carSeries.setOnClickListener(this);
		ll_carModel.setOnClickListener(this);
		bt_carInfoSub.setOnClickListener(this);
		if (carInfo != null) {
			// The stored plate is split into its first character and the rest. For 鲁A12345 the
			// prefix is 鲁 and the edit field gets A12345.
			chepaihao = carInfo.memberCarNumber.substring(0, 1);
			tv_carinfo_chepaihao.setText(carInfo.memberCarNumber.substring(0, 1) + "▼");
			et_cardNum.setText(carInfo.memberCarNumber.substring(1));
			tv_cardBrand.setText(carInfo.memberCarBrandType);
			// memberCarS holds the model name and memberCarT the series name, matching the
			// assignments made on submit.
			tv_carModel.setText(carInfo.memberCarS);
			tv_carSeries.setText(carInfo.memberCarT);
			et_carVIN.setText(carInfo.memberCarNum);
		} else {
			// Without a passed-in record the submit button is made non-clickable.
			bt_carInfoSub.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_carinfo_chepaihao:
			// Hides the soft keyboard before the prefix popup opens. peekDecorView returns null
			// when the window has no decor yet, and then this step is skipped.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			View contentView = getLayoutInflater().inflate(R.layout.tab_home_select_city, null);
			// The popup is focusable (last argument true) so it takes the grid taps. It spans the
			// screen width and wraps its height.
			final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			GridView mGridView = (GridView) contentView.findViewById(R.id.gridView2);

			// Grid of plate prefixes from the chepai_frist string array. A tap stores the prefix
			// in chepaihao, shows it with the ▼ marker and closes the popup.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tab_home_select_city_item,
					R.id.tv_city_pro, getResources().getStringArray(R.array.chepai_frist));
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					chepaihao = adapter.getItem(position);

					tv_carinfo_chepaihao.setText(chepaihao + "▼");
					popupWindow.dismiss();
				}
			});
			// 取消按钮
			Button btn = (Button) contentView.findViewById(R.id.btn_select_cancle);
			// 设置按钮的点击事件
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupWindow.setOutsideTouchable(true);
			// 动画效果 从底部弹起
			popupWindow.setAnimationStyle(R.style.popbottom2topAnimation);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// A background drawable is set so touches outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// 在弹出位置的最左边
			popupWindow.showAsDropDown(v);

			break;
		case R.id.ll_cardBrand:
			Intent intent = new Intent(this, CarBrandActivity.class);
			startActivityForResult(intent, CarBrandRequset);
			break;
		case R.id.ll_carSeries:
			// The series list depends on the brand, so it opens only when a brand with an id was
			// picked in this session. The brand is passed along as the carBrand extra.
			if ((carBrand != null) && (carBrand.getId() != null)) {
				intent = new Intent(this, CarSeriesActivity.class);
				intent.putExtra("carBrand", carBrand);
				startActivityForResult(intent, CarSeriesRequest);
			} else {
				showToast("请先选择汽车品牌");
			}
			break;
		case R.id.ll_carModel:
			// Likewise, the model list needs a series with an id, which is passed as the carSeries
			// extra.
			if ((carSeries != null) && (carSeries.getId() != null)) {
				intent = new Intent(this, CarModelActivity.class);
				intent.putExtra("carSeries", carSeries);
				startActivityForResult(intent, CarModelRequest);
			} else {
				showToast("请先选择车系");
			}
			break;
		case R.id.bt_carInfoSub:
			// The network check runs before any field validation, so offline taps only show the
			// toast.
			if (!CheckNetUtil.isNetworkAvailable(context)) {
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
				break;
			}
			// The plate field holds everything after the prefix and must be exactly six characters
			// once trimmed, for example A12345. The VIN field must also be exactly six. Only the
			// first failing check is reported.
			if ((TextUtils.isEmpty(et_cardNum.getText().toString().trim()))
					|| (et_cardNum.getText().toString().trim().length() != 6)) {
				et_cardNum.setError("车牌号不正确");
				et_cardNum.requestFocus();
			} else if ((TextUtils.isEmpty(et_carVIN.getText().toString().trim()))
					|| (et_carVIN.getText().toString().trim().length() != 6)) {
				et_carVIN.setError("车架号后6位不正确");
				et_carVIN.requestFocus();
			} else if (TextUtils.isEmpty(tv_cardBrand.getText().toString().trim())) {
				myToast("汽车品牌不能为空");
			} else if (TextUtils.isEmpty(tv_carSeries.getText().toString().trim())) {
				myToast("车系不能为空");
			} else if (TextUtils.isEmpty(tv_carModel.getText().toString().trim())) {
				myToast("汽车型号不能为空");
			} else {
				// 车型名 memberCarS
				if ("该车系暂无车型".equals(tv_carModel.getText().toString().trim())) {
					carInfo.memberCarS = " ";
				} else {
					carInfo.memberCarS = tv_carModel.getText().toString().trim();
				}
				// 车系名，例如：悦动 memberCarT
				carInfo.memberCarT = tv_carSeries.getText().toString().trim();
				// 车品牌
				carInfo.memberCarBrandType = tv_cardBrand.getText().toString().trim();
				// 车架号
				carInfo.memberCarNum = et_carVIN.getText().toString().trim();
				// 车牌号
				carInfo.memberCarNumber = chepaihao.subSequence(0, 1) + et_cardNum.getText().toString().trim().toUpperCase();
				// The plate assigned just above is prefix plus the upper-cased field, so 鲁 and
				// a12345 give 鲁A12345. The update runs asynchronously, and only the success
				// callback is overridden here.
				CarInfoBean.UpdateCarInfo(this, new AsyncAdapter(this) {
					@Override
					public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
						super.onAsyncSucceed(requestCode, jsonObject);
						showToast("修改成功");
						// RESULT_OK tells the calling screen that the record changed.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}, carInfo);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回的品牌
		if ((requestCode == CarBrandRequset) && (resultCode == Activity.RESULT_OK)) {
			// A new brand makes any chosen series and model stale, so both labels and objects are
			// cleared. The label check also covers values shown from the passed-in record, where
			// the objects are still null.
			carBrand = (CarBrand) data.getSerializableExtra("carBrand");
			tv_cardBrand.setText(carBrand.getCar_name());
			if ((carSeries != null) || (!tv_carSeries.getText().toString().trim().isEmpty())) {
				tv_carSeries.setText("");
				carSeries = null;
			}
			if ((carModel != null) || (!tv_carModel.getText().toString().trim().isEmpty())) {
				tv_carModel.setText("");
				carModel = null;
			}
		}
		// A new series clears the model in the same way.
		if ((requestCode == CarSeriesRequest) && (resultCode == Activity.RESULT_OK)) {
			carSeries = (CarSeries) data.getSerializableExtra("carSeries");
			tv_carSeries.setText(carSeries.getType_name());
			if ((carModel != null) || (!tv_carModel.getText().toString().trim().isEmpty())) {
				tv_carModel.setText("");
				carModel = null;
			}
		}
		if ((requestCode == CarModelRequest) && (resultCode == Activity.RESULT_OK)) {
			// A sign extra of "-1" means the series has no models. The placeholder text is shown
			// and carModel is not set.
			if ("-1".equals(data.getStringExtra("sign"))) {
				tv_carModel.setText("该车系暂无车型");
			} else {
				carModel = (CarModel) data.getSerializableExtra("carModel");
				tv_carModel.setText(carModel.getCar_name());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets up the custom title bar each time the screen resumes.
		getMyActionBar(this, "修改车辆信息");
	}
}
