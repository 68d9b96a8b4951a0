/*
 * Lists the replies fetched through TopicBean.getMyReply in a pull-to-refresh XListView, and lets
 * the user delete one after confirming. getListData fetches one page, appends its items to the
 * shared list and rebinds a newly built adapter. onRefresh clears the list and restarts at page 0,
 * while onLoadMore advances startIndex and asks for the next page. Deleting takes two steps: a
 * row's delete link stores that reply's id and subject id in fields and opens a
 * ConFirmAndCancelDialog. The dialog's confirm callback passes those fields to delReply, which
 * reloads from page 0 on success.
 */
package com.ixrorix.qcjlb.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.ReplyBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.fragment.BannerFragment;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.FaceUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,BannerFragment.IAdItemOnClickedListener,ConFirmAndCancelListener<String>{
	
	private String TAG = "MyInfoActivity";
	private XListView list_my_info;
	private TextView tv_empty;
	private BaseAdapter<ReplyBean> adapter;
	/**
	 * Holds every reply loaded since the last refresh. Pages are appended to it, so it is cleared
	 * before each page-0 load and never on load more.
	 */
	private List<ReplyBean> list = new ArrayList<ReplyBean>();
	/**
	 * Zero-based index of the last page requested. An empty result shows the empty view only while
	 * it is 0.
	 */
	private int startIndex = 0;
	/**
	 * Set together with subjectId by a row's delete link and read in confirm, so both always
	 * describe the row whose dialog was opened last.
	 */
	private String delId = "";
	private String subjectId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.my_info_activity);
		getMyActionBar(this, "我的动态");
		initView();
		list.clear();
		getListData("0");
	}

	public void initView() {
		list_my_info = (XListView) findViewById(R.id.list_my_info);
		list_my_info.setPullRefreshEnable(true);
		// Load more stays off until a page comes back with at least 10 items.
		list_my_info.setPullLoadEnable(false);
		list_my_info.setXListViewListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
	}

	/**
	 * page is the zero-based page index as a string. pd is shown before the request, and only the
	 * success callback dismisses it.
	 */
	public void getListData(final String page) {
		pd.show();
		TopicBean.getMyReply(context, new MyAsyncTask.IAsyncListener(){

			@Override
			public void onAsyncPerExecute() {
				
			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					if(!"[]".equals(arr)&&arr.length()>0){
						// A full page suggests more may follow. For example, 10 rows turn load
						// more on and 7 rows turn it off.
						if(arr.length()>=10){
							list_my_info.setPullLoadEnable(true);
						}else{
							list_my_info.setPullLoadEnable(false);
						}
						for(int i = 0;i < arr.length();i++){
							final ReplyBean bean = new ReplyBean();
							JSONObject json = arr.getJSONObject(i);
							bean.setContent(json.getString("content"));
							bean.setCreateTime(json.getString("createTime"));
							bean.setName(json.getString("username"));
							bean.setUserPic(json.getString("avatar"));
							bean.setTitle(json.getString("title"));
							bean.setImgs(json.getString("imgs"));
							bean.setId(json.getString("id"));
							bean.setSubjectId(json.getString("subjectId"));
							list.add(bean);
						}
						// A new adapter is built for each non-empty page, but it is handed the
						// whole accumulated list, so rows from earlier pages stay visible.
						adapter = new BaseAdapter<ReplyBean>(MyInfoActivity.this) {

							@Override
							public View getView(final int position, View convertView,
									ViewGroup parent) {
								final ReplyBean bean = beans.get(position);
								ViewHolder holder = null;
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = LayoutInflater.from(MyInfoActivity.this)
											.inflate(R.layout.my_topic_pager2_item, null);
									holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
									holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
									holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
									holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
									holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
									holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
									holder.tv_deldata = (TextView) convertView.findViewById(R.id.tv_deldata);
									// Replaces the paint flags with underline alone, so the delete
									// text looks like a link.
									holder.tv_deldata.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}
								BitmapHelp.getBitmapPhoto(context).display(holder.img_user_photo, bean.getUserPic());
								holder.tv_user_name.setText(bean.getName());
								// Rows without an image URL hide the content image with GONE. A
								// recycled row therefore neither keeps the space nor shows an
								// earlier picture.
								if(bean.getImgs()!=null&&!bean.getImgs().isEmpty()){
									holder.img_content.setVisibility(View.VISIBLE);
									BitmapHelp.getBitmapUtils(context).display(holder.img_content, bean.getImgs());
								}else{
									holder.img_content.setVisibility(View.GONE);
								}
								// FaceUtil receives the text size plus 10 as its size argument, so
								// a 30 px font gives 40.
								holder.tv_content.setText(FaceUtil.convertNormalStringToSpannableString(bean.getContent(),MyInfoActivity.this,(int)(holder.tv_content.getTextSize()+10)));
								holder.tv_time.setText(bean.getCreateTime());
								// A title that is exactly 图片 after trimming is shown as [图片] after
								// the 原文： prefix. Any other title is shown as it is.
								if("图片".equals(bean.getTitle().trim())){
									holder.tv_title.setText("原文："+"[图片]");
								}else{
									holder.tv_title.setText("原文："+bean.getTitle());
								}
								// The listener is replaced on every bind, so a recycled row
								// deletes the reply it currently shows, not the one it was first
								// created for.
								holder.tv_deldata.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										delId = bean.getId();
										subjectId = bean.getSubjectId();
										new ConFirmAndCancelDialog<String>(context, MyInfoActivity.this, "提示", "您确认要删除当前回复吗？", "确认", "取消", "").show();
									}
								});
								return convertView;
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
					// Rebinds whenever anything has been loaded, even if this page added nothing.
					// The empty view replaces the list only when the very first page is empty.
					if(list.size() != 0){
						adapter.setbeans(list);
						adapter.notifyDataSetChanged();
						// Stops both the pull-to-refresh and the load-more indicators and records
						// the refresh time.
						refreshData();
						list_my_info.setAdapter(adapter);
					}else {
						if(startIndex == 0){
							tv_empty.setVisibility(View.VISIBLE);
							list_my_info.setVisibility(View.GONE);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				
			}

			@Override
			public void onAsyncNetworkDisconnect() {
				
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}

		},page);
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onItemClicked(View view, int position, BannerBean bannerBean) {

	}

	@Override
	public void onRefresh() {
		startIndex = 0;
		list.clear();
		getListData("0");
	}

	@Override
	public void onLoadMore() {
		// startIndex moves before the request, so successive load-more calls after page 0 ask for
		// "1", then "2", and so on.
		startIndex++;
		getListData(startIndex+"");
	}
	
	/**
	 * Sends the reply id and its subject id. On success it toasts and calls onRefresh, which
	 * clears the list and reloads page 0, so the deleted row disappears along with any later
	 * pages.
	 */
	public void delReply(String id,String subjectId){
		pd.setMessage("正在删除...");
		pd.show();
		TopicBean.delReply(context, new MyAsyncTask.IAsyncListener(){

			@Override
			public void onAsyncPerExecute() {
				
			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("删除成功");
				onRefresh();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("删除失败");
			}

			@Override
			public void onAsyncNetworkDisconnect() {
				
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}},id,subjectId);
	}
	
	private void refreshData() {
		list_my_info.stopLoadMore();
		list_my_info.stopRefresh();
		list_my_info.setRefreshTime(time());
	}

	@Override
	public void confirm(String data) {
		// Uses the ids stored by the last delete click. The dialog's data argument is not used.
		delReply(delId, subjectId);
	}

	@Override
	public void cancel(String data) {
		
	}
}
