/*
 * Shows two order lists in a two-page ViewPager: page 0 holds orders from
 * DjOrderBean.getAllDjOrders and page 1 holds orders from ReviewOrderBean.getOrderList, each with
 * its own empty-state text. onCreate builds the screen only when CheckNetUtil reports a network.
 * Otherwise it shows the no_wifi layout and leaves pd, the pager and every list field unset.
 * initViewPager inflates both pages into listViews before starting both loads, because each load
 * looks up its list and empty text inside those inflated pages. Tapping a row opens the matching
 * detail activity. The two tab labels switch pages, and the page-change listener restyles the
 * labels to match.
 */
package com.ixrorix.qcjlb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;
import com.ixrorix.qcjlb.bean.DjOrderBean;
import com.ixrorix.qcjlb.bean.ReviewOrderBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "MyServiceActivity";
	private BaseAdapter<DjOrderBean> adapter_fir;
	private BaseAdapter<ReviewOrderBean> adapter_sec;
	private LinearLayout service_viewpager_layout;
	private TextView tv_daijia;
	private TextView tv_nianshen;
	private TextView tv_service_null1;
	private TextView tv_service_null2;
	private List<View> listViews;
	private ViewPager viewpager;
	private XListView lv_service_fir;
	private XListView lv_service_sec;
	private ProgressDialog pd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// With no network the method stops after the toast, and none of initView, initViewPager or
		// the loads run.
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.my_service_activity);
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在加载...");
			initView();
			initViewPager();
		}
	}

	public void initView() {
		tv_daijia = (TextView) findViewById(R.id.tv_daijia);
		service_viewpager_layout = (LinearLayout) findViewById(R.id.service_viewpager_layout);
		tv_nianshen = (TextView) findViewById(R.id.tv_nianshen);
		// Tab index 0 is the page for getAllDjOrders orders and 1 the page for getOrderList
		// orders. Each tap jumps the pager straight to that page.
		tv_daijia.setOnClickListener(new MyOnClickListener(0));
		tv_nianshen.setOnClickListener(new MyOnClickListener(1));
		service_viewpager_layout.setOnClickListener(this);
	}

	private void initViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();
		// Order matters: getViewDataFir reads index 0 of listViews and getViewDataSec reads index
		// 1.
		listViews.add(mInflater.inflate(R.layout.my_service_pager_fir, null));
		listViews.add(mInflater.inflate(R.layout.my_service_pager_sec, null));
		viewpager.setAdapter(new MyViewPagerAdapter(listViews));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Both pages load at once. Both requests show the same dialog, and the first answer to
		// arrive dismisses it.
		getViewDataFir();
		getViewDataSec();
	}

	// 第一个代驾数据立即加载
	public void getViewDataFir() {
		// Both pages use the id tv_service_null for their empty text. Looking it up inside each
		// page's own view keeps the two apart.
		lv_service_fir = (XListView) listViews.get(0).findViewById(
				R.id.lv_service_fir);
		tv_service_null1 = (TextView) listViews.get(0).findViewById(
				R.id.tv_service_null);
		lv_service_fir.setPullRefreshEnable(true);
		lv_service_fir.setFooterDividersEnabled(false);
		// Load more stays off, and the request below takes no page argument, so all orders arrive
		// in one response.
		lv_service_fir.setPullLoadEnable(false);
		
		adapter_fir = new BaseAdapter<DjOrderBean>(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				final DjOrderBean bean = beans.get(position);
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(MyServiceActivity.this)
							.inflate(R.layout.my_service_item, null);
					holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
					holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
					holder.tv_order_static = (TextView) convertView.findViewById(R.id.tv_order_static);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.tv_order_no.setText("订单号：" + bean.order_id);
				holder.tv_order_time.setText(bean.create_time);
				// A new listener is set on every bind, so a recycled row opens the order it now
				// shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(MyServiceActivity.this,DjOrderContentActivity.class);
						// The detail screen receives six separate extras read from the bean's
						// public fields, not the bean itself.
						intent.putExtra("order_id", bean.order_id);
						intent.putExtra("create_time", bean.create_time);
						intent.putExtra("name", bean.name);
						intent.putExtra("mobile", bean.mobile);
						intent.putExtra("address", bean.address);
						intent.putExtra("amount", bean.amount);
						MyServiceActivity.this.startActivity(intent);
						}
					});
				return convertView;
			}

			class Holder {
				TextView tv_order_no;
				TextView tv_order_time;
				TextView tv_order_static;
			}
		};
	//第一个请求的是代驾的数据
		getDjOrderInfo();
	}

	private void getDjOrderInfo() {
		pd.show();
		// The user id is read from the UserBean singleton when the request starts. The super
		// callbacks run first in each override, before this class touches the views.
		DjOrderBean.getAllDjOrders(this, new MyAsyncTask.AsyncAdapter(MyServiceActivity.this) {
					@Override
					public void onAsyncSucceed(int requestCode,JSONObject jsonObject) {
						super.onAsyncSucceed(requestCode, jsonObject);
						pd.dismiss();
						List<DjOrderBean> beans = null;
						try {
							JSONArray arr = jsonObject.getJSONArray("data_info");
							if(!"[]".equals(arr)&&arr.length()!=0){
								 // Gson parses the data_info text again as a List<DjOrderBean>.
								 // The anonymous TypeToken subclass carries the generic element
								 // type that a plain class literal would lose.
								 beans = new Gson().fromJson(jsonObject.getString("data_info"), new TypeToken<List<DjOrderBean>>() {}.getType());
							} else {
								 beans = null;
							}
							// An empty array leaves beans null, so it falls through to the empty
							// text, just as a parsed but empty list does.
							if (beans != null && beans.size() >= 1) {
								lv_service_fir.setVisibility(View.VISIBLE);
								tv_service_null1.setVisibility(View.GONE);
								adapter_fir.setbeans(beans);
								adapter_fir.notifyDataSetChanged();
								lv_service_fir.setAdapter(adapter_fir);
							} else {
								lv_service_fir.setVisibility(View.GONE);
								tv_service_null1.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lv_service_fir.setVisibility(View.GONE);
							tv_service_null1.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
						super.onAsyncFailed(requestCode, jsonObject);
						pd.dismiss();
						// Only requestCode 500 adds a toast. Every failure hides the list and
						// shows the empty text.
						if (requestCode == 500) {
							myToast("亲，服务器正在偷懒...");
						}
						lv_service_fir.setVisibility(View.GONE);
						tv_service_null1.setVisibility(View.VISIBLE);
					}
				}, UserBean.getUserInstance().id);
	}

	// 年审数据预加载
	public void getViewDataSec() {
		lv_service_sec = (XListView) listViews.get(1).findViewById(R.id.lv_service_sec);
		tv_service_null2 = (TextView) listViews.get(1).findViewById(R.id.tv_service_null);
		lv_service_sec.setPullRefreshEnable(true);
		lv_service_sec.setFooterDividersEnabled(false);
		lv_service_sec.setPullLoadEnable(false);
		adapter_sec = new BaseAdapter<ReviewOrderBean>(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				final ReviewOrderBean bean = beans.get(position);
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(MyServiceActivity.this).inflate(R.layout.my_service_item, null);
					holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
					holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
					holder.tv_order_static = (TextView) convertView.findViewById(R.id.tv_order_static);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.tv_order_no.setText("订单号：" + bean.orderNo);
				holder.tv_order_time.setText(bean.yuyuetime);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MyServiceActivity.this,ReviewOrderContentActivity.class);
						// Passing the whole bean through putExtra requires ReviewOrderBean to be
						// Serializable or Parcelable. The detail screen reads it back under the
						// key ReviewOrderBean.
						intent.putExtra("ReviewOrderBean", bean);
						startActivity(intent);
						// Slides the detail screen in from the right while this one leaves to the
						// left.
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
				});
				return convertView;
			}

			class Holder {
				TextView tv_order_no;
				TextView tv_order_time;
				TextView tv_order_static;
			}
		};
		getReviewOrderList();
	}

	public void getReviewOrderList() {
		pd.show();
		ReviewOrderBean.getOrderList(this, new MyAsyncTask.AsyncAdapter(
				MyServiceActivity.this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				List<ReviewOrderBean> beans = null;
				try {
					if ("暂无数据".equals(jsonObject.getJSONArray("data_info"))) {
						beans = null;
					} else {
						// Converts the data_info array into ReviewOrderBean objects through
						// JsonBeanUtil, instead of the Gson path used for the first page.
						beans = JsonBeanUtil.beansFromJsonArray(jsonObject.getJSONArray("data_info"), ReviewOrderBean.class);
					}
					// The adapter gets its beans and is notified before it is attached, and the
					// list becomes visible only when at least one order came back.
					if (beans != null && beans.size() >= 1) {
						lv_service_sec.setVisibility(View.VISIBLE);
						tv_service_null2.setVisibility(View.GONE);
						adapter_sec.setbeans(beans);
						adapter_sec.notifyDataSetChanged();
						lv_service_sec.setAdapter(adapter_sec);
					} else {
						lv_service_sec.setVisibility(View.GONE);
						tv_service_null2.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lv_service_sec.setVisibility(View.GONE);
					tv_service_null2.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				pd.dismiss();
				// Unlike the first page, this page shows no toast on any failure. It only shows
				// its empty text.
				lv_service_sec.setVisibility(View.GONE);
				tv_service_null2.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the action bar title each time the screen comes back to the front.
		getMyActionBar(this, "代驾年审");
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Jumps the pager to the fixed page index given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// The selected page's tab gets white text on that page's background drawable, choice1
			// for page 0 and choice2 for page 1, and the other tab turns green. Only two pages
			// exist, so no other position is handled.
			switch (position) {
			case 0:
				service_viewpager_layout
						.setBackgroundResource(R.drawable.choice1);
				tv_daijia.setTextColor(getResources().getColor(R.color.white));
				tv_nianshen.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				service_viewpager_layout
						.setBackgroundResource(R.drawable.choice2);
				tv_daijia.setTextColor(getResources().getColor(R.color.green));
				tv_nianshen.setTextColor(getResources().getColor(R.color.white));
				break;
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
}
