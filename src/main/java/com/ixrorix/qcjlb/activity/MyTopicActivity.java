/*
 * Shows the signed-in user's own topics and replies as two swipeable XListView pages, with header
 * tabs that follow the current page. onCreate resets and saves the user's isTopic value, builds
 * the headers and pager, then starts both network loads. Each success callback turns the
 * "data_info" array into beans, appends them to pager1 or pager2 and attaches a freshly built
 * adapter. Pull-to-refresh clears both lists and reloads from the start, while load-more pages
 * only the reply list through startIndex. A delete link stores its target in delSign, delId and
 * subjectId before a confirm dialog calls back into confirm, which sends the delete and refreshes
 * on success.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.ImageGridViewAdapter;
import com.ixrorix.qcjlb.adapter.MyBaseAdapter;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;
import com.ixrorix.qcjlb.bean.ReplyBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.FaceUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask.IAsyncListener;
import com.ixrorix.qcjlb.widget.MyGridView;
import com.ixrorix.qcjlb.widget.XListView;
import com.ixrorix.qcjlb.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both lists' pull gestures, the delete dialog and the image grid
 * adapter; the two onClick callbacks it implements do nothing.
 */
public class MyTopicActivity extends BaseActivity implements OnClickListener, IXListViewListener, OnAdapterClickInterface, ConFirmAndCancelListener<String> {
	private String TAG = "MyTopicActivity";
	private LinearLayout topic_viewpager_layout;
	private TextView tv_topic1,tv_topic2,tv_empty1,tv_empty2;
	private ViewPager viewpager;
	private XListView xlist_data1,xlist_data2;
	private List<View> listViews;// Tab页面列表
	private UserBean user;
	public MyBaseAdapter<TopicBean> adapter1;
	public MyBaseAdapter<ReplyBean> adapter2;
	private ImageGridViewAdapter img_adapter;
	/**
	 * Backing list for the topic page; it is emptied only in onCreate and onRefresh, so every
	 * successful load appends to it.
	 */
	private List<TopicBean> pager1 = new ArrayList<TopicBean>();
	private List<ReplyBean> pager2 = new ArrayList<ReplyBean>();
	/**
	 * Reply page number, sent as a string; onLoadMore raises it and onRefresh resets it to 0. The
	 * topic callbacks also read it to decide whether to swap in the empty view.
	 */
	private int startIndex = 0;
	private int delSign=0;//0代表删除帖子，1代表删除回复
	private String delId = "";//删除ID
	/**
	 * Parent topic of the reply awaiting deletion; set only together with delSign 1 and passed to
	 * delReply next to delId.
	 */
	private String subjectId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// With no network only the no_wifi layout is shown, and no list, pager or request is set
		// up.
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.my_topic_activity);
			user = UserBean.getUserInfo(context);
			//赋值
			user.isTopic = "0";
			UserBean.saveUserToDb(context, user);
			
			pager1.clear();
			pager2.clear();
			InitTextView();
			InitViewPager();
			// Both loads come after InitViewPager because their callbacks write to xlist_data1/2
			// and tv_empty1/2; the reply list starts at page "0", matching startIndex.
			getMyTopicData();
			getMyHuifuData("0");
		}
		// Runs in both branches, so the action bar title is set even on the no-network layout.
		getMyActionBar(this, "我的话题");
	}

	// 初始化Viewpager页面的内容
	private void InitViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();
		// The order of listViews fixes the page indices: 0 is topics and 1 is replies, matching
		// the header indices and the switch in onPageSelected.
		listViews.add(mInflater.inflate(R.layout.my_topic_pager1, null));
		listViews.add(mInflater.inflate(R.layout.my_topic_pager2, null));

		xlist_data1 = (XListView) listViews.get(0).findViewById(
				R.id.list_topic1);
		tv_empty1 = (TextView) listViews.get(0).findViewById(R.id.tv_empty);
		// The topic list only supports pull-to-refresh; the reply list's load-more is switched on
		// or off later, depending on how many items a response holds.
		xlist_data1.setPullLoadEnable(false);
		xlist_data1.setPullRefreshEnable(true);
		// Both lists share this listener, so pulling down on either page reloads both pages.
		xlist_data1.setXListViewListener(this);
		
		xlist_data2 = (XListView) listViews.get(1).findViewById(
				R.id.list_topic2);
		tv_empty2 = (TextView) listViews.get(1).findViewById(R.id.tv_empty);
		xlist_data2.setPullLoadEnable(false);
		xlist_data2.setPullRefreshEnable(true);
		xlist_data2.setXListViewListener(this);

		MyViewPagerAdapter mViewPagerAdapter = new MyViewPagerAdapter(listViews);
		viewpager.setAdapter(mViewPagerAdapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 初始化头标
	private void InitTextView() {
		topic_viewpager_layout = (LinearLayout) findViewById(R.id.topic_viewpager_layout);
		tv_topic1 = (TextView) findViewById(R.id.tv_topic1);
		tv_topic2 = (TextView) findViewById(R.id.tv_topic2);
		// Header 0 and header 1 jump to the pager pages of the same index.
		tv_topic1.setOnClickListener(new MyOnClickListener(0));
		tv_topic2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The selected page's header turns white on that page's background drawable and the
			// other header turns green; other positions change nothing.
			switch (position) {
			case 0:
				topic_viewpager_layout.setBackgroundResource(R.drawable.choice1);
				tv_topic1.setTextColor(getResources().getColor(R.color.white));
				tv_topic2.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				topic_viewpager_layout.setBackgroundResource(R.drawable.choice2);
				tv_topic1.setTextColor(getResources().getColor(R.color.green));
				tv_topic2.setTextColor(getResources().getColor(R.color.white));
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
	
	/**
	 * Requests all of the user's topics in one call with no page argument; the progress dialog
	 * opened here is closed by the disconnect, failure and success callbacks.
	 */
	public void getMyTopicData() {
		pd.show();
		TopicBean.getMyTopic(context, new IAsyncListener() {
			@Override
			public void onAsyncPerExecute() {

			}

			@Override
			public void onAsyncNetworkDisconnect() {
				pd.dismiss();
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				// Only a first-page failure swaps the list for the empty text; refreshData still
				// stops both lists' pull indicators.
				if (startIndex==0) {
					tv_empty1.setVisibility(View.VISIBLE);
					xlist_data1.setVisibility(View.GONE);
				}
				refreshData();
				myToast("请求失败，请稍候重试！");
			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					if("".equals(arr)||arr.length()<=0) {
						// An empty result on the first page shows the empty text in place of the
						// list.
						if (startIndex==0) {
							xlist_data1.setVisibility(View.GONE);
							tv_empty1.setVisibility(View.VISIBLE);
						}
					}else {
						xlist_data1.setVisibility(View.VISIBLE);
						tv_empty1.setVisibility(View.GONE);
						// Each item must carry content, title, createTime, replyCount, imgs and
						// id; a missing key throws JSONException into the catch below, leaving
						// items already added in pager1 but skipping the adapter update.
						for (int i = 0; i < arr.length(); i++) {
							TopicBean bean = new TopicBean();
							JSONObject json = arr.getJSONObject(i);
							bean.setContent(json.getString("content"));
							bean.setTitle(json.getString("title"));
							bean.setCreateTime(json.getString("createTime"));
							bean.setReplyCount(json.getString("replyCount"));
							bean.setImg(json.getString("imgs"));
							bean.setId(json.getString("id"));
							pager1.add(bean);
						}
						// A new adapter is created for every successful response and fed the whole
						// accumulated pager1.
						adapter1 = new MyBaseAdapter<TopicBean>(MyTopicActivity.this) {
							
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								final TopicBean bean = beans.get(position);// 获得当前项的Bean
								ViewHolder holder;
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = LayoutInflater.from(MyTopicActivity.this).inflate(R.layout.my_topic_pager1_item, null);
									holder.gv_image = (MyGridView) convertView.findViewById(R.id.gv_image);
									holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
									holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
									holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
									holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
									holder.tv_delTopic = (TextView) convertView.findViewById(R.id.tv_delTopic);
									 holder.tv_delTopic.setVisibility(View.VISIBLE);
									 holder.tv_delTopic.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}
								
								// 将数据展示在ListView的每一项中
								if (bean.getTitle()!=null && bean.getTitle().length() >= 17) {
									holder.tv_title.setText(bean.getTitle().substring(0, 17) + "...");
								}else if(bean.getTitle()!=null){
									holder.tv_title.setText(bean.getTitle());
								}
								// Content is cut the same way at 70 characters.
								if (bean.getContent().length() >= 70) {
									holder.tv_content.setText(bean.getContent().substring(0, 70) + "...");
								}else {
									holder.tv_content.setText(bean.getContent());
								}
								if (bean.getCreateTime()!=null) {
									holder.tv_time.setText(bean.getCreateTime());
								}
								holder.tv_nums.setText(bean.getReplyCount());
								
								// 最多显示前三张图片
								 if(null!=bean.getImg()&&!bean.getImg().isEmpty()){
									 List<String> listb= new ArrayList<String>();
									 String sourceStrArray[] = bean.getImg().split(",");
									 for (int y = 0; y < (sourceStrArray.length < 3 ? sourceStrArray.length : 3); y++) {
										 listb.add(sourceStrArray[y]);
									}
									 holder.gv_image.setVisibility(View.VISIBLE);
									 img_adapter = new ImageGridViewAdapter(MyTopicActivity.this,listb,MyTopicActivity.this);
									 holder.gv_image.setAdapter(img_adapter);
								 }else{
									 holder.gv_image.setVisibility(View.GONE);
								 }
								 
								// 列表项的监听事件
								 holder.tv_delTopic.setOnClickListener(new OnClickListener() {
									 @Override
									 public void onClick(View v) {
										 delSign=0;
										 delId=bean.getId();
										 new ConFirmAndCancelDialog<String>(context, MyTopicActivity.this, "提示", "您确认要删除当前话题吗？", "确认", "取消", "").show();
									 }
								 });
								 // Tapping the row opens TopicDetailActivity with sign "1" and
								 // this topic's id.
								 convertView.setOnClickListener(new OnClickListener() {
									 @Override
									 public void onClick(View v) {
										 Intent intent = new Intent(MyTopicActivity.this, TopicDetailActivity.class);
										 intent.putExtra("sign", "1");
										 intent.putExtra("id", bean.getId());
										 startActivity(intent);
									 }
								 });
								return convertView;
							}
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							}
		
							class ViewHolder {
								MyGridView gv_image;
								TextView tv_title;
								TextView tv_content;
								TextView tv_time;
								TextView tv_nums;
								TextView tv_delTopic;
							}
						};
					}
					// With data, the adapter gets the full list, the pull indicators stop and the
					// adapter is attached; with nothing collected the list is cleared.
					if(pager1.size()!=0){
						adapter1.setBeans(pager1);
						adapter1.notifyDataSetChanged();
						refreshData();
						xlist_data1.setAdapter(adapter1);
					}else{
						xlist_data1.setAdapter(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Success reloads both pages through onRefresh; failure only shows a toast and keeps the
	 * current lists.
	 */
	public void delTopic(String id) {
		pd.setMessage("正在删除...");
		pd.show();
		TopicBean.delTopic(context, new IAsyncListener() {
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
				myToast("删除失败");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("删除成功");
				onRefresh();
			}
		}, id);
		
	}
	/**
	 * Sends both the reply id and the id of the topic it belongs to, then refreshes on success the
	 * same way delTopic does.
	 */
	public void delReply(String replyId,String subjectId) {
		pd.setMessage("正在删除...");
		pd.show();
		TopicBean.delReply(context, new IAsyncListener() {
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
				myToast("删除失败");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("删除成功");
				onRefresh();
			}
		}, replyId,subjectId);
	}
	
	/**
	 * page is the zero-based page number as a string; startIndex converted to text in onLoadMore
	 * and "0" on refresh.
	 */
	public void getMyHuifuData(String page) {
		pd.show();
		TopicBean.getMyReply(context, new IAsyncListener() {
			@Override
			public void onAsyncPerExecute() {

			}

			@Override
			public void onAsyncNetworkDisconnect() {
				pd.dismiss();
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				if (startIndex==0) {
					tv_empty2.setVisibility(View.VISIBLE);
					xlist_data2.setVisibility(View.GONE);
				}
				// A failed load-more asks for the same page again next time.
				if (startIndex!=0) {
					startIndex--;
				}
				refreshData();
				myToast("请求失败，请稍候重试！");
			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					if("[]".equals(arr) || arr.length()<=0) { 
						if (startIndex==0) {
							xlist_data2.setVisibility(View.GONE);
							tv_empty2.setVisibility(View.VISIBLE);
						}
					}else {
						xlist_data2.setVisibility(View.VISIBLE);
						tv_empty2.setVisibility(View.GONE);
						// A response of 10 or more items enables pull-to-load; fewer disables it,
						// so a 7-item page ends further paging.
						if (arr.length()>=10) {
							xlist_data2.setPullLoadEnable(true);
						}else {
							xlist_data2.setPullLoadEnable(false);
						}
						// Items are appended, so each loaded page follows the ones before it in
						// pager2.
						for (int i = 0; i < arr.length(); i++) {
							ReplyBean bean = new ReplyBean();
							JSONObject json = arr.getJSONObject(i);
							bean.setContent(json.getString("content"));
							bean.setCreateTime(json.getString("createTime"));
							bean.setName(json.getString("username"));
							bean.setUserPic(json.getString("avatar"));
							bean.setTitle(json.getString("title"));
							bean.setId(json.getString("id"));
							bean.setSubjectId(json.getString("subjectId"));
							bean.setImgs(json.getString("imgs"));
							pager2.add(bean);
						}
						adapter2 = new MyBaseAdapter<ReplyBean>(MyTopicActivity.this) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								final ReplyBean bean = beans.get(position);// 获得当前项的Bean
								ViewHolder holder;
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = LayoutInflater.from(MyTopicActivity.this).inflate(R.layout.my_topic_pager2_item, null);
									holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
									holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
									holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
									holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
									holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
									holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
									holder.tv_deldata = (TextView) convertView.findViewById(R.id.tv_deldata);
									holder.tv_deldata.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}
								
								// 将数据展示在ListView的每一项中
								BitmapHelp.getBitmapPhoto(context).display(holder.img_user_photo, bean.getUserPic());
								if(null!=bean.getImgs()&&!bean.getImgs().isEmpty()){
									holder.img_content.setVisibility(View.VISIBLE);
									BitmapHelp.getBitmapUtils(context).display(holder.img_content, bean.getImgs());
								}else{
									holder.img_content.setVisibility(View.GONE);
								}
								holder.tv_user_name.setText(bean.getName());
								// Emoticon codes in the text are turned into spans sized 10 above
								// the text size: 30 px text gives 40 px faces.
								holder.tv_content.setText(FaceUtil.convertNormalStringToSpannableString(bean.getContent(), MyTopicActivity.this, (int)(holder.tv_content.getTextSize()+10)));
								holder.tv_time.setText(bean.getCreateTime());
								// The reply shows the title of the topic it was posted in, behind
								// a fixed label.
								holder.tv_title.setText("原帖："+bean.getTitle());
								holder.tv_deldata.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										delSign=1;
										delId=bean.getId();
										subjectId=bean.getSubjectId();
										new ConFirmAndCancelDialog<String>(context, MyTopicActivity.this, "提示", "您确认要删除当前回复吗？", "确认", "取消", "").show();
									}
								});
								 // Tapping a reply opens its parent topic through subjectId, not
								 // the reply's own id.
								 convertView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyTopicActivity.this, TopicDetailActivity.class);
										intent.putExtra("sign", "1");
										intent.putExtra("id", bean.getSubjectId());
										startActivity(intent);
									}
								});
								return convertView;
							}

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							}

							class ViewHolder {
								ImageView img_user_photo;
								ImageView img_content;
								TextView tv_user_name;
								TextView tv_content;
								TextView tv_time;
								TextView tv_title;
								TextView tv_deldata;
							}
						};
					}
					// Same attach-or-clear step as the topic page, using the accumulated pager2.
					if(pager2.size()>0){
						adapter2.setBeans(pager2);
						adapter2.notifyDataSetChanged();
						refreshData();
						xlist_data2.setAdapter(adapter2);
					}else{
						xlist_data2.setAdapter(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, page);
	}


	@Override
	public void onRefresh() {
		pager1.clear();
		pager2.clear();
		startIndex = 0;
		getMyTopicData();
		getMyHuifuData("0");
	}

	@Override
	public void onLoadMore() {
		// Only the reply list pages: starting from 0, the first load-more asks for "1", the next
		// for "2".
		startIndex++;
		getMyHuifuData(startIndex+"");
	}
	
	/**
	 * Stops the refresh and load-more indicators on both lists and updates both refresh times,
	 * whichever list started the request.
	 */
	private void refreshData() {
		xlist_data1.stopLoadMore();
		xlist_data1.stopRefresh();
		xlist_data1.setRefreshTime(time());
		
		xlist_data2.stopLoadMore();
		xlist_data2.stopRefresh();
		xlist_data2.setRefreshTime(time());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onClick(int position, int id, boolean visible) {
		
	}

	/**
	 * The value passed in is not used; delSign picks the request and delId holds the id from the
	 * last tapped delete link.
	 */
	@Override
	public void confirm(String t) {
		if (delSign==0) {//删除帖子
			delTopic(delId);
		}else {//删除回复
			delReply(delId,subjectId);
		}
		
	}

	@Override
	public void cancel(String t) {
		
	}
}
