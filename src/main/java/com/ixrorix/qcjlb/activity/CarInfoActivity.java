/*
 * Collects a car's plate, VIN and brand/series/model choice, then submits them as one record.
 * Brand, series and model are each picked in a child activity started for result, and
 * onActivityResult stores the returned object and clears every choice below it. The series picker
 * needs a brand with an id and the model picker a series with an id, so the choices are made in
 * that order. On submit the form is checked, a CarInfoBean is built from the stored objects and
 * view text and sent through CarInfoBean.SubCarInfo. On success the activity returns RESULT_OK and
 * finishes.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CarBrand;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.bean.CarModel;
import com.ixrorix.qcjlb.bean.CarSeries;
import com.ixrorix.qcjlb.dialog.ShowImageDialog;
import com.ixrorix.qcjlb.util.InputLowerToUpper;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import org.json.JSONObject;

/**
 * 我的车辆信息
 */
public class CarInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CarInfoActivity";
	private ImageView img_help;
	private TextView tv_cardBrand;// 品牌
	private TextView tv_carSeries;// 车系
	private TextView tv_carModel;// 车型
	private EditText et_carVIN;//车架号
	private EditText et_cardNum;// 车牌号码
	private Button bt_carInfoSub;// 提交按钮
	private TextView tv_carinfo_chepaihao;// 车牌前面汉字
	private LinearLayout ll_cardBrand, ll_carSeries, ll_carModel;
	/**
	 * Prefix chosen in the grid popup; submission reads the prefix back from
	 * tv_carinfo_chepaihao's text, not from this field.
	 */
	private String chepaihao = "鲁>";
	/**
	 * Request codes must stay distinct because onActivityResult tells the three pickers apart only
	 * by them.
	 */
	private static final int CarBrandRequset = 10;// 选择品牌
	private static final int CarSeriesRequest = 11; // 选择车系
	private static final int CarModelRequest = 12;// 选择车型
	/**
	 * Set only from picker results and reset to null when a choice above them changes; null means
	 * not chosen yet.
	 */
	private CarBrand carBrand = null;
	private CarSeries carSeries = null;
	private CarModel carModel = null;
	private String cardNum;
	private String carVIN;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();// 隐藏action_bar
		setContentView(R.layout.mine_car_info);
		getMyActionBar(this, "添加车辆");// myActionBar
		ScrollView mine_car_background = (ScrollView) findViewById(R.id.mine_car_background);// 获取底层的布局
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		et_cardNum.setTransformationMethod(new InputLowerToUpper());/* 设置输入的小写字母自动变为大写 */
		et_carVIN = (EditText) findViewById(R.id.et_carVIN);/* 车架号  */
		tv_cardBrand = (TextView) findViewById(R.id.tv_cardBrand);
		tv_carSeries = (TextView) findViewById(R.id.tv_carSeries);
		tv_carModel = (TextView) findViewById(R.id.tv_carModel);
		tv_carinfo_chepaihao = (TextView) findViewById(R.id.tv_carinfo_chepaihao);
		ll_cardBrand = (LinearLayout) findViewById(R.id.ll_cardBrand);
		ll_carSeries = (LinearLayout) findViewById(R.id.ll_carSeries);
		ll_carModel = (LinearLayout) findViewById(R.id.ll_carModel);
		bt_carInfoSub = (Button) findViewById(R.id.bt_carInfoSub);
		img_help = (ImageView) findViewById(R.id.img_help);
		// 为底层布局设置触摸监听
		mine_car_background.setOnTouchListener(this);
		tv_carinfo_chepaihao.setOnClickListener(this);
		ll_cardBrand.setOnClickListener(this);
		ll_carSeries.setOnClickListener(this);
		ll_carModel.setOnClickListener(this);
		bt_carInfoSub.setOnClickListener(this);
		img_help.setOnClickListener(this);// 加入已事件响应

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 显示车牌省份简称选择弹出框
		case R.id.tv_carinfo_chepaihao:
			// Hides the soft keyboard before the popup opens; peekDecorView returns null while the
			// window has no decor view, hence the null check.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			View contentView = getLayoutInflater().inflate(
					R.layout.tab_home_select_city, null);

			// The last argument makes the popup focusable, so it takes touches and key events away
			// from the window beneath it.
			final PopupWindow popupWindow = new PopupWindow(contentView,/*
																		 * 设置PopupWindow弹出窗体大小
																		 */
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			GridView mGridView = (GridView) contentView
					.findViewById(R.id.gridView2);
			// Items come from a string-array resource; a tap stores the item, shows it with a
			// trailing ▼ and closes the popup.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.tab_home_select_city_item, R.id.tv_city_pro,
					getResources().getStringArray(R.array.chepai_frist));

			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					chepaihao = adapter.getItem(position);
					tv_carinfo_chepaihao.setText(chepaihao + "▼");
					popupWindow.dismiss();
				}
			});
			Button btn = (Button) contentView.findViewById(R.id.btn_select_cancle);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					popupWindow.dismiss();

				}
			});
			/* 设置popupwindow外部可点击 */
			popupWindow.setOutsideTouchable(true);

			popupWindow.setAnimationStyle(R.style.popbottom2topAnimation);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

			// 设置透明背景
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			 popupWindow.showAsDropDown(v);

			break;

		// The brand picker has no precondition; its result arrives with code CarBrandRequset.
		case R.id.ll_cardBrand:
			Intent intent = new Intent(this, CarBrandActivity.class);
			startActivityForResult(intent, CarBrandRequset);
			
			break;
		case R.id.ll_carSeries:
			// A series list needs the brand's id, so without a chosen brand only a toast is shown;
			// the brand travels as a Serializable extra under the key CarSeriesActivity reads.
			if (carBrand != null && carBrand.getId() != null)
			{
				Intent seriesIntent = new Intent(this, CarSeriesActivity.class);
				seriesIntent.putExtra("carBrand", carBrand);
				startActivityForResult(seriesIntent, CarSeriesRequest);
			}
			else						
				showToast("请先选择汽车品牌");

			break;
		case R.id.ll_carModel:
			// Same rule one level down: the model picker gets the chosen series under "carSeries"
			// and needs its id.
			if (carSeries != null && carSeries.getId() != null)
			{
				Intent modelIntent = new Intent(this, CarModelActivity.class);
				modelIntent.putExtra("carSeries", carSeries);
				startActivityForResult(modelIntent, CarModelRequest);
			}
			else
				showToast("请先选择车系");

			break;
		// Checks run in order (network, plate, brand, series, model, VIN), and the first failure
		// returns with an error or toast before anything is sent.
		case R.id.bt_carInfoSub:

			// 网络判断
			if (!CheckNetUtil.isNetworkAvailable(context)) {
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
				return;
			}
			cardNum = et_cardNum.getText().toString().trim();

			if (TextUtils.isEmpty(cardNum)) {
				et_cardNum.setError("车牌号不能为空");
				et_cardNum.requestFocus();
				return;
			}
			// These checks read the shown text rather than the stored objects, so the model's
			// no-models placeholder text passes.
			if (tv_cardBrand.getText().toString().trim().isEmpty()) {
				myToast("请选择品牌");
				return;
			}
			if (tv_carSeries.getText().toString().trim().isEmpty()) {
				myToast("请选择车系");
				return;
			}
			
			
			if (tv_carModel.getText().toString().trim().isEmpty()) {
				myToast("请选择车型");
				return;
			}
			//车架号
			carVIN = et_carVIN.getText().toString().trim();
			if (TextUtils.isEmpty(carVIN)) {
				et_carVIN.setError("车架号不能为空");
				et_carVIN.requestFocus();
				return;
			}

			CarInfoBean bean = new CarInfoBean();
			bean.memberCarBrandType = carBrand.getCar_name();
			bean.memberCarNum = carVIN;
			// The plate is the first character of the prefix view's text plus the typed number,
			// e.g. view text "X▼" and input "A12345" give "XA12345".
			bean.memberCarNumber = tv_carinfo_chepaihao.getText().toString().trim().subSequence(0, 1) + cardNum;
			
			bean.memberCarT = carSeries.getType_name();
			// The placeholder is shown only after the model picker reported failure, when carModel
			// was not set, so a single space is sent instead of reading it.
			if ("该车系暂无车型".equals(tv_carModel.getText().toString().trim()))
				bean.memberCarS = " ";
			else
				bean.memberCarS = carModel.getCar_name();
			// The success callback alone sets RESULT_OK and closes the screen, letting the caller
			// act on the new car.
			CarInfoBean.SubCarInfo(this, new MyAsyncTask.AsyncAdapter(this) {
				@Override
				public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
					super.onAsyncSucceed(requestCode, jsonObject);
					showToast("添加成功！");
					setResult(RESULT_OK);
					CarInfoActivity.this.finish();
				}
			}, bean);
			break;
		case R.id.img_help:
			new ShowImageDialog(context, R.drawable.helpcenter).show();
			break;

		}
	}

	/**
	 * Each block checks its own request code and RESULT_OK, so a cancelled picker changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 显示选择的品牌
		if (requestCode == CarBrandRequset && resultCode == RESULT_OK) {
			carBrand = (CarBrand) data.getSerializableExtra("carBrand");
			tv_cardBrand.setText(carBrand.getCar_name());
			// A new brand invalidates the chosen series, so its text and object are cleared.
			if (carSeries != null) {
				tv_carSeries.setText("");
				carSeries = null;
			}
			// The model text is cleared even when carModel is null, because the no-models
			// placeholder has no object behind it.
			if ((carModel != null) || (!tv_carModel.getText().toString().trim().isEmpty())) {
				tv_carModel.setText("");
				carModel = null;
			}
		}
		// 显示选择的车系
		if (requestCode == CarSeriesRequest && resultCode == RESULT_OK) {
			// A new series invalidates the chosen model in the same way.
			carSeries = (CarSeries) data.getSerializableExtra("carSeries");
			tv_carSeries.setText(carSeries.getType_name());
			if ((carModel != null) || (!tv_carModel.getText().toString().trim().isEmpty())) {
				tv_carModel.setText("");
				carModel = null;
			}
		}
		// 显示选择的车型
		if (requestCode == CarModelRequest && resultCode == RESULT_OK) {

			// CarModelActivity sends sign "-1" with no carModel extra when its load fails, so the
			// extra is read only in the other case.
			if ("-1".equals(data.getStringExtra("sign")))
				tv_carModel.setText("该车系暂无车型");
			else {
				carModel = (CarModel) data.getSerializableExtra("carModel");
				tv_carModel.setText(carModel.getCar_name());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This title replaces the one set in onCreate each time the activity resumes.
		getMyActionBar(this, "添加车辆信息");
	}
}
