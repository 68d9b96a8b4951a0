/*
 * Shows two swipeable pages: the people the user follows and the people following the user. Each
 * page is filled from a server JSON response whose "data_info" array becomes PersonBean rows. When
 * the network is up, onCreate builds the tabs and pager, and initViewPager inflates both pages
 * before getViewDataFir and getViewDataSec look up their list views inside them, so that order
 * matters. Row buttons call delAttention or attentionUser, and a success there runs onRefresh,
 * which reloads both pages. listb and listd hold the rows that the two adapters read by position.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;
import com.ixrorix.qcjlb.bean.PersonBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面
 */
public class MyAttentionActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	private String TAG="MyAttentionActivity";
	private ViewPager viewpager;
	private TextView tv_attention, tv_fans;
	private LinearLayout attention_viewpager_layout;
	/**
	 * The two inflated page views. Index 0 is the followed list and index 1 the followers list,
	 * matching the indexes given to MyOnClickListener and handled in onPageSelected.
	 */
	private List<View> listViews; // Tab页面列表
	private XListView lv_attention_fir,lv_attention_sec;
	private TextView tv_attention_null1,tv_attention_null2;
	private BaseAdapter<PersonBean> adapter_fir,adapter_sec;
	/**
	 * Rows of the first page. The adapter's getView reads this list directly by position, so it
	 * must hold the same rows that were passed to setbeans.
	 */
	private List<PersonBean> listb=new ArrayList<PersonBean>();
	/**
	 * Rows of the second page. Each row also carries a state that decides which button the row
	 * shows.
	 */
	private List<PersonBean> listd=new ArrayList<PersonBean>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// When offline, only the no-network layout is set, so initView, the pager setup and both
		// loaders never run.
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");	
		} else {
			setContentView(R.layout.my_attention_activity);
			initView();//初始化控件
			initViewPager();//初始化viewpager
		}
	}

	public void initView() {
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		attention_viewpager_layout=(LinearLayout)findViewById(R.id.attention_viewpager_layout);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		// Tapping a tab label moves the pager to that page: 0 for followed, 1 for followers.
		tv_attention.setOnClickListener(new MyOnClickListener(0));
		tv_fans.setOnClickListener(new MyOnClickListener(1));
		attention_viewpager_layout.setOnClickListener(this);

	}
	
	/**
	 * 初始化ViewPager控件
	 */
	private void initViewPager(){
		LayoutInflater mInflater = getLayoutInflater();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();
		// The order of these adds fixes the page indexes that getViewDataFir (0) and
		// getViewDataSec (1) rely on.
		listViews.add(mInflater.inflate(R.layout.my_attention_pager_fri, null));
		listViews.add(mInflater.inflate(R.layout.my_attention_pager_sec, null));
		viewpager.setAdapter(new MyViewPagerAdapter(listViews));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener()); 
		// The loaders run only after listViews is filled, because they look up their list and
		// empty-text views inside those page views.
		getViewDataFir();
		getViewDataSec();
	}
	
	public void getViewDataFir(){
		// The lookup searches the inflated page view, not the activity layout, because that is
		// where the list view lives.
		lv_attention_fir=(XListView)listViews.get(0).findViewById(R.id.lv_attention_fir);
		tv_attention_null1=(TextView)listViews.get(0).findViewById(R.id.tv_attention_null);
		// Pull gestures are disabled, so this page is reloaded only through onRefresh calls made
		// after a follow or unfollow.
		lv_attention_fir.setPullRefreshEnable(false);
		lv_attention_fir.setFooterDividersEnabled(false);
		lv_attention_fir.setPullLoadEnable(false);
		
		// Each loader shows the shared progress dialog, and its success, failure and disconnect
		// callbacks dismiss it.
		pd.show();
		PersonBean.getMyAttention(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try{
					// A missing or non-array "data_info" throws a JSONException. The catch below
					// only prints it, leaving the views as they were, although the dialog has
					// already been dismissed.
					JSONArray arr=jsonObject.getJSONArray("data_info");
					// An empty array shows the empty-text view and hides the list; otherwise the
					// reverse.
					if("[]".equals(arr)||arr.length()<=0){
						tv_attention_null1.setVisibility(View.VISIBLE);
						lv_attention_fir.setVisibility(View.GONE);
					}else {
						tv_attention_null1.setVisibility(View.GONE);
						lv_attention_fir.setVisibility(View.VISIBLE);
						// The list is cleared before refilling, so a reload replaces rows instead
						// of appending. For example, 3 rows, one unfollow and a reply of 2 rows
						// leaves 2.
						listb.clear();
						for (int i = 0; i <arr.length(); i++) {
							PersonBean bean=new PersonBean();
							JSONObject json=arr.getJSONObject(i);
							bean.setName(json.getString("nickname"));
							bean.setPhoto(json.getString("userpic"));
							// This page takes the id from "attentionedId", while the second page
							// reads "attentionId"; delAttention receives whichever was stored.
							bean.setAttentionId(json.getString("attentionedId"));
							listb.add(bean);
						}
						// A new adapter is built on every load. Its getView reads listb directly.
						adapter_fir=new BaseAdapter<PersonBean>(MyAttentionActivity.this) {
							
							@Override
							public View getView(int position, View convertView,ViewGroup parent) {
								// Holder caches the row's three views in the row tag, so recycled
								// rows skip findViewById.
								class Holder{
									TextView tv_name;
									ImageView img_photo;
									ImageView img_atten;
								}
								// A fresh Holder is made on every call. For a recycled row its
								// fields are copied from the Holder stored in the tag.
								final Holder holder=new Holder();
								final PersonBean bean=listb.get(position);
								if(convertView==null){
									holder.tv_name=null;
									holder.img_photo=null;
									holder.img_atten=null;
									convertView=LayoutInflater.from(MyAttentionActivity.this).inflate(R.layout.my_attention_item, null);
									holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
									holder.img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
									holder.img_atten=(ImageView)convertView.findViewById(R.id.img_atten);
									convertView.setTag(holder);
								}else{
									holder.tv_name=((Holder)convertView.getTag()).tv_name;
									holder.img_photo=((Holder)convertView.getTag()).img_photo;
									holder.img_atten=((Holder)convertView.getTag()).img_atten;
								}
								// Every row on this page shows the cancel drawable, and a tap
								// always unfollows through delAttention.
								holder.img_atten.setImageDrawable(MyAttentionActivity.this.getResources().getDrawable(R.drawable.cancle));
								holder.tv_name.setText(bean.getName());
								BitmapHelp.getBitmapPhoto(MyAttentionActivity.this).display(holder.img_photo, bean.getPhoto());
								// The listener is reattached on every bind, so a recycled row's
								// button acts on the bean at its current position, not on the bean
								// it was first built for.
								holder.img_atten.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										delAttention(bean.getAttentionId());
									}
								});
								return convertView;
							}
							
						};
						adapter_fir.setbeans(listb);
						adapter_fir.notifyDataSetChanged();
						// onLoadMore loads nothing here; it only stops both lists' refresh and
						// load states and stamps their refresh time.
						onLoadMore();
						lv_attention_fir.setAdapter(adapter_fir);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAsyncPerExecute() {
				
			}

			
			@Override
			public void onAsyncNetworkDisconnect() {
				// A lost connection only dismisses the dialog, with no toast, unlike a failed
				// request.
				pd.dismiss();
			}
			
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("请求失败，请稍后重试！");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}
		});
	}
	
	public void getViewDataSec(){
		lv_attention_sec=(XListView)listViews.get(1).findViewById(R.id.lv_attention_sec);
		tv_attention_null2=(TextView)listViews.get(1).findViewById(R.id.tv_attention_null);
		lv_attention_sec.setPullRefreshEnable(false);
		lv_attention_sec.setFooterDividersEnabled(false);
		lv_attention_sec.setPullLoadEnable(false);
		
		pd.show();
		PersonBean.getAttentionMy(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try{
					JSONArray arr=jsonObject.getJSONArray("data_info");
					if("[]".equals(arr)||arr.length()<=0){
						tv_attention_null2.setVisibility(View.VISIBLE);
						lv_attention_sec.setVisibility(View.GONE);
					}else {	
						tv_attention_null2.setVisibility(View.GONE);
						lv_attention_sec.setVisibility(View.VISIBLE);
						listd.clear();
						for (int i = 0; i <arr.length(); i++) {
							PersonBean bean=new PersonBean();
							JSONObject json=arr.getJSONObject(i);
							bean.setName(json.getString("nickname"));
							bean.setPhoto(json.getString("userpic"));
							bean.setAttentionId(json.getString("attentionId"));
							// Only follower rows carry a state, and getView uses it to choose
							// between follow and unfollow.
							bean.setState(json.getString("state"));
							listd.add(bean);
						}
						adapter_sec=new BaseAdapter<PersonBean>(MyAttentionActivity.this) {
							
							@Override
							public View getView(int position, View convertView,ViewGroup parent) {
								class Holder{
									TextView tv_name;
									ImageView img_photo;
									ImageView img_atten;
								}
								final Holder holder=new Holder();
								final PersonBean bean=listd.get(position);
								if(convertView==null){
									holder.tv_name=null;
									holder.img_photo=null;
									holder.img_atten=null;
									convertView=LayoutInflater.from(MyAttentionActivity.this).inflate(R.layout.my_attention_item, null);
									holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
									holder.img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
									holder.img_atten=(ImageView)convertView.findViewById(R.id.img_atten);
									convertView.setTag(holder);
								}else{
									holder.tv_name=((Holder)convertView.getTag()).tv_name;
									holder.img_photo=((Holder)convertView.getTag()).img_photo;
									holder.img_atten=((Holder)convertView.getTag()).img_atten;
								}
								holder.tv_name.setText(bean.getName());
								BitmapHelp.getBitmapPhoto(MyAttentionActivity.this).display(holder.img_photo, bean.getPhoto());
								// A state of "0" shows the attention drawable and a tap follows
								// back. Any other value shows cancel and a tap unfollows. For
								// example, state "0" calls attentionUser(id), and state "1" calls
								// delAttention(id).
								if("0".equals(bean.getState())){
									holder.img_atten.setImageDrawable(MyAttentionActivity.this.getResources().getDrawable(R.drawable.attention));
								}else{
									holder.img_atten.setImageDrawable(MyAttentionActivity.this.getResources().getDrawable(R.drawable.cancle));
								}
								holder.img_atten.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if("0".equals(bean.getState())){
											attentionUser(bean.getAttentionId());
										}else{
											delAttention(bean.getAttentionId());										
										}
									}
								});
								return convertView;
							}
							
						};
						adapter_sec.setbeans(listd);
						adapter_sec.notifyDataSetChanged();
						onLoadMore();
						lv_attention_sec.setAdapter(adapter_sec);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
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
				myToast("请求失败，请稍后重试！");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}
		});
	}
	
	/**
	 * Sends an unfollow for the given id. On success it reloads both pages through onRefresh, and
	 * each loader shows the dialog again.
	 */
	private void delAttention(String id){
		pd.show();
		PersonBean.getDelAttention(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				onRefresh();
				myToast("取消成功！");
			}
			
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
				myToast("取消失败！");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
		}, id);
	}
	
	/**
	 * 加关注
	 */
	public void attentionUser(String id){
		// Unlike delAttention, this shows no progress dialog. On success it reloads both pages.
		TopicBean.attentionUser(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				myToast("关注成功");
				onRefresh();
			}
			
			@Override
			public void onAsyncPerExecute() {
				
			}
			
			@Override
			public void onAsyncNetworkDisconnect() {
				
			}
			
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				try {
					// The failure text comes from the server's "data_info" string. If that field
					// is absent, the JSONException is only printed and no toast appears.
					String info=jsonObject.getString("data_info");
					myToast(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
		}, id);
	}
	

	/**
	 * Maps a tab label to a fixed pager index given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	};
	/**
	 * Swaps the tab background and text colours so the selected tab is white and the other green.
	 * Positions other than 0 and 1 change nothing.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				attention_viewpager_layout.setBackgroundResource(R.drawable.choice1);
				tv_attention.setTextColor(getResources().getColor(R.color.white));
				tv_fans.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				attention_viewpager_layout.setBackgroundResource(R.drawable.choice2);
				tv_attention.setTextColor(getResources().getColor(R.color.green));
				tv_fans.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}


		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	};
	
	@Override
	protected void onResume() {
		// 获取标题栏
		super.onResume();
		// The title bar is set in onResume, so it is applied again every time the activity returns
		// to the foreground.
		getMyActionBar(this, "我的关注");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	/**
	 * Reloads both pages. Each loader shows the shared dialog and clears and refills its own row
	 * list.
	 */
	@Override
	public void onRefresh() {
		getViewDataFir();
		getViewDataSec();
	}


	/**
	 * There is no paging. This only resets both lists' refresh and load-more states and their
	 * refresh time, and each successful page load calls it.
	 */
	@Override
	public void onLoadMore() {
		lv_attention_fir.stopLoadMore();
		lv_attention_fir.stopRefresh();
		lv_attention_fir.setRefreshTime(time());
		lv_attention_sec.stopLoadMore();
		lv_attention_sec.stopRefresh();
		lv_attention_sec.setRefreshTime(time());
	}
	
}
