/*
 * Lists the user's cars from the server in a pull-to-refresh list, with an add button and per-row
 * edit and delete actions. getCarInfos parses the "data_info" JSON array into carInfoBeans, shares
 * that list through the static CarInfoBean.carInfoBeans, and sends message 11. The handler then
 * builds a new MyCarsAdapter and ends the refresh state. Adding and editing open other activities
 * for a result, and a RESULT_OK reply reloads the list. Deleting goes through a confirm dialog
 * whose confirm callback deletes the car and then reloads.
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
import com.ixrorix.qcjlb.adapter.MyCarsAdapter;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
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

/**
 * 我的爱车界面
 */
public class MyCarsActivity extends BaseActivity implements XListView.IXListViewListener,OnAdpterItemClickListener, View.OnTouchListener, ConFirmAndCancelListener<String> {
	private String TAG="MyCarsActivity";
	
	private Button btn_topic;
	private XListView lv_carInfos;
	private TextView tv_empty;

	private MyCarsAdapter adapter;
	private Handler handler;
	/**
	 * Request codes used to tell the add and edit results apart in onActivityResult. Both reload
	 * the list on RESULT_OK.
	 */
	private static final int Add=111;
	private static final int Edit=112;
	private Button btn_del;
	
	//车辆列表
	private List<CarInfoBean> carInfoBeans=new ArrayList<CarInfoBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// When offline, only the no-network layout is set and initView never runs. The title bar
		// is still set after this branch.
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");	
		} else {
			setContentView(R.layout.activity_mycars);
			initView();//初始化控件
		}
		// 获取标题栏
		getMyActionBar(this, "我的爱车");
	}
	
	public void initView() {
		btn_topic=(Button)findViewById(R.id.btn_topic);
		btn_topic.setText("添加");
		btn_topic.setVisibility(View.VISIBLE);
		lv_carInfos=(XListView)findViewById(R.id.lv_carInfos2);
		tv_empty=(TextView)findViewById(R.id.tv_empty);
		lv_carInfos.setPullLoadEnable(false);
		lv_carInfos.setPullRefreshEnable(true);
		// Pulling down calls onRefresh, which runs getCarInfos again; load-more stays disabled.
		lv_carInfos.setXListViewListener(this);
		btn_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MyCarsActivity.this, CarInfoActivity.class), Add);
			}
		});
		
		getCarInfos();
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				switch (msg.what) {
				// Message 11 is sent only from getCarInfos when the server returns a non-empty
				// array.
				case 11:
					adapter=new MyCarsAdapter(MyCarsActivity.this, carInfoBeans, MyCarsActivity.this);
					lv_carInfos.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					onLoaded();
					lv_carInfos.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		if(!CheckNetUtil.isNetworkAvailable(context)){
			ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			lv_carInfos.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取车辆
	 */
	private void getCarInfos() {
		pd.show();
		CarInfoBean.getCarInfo(this, new MyAsyncTask.AsyncAdapter(this){
			
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				MyCarsActivity.this.pd.dismiss();
				// A 500 code is shown as "no cars"; other failure codes leave the list and empty
				// view as they were.
				if (requestCode==500) {
					lv_carInfos.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				MyCarsActivity.this.pd.dismiss();
				try {
					// Clearing happens before parsing, so an empty reply also empties the list. If
					// a row fails to parse, only the rows read before it remain.
					carInfoBeans.clear();
					// "data_info" is read as a string and parsed again, so it must contain JSON
					// array text.
					JSONArray jsonArray=new JSONArray(jsonObject.getString("data_info"));
					if("[]".equals(jsonArray)||jsonArray.length()<=0){
						lv_carInfos.setVisibility(View.GONE);
						tv_empty.setVisibility(View.VISIBLE);
					}else{
						lv_carInfos.setVisibility(View.VISIBLE);
						tv_empty.setVisibility(View.GONE);
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject object=(JSONObject) jsonArray.get(i);
							CarInfoBean bean=new CarInfoBean(
									object.getString("id"),
									object.getString("member_car_number").toUpperCase(), 
									object.getString("member_car_num"),
									object.getString("member_car_s"),
									object.getString("member_car_brand_type"),
									object.getString("member_car_t"),
									object.getString("member_car_brand_type_id"),
									object.getString("member_car_t_id"),
									object.getString("member_car_s_id")
									);
							carInfoBeans.add(bean);
						}
						// This assigns the same list object, not a copy, so later clears and
						// refills here also change what CarInfoBean.carInfoBeans holds.
						CarInfoBean.carInfoBeans=carInfoBeans;
						handler.sendEmptyMessage(11);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes reload only on RESULT_OK. A cancelled add or edit leaves the list unchanged.
		switch (requestCode) {
		case Add:
			if(resultCode==RESULT_OK){
				getCarInfos();
			}
			break;
		case Edit:
			if(resultCode==RESULT_OK){
				getCarInfos();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void OnClick(int position, int id, boolean isCheck,String info) {
		switch (id) {
		case R.id.bt_edit:
			Intent intent=new Intent(MyCarsActivity.this, EditCarInfo.class);
			intent.putExtra("carInfoBean", carInfoBeans.get(position));
			startActivityForResult(intent, Edit);
			break;
		case R.id.bt_del:
			//删除车辆信息
			new ConFirmAndCancelDialog<String>(context, this, "删除车辆", "确认删除该车辆？", "确认", "取消",carInfoBeans.get(position).id).show();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		getCarInfos();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private void onLoaded(){
		lv_carInfos.stopLoadMore();
		lv_carInfos.stopRefresh();
		lv_carInfos.setRefreshTime(time());
	}

	@Override
	public void confirm(String id) {
		CarInfoBean.delCarInfo(this, new MyAsyncTask.AsyncAdapter(this){
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				ToastUtil.defaultToast(MyCarsActivity.this.context, "删除车辆信息失败！");
			}
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				ToastUtil.defaultToast(MyCarsActivity.this.context, "删除车辆信息成功！");
				getCarInfos();
			}
		},id);
	}

	/**
	 * Dismissing the dialog with cancel takes no action.
	 */
	@Override
	public void cancel(String cancel) {
	}
}
