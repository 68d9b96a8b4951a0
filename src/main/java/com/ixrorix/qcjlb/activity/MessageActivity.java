/*
 * Shows a user's messages on two swipeable pages, personal and system, each filled by its own
 * network request. onCreate shows a no-network layout and does no further setup if the device is
 * offline; otherwise initView wires the two header tabs and initViewPager builds the pages, picks
 * the starting page and starts both requests. Each success callback turns the "data_info" array
 * into MessageBean rows, builds an adapter over them and ends the pull-to-refresh state through
 * onLoadMore. Pulling either list calls onRefresh, which clears both lists and fetches both again,
 * so the two pages always reload together.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;
import com.ixrorix.qcjlb.bean.MessageBean;
import com.ixrorix.qcjlb.bean.MessageVO;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask.IAsyncListener;
import com.ixrorix.qcjlb.widget.XListView;
import com.ixrorix.qcjlb.widget.XListView.IXListViewListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header layout and as the XListView listener for both lists,
 * so one onRefresh and one onLoadMore handle either page.
 */
public class MessageActivity extends BaseActivity implements OnClickListener,
		IXListViewListener {
	private TextView tv_geren, tv_xitong;
	private LinearLayout message_viewpager_layout;
	private ViewPager viewpager;

	/**
	 * Holds the two inflated page views; index 0 is the personal page and index 1 the system page,
	 * matching the tab indexes in initView.
	 */
	private List<View> listViews;

	private XListView lv_message_fir;
	private XListView lv_message_sec;

	private TextView tv_message_null1;
	private TextView tv_message_null2;

	private String TAG = "MessageActivity";

	/**
	 * Each list keeps its rows across requests; onRefresh clears them before refetching, so a
	 * refresh replaces rows instead of appending duplicates.
	 */
	private List<MessageBean> list_data1 = new ArrayList<MessageBean>();
	private List<MessageBean> list_data2 = new ArrayList<MessageBean>();

	private BaseAdapter<MessageBean> adapter_fir;
	private BaseAdapter<MessageBean> adapter_sec;

	/**
	 * Formats system message times, which arrive as epoch seconds, as date and minute text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// When offline, the message layout is never set and the view fields stay null, so no
		// method that touches the lists may run on this path.
		if (!CheckNetUtil.isNetworkAvailable(MessageActivity.this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.mine_message);
			initView();
			initViewPager();
		}
	}

	public void initView() {
		tv_geren = (TextView) findViewById(R.id.tv_geren);
		message_viewpager_layout = (LinearLayout) findViewById(R.id.message_viewpager_layout);
		tv_xitong = (TextView) findViewById(R.id.tv_xitong);
		// The tab index passed here is the ViewPager page that tab opens: 0 for personal, 1 for
		// system.
		tv_geren.setOnClickListener(new MyOnClickListener(0));
		tv_xitong.setOnClickListener(new MyOnClickListener(1));
		message_viewpager_layout.setOnClickListener(this);
	}

	private void initViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();
		// Both page layouts contain a view with the id tv_message_null, so each is looked up
		// inside its own page view rather than through the activity.
		listViews.add(mInflater.inflate(R.layout.mine_message_pager_fir, null));
		listViews.add(mInflater.inflate(R.layout.mine_message_pager_sec, null));

		lv_message_fir = (XListView) listViews.get(0).findViewById(
				R.id.lv_message_fir);
		tv_message_null1 = (TextView) listViews.get(0).findViewById(
				R.id.tv_message_null);
		lv_message_sec = (XListView) listViews.get(1).findViewById(
				R.id.lv_message_sec);
		tv_message_null2 = (TextView) listViews.get(1).findViewById(
				R.id.tv_message_null);

		lv_message_fir.setPullRefreshEnable(true);
		lv_message_fir.setXListViewListener(this);
		// Only pull-down refresh is enabled; load-more stays off because each request returns the
		// whole list at once.
		lv_message_fir.setPullLoadEnable(false);
		lv_message_sec.setPullRefreshEnable(true);
		lv_message_sec.setXListViewListener(this);
		lv_message_sec.setPullLoadEnable(false);

		viewpager.setAdapter(new MyViewPagerAdapter(listViews));

		// 判断跳转到哪个页面
		String reg = getIntent().getStringExtra("reg");
		// An extra "reg" equal to "1" opens the system page and clears the stored red-dot flag,
		// both in the saved user record and in MessageVO.REDSIGN.
		if (reg != null && reg.equals("1")) {
			viewpager.setCurrentItem(1);
			// The page-change listener is attached only afterwards, so the header highlight for
			// page 1 has to be set by hand here.
			message_viewpager_layout
					.setBackgroundResource(R.drawable.choice2);
			tv_geren.setTextColor(getResources().getColor(R.color.green));
			tv_xitong.setTextColor(getResources().getColor(R.color.white));
			// 清除系统消息红色提醒
			UserBean user = UserBean.getUserInfo(context);
			user.isSign = "0";
			UserBean.saveUserToDb(context, user);
			MessageVO.REDSIGN = false;
		} else {
			viewpager.setCurrentItem(0);
		}
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Both requests start together and share the one progress dialog, so whichever finishes
		// first dismisses it.
		getViewDataFir();
		getViewDataSec();
	}

	/**
	 * 获取个人消息
	 */
	public void getViewDataFir() {
		pd.show();
		MessageBean.getUserMessage(context, new IAsyncListener() {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				JSONArray arr;
				try {
					// Each element of "data_info" becomes one row; getString throws if a field is
					// missing, which skips to the catch and keeps the rows already added.
					arr = jsonObject.getJSONArray("data_info");
					if (!"[]".equals(arr) && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json = arr.getJSONObject(i);
							MessageBean bean = new MessageBean();
							bean.setId(json.getString("id"));
							bean.setContent(json.getString("content"));
							bean.setCreateTime(json.getString("createTime"));
							bean.setXiangqing(json.getString("xiangqing"));
							list_data1.add(bean);
						}
						// A new adapter is built on every successful fetch and then set on the
						// list, replacing any adapter from an earlier refresh.
						adapter_fir = new BaseAdapter<MessageBean>(
								MessageActivity.this) {
							class Holder {
								TextView tv_content;
								TextView tv_createTime;
							}

							@Override
							public View getView(final int position,
									View convertView, ViewGroup parent) {
								Holder holder;
								final MessageBean bean = beans.get(position);
								// The view holder pattern: a new row view is inflated only when no
								// recycled view exists, and its TextViews are cached in the tag
								// for reuse.
								if (convertView == null) {
									holder = new Holder();
									convertView = LayoutInflater.from(
											MessageActivity.this).inflate(
											R.layout.mine_message_item, null);
									holder.tv_content = (TextView) convertView
											.findViewById(R.id.tv_NoticeContent);
									holder.tv_createTime = (TextView) convertView
											.findViewById(R.id.tv_noticeTime);
									convertView.setTag(holder);
								} else {
									holder = (Holder) convertView.getTag();
								}

								// Content longer than ten characters is cut to its first eleven
								// and given "..."; for a fifteen-character text, characters 0 to
								// 10 are kept.
								if (bean.getContent().length() > 10) {
									holder.tv_content.setText(bean.getContent()
											.subSequence(0, 11)
											+ "...");
								} else {
									holder.tv_content.setText(bean.getContent());
								}
								holder.tv_createTime.setText(bean
										.getCreateTime());
								// Tapping a row opens WebViewActivity with the row's detail text
								// passed as the "url" extra.
								convertView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MessageActivity.this,
														WebViewActivity.class);
												intent.putExtra("url",
														bean.getXiangqing());
												startActivity(intent);
											}
										});
								return convertView;
							}
						};
					} else {
						// 显示暂无数据
						lv_message_fir.setVisibility(View.GONE);
						tv_message_null1.setVisibility(View.VISIBLE);
					}
					// The adapter is attached only when rows exist; an empty array leaves the list
					// hidden and the empty-text view shown instead.
					if (list_data1.size() != 0) {
						adapter_fir.setbeans(list_data1);
						adapter_fir.notifyDataSetChanged();
						lv_message_fir.setAdapter(adapter_fir);
					}
					// Called here only to stop the refresh and load-more indicators and stamp the
					// refresh time, not to load more rows.
					onLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					onLoadMore();
				}
			}

			@Override
			public void onAsyncPerExecute() {
			}

			@Override
			public void onAsyncNetworkDisconnect() {
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("请求个人消息失败");
				onLoadMore();
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}
		});
	}

	/**
	 * 获取系统信息
	 */
	public void getViewDataSec() {
		pd.show();
		MessageBean.getSystemMessage(context, new IAsyncListener() {

			@Override
			public void onAsyncPerExecute() {
			}

			@Override
			public void onAsyncNetworkDisconnect() {
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("请求系统消息失败");
				onLoadMore();
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				JSONArray arr;
				try {
					arr = jsonObject.getJSONArray("data_info");
					if (!"[]".equals(arr) && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json = arr.getJSONObject(i);
							MessageBean bean = new MessageBean();
							// System messages carry their text in "title" and their detail link in
							// "jianjie", and have no id, unlike personal messages.
							bean.setContent(json.getString("title"));
							// Appending "000" turns the seconds value into milliseconds for Date,
							// so "1500000000" becomes 1500000000000.
							bean.setCreateTime(sdf.format(new Date(Long
									.parseLong(json.getString("createTime")
											+ "000"))));
							bean.setXiangqing(json.getString("jianjie"));
							list_data2.add(bean);
						}
						adapter_sec = new BaseAdapter<MessageBean>(
								MessageActivity.this) {
							class Holder {
								TextView tv_content;
								TextView tv_createTime;
							}

							@Override
							public View getView(final int position,
									View convertView, ViewGroup parent) {
								Holder holder;
								final MessageBean bean = beans.get(position);
								if (convertView == null) {
									holder = new Holder();
									convertView = LayoutInflater.from(
											MessageActivity.this).inflate(
											R.layout.mine_message_item, null);
									holder.tv_content = (TextView) convertView
											.findViewById(R.id.tv_NoticeContent);
									holder.tv_createTime = (TextView) convertView
											.findViewById(R.id.tv_noticeTime);
									convertView.setTag(holder);
								} else {
									holder = (Holder) convertView.getTag();
								}

								if (bean.getContent().length() > 10) {
									holder.tv_content.setText(bean.getContent()
											.subSequence(0, 11)
											+ "...");
								} else {
									holder.tv_content.setText(bean.getContent());
								}
								holder.tv_createTime.setText(bean
										.getCreateTime());
								convertView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MessageActivity.this,
														WebViewActivity.class);
												intent.putExtra("url",
														bean.getXiangqing());
												startActivity(intent);
											}
										});
								return convertView;
							}
						};
					} else {
						// 显示暂无数据
						lv_message_sec.setVisibility(View.GONE);
						tv_message_null2.setVisibility(View.VISIBLE);
					}
					if (list_data2.size() != 0) {
						adapter_sec.setbeans(list_data2);
						adapter_sec.notifyDataSetChanged();
						lv_message_sec.setAdapter(adapter_sec);
					}
					// Ends the pull state on both lists, the same as the personal-message callback
					// does.
					onLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMyActionBar(this, "消息提醒");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		// Both lists are cleared and both pages refetched whichever list was pulled, because this
		// listener serves both.
		list_data1.clear();
		list_data2.clear();
		getViewDataFir();
		getViewDataSec();
	}

	@Override
	public void onLoadMore() {
		// Every call resets both lists, since the callbacks cannot tell which list started the
		// refresh; time() supplies the label for the last refresh.
		lv_message_fir.stopLoadMore();
		lv_message_fir.stopRefresh();
		lv_message_fir.setRefreshTime(time());
		lv_message_sec.stopLoadMore();
		lv_message_sec.stopRefresh();
		lv_message_sec.setRefreshTime(time());
	}

	/**
	 * 标题的点击事件
	 * 
	 */
	public class MyOnClickListener implements OnClickListener {
		/**
		 * The page this tab switches to; the constructor sets it once.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}

	class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps the header in step with the page: page 0 shows choice1 with the personal tab
			// white, page 1 shows choice2 with the system tab white.
			switch (position) {
			case 0:
				message_viewpager_layout
						.setBackgroundResource(R.drawable.choice1);
				tv_geren.setTextColor(getResources().getColor(R.color.white));
				tv_xitong.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				message_viewpager_layout
						.setBackgroundResource(R.drawable.choice2);
				tv_geren.setTextColor(getResources().getColor(R.color.green));
				tv_xitong.setTextColor(getResources().getColor(R.color.white));
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
