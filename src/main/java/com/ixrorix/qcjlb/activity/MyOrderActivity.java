/*
 * Shows the user's product orders in four swipeable tabs: all orders, and orders whose status code
 * is "0", "1" or "2" (the tab comments call these pending payment, pending receipt and pending
 * review). When the network is up, onCreate wires the tab labels and calls getData. getData's
 * async callback parses the server rows into OrderBean objects, initData groups them by order
 * number, and only then does initViewPager build the four pages. Each page is an
 * ExpandableListView backed by a MyAdapter whose sign value picks the layouts and click actions.
 * Row buttons open detail, receipt or review screens, and onActivityResult reloads everything and
 * chooses the tab to show.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;
import com.ixrorix.qcjlb.bean.OrderBean;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * One list per tab page; each is looked up again from the freshly inflated page every time
	 * initViewPager runs.
	 */
	private ExpandableListView list_a;
	private ExpandableListView list_b;
	private ExpandableListView list_c;
	private ExpandableListView list_d;
	private String TAG="MyOrderActivity";
	/**
	 * Flat rows from the last successful response, one per goods line, so several rows can share
	 * an order number; initData builds every grouped list from it.
	 */
	private List<OrderBean> orderbeans=new ArrayList<OrderBean>();
	private MyAdapter adapter_a=null;
	private MyAdapter adapter_b=null;
	private MyAdapter adapter_d=null;
	private ViewPager viewpager;
	private List<View> listViews;
	private TextView tv_order1,tv_order2,tv_order3,tv_order4;
	private LinearLayout order_viewpager_layout;
	/**
	 * Children for the all-orders tab: one inner list per distinct order number, each entry a map
	 * holding its bean under the key "child"; after initData, index i here matches index i in
	 * groups.
	 */
	private List<List<Map<String, OrderBean>>> list_type=new ArrayList<List<Map<String,OrderBean>>>();
	/**
	 * Children for the status "0", "1" and "2" tabs, built the same way as list_type but only from
	 * rows with that status.
	 */
	private List<List<Map<String, OrderBean>>> data_b=new ArrayList<List<Map<String,OrderBean>>>();
	private List<List<Map<String, OrderBean>>> data_c=new ArrayList<List<Map<String,OrderBean>>>();
	private List<List<Map<String, OrderBean>>> data_d=new ArrayList<List<Map<String,OrderBean>>>();
	/**
	 * Holds the single order handed to a detail or receipt screen as a Serializable extra; each
	 * click clears and refills it, and getData clears it again.
	 */
	private List<List<Map<String, OrderBean>>> data_s=new ArrayList<List<Map<String,OrderBean>>>();
	/**
	 * Order numbers gathered per status in initData, with one entry per row at first and
	 * deduplicated afterwards.
	 */
	private List<String> types=new ArrayList<String>();
	private List<String> types_b=new ArrayList<String>();
	private List<String> types_c=new ArrayList<String>();
	private List<String> types_d=new ArrayList<String>();
	/**
	 * Group rows for each tab, each a map whose "group" key holds an order number; each is kept
	 * the same length as its children list, so the adapter indexes both with one group position.
	 */
	private List<Map<String,String>> groups=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> groups_b=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> groups_c=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> groups_d=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> groups_s=new ArrayList<Map<String,String>>();
	private MyAdapter adapter_c;
	/**
	 * Running totals for the payment row of one order; getChildView resets both to zero after
	 * showing a total, so the next order starts from zero.
	 */
	private double sumprice=0.00;
	private int sumnums=0;
	/**
	 * Tab index 0..3 to show after the next load, taken from the "pager" extra (default 0) and
	 * changed by onActivityResult.
	 */
	private int pagerno=0;
	/**
	 * Placeholder shown instead of the list on a page whose tab has no orders.
	 */
	private LinearLayout order_empty_a;
	private LinearLayout order_empty_b;
	private LinearLayout order_empty_c;
	private LinearLayout order_empty_d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getSupportActionBar().hide();
		// Without a network the no_wifi layout is shown and neither initView nor getData runs; the
		// action bar is still set up on both paths.
		if(!CheckNetUtil.isNetworkAvailable(MyOrderActivity.this)){
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		}else{
			setContentView(R.layout.my_order_activity);
			// Read before getData because initViewPager, reached from the request callback, uses
			// it to pick the first tab.
			pagerno=getIntent().getIntExtra("pager", 0);
			initView();
			getData();
		}
		getMyActionBar(MyOrderActivity.this,"商品订单",1000);
	}
	
	/**
	 * Finds the four tab labels in my_order_activity, so it must run after that layout is set;
	 * each label moves the pager to its own fixed index. onActivityResult calls it again before
	 * reloading.
	 */
	public void initView(){
		tv_order1=(TextView) findViewById(R.id.tv_order1);
		tv_order2=(TextView) findViewById(R.id.tv_order2);
		tv_order3=(TextView) findViewById(R.id.tv_order3);
		tv_order4=(TextView) findViewById(R.id.tv_order4);
		order_viewpager_layout=(LinearLayout) findViewById(R.id.order_viewpager_layout);
		tv_order1.setOnClickListener(new MyOnClickListener(0));
		tv_order2.setOnClickListener(new MyOnClickListener(1));
		tv_order3.setOnClickListener(new MyOnClickListener(2));
		tv_order4.setOnClickListener(new MyOnClickListener(3));
		order_viewpager_layout.setOnClickListener(this);
	}
	
	/**
	 * Must run after initData, because getViewA to getViewD build adapters from the grouped lists.
	 * Each call inflates four new pages and sets a new pager adapter, so a reload replaces the old
	 * views rather than updating them.
	 */
	private void initViewPager(){
		LayoutInflater mInflater=getLayoutInflater();
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		listViews=new ArrayList<View>();
		listViews.add(mInflater.inflate(R.layout.my_order_pager_a, null));
		listViews.add(mInflater.inflate(R.layout.my_order_pager_b, null));
		listViews.add(mInflater.inflate(R.layout.my_order_pager_c, null));
		listViews.add(mInflater.inflate(R.layout.my_order_pager_d, null));
		getViewA();
		getViewB();
		getViewC();
		getViewD();
		viewpager.setAdapter(new MyViewPagerAdapter(listViews));
		// Highlights the starting tab with the same rules as onPageSelected; for example pagerno 2
		// gives the choice_3 background, a white third label and green other labels.
		if(pagerno==0){
			order_viewpager_layout.setBackgroundResource(R.drawable.choice_1);
			tv_order1.setTextColor(getResources().getColor(R.color.white));
			tv_order2.setTextColor(getResources().getColor(R.color.green));
			tv_order3.setTextColor(getResources().getColor(R.color.green));
			tv_order4.setTextColor(getResources().getColor(R.color.green));
		}else if(pagerno==1){
			order_viewpager_layout.setBackgroundResource(R.drawable.choice_2);
			tv_order1.setTextColor(getResources().getColor(R.color.green));
			tv_order2.setTextColor(getResources().getColor(R.color.white));
			tv_order3.setTextColor(getResources().getColor(R.color.green));
			tv_order4.setTextColor(getResources().getColor(R.color.green));
		}else if(pagerno==2){
			order_viewpager_layout.setBackgroundResource(R.drawable.choice_3);
			tv_order1.setTextColor(getResources().getColor(R.color.green));
			tv_order2.setTextColor(getResources().getColor(R.color.green));
			tv_order3.setTextColor(getResources().getColor(R.color.white));
			tv_order4.setTextColor(getResources().getColor(R.color.green));
		}else if(pagerno==3){
			order_viewpager_layout.setBackgroundResource(R.drawable.choice_4);
			tv_order1.setTextColor(getResources().getColor(R.color.green));
			tv_order2.setTextColor(getResources().getColor(R.color.green));
			tv_order3.setTextColor(getResources().getColor(R.color.green));
			tv_order4.setTextColor(getResources().getColor(R.color.white));
		}
		// The highlight is applied directly above because the page change listener is only
		// attached after this jump.
		viewpager.setCurrentItem(pagerno);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Keeps the tab strip in step with the pager when the user swipes or taps a label; only page
	 * selection matters, so the scroll callbacks are empty.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				order_viewpager_layout.setBackgroundResource(R.drawable.choice_1);
				tv_order1.setTextColor(getResources().getColor(R.color.white));
				tv_order2.setTextColor(getResources().getColor(R.color.green));
				tv_order3.setTextColor(getResources().getColor(R.color.green));
				tv_order4.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				order_viewpager_layout.setBackgroundResource(R.drawable.choice_2);
				tv_order1.setTextColor(getResources().getColor(R.color.green));
				tv_order2.setTextColor(getResources().getColor(R.color.white));
				tv_order3.setTextColor(getResources().getColor(R.color.green));
				tv_order4.setTextColor(getResources().getColor(R.color.green));
				break;
			case 2:
					order_viewpager_layout.setBackgroundResource(R.drawable.choice_3);
					tv_order1.setTextColor(getResources().getColor(R.color.green));
					tv_order2.setTextColor(getResources().getColor(R.color.green));
					tv_order3.setTextColor(getResources().getColor(R.color.white));
					tv_order4.setTextColor(getResources().getColor(R.color.green));
					break;
			case 3:
				order_viewpager_layout.setBackgroundResource(R.drawable.choice_4);
				tv_order1.setTextColor(getResources().getColor(R.color.green));
				tv_order2.setTextColor(getResources().getColor(R.color.green));
				tv_order3.setTextColor(getResources().getColor(R.color.green));
				tv_order4.setTextColor(getResources().getColor(R.color.white));
				break;
			}
			
		}
		
	}
	
	/**
	 * 全部订单
	 */
	public void getViewA(){
		// initData keeps groups and list_type the same size, so both are empty together and the
		// page then shows its placeholder. Otherwise the adapter gets sign 3, and every group is
		// expanded with the indicator removed so all rows stay visible.
		list_a=(ExpandableListView) listViews.get(0).findViewById(R.id.lv_order_a);
		order_empty_a=(LinearLayout) listViews.get(0).findViewById(R.id.order_empty);
		if(groups.size()==0&&list_type.size()==0){
			list_a.setVisibility(View.GONE);
			order_empty_a.setVisibility(View.VISIBLE);
		}else{
			order_empty_a.setVisibility(View.GONE);
			list_a.setGroupIndicator(null);
			adapter_a=new MyAdapter(getApplicationContext(),groups,list_type,3);
			list_a.setAdapter(adapter_a);
			if(adapter_a!=null&&groups.size()!=0){
				for (int ii = 0; ii < groups.size(); ii++) {
					list_a.expandGroup(ii);
				}
			}
		}
	}
	
	/**
	 * 待付款
	 */
	public void getViewB(){
		// Pending-payment page: sign 0 selects the item layout that carries the totals row and the
		// pay button.
		list_b =(ExpandableListView) listViews.get(1).findViewById(R.id.lv_order_b);
		order_empty_b=(LinearLayout) listViews.get(1).findViewById(R.id.order_empty);
		if(groups_b.size()==0&&data_b.size()==0){
			list_b.setVisibility(View.GONE);
			order_empty_b.setVisibility(View.VISIBLE);
		}else{
			order_empty_b.setVisibility(View.GONE);
			list_b.setGroupIndicator(null);
			adapter_b=new MyAdapter(getApplicationContext(),groups_b,data_b,0);
			list_b.setAdapter(adapter_b);
			if(adapter_b!=null&&groups_b.size()!=0){
				for (int ii = 0; ii < groups_b.size(); ii++) {
					list_b.expandGroup(ii);
				}
			}
		}
	}
	
	/**
	 * 待收货
	 */
	public void getViewC(){
		// Pending-receipt page: sign 1 selects the layout with the confirm button, which is wired
		// only on each order's last row.
		list_c =(ExpandableListView) listViews.get(2).findViewById(R.id.lv_order_c);
		order_empty_c=(LinearLayout) listViews.get(2).findViewById(R.id.order_empty);
		if(groups_c.size()==0&&data_c.size()==0){
			list_c.setVisibility(View.GONE);
			order_empty_c.setVisibility(View.VISIBLE);
		}else{
			order_empty_c.setVisibility(View.GONE);
			list_c.setGroupIndicator(null);
			adapter_c=new MyAdapter(getApplicationContext(),groups_c,data_c,1);
			list_c.setAdapter(adapter_c);
			if(adapter_c!=null&&groups_c.size()!=0){
				for (int ii = 0; ii < groups_c.size(); ii++) {
					list_c.expandGroup(ii);
				}
			}
		}
	}
	
	/**
	 * 待评价
	 */
	public void getViewD(){
		// Pending-review page: sign 2 gives every row its own review button.
		list_d =(ExpandableListView) listViews.get(3).findViewById(R.id.lv_order_d);
		order_empty_d=(LinearLayout) listViews.get(3).findViewById(R.id.order_empty);
		if(groups_d.size()==0&&data_d.size()==0){
			list_d.setVisibility(View.GONE);
			order_empty_d.setVisibility(View.VISIBLE);
		}else{
			order_empty_d.setVisibility(View.GONE);
			list_d.setGroupIndicator(null);
			adapter_d=new MyAdapter(getApplicationContext(),groups_d,data_d,2);
			list_d.setAdapter(adapter_d);
			if(adapter_d!=null&&groups_d.size()!=0){
				for (int ii = 0; ii < groups_d.size(); ii++) {
					list_d.expandGroup(ii);
				}
			}
		}
	}
	
	/**
	 * 得到后台的订单数据
	 */
	public void getData(){
		// The dialog is dismissed in onAsyncSucceed, onAsyncFailed and onAsyncNetworkDisconnect.
		pd.show();
		// Drops any order kept from an earlier click so no stale selection survives a reload.
		groups_s.clear();
		data_s.clear();
		OrderBean.getAllOrder(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject json) {
				MyOrderActivity.this.pd.dismiss();
				try{
					// A missing "data_info" key, or any missing field below, throws JSONException;
					// the catch only prints it, so initData and initViewPager are skipped and the
					// pages keep their previous state.
					JSONArray arr=json.getJSONArray("data_info");
					orderbeans.clear();
					// An empty array leaves orderbeans empty, so initData builds empty lists and
					// every tab shows its placeholder.
					if("[]".equals(arr) || arr.length()<=0) {  // no order!
						
					}else{
						for (int i = 0; i < arr.length(); i++) {
							OrderBean bean=new OrderBean();
							JSONObject jsonObject=arr.getJSONObject(i);
							bean.setOrderNo(jsonObject.getString("orderSn"));
							bean.setOrderStatic(jsonObject.getString("orderStatus"));
							bean.setName(jsonObject.getString("goodsName"));
							bean.setPrice(jsonObject.getString("shopPrice"));
							bean.setOrderId(jsonObject.getString("orderId"));
							bean.setGoodsId(jsonObject.getString("goodsId"));
							bean.setShopId(jsonObject.getString("shopId"));
							bean.setDate(jsonObject.getString("addTime"));
							bean.setSumPrice(jsonObject.getString("goodsAmount"));
							// When the server sends the literal text "null" for the thumbnail, no
							// image is stored and getChildView skips loading one.
							if(!"null".equals(jsonObject.getString("goodsThumb"))
									&&jsonObject.getString("goodsThumb")!=null){
								bean.setImg(jsonObject.getString("goodsThumb"));
							}
							bean.setNums(jsonObject.getString("number"));
							orderbeans.add(bean);
						}
					}
					// Order matters: initData must fill the grouped lists before initViewPager
					// builds adapters over them.
					initData();
					initViewPager();
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAsyncPerExecute() {}
			
			@Override
			public void onAsyncNetworkDisconnect() {
				// Only closes the dialog; unlike onAsyncFailed, no message is shown.
				MyOrderActivity.this.pd.dismiss();
			}
			
			@Override
			public void onAsyncFailed(int requestCode, JSONObject json) {
				MyOrderActivity.this.pd.dismiss();
				myToast("数据请求失败，请稍候重试！");
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject json) {}
		});
	}
	
	/**
	 * 把得到的数据重新组装
	 */
	public void initData(){
		// Everything is cleared first so repeated loads rebuild the lists instead of appending
		// duplicates.
		types.clear();
		types_b.clear();types_c.clear();types_d.clear();
		groups.clear();groups_b.clear();groups_c.clear();groups_d.clear();
		list_type.clear();
		data_b.clear();data_c.clear();data_d.clear();
		// Routes each row's order number by status; rows with status "3" or any other code reach
		// only the all-orders list. For example rows (A,"0"), (B,"1"), (A,"0") give types [A,B,A],
		// types_b [A,A] and types_c [B].
		for (int j = 0; j < orderbeans.size(); j++) {//取出type数据
			if("0".equals(orderbeans.get(j).getOrderStatic())){
				types_b.add(orderbeans.get(j).getOrderNo());
			}else if("1".equals(orderbeans.get(j).getOrderStatic())){
				types_c.add(orderbeans.get(j).getOrderNo());
			}else if("2".equals(orderbeans.get(j).getOrderStatic())){
				types_d.add(orderbeans.get(j).getOrderNo());
			}
			types.add(orderbeans.get(j).getOrderNo());
		}
		// Deduplicates order numbers; HashSet order is unspecified, so the group order is
		// arbitrary until the sort below.
		HashSet<String> hs=new HashSet<String>(types);
		types.clear();
		types=new ArrayList<String>(hs);
		for (int i = 0; i < types.size(); i++) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("group", types.get(i));
			groups.add(map);
		}
		// For each order number, collects its rows in response order; every child list has at
		// least one entry because the number came from a row, so get(0) below always finds one. In
		// the example above, list_type holds [A,A] and [B].
		for (int i = 0; i < types.size(); i++) {
			List<OrderBean> beans=new ArrayList<OrderBean>();
			for (int y = 0; y < orderbeans.size(); y++) {
				if(types.get(i).equals(orderbeans.get(y).getOrderNo())){
					beans.add(orderbeans.get(y));
				}
			}
			List<Map<String, OrderBean>> child=new ArrayList<Map<String,OrderBean>>();
			for (int j = 0; j < beans.size(); j++) {
				Map<String,OrderBean> childdata=new HashMap<String, OrderBean>();
				childdata.put("child", beans.get(j));
				child.add(childdata);
			}
			list_type.add(child);
		}
		// list_type is reordered here and each group entry then takes the order number of the
		// children at its place. Group headers take their text from the first child.
		Collections.sort(list_type, new StateComparator());
		for (int i = 0; i < list_type.size(); i++) {
			groups.get(i).put("group", list_type.get(i).get(0).get("child").getOrderNo());
		}
		
		// Same steps for the status "0" rows, sorted with SortComparator; in the example types_b
		// becomes [A] and data_b holds one list [A,A].
		HashSet<String> hsb=new HashSet<String>(types_b);
		types_b.clear();
		types_b=new ArrayList<String>(hsb);
		for (int i = 0; i < types_b.size(); i++) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("group", types_b.get(i));
			groups_b.add(map);
		}
		for (int i = 0; i < types_b.size(); i++) {
			List<OrderBean> beans=new ArrayList<OrderBean>();
			for (int y = 0; y < orderbeans.size(); y++) {
				if(types_b.get(i).equals(orderbeans.get(y).getOrderNo())){
					beans.add(orderbeans.get(y));
				}
			}
			List<Map<String, OrderBean>> child=new ArrayList<Map<String,OrderBean>>();
			for (int j = 0; j < beans.size(); j++) {
				Map<String,OrderBean> childdata=new HashMap<String, OrderBean>();
				childdata.put("child", beans.get(j));
				child.add(childdata);
			}
			data_b.add(child);
		}
		// As on the all-orders tab, headers are rewritten after the sort so each group still names
		// the order its children belong to.
		Collections.sort(data_b, new SortComparator());
		for (int i = 0; i < data_b.size(); i++) {
			groups_b.get(i).put("group", data_b.get(i).get(0).get("child").getOrderNo());
		}
		
		
		// Same steps for the status "1" rows; in the example data_c holds one list [B].
		HashSet<String> hsc=new HashSet<String>(types_c);
		types_c.clear();
		types_c=new ArrayList<String>(hsc);
		for (int i = 0; i < types_c.size(); i++) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("group", types_c.get(i));
			groups_c.add(map);
		}
		for (int i = 0; i < types_c.size(); i++) {
			List<OrderBean> beans=new ArrayList<OrderBean>();
			for (int y = 0; y < orderbeans.size(); y++) {
				if(types_c.get(i).equals(orderbeans.get(y).getOrderNo())){
					beans.add(orderbeans.get(y));
				}
			}
			List<Map<String, OrderBean>> child=new ArrayList<Map<String,OrderBean>>();
			for (int j = 0; j < beans.size(); j++) {
				Map<String,OrderBean> childdata=new HashMap<String, OrderBean>();
				childdata.put("child", beans.get(j));
				child.add(childdata);
			}
			data_c.add(child);
		}
		Collections.sort(data_c, new SortComparator());
		for (int i = 0; i < data_c.size(); i++) {
			groups_c.get(i).put("group", data_c.get(i).get(0).get("child").getOrderNo());
		}
		
		// Same steps for the status "2" rows; in the example data_d stays empty, so that tab shows
		// its placeholder.
		HashSet<String> hsd=new HashSet<String>(types_d);
		types_d.clear();
		types_d=new ArrayList<String>(hsd);
		for (int i = 0; i < types_d.size(); i++) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("group", types_d.get(i));
			groups_d.add(map);
		}
		for (int i = 0; i < types_d.size(); i++) {
			List<OrderBean> beans=new ArrayList<OrderBean>();
			for (int y = 0; y < orderbeans.size(); y++) {
				if(types_d.get(i).equals(orderbeans.get(y).getOrderNo())){
					beans.add(orderbeans.get(y));
				}
			}
			List<Map<String, OrderBean>> child=new ArrayList<Map<String,OrderBean>>();
			for (int j = 0; j < beans.size(); j++) {
				Map<String,OrderBean> childdata=new HashMap<String, OrderBean>();
				childdata.put("child", beans.get(j));
				child.add(childdata);
			}
			data_d.add(child);
		}
		Collections.sort(data_d, new SortComparator());
		for (int i = 0; i < data_d.size(); i++) {
			groups_d.get(i).put("group", data_d.get(i).get(0).get("child").getOrderNo());
		}
		
	}
	
	/**
	 * Tab label listener fixed at construction to page 0..3; the page change listener then updates
	 * the highlight.
	 */
	public class MyOnClickListener implements View.OnClickListener{

		private int index=0;
		
		public MyOnClickListener(int i){
			index=i;
		}
		
		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
		
	}
	
	/**
	 * Expandable adapter shared by all four tabs: sign 0, 1 and 2 serve the status tabs and 3 the
	 * all-orders tab. It keeps the activity's own list objects, so clearing them in initData
	 * empties what an existing adapter reads.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;//得到主布局的实例化
		private List<Map<String,String>> group;//设置组名
		private List<List<Map<String,OrderBean>>> children;//设置子名称
		private int sign;//接收展示列表标记
		private int reg;

		public MyAdapter(Context context,List<Map<String,String>> group, List<List<Map<String, OrderBean>>> children,int sign) {
			this.inflater = LayoutInflater.from(context);
			this.group = group;
			this.children=children;
			this.sign=sign;
		}

		/**
		 * Each sign looks up only the views its layout has, and the rest stay null; sign 2 has no
		 * layout_pay or orderDetail, and sign 3 has no button. getChildView touches only the
		 * fields set for its sign.
		 */
		class ViewChildHolder {
			TextView title = null;
			TextView price = null;
			TextView nums = null;
			ImageView photo = null;
			Button button=null;
			LinearLayout layout_pay=null;
			TextView tv_sumnums=null;
			TextView tv_sumprice=null;
			TextView orderDetail=null;

			public ViewChildHolder(View view){
				if(sign==0){
					layout_pay=(LinearLayout) view.findViewById(R.id.layout_pay);
					button=(Button) view.findViewById(R.id.btn_save);
					title=(TextView) view.findViewById(R.id.tv_order_b_name);
					price=(TextView) view.findViewById(R.id.tv_order_b_price);
					nums=(TextView) view.findViewById(R.id.tv_order_b_nums);
					photo=(ImageView) view.findViewById(R.id.img_order_b);
					tv_sumnums=(TextView) view.findViewById(R.id.tv_sumnums);
					tv_sumprice=(TextView) view.findViewById(R.id.tv_sumprice);
					orderDetail=(TextView) view.findViewById(R.id.tv_order_b_xiangqing);
				}else if(sign==1){
					layout_pay=(LinearLayout) view.findViewById(R.id.layout_pay);
					title=(TextView) view.findViewById(R.id.tv_order_c_name);
					price=(TextView) view.findViewById(R.id.tv_order_c_price);
					nums=(TextView) view.findViewById(R.id.tv_order_c_nums);
					button=(Button) view.findViewById(R.id.btn_confirm);
					photo=(ImageView) view.findViewById(R.id.img_order_c);
					orderDetail=(TextView) view.findViewById(R.id.tv_order_c_xiangqing);
				}else if(sign==2){
					title=(TextView) view.findViewById(R.id.tv_order_d_name);
					price=(TextView) view.findViewById(R.id.tv_order_d_price);
					nums=(TextView) view.findViewById(R.id.tv_order_d_nums);
					photo=(ImageView) view.findViewById(R.id.img_order_d);
					button=(Button) view.findViewById(R.id.btn_order_d_pingjia);
				}else if(sign==3){
					title=(TextView) view.findViewById(R.id.tv_order_a_name);
					price=(TextView) view.findViewById(R.id.tv_order_a_price);
					nums=(TextView) view.findViewById(R.id.tv_order_a_nums);
					photo=(ImageView) view.findViewById(R.id.img_order_a);
					orderDetail=(TextView) view.findViewById(R.id.tv_order_a_xiangqing);
				}
			}
		}
		/**
		 * The all-orders header shows a status line, and the others show a purchase time instead.
		 */
		class ViewGroupHolder{
			TextView tv_orderno=null;
			TextView tv_buytime=null;
			TextView tv_order_static=null;
			
			public ViewGroupHolder(View view){
				if(sign==3){
					tv_orderno=(TextView) view.findViewById(R.id.tv_orderno);
					tv_order_static=(TextView) view.findViewById(R.id.tv_order_static);
				}else{
					tv_orderno=(TextView) view.findViewById(R.id.tv_orderno);
					tv_buytime=(TextView) view.findViewById(R.id.tv_buytime);
				}
			}
		}
		/**
		 * Group and child counts come from the two parallel lists, which initData keeps the same
		 * length.
		 */
		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are simply the positions.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Header text comes from the group's first child, since every row in a group shares its
		 * order number and date.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			ViewGroupHolder vh = null;
			if (convertView == null) {
				view = newGroupView(parent);// 创建组视图
				vh = new ViewGroupHolder(view);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewGroupHolder) view.getTag();
			}
			if(sign!=3){
				vh.tv_buytime.setText("交易时间："
						+ children.get(groupPosition).get(0).get("child").getDate());
			}
			vh.tv_orderno.setText("订单号："+children.get(groupPosition).get(0).get("child").getOrderNo());
			// Status codes "0" to "3" map to their labels; any other code leaves the status text
			// unchanged.
			if(sign==3){
				String sta=children.get(groupPosition).get(0).get("child").getOrderStatic();
				if("0".equals(sta)){
					vh.tv_order_static.setText("订单状态：待支付");
				}else if("1".equals(sta)){
					vh.tv_order_static.setText("订单状态：待收货");
				}else if("2".equals(sta)){
					vh.tv_order_static.setText("订单状态：待评价");
				}else if("3".equals(sta)) {
					vh.tv_order_static.setText("订单状态：已完成");
				}
			}
			// A clickable header takes the tap itself, so the list does not toggle the group and
			// all groups stay expanded.
			view.setClickable(true);
			return view;
		}

		/**
		 * Sign 3 uses the all-orders title layout, and every other sign shares one title layout.
		 */
		private View newGroupView(ViewGroup parent) {
			View groupView=null;
			if(sign==3){
				groupView = inflater.inflate(R.layout.my_order_pager_a_title,
					parent, false);
			}else{
				groupView = inflater.inflate(R.layout.my_order_pager_d_title,
					parent, false);
			}
			return groupView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates the item layout for the adapter's sign, with sign 3 and any unknown sign
			// falling to the all-orders layout, then reuses the holder stored as the view's tag.
			View view = null;
			ViewChildHolder vh=null;
			if (convertView == null) {
				if(sign==0){
					view = inflater.inflate(R.layout.my_order_pager_b_item, parent, false);
					vh = new ViewChildHolder(view);
					view.setTag(vh);
				}else if(sign==1){
					view = inflater.inflate(R.layout.my_order_pager_c_item, parent, false);
					vh = new ViewChildHolder(view);
					view.setTag(vh);
				}else if(sign==2){
					view = inflater.inflate(R.layout.my_order_pager_d_item, parent, false);
					vh = new ViewChildHolder(view);
					view.setTag(vh);
				}else{
					view = inflater.inflate(R.layout.my_order_pager_a_item, parent, false);
					vh = new ViewChildHolder(view);
					view.setTag(vh);
				}
			} else {
				view = convertView;
				vh = (ViewChildHolder) view.getTag();
			}
			final OrderBean bean=children.get(groupPosition).get(childPosition).get("child");
			vh.price.setText("￥"+bean.getPrice());
			vh.title.setText(bean.getName());
			vh.nums.setText("x"+bean.getNums());
			// Loads a picture only when the URL is longer than five characters; otherwise the
			// image view is left as it was.
			if(bean.getImg()!=null&&bean.getImg().length()>5){
				BitmapHelp.getBitmapUtils(MyOrderActivity.this).display(vh.photo, bean.getImg());
			}
			if(sign==0){
				// The totals are summed over all rows of this order on its last row, in whatever
				// order the list binds the rows. For example, rows with nums "2" and "3" show
				// "共5件商品" on the second row.
				// Integer.parseInt throws NumberFormatException on a count that is not a whole
				// number.
				if(childPosition==children.get(groupPosition).size()-1){
					for (Map<String,OrderBean> row : children.get(groupPosition)) {
						sumnums+=Integer.parseInt(row.get("child").getNums());
						sumprice+=Double.parseDouble(row.get("child").getPrice())*Integer.parseInt(row.get("child").getNums());
					}
					vh.layout_pay.setVisibility(View.VISIBLE);
					vh.tv_sumnums.setText("共"+sumnums+"件商品");
					// The paid amount shown is the goodsAmount field of this last row, not the
					// computed sum.
					vh.tv_sumprice.setText("实付：￥"+bean.getSumPrice());
					sumnums=0;sumprice=0.00;
				}else{
					vh.layout_pay.setVisibility(View.GONE);
				}
				// The pay button and the detail link both open the detail screen with sign "0" and
				// just this order; bean's order number equals the first child's because the group
				// shares one number.
				vh.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared before adding so the detail screen receives exactly one group
						// and its children.
						data_s.clear();
						groups_s.clear();
						Intent intent=new Intent(MyOrderActivity.this,OrderDetailActivity.class);
						data_s.add(children.get(groupPosition));
						groups_s.add(group.get(groupPosition));
						intent.putExtra("groups", (Serializable) groups_s);
						intent.putExtra("list_data", (Serializable) data_s);
						intent.putExtra("orderSn", bean.getOrderNo());
						intent.putExtra("sign", "0");
						startActivity(intent);
					}
				});
				vh.orderDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						data_s.clear();
						groups_s.clear();
						Intent intent=new Intent(MyOrderActivity.this,OrderDetailActivity.class);
						data_s.add(children.get(groupPosition));
						groups_s.add(group.get(groupPosition));
						intent.putExtra("groups", (Serializable) groups_s);
						intent.putExtra("list_data", (Serializable) data_s);
						String orderNo=children.get(groupPosition).get(0).get("child").getOrderNo();
						intent.putExtra("orderSn", orderNo);
						intent.putExtra("sign", "0");
						startActivity(intent);
					}
				});
			}else if(sign==1){
				// Listeners are attached only on an order's last row, the one row whose layout_pay
				// holding these controls is made visible.
				if(childPosition==children.get(groupPosition).size()-1){
					vh.button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							data_s.clear();
							groups_s.clear();
							Intent intent=new Intent(MyOrderActivity.this,ReceiptActivity.class);
							data_s.add(children.get(groupPosition));
							groups_s.add(group.get(groupPosition));
							intent.putExtra("groups", (Serializable) groups_s);
							intent.putExtra("list_data", (Serializable) data_s);
							intent.putExtra("sign", "orderbean");
							// Request code 200 makes onActivityResult reload on tab 2 when the
							// result is 201 or 202.
							startActivityForResult(intent, 200);
						}
					});
					vh.orderDetail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							data_s.clear();
							groups_s.clear();
							Intent intent=new Intent(MyOrderActivity.this,OrderDetailActivity.class);
							data_s.add(children.get(groupPosition));
							groups_s.add(group.get(groupPosition));
							intent.putExtra("groups", (Serializable) groups_s);
							intent.putExtra("list_data", (Serializable) data_s);
							String orderNo=children.get(groupPosition).get(0).get("child").getOrderNo();
							intent.putExtra("orderSn", orderNo);
							intent.putExtra("sign", "1");
							startActivityForResult(intent, 200);
						}
					});
					
					vh.layout_pay.setVisibility(View.VISIBLE);
				}else{
					vh.layout_pay.setVisibility(View.GONE);
				}
			}else if(sign==2){
				// Each row reviews its own item: the single bean goes to CommitActivity under
				// request 100, whose results 101 and 102 reload on tab 0 or tab 3.
				vh.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MyOrderActivity.this,CommitActivity.class);
						intent.putExtra("bean", bean);
						startActivityForResult(intent, 100);
					}
				});
			}else {
				// From the all-orders tab, the detail screen gets the row's status code as its
				// sign, so it can tell which kind of order it shows.
				vh.orderDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						data_s.clear();
						groups_s.clear();
						Intent intent=new Intent(MyOrderActivity.this,OrderDetailActivity.class);
						data_s.add(children.get(groupPosition));
						groups_s.add(group.get(groupPosition));
						intent.putExtra("groups", (Serializable) groups_s);
						intent.putExtra("list_data", (Serializable) data_s);
						String orderNo=children.get(groupPosition).get(0).get("child").getOrderNo();
						intent.putExtra("orderSn", orderNo);
						intent.putExtra("sign", bean.getOrderStatic()+"");
						startActivity(intent);
					}
				});
			}
			return view;
		}

	}
	/**
	 * Result 1000 reloads and stays on the current tab whatever the request code. Review results
	 * 101 and 102 switch to tab 0 or 3, receipt results 201 and 202 switch to tab 2, and any other
	 * pair changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestcode,int resultcode,Intent data){
		super.onActivityResult(requestcode, resultcode, data);
		if(resultcode==1000){
			initView();
			getData();
		}else if(requestcode==100&&resultcode==101){
			myToast("评价成功！");
			pagerno=0;
			initView();
			getData();
		}else if(requestcode==100&&resultcode==102){
			pagerno=3;
			initView();
			getData();
		}else if(requestcode==200&&resultcode==201){
			pagerno=2;
			initView();
			getData();
			
		}else if(requestcode==200&&resultcode==202){
			pagerno=2;
			initView();
			getData();
		}
	}

	/**
	 * Taps on the tab strip background arrive here and do nothing; switching tabs goes through
	 * MyOnClickListener.
	 */
	@Override
	public void onClick(View v) {}

	@Override
	public void onRefresh() {
		// A pull to refresh reloads every order and rebuilds all four pages.
		getData();
	}

	/**
	 * Does nothing, so there is no further page of orders to load.
	 */
	@Override
	public void onLoadMore() {
		

	}


}
