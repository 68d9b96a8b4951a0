/*
 * Shows one order and drives the action on it. The items arrive in the launching intent as
 * serialized group and child lists. The address, invoice choice and shipping rates are fetched
 * from the server by order number. That callback fills the address and invoice views, picks a
 * shipping rate from the address, adds it to the item total and sets ifok, which gates the single
 * action button. The sign extra decides what the button does: pay, confirm receipt or go to
 * review. Paying first confirms the order on the server, then starts an Alipay thread whose
 * outcome callbacks show result dialogs.
 */
package com.ixrorix.qcjlb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyAdapter;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.bean.OrderBean;
import com.ixrorix.qcjlb.config.alipay.AliPayConfig;
import com.ixrorix.qcjlb.config.alipay.AlipayThread;
import com.ixrorix.qcjlb.config.alipay.PayResult;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;
import com.ixrorix.qcjlb.util.ViewUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener, SingleDataReturnListener<String>,
		AlipayThread.AliPayStatusListener {

	private MyAdapter adapter = null;// 自定义ExpandableListView的适配器
	/**
	 * One inner list per entry in groups; each map holds its OrderBean under the key "child",
	 * which the price and payment loops read.
	 */
	private List<List<Map<String, OrderBean>>> list_data = new ArrayList<List<Map<String, OrderBean>>>();
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();;
	private ExpandableListView myExpandableListView = null;
	private Button btn_nowpay;

	private LinearLayout layout_address;
	private TextView confirm_num_price;// 合计
	/**
	 * Starts as the intent's price extra. Once the order detail arrives it is replaced by item
	 * total plus shipping fee, and that value is what payNow sends.
	 */
	private Double moneySum = 0.0;// 总费用
	/**
	 * Shipping rates parsed from the detail response: the city rate, the province rate and the
	 * rate for other regions; one of them is copied into fee.
	 */
	private Double citySum = 0.0;
	private Double proSum = 0.0;
	private Double counSum = 0.0;
	private String orderSn = "";
	private String province = "";
	private String city = "";
	private String zone = "";
	private String addressId = "";
	/**
	 * Order number returned by the detail response; it, not the intent's orderSn, is used for
	 * order confirmation and for the payment request.
	 */
	private String orderSn64 = "";
	private String sign = "";
	private AddressBean address;// 收货地址

	/**
	 * Set true only after the detail response parses fully, and false on request failure or a JSON
	 * error; onClick does nothing but show a toast until it is true.
	 */
	private Boolean ifok = false; // 判断当前界面数据是否可支付

	private BitmapUtils bitmapUtils;

	private TextView count_money_with_ems_tv, need_bill_tv;
	private TextView address_detail_tv, address_detailer_tv, address_mobile_tv,
			address_name_tv, ems_fee_tv;
	/**
	 * Locale.US keeps a dot as the decimal separator, so getSelectedNumPrice can parse the
	 * formatted text back with Double.parseDouble.
	 */
	private DecimalFormat df = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.US));// 最多保留2位小数
	private Double fee = 0.0;
	/**
	 * Reused buffers; getSubmitData clears them before each fill, so a retried payment does not
	 * repeat item text.
	 */
	private StringBuffer goodsNames = new StringBuffer();
	private StringBuffer goodsDetail = new StringBuffer();
	private LinearLayout bill_title_layout;
	private TextView order_bill_title_et;
	/**
	 * Invoice code set by data(): "0" for none, "1" for personal, otherwise "2".
	 */
	private String bill = "0";

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_info);
		getSupportActionBar().hide();
		getMyActionBar(context, "订单详情");

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_loading);

		orderSn = getIntent().getStringExtra("orderSn");
		moneySum = getIntent().getDoubleExtra("price", 0);
		// sign must be read before initView, which picks the button label from it.
		sign = getIntent().getStringExtra("sign");
		// initView runs before the detail request because the response callback writes into the
		// views it looks up.
		initView();

		// 获取订单详情（含地址信息）
		getOrderDetail(orderSn);

		groups.clear();
		list_data.clear();
		// The intent's lists replace the field lists rather than filling them, so the adapter, the
		// totals and the receipt hand-off all share these objects.
		groups = (List<Map<String, String>>) getIntent().getSerializableExtra(
				"groups");
		list_data = (List<List<Map<String, OrderBean>>>) getIntent()
				.getSerializableExtra("list_data");
		adapter = new MyAdapter(getApplicationContext(), groups, list_data, 1);

		myExpandableListView.setAdapter(adapter);

		// Every group is expanded before ViewUtil.setListViewHeight runs.
		if (adapter != null && groups.size() != 0) {
			for (int ii = 0; ii < groups.size(); ii++) {
				myExpandableListView.expandGroup(ii);
			}
		}
		ViewUtil.setListViewHeight(myExpandableListView);
		// Shows the item total without shipping; the total with shipping appears only after the
		// detail response.
		confirm_num_price.setText(getSelectedNumPrice() + "元");
	}

	// 获取订单详情（含地址信息）
	private void getOrderDetail(String orderno) {
		pd.show();

		OrderBean.getOrderDetail(context, new MyAsyncTask.IAsyncListener() {

			@Override
			public void onAsyncPerExecute() {

			}

			@Override
			public void onAsyncNetworkDisconnect() {
				pd.dismiss();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				ifok = false;
				myToast("请求失败，请稍后重试！");
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					// Every field is read with getString, so a missing key throws JSONException,
					// which leaves ifok false and the views partly filled.
					JSONObject json = jsonObject.getJSONObject("data_info");
					province = json.getString("provinceName");
					city = json.getString("cityName");
					zone = json.getString("countyName");
					addressId = json.getString("adressId");
					orderSn64 = json.getString("orderSn");

					citySum = Double.parseDouble(json
							.getString("shippingFeeCitypostage"));
					proSum = Double.parseDouble(json
							.getString("shippingFeeProvincepostage"));
					counSum = Double.parseDouble(json
							.getString("shippingFeeCountrypostage"));

					// bill "0" hides the invoice title row, "2" shows it labelled personal, and
					// any other value shows it labelled company; the title text is set only when
					// it is non-empty.
					if ("0".equals(json.getString("bill"))) {
						need_bill_tv.setText("发票：不需要");
						bill_title_layout.setVisibility(View.GONE);
					} else if ("2".equals(json.getString("bill"))) {
						need_bill_tv.setText("发票：个人");

						if (json.getString("invoice_title") != null
								&& !json.getString("invoice_title").isEmpty()) {
							order_bill_title_et.setText(json
									.getString("invoice_title"));
						}
						bill_title_layout.setVisibility(View.VISIBLE);
					} else {
						need_bill_tv.setText("发票：公司");

						if (json.getString("invoice_title") != null
								&& !json.getString("invoice_title").isEmpty()) {
							order_bill_title_et.setText(json
									.getString("invoice_title"));
						}
						bill_title_layout.setVisibility(View.VISIBLE);
					}

					address_detail_tv.setText(province + "\t" + city + "\t"
							+ zone);
					address_detailer_tv.setText(json.getString("address"));
					address_mobile_tv.setText(json.getString("mobile"));
					address_name_tv.setText("姓名:" + json.getString("name"));

					// The rate is picked by name match, city first. For example, a city of 济南市
					// takes citySum whatever the province, another city in 山东省 takes proSum, and
					// anything else takes counSum.
					if (city.contains("济南")) {
						ems_fee_tv.setText(String.valueOf(citySum) + "元");
						fee = citySum;
					} else if (province.contains("山东")) {
						ems_fee_tv.setText(String.valueOf(proSum) + "元");
						fee = proSum;
					} else {
						ems_fee_tv.setText(String.valueOf(counSum) + "元");
						fee = counSum;
					}

					// 运费计算出来才能得到最终价格
					moneySum = getSelectedNumPrice() + fee;
					// moneySum is the item total plus fee; for example, items at 19.98 and a fee
					// of 10.0 give 29.98, shown through df.
					count_money_with_ems_tv.setText("总额（含运费）："
							+ df.format(moneySum) + "元");

					ifok = true;
				} catch (JSONException e) {
					e.printStackTrace();
					ifok = false;
				}
			}
		}, orderno);
	}

	private void initView() {
		myExpandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
		myExpandableListView.setGroupIndicator(null);

		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		btn_nowpay = (Button) findViewById(R.id.btn_nowpay);
		btn_nowpay.setOnClickListener(this);

		confirm_num_price = (TextView) findViewById(R.id.confirm_num_price);

		need_bill_tv = (TextView) findViewById(R.id.need_bill_tv);
		bill_title_layout = (LinearLayout) findViewById(R.id.bill_title_layout);

		address_detail_tv = (TextView) findViewById(R.id.address_detail_tv);
		address_mobile_tv = (TextView) findViewById(R.id.address_mobile_tv);
		address_name_tv = (TextView) findViewById(R.id.address_name_tv);
		ems_fee_tv = (TextView) findViewById(R.id.ems_fee_tv);
		count_money_with_ems_tv = (TextView) findViewById(R.id.count_money_with_ems_tv);
		address_detailer_tv = (TextView) findViewById(R.id.address_detailer_tv);

		order_bill_title_et = (TextView) findViewById(R.id.order_bill_title_et);

		// 按订单状态设置按钮文字
		if ("0".equals(sign)) {
			// sign "0" means pay, "1" confirm receipt and "2" review; any other value only
			// relabels the button, and onClick does nothing for it.
			btn_nowpay.setText("去付款");
		} else if ("1".equals(sign)) {
			btn_nowpay.setText("确认收货");
		} else if ("2".equals(sign)) {
			btn_nowpay.setText("去评价");
		} else {
			btn_nowpay.setText("已完成");
		}

	}

	/**
	 * Confirms the order on the server and starts payment only when that succeeds; on failure the
	 * server's data_info text is shown.
	 */
	private void orderConfirm(String orderSn) {
		OrderBean.orderConfirm(context, new MyAsyncTask.IAsyncListener() {

			@Override
			public void onAsyncPerExecute() {

			}

			@Override
			public void onAsyncNetworkDisconnect() {

			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				try {
					showToast(jsonObject.getString("data_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				// payNow does not use its View argument, so null is passed.
				payNow(null);
			}
		}, orderSn);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_nowpay: // 去付款
			if (ifok) {
				if ("0".equals(sign)) {
					// Uses orderSn64 from the detail response, which is filled in because ifok is
					// true.
					orderConfirm(orderSn64);

				} else if ("1".equals(sign)) {
					// 确认收货
					intent = new Intent(this, ReceiptActivity.class);
					intent.putExtra("groups", (Serializable) groups);
					intent.putExtra("list_data", (Serializable) list_data);
					intent.putExtra("sign", "orderbean");
					// FLAG_ACTIVITY_FORWARD_RESULT hands ReceiptActivity's result to whichever
					// activity started this one for a result, since this one finishes right away.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					finish();
				} else if ("2".equals(sign)) {
					// 去评价跳转
					intent = new Intent(this, MyOrderActivity.class);
					intent.putExtra("pager", 3);
					startActivity(intent);
					finish();
				}
			} else {
				myToast("订单信息不完整，请稍后重试！");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the item text, then builds the Alipay order string from the current moneySum
	 * (formatted to at most two decimals) and orderSn64. This activity, which implements the pay
	 * status listener, is handed to the thread.
	 */
	public void payNow(final View v) {

		getSubmitData();
		String orderInfo = AliPayConfig.getOrderInfo(goodsNames.toString(),
				goodsDetail.toString(), df.format(moneySum), orderSn64);
		AlipayThread ap = new AlipayThread(orderInfo, this, this);
		ap.start();
	}

	/**
	 * 总价
	 */
	private Double getSelectedNumPrice() {
		// Sums quantity times unit price over every child of every group; a null quantity counts
		// as zero. The sum is rounded through df, e.g. 3 × 3.333 = 9.999 formats as "10" and
		// returns 10.0.
		Double sum = 0.0;
		for (int i = 0; i < list_data.size(); i++) {
			List<Map<String, OrderBean>> childs = list_data.get(i);
			for (int ii = 0; ii < childs.size(); ii++) {
				OrderBean order = childs.get(ii).get("child");
				String num = order.getNums();
				Double price = Double.parseDouble(order.getPrice());
				sum += (Integer.valueOf((num == null ? "0" : num)) * price);
			}
		}
		return Double.parseDouble(df.format(sum));
	}

	/**
	 * 拼接支付用的商品名称和描述
	 */
	private void getSubmitData() {
		// Clearing first matters because payFail's retry calls payNow again on the same buffers.
		goodsNames.setLength(0);
		goodsDetail.setLength(0);
		for (int i = 0; i < list_data.size(); i++) {
			List<Map<String, OrderBean>> childs = list_data.get(i);
			for (int ii = 0; ii < childs.size(); ii++) {
				OrderBean order = childs.get(ii).get("child");

				// Names are order numbers separated by spaces; details are name and price pairs.
				goodsNames.append(order.getOrderNo() + " ");
				goodsDetail.append(order.getOrderName() + " "
						+ order.getPrice() + " ");
			}

		}
	}

	@Override
	public void data(String t) {
		// Shows the returned text as the invoice label and maps it to a bill code by comparing it
		// with the string resources.
		need_bill_tv.setText(t);
		if (getString(R.string.bill_no_need).equals(t)) {
			bill_title_layout.setVisibility(View.GONE);
			bill = "0";
		} else if (getString(R.string.bill_need_person).equals(t)) {
			bill_title_layout.setVisibility(View.VISIBLE);
			bill = "1";
		} else {
			bill_title_layout.setVisibility(View.VISIBLE);
			bill = "2";
		}
	}

	@Override
	public void paySuccess(PayResult payResult) {
		// The dialog cannot be cancelled, so its button is the only way out; it opens the order
		// list at pager 2 and closes this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		View view = getLayoutInflater().inflate(R.layout.pay_succeed, null);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		Button lookOrderBtn = (Button) view.findViewById(R.id.btn_lookOrder);
		lookOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到订单界面
				Intent intent = new Intent(OrderDetailActivity.this,
						MyOrderActivity.class);
				intent.putExtra("pager", 2);
				startActivity(intent);

				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public void payFail(PayResult payResult) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		View view = getLayoutInflater().inflate(R.layout.pay_failed, null);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		// Two ways out: view the order list at pager 1 and close this screen, or retry payNow,
		// which rebuilds the order string from the current state and keeps this screen open.
		Button checkOrderBtn = (Button) view.findViewById(R.id.btn_checkOrder);
		Button payre = (Button) view.findViewById(R.id.btn_payre);
		checkOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转订单界面    待付款
				Intent intent = new Intent(OrderDetailActivity.this,
						MyOrderActivity.class);
				intent.putExtra("pager", 1);
				startActivity(intent);

				dialog.dismiss();
				finish();
			}
		});
		payre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 再次支付
				payNow(v);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void payWaiting2Confirm(PayResult payResult) {

	}
}
