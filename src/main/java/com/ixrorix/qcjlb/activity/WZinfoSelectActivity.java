/*
 * Shows the user's saved cars in a pull-to-refresh list so one can be chosen for a lookup. The car
 * list comes from the static cache CarInfoBean.carInfoBeans when that is filled, and otherwise
 * from a server request whose JSON rows are parsed into the shared carInfoBeans list. Both paths
 * end by posting message 11, which rebuilds the adapter and stops the refresh spinner. The add
 * button opens CarInfoActivity for a result and reloads on success. Tapping a row's look button
 * passes that car's fields to WZInfoActivity.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.WZinfoSelectAdapter;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WZinfoSelectActivity extends BaseActivity implements
	XListView.IXListViewListener, View.OnClickListener, OnAdpterItemClickListener, View.OnTouchListener {
	
	/**
	 * Car rows shown in the list; the adapter and the item-click handler both index into this same
	 * list by position.
	 */
	private String TAG = "WZinfoSelectActivity";
	private WZinfoSelectAdapter adapter;
	private XListView lv_carInfos;
	private TextView lv_carInfoEmpty;
	private Button btn_topic;
	
	private List<CarInfoBean> carInfoBeans = new ArrayList<CarInfoBean>();

	private Handler handler;
	
	/**
	 * Request code for the add-car screen; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	private static final int Add = 111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// With no network the list layout is never inflated and initView is skipped, so the list
		// fields stay null for this instance.
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.wzinfo_select_activity);
			initView();
		}
		getMyActionBar(this, "选择车辆");
	}

	public void initView() {
		btn_topic = (Button) findViewById(R.id.btn_topic);
		
		btn_topic.setText("添加");
		btn_topic.setVisibility(View.VISIBLE);
		
		lv_carInfos = (XListView) findViewById(R.id.lv_carInfos);
		lv_carInfoEmpty = (TextView)findViewById(R.id.lv_carInfoEmpty);
		lv_carInfos.setPullLoadEnable(false);
		lv_carInfos.setPullRefreshEnable(true);
		lv_carInfos.setXListViewListener(this);
		
		btn_topic.setOnClickListener(this);
		
		// Message 11 is the single point where the list is redrawn: a new adapter is built over
		// the current carInfoBeans and the pull-to-refresh state is reset.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 11:
					adapter = new WZinfoSelectAdapter(
							WZinfoSelectActivity.this, carInfoBeans, WZinfoSelectActivity.this);
					lv_carInfos.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					onLoaded();
					break;
				}
			}
		};
		
		if(!CheckNetUtil.isNetworkAvailable(context)){
			ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			lv_carInfos.setVisibility(View.GONE);
			lv_carInfoEmpty.setVisibility(View.VISIBLE);
		} else {
			// Uses the cached list when it has entries, so the request runs only when the cache is
			// null or empty.
			if(CarInfoBean.carInfoBeans == null || CarInfoBean.carInfoBeans.isEmpty())
				getCarInfos();
			else {
				carInfoBeans = CarInfoBean.carInfoBeans;
				handler.sendEmptyMessage(11);
			}
		}
	}
	
	/**
	 * Shows the progress dialog and requests the car list; each callback dismisses the dialog
	 * before touching the views.
	 */
	private void getCarInfos() {
		pd.show();
		CarInfoBean.getCarInfo(WZinfoSelectActivity.this, new MyAsyncTask.AsyncAdapter(
				this) {
					@Override
					public void onAsyncFailed(int requestCode,
							JSONObject jsonObject) {
						super.onAsyncFailed(requestCode, jsonObject);
						pd.dismiss();
						// Only failure code 500 swaps in the empty view; other failures leave the
						// list as it was.
						if(requestCode == 500) {
							lv_carInfos.setVisibility(View.GONE);
							lv_carInfoEmpty.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAsyncSucceed(int requestCode,
							JSONObject jsonObject) {
						super.onAsyncSucceed(requestCode, jsonObject);
						pd.dismiss();
						try {
							carInfoBeans.clear();
							// The "data_info" value is read as a string and then parsed as a JSON
							// array; a missing key or a non-array value throws into the catch
							// below.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("data_info"));
							for(int i=0; i<jsonArray.length(); i++) {
								JSONObject object = (JSONObject)jsonArray.get(i);
								// The plate number is upper-cased when parsed, so "ab123" is
								// stored and later passed on as "AB123".
								CarInfoBean carInfoBean = new CarInfoBean(object.getString("id"), 
										object.getString("member_car_number").toUpperCase(), 
										object.getString("member_car_num"), 
										object.getString("member_car_s"), 
										object.getString("member_car_brand_type"), 
										object.getString("member_car_t"),
										object.getString("member_car_brand_type_id"),
										object.getString("member_car_t_id"),
										object.getString("member_car_s_id"));
								carInfoBeans.add(carInfoBean);
							}
							// Stores the freshly parsed list as the cache so that reopening this
							// screen skips the request.
							CarInfoBean.carInfoBeans = carInfoBeans;
							if(carInfoBeans.size() == 0) {
								lv_carInfos.setVisibility(View.GONE);
								lv_carInfoEmpty.setVisibility(View.VISIBLE);
							} else {
								lv_carInfos.setVisibility(View.VISIBLE);
								lv_carInfoEmpty.setVisibility(View.GONE);
							}
							handler.sendEmptyMessage(11);
						} catch (JSONException e) {
							e.printStackTrace();
							lv_carInfos.setVisibility(View.GONE);
							lv_carInfoEmpty.setVisibility(View.VISIBLE);
							handler.sendEmptyMessage(11);
						}
					}
				});
	}

	/**
	 * 获取回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Add && resultCode == RESULT_OK) {
			getCarInfos();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topic:
			Intent intent = new Intent(WZinfoSelectActivity.this, CarInfoActivity.class);
			startActivityForResult(intent, Add);
			break;
		}
	}

	@Override
	public void onRefresh() {
		getCarInfos();
	}

	@Override
	public void onLoadMore() {}

	/**
	 * Called after every redraw so that both pull indicators stop; the refresh time label comes
	 * from the time() helper in the parent class.
	 */
	private void onLoaded() {
		lv_carInfos.stopLoadMore();
		lv_carInfos.stopRefresh();
		lv_carInfos.setRefreshTime(time());
	}

	@Override
	public void OnClick(int position, int id, boolean isCheck, String info) {
		switch (id) {
		case R.id.bt_look:
			Intent intent = new Intent(WZinfoSelectActivity.this, WZInfoActivity.class);
			intent.putExtra("chepai", carInfoBeans.get(position).memberCarNumber);
			intent.putExtra("chexi", carInfoBeans.get(position).memberCarT);
			intent.putExtra("chexing", carInfoBeans.get(position).memberCarS);
			intent.putExtra("chejia", carInfoBeans.get(position).memberCarNum);
			startActivity(intent);
			break;
		}
	}
}
