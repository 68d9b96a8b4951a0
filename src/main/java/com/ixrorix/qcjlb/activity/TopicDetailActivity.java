/*
 * Shows one forum topic with its replies and lets the user reply to the topic or to a single
 * reply, optionally with one picture. onCreate checks the network, reads the "id" and "homeSign"
 * extras and builds the views in initView. getTopicData then fills the header and calls
 * getReplyData, which appends parsed ReplyBeans to the shared list and rebuilds the adapter.
 * send() chooses submitReply or submitPeople from sig and reply_Id; each of these hands off to
 * submitTopicImg when filePath names a picture. Each successful path ends in onRefresh, which
 * clears the list and page index before reloading.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.TopicGridViewAdapter;
import com.ixrorix.qcjlb.bean.PersonBean;
import com.ixrorix.qcjlb.bean.ReplyBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.FaceUtil;
import com.ixrorix.qcjlb.util.GetPathFromUri4Kitkat;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.MyIMLinearLayout;
import com.ixrorix.qcjlb.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, OnAdapterClickInterface,MyIMLinearLayout.InputDialogListener{
	private String TAG="TopicDetailActivity";
	/**
	 * Rows shown by the adapter: getReplyData appends to it on every response and only onRefresh
	 * and onCreate clear it, so load-more pages accumulate here.
	 */
	private  List<ReplyBean> list = new ArrayList<ReplyBean>();
	/**
	 * Set by a reply row's button and reset to empty by the text watcher whenever the box is
	 * emptied; send() treats an empty value as a reply to the topic itself.
	 */
	private String reply_Id = "";//本条评论的id(沙发id)
	/**
	 * Filled from the topic's "id" in getTopicData and passed as the topic id to both submitReply
	 * and submitPeople, so it stays empty until the topic response arrives.
	 */
	private String reply_subId = "";
	private String sig = "";
	/**
	 * Compared with user.id to hide the follow button on the user's own topic, and with each
	 * reply's creator to show the original-poster tag.
	 */
	private String createId = "";//话题主人id
	private BaseAdapter<ReplyBean>adapter;
	private MyIMLinearLayout imLinearLayout;
	/**
	 * The two request codes tell onActivityResult whether a result came from the gallery picker or
	 * the camera.
	 */
	private int REQUEST_SELECT_PIC_CODE = 0;
	private int REQUEST_TAKE_PIC_CODE = 1;
	private Uri outUri;
	/**
	 * Local path of the picture to attach; empty means none. take_photo sets it before the camera
	 * opens, the gallery result sets it on return, and it is cleared after the upload or a
	 * cancelled capture.
	 */
	private String filePath = "";
	
	private XListView list_topic_detail;
	private ImageView img_user_photo;
	private ImageView img_attention;
	private ImageView img_zhiding,img_guanfang,img_jiwen,img_shaitu;
	private TextView tv_user_name;
	private TextView tv_title;
	private TextView tv_address;
	private TextView tv_time;
	private TextView tv_nums;
	private TextView tv_content;
	private GridView gv_image;
	private EditText et_content;
	private ImageView img_take_photo,img_select_img;
	private TopicGridViewAdapter img_adapter;
	private TextView tv_louzhu;//楼主标签
	
	private String topicId = "";//主题帖id
	/**
	 * Page index sent as "start" to getReplyData: onLoadMore increments it and onRefresh resets it
	 * to 0. It also picks the scroll position after a load, at ten rows per page.
	 */
	private int startIndex = 0;
	private UserBean user;
	/**
	 * Compared with each subClass token of the topic; default "3", replaced by the "homeSign"
	 * extra when one is given.
	 */
	private String homeSign = "3";//置顶标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  getSupportActionBar().hide();//隐藏标题栏
	 	// With no network only the no_wifi layout is set and initView and getTopicData are
	 	// skipped, so the view fields stay null on that path.
	 	if(!CheckNetUtil.isNetworkAvailable(TopicDetailActivity.this)){
	 		setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		}else{
			setContentView(R.layout.topic_detail_activity);
			// Falls back to an empty UserBean so later reads of user.id and user.nickname do not
			// run on a null user.
			user = UserBean.getUserInfo(context);
			if (user == null) {
				user = new UserBean();
			}
			// A missing or empty "id" extra leaves topicId as "", which is then sent as the topic
			// id.
			if(getIntent().getStringExtra("id")!=null && !getIntent().getStringExtra("id").isEmpty()){
				topicId = getIntent().getStringExtra("id");
			}
			if(getIntent().getStringExtra("homeSign")!=null){
				homeSign = getIntent().getStringExtra("homeSign");
			}
			initView();
			list.clear();
			getTopicData();
		}
		// The action bar title is set on both branches, including the no-network layout.
		getMyActionBar(context,"详情");
	}
	
	public void initView() {
		// The header is inflated without a parent and added to the list only at the end, so its
		// children are looked up on mView rather than through findViewById.
		View mView = getLayoutInflater().inflate(R.layout.topic_detail_head, null);
		imLinearLayout = (MyIMLinearLayout) findViewById(R.id.im_layout);
		img_take_photo = (ImageView) findViewById(R.id.img_take_photo);
		img_select_img = (ImageView) findViewById(R.id.img_select_img);
		img_take_photo.setOnClickListener(this);
		img_select_img.setOnClickListener(this);
		imLinearLayout.setListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
  	et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box, including the setText("") after a successful send, clears
				// reply_Id. The next send therefore goes to the topic unless a reply row's button
				// is pressed again.
				if(et_content.getText().toString().trim().isEmpty()){
					reply_Id = "";
					et_content.setHint("@楼主");
				}
			}
		});
		list_topic_detail = (XListView) findViewById(R.id.list_topic_detail);
		img_user_photo = (ImageView) mView.findViewById(R.id.img_user_photo);
		
		img_attention = (ImageView) mView.findViewById(R.id.img_attention);
		img_zhiding = (ImageView) mView.findViewById(R.id.img_zhiding);
		img_guanfang = (ImageView) mView.findViewById(R.id.img_guanfang);
		img_jiwen = (ImageView) mView.findViewById(R.id.img_jiwen);
		img_shaitu = (ImageView) mView.findViewById(R.id.img_shaitu);
		tv_user_name = (TextView) mView.findViewById(R.id.tv_user_name);
		tv_louzhu = (TextView) mView.findViewById(R.id.tv_louzhu);
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		tv_address = (TextView) mView.findViewById(R.id.tv_address);
		tv_time = (TextView) mView.findViewById(R.id.tv_time);
		tv_nums = (TextView) mView.findViewById(R.id.tv_nums);
		tv_content = (TextView) mView.findViewById(R.id.tv_content);
		gv_image = (GridView) mView.findViewById(R.id.gv_image);
		
		// Pull-to-refresh is always on; load-more starts off and is switched on only when a
		// response carries a full page.
		list_topic_detail.setPullRefreshEnable(true);
		list_topic_detail.setPullLoadEnable(false);
		list_topic_detail.setXListViewListener(this);
		
		// This routes clicks through onClick(View) to attentionUser until getTopicData replaces
		// the listener with one that reads the follow state.
		img_attention.setOnClickListener(this);
		list_topic_detail.addHeaderView(mView);
	}
	
	/**   
	 * @Description:帖子详情数据初始化
	 */
	public void getTopicData(){
		// The dialog is shown on every call, but the requests run only when the "sign" extra is
		// "1". It is dismissed by getReplyData's callbacks or by a JSON error here.
		pd.show();
		if("1".equals(getIntent().getStringExtra("sign"))){
			TopicBean.getTopicList(TopicDetailActivity.this, new MyAsyncTask.AsyncAdapter(TopicDetailActivity.this){

				@Override
				public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
					super.onAsyncSucceed(requestCode, jsonObject);
					try{
						// Only the first element of data_info is read as the topic.
						JSONObject json = jsonObject.getJSONArray("data_info").getJSONObject(0);
						String arr = json.getString("imgs");
						if(!arr.isEmpty()&&!"[]".equals(arr)){
							if(arr.length()>=10){
								list_topic_detail.setPullLoadEnable(true);
							}else{
								list_topic_detail.setPullLoadEnable(false);
							}
							// "imgs" is a comma-separated string, so "a.jpg,b.jpg" yields two grid
							// cells.
							String[] sourceStrArray = arr.split(",");//这里是进行的字符串的拆分获取需要的图片地址
							List<String> listb = new ArrayList<String>();  
								    
							for (int i = 0; i < sourceStrArray.length; i++) {  
							      listb.add(sourceStrArray[i]);  
							}  
							gv_image.setVisibility(View.VISIBLE);
							img_adapter = new TopicGridViewAdapter(TopicDetailActivity.this, listb, TopicDetailActivity.this);
							gv_image.setAdapter(img_adapter);
						}else{
							list_topic_detail.setPullLoadEnable(false);
						}
						if(!json.getString("userPic").isEmpty()){
							BitmapHelp.getBitmapPhoto(TopicDetailActivity.this).display(img_user_photo,json.getString("userPic"));
						}
						if(!json.getString("name").isEmpty()){
							tv_user_name.setText(json.getString("name"));
						}
						createId = json.getString("createUid");
						// The follow button is hidden on the user's own topic. Otherwise a state
						// of "0" shows the follow icon and any other value shows the cancel icon.
						if(createId.equals(user.id)){
							img_attention.setVisibility(View.GONE);
						}else if("0".equals(json.getString("state"))){
							img_attention.setImageDrawable(getResources().getDrawable(R.drawable.attention));
						}else{
							img_attention.setImageDrawable(getResources().getDrawable(R.drawable.cancle));
						}
						// Replaces the listener set in initView and reads "state" from this
						// captured json. Both actions call onRefresh on success, which reloads the
						// topic and with it the state and icon.
						img_attention.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if("0".equals(json.getString("state"))){
										attentionUser(createId);
									}else{
										delAttention(createId);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
						if(!json.getString("address").isEmpty()){
							tv_address.setVisibility(View.VISIBLE);
							tv_address.setText(json.getString("address"));
						}else{
							tv_address.setVisibility(View.GONE);
						}
						// send() depends on this value; a reply sent before the topic has loaded
						// carries an empty topic id.
						reply_subId = json.getString("id");
						tv_time.setText(json.getString("createTime"));
						tv_title.setText(json.getString("title"));
						tv_nums.setText(json.getString("replyCount"));
						// Each token turns on one badge. With the default homeSign, "1,3" shows
						// the jiwen and zhiding images. "1" and "2" are tested before homeSign, so
						// a homeSign of "1" or "2" never reaches the zhiding branch.
						if(json.getString("subClass")!=null && !json.getString("subClass").isEmpty()){
							String[] sourceStrArray = json.getString("subClass").split(",");
							for(int i=0;i<sourceStrArray.length;i++){
								if("1".equals(sourceStrArray[i])){
									img_jiwen.setVisibility(View.VISIBLE);
								}else if("2".equals(sourceStrArray[i])){
									img_shaitu.setVisibility(View.VISIBLE);
								}else if(homeSign.equals(sourceStrArray[i])){
									img_zhiding.setVisibility(View.VISIBLE);
								}else if("4".equals(sourceStrArray[i])){
									img_guanfang.setVisibility(View.VISIBLE);
								}
							}
						}
						// The content is rendered as HTML rather than shown as plain text.
						tv_content.setText(Html.fromHtml(json.getString("content")));
					}catch(JSONException e) {
						pd.dismiss();
						e.printStackTrace();
					}
				}
				
			},null,topicId);
			// Called right after the topic request is started, without waiting for its callback,
			// so the two requests are in flight together.
			getReplyData(topicId,startIndex+"");
		}
	}
	
	/**   
	 * @Description:获取帖子回复列表
	 * @param: id,start
	 */
	public void getReplyData(String id,String start){
		TopicBean.getReplyList(TopicDetailActivity.this, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				// Success always closes the progress dialog first, before any parsing that could
				// throw.
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					if(!"[]".equals(arr)&&arr.length()>0){
						// Ten or more rows counts as a full page and enables load-more; a shorter
						// page disables it.
						if(arr.length()>=10){
							list_topic_detail.setPullLoadEnable(true);
						}else{
							list_topic_detail.setPullLoadEnable(false);
						}
						for(int i=0;i<arr.length();i++){
							JSONObject json = arr.getJSONObject(i);
							ReplyBean bean = new ReplyBean();
							bean.setId(json.getString("id"));
							bean.setCreateId(json.getString("createUid"));
							bean.setName(json.getString("nickname"));
							bean.setImgs(json.getString("imgs"));
							bean.setReplyName(json.getString("name"));
							if(!json.getString("content").trim().isEmpty()){
								bean.setContent(json.getString("content"));
							}
							bean.setCreateTime(json.getString("createTime"));
							if(!json.getString("userPic").isEmpty()){
								bean.setUserPic(json.getString("userPic"));
							}
							// Builds the quoted line shown above a reply. With name "Tom" and
							// replyContent "hi" the result is "@Tom// hi", and with an empty name
							// it is "@匿名// hi". If replyContent is only spaces and imgs is
							// non-empty, it becomes "@Tom// [图片]". If both are empty, nothing is
							// set.
							if(json.getString("replyContent")!=null && !json.getString("replyContent").isEmpty()){
								String name = "";
								if(json.getString("name")!=null && !json.getString("name").isEmpty()){
									name = "@" + json.getString("name")+"// ";
								}else if(json.getString("name")==null||json.getString("name").isEmpty()){
									name = "@匿名// ";
								}
								if(json.getString("replyContent").trim()!=null && !json.getString("replyContent").trim().isEmpty() || json.getString("imgs").isEmpty()){
									if(json.getString("replyContent").trim()!=null && !json.getString("replyContent").trim().isEmpty()){
										bean.setReplyContent(name + json.getString("replyContent"));
									}
								}else{
									bean.setReplyContent(name + "[图片]");
								}
							}
							list.add(bean);
						}
					}else{
						list_topic_detail.setPullLoadEnable(false);
						list_topic_detail.stopLoadMore();
					}
					
					// A new adapter is built on each response and handed the whole accumulated
					// list, not only the new page.
					adapter = new BaseAdapter<ReplyBean>(TopicDetailActivity.this) {
						
						class Holder{
							ImageView img_user_photo,img_reply;
							TextView tv_user_name,tv_if_louzhu,tv_shafa,tv_huifu;
							TextView tv_content,tv_huifu_time,tv_huifu_num;
						}
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							Holder holder;
							final ReplyBean bean = beans.get(position);
							if(convertView==null){
								holder = new Holder();
								convertView = LayoutInflater.from(TopicDetailActivity.this).
								        	inflate(R.layout.topic_detail_item, null);
								holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
								holder.img_reply = (ImageView) convertView.findViewById(R.id.img_reply);
								holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
								holder.tv_if_louzhu = (TextView) convertView.findViewById(R.id.tv_if_louzhu);
								holder.tv_shafa = (TextView) convertView.findViewById(R.id.tv_shafa);
								holder.tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
								holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
								holder.tv_huifu_time = (TextView) convertView.findViewById(R.id.tv_huifu_time);
								holder.tv_huifu_num = (TextView) convertView.findViewById(R.id.tv_huifu_num);
								convertView.setTag(holder);
							}else{
								holder=(Holder) convertView.getTag();
							}
							if(createId.equals(bean.getCreateId())){
								holder.tv_if_louzhu.setVisibility(View.VISIBLE);
							}else{
								holder.tv_if_louzhu.setVisibility(View.GONE);
							}
							holder.tv_user_name.setText(bean.getName());
							holder.tv_huifu_time.setText(bean.getCreateTime());
							// Positions count from the first reply, so position 0 reads "沙发" and
							// position 2 reads "3楼".
							if(position==0){
								holder.tv_shafa.setText("沙发");
							}else{
								holder.tv_shafa.setText((position+1)+"楼");
							}
							
							if(bean.getUserPic()!=null && !bean.getUserPic().isEmpty()){
								BitmapHelp.getBitmapPhoto(TopicDetailActivity.this).display(holder.img_user_photo,bean.getUserPic());
							}
							if(bean.getReplyContent()!=null && !bean.getReplyContent().isEmpty()){
								holder.tv_huifu.setVisibility(View.VISIBLE);
								// The emoji images are sized at the text size plus 10 pixels.
								holder.tv_huifu.setText(FaceUtil.convertNormalStringToSpannableString(bean.getReplyContent(), TopicDetailActivity.this, (int) (holder.tv_content.getTextSize()+10)));
							}else{
								holder.tv_huifu.setVisibility(View.GONE);
							}
							// The reply image is shown only when the imgs string is longer than
							// five characters, and tapping it opens PictureActivity with that
							// value as the URL.
							if(bean.getImgs()!=null&&!bean.getImgs().isEmpty()&&bean.getImgs().length()>5){
								holder.img_reply.setVisibility(View.VISIBLE);
								BitmapHelp.getBitmapUtils(TopicDetailActivity.this).display(holder.img_reply,bean.getImgs());
								holder.img_reply.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,PictureActivity.class);
										intent.putExtra("url", bean.getImgs());
										intent.putExtra("message", "");
										context.startActivity(intent);
									}
								});
							}else{
								holder.img_reply.setVisibility(View.GONE);
							}
							if(bean.getContent()!=null&&!bean.getContent().trim().isEmpty()){
								holder.tv_content.setVisibility(View.VISIBLE);
								holder.tv_content.setText(FaceUtil.convertNormalStringToSpannableString(bean.getContent(), TopicDetailActivity.this, (int) (holder.tv_content.getTextSize()+10)));
							}else{
								holder.tv_content.setVisibility(View.GONE);
							}
							holder.tv_huifu_num.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Fills the box with the "@name// " prefix and puts the cursor
									// after it. send() later cuts this prefix off if it is still there.
									// reply_Id is set after setText; the watcher only clears it
									// when the box is empty.
									sig = "@"+bean.getName()+"// ";
									et_content.setText(sig);
									et_content.setSelection(et_content.getText().length());
									et_content.requestFocus();
									reply_Id = bean.getId();
								}
							});
							return convertView;
						}
					};
					adapter.setbeans(list);
					adapter.notifyDataSetChanged();
					// Stops both the refresh and the load-more indicators and stamps the refresh
					// time.
					getRefreshInfo();
					list_topic_detail.setAdapter(adapter);
					// Scroll target after a load. startIndex 2 with 25 rows selects row 20. With
					// only 15 rows, 20 is past the end, so it selects (2-1)*10+1 = 11.
					if(startIndex*10<=list.size()){
						list_topic_detail.setSelection(startIndex*10);
					}else{
						list_topic_detail.setSelection((startIndex-1)*10+1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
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
				// Failure only closes the dialog; the list and the pull indicators are left as
				// they were.
				pd.dismiss();
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
		},id,start);
	}
	
	/**   
	 * @Description:提交回复(主贴回复)
	 * @param: id,content
	 */
	public void submitReply(String id,String content){
		pd.setMessage("提交中...");
		pd.show();
		TopicBean.replyTopic(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				try {
					JSONObject json = jsonObject.getJSONObject("data_info");
					// The server returns the new reply's id. If a picture is pending, it is
					// uploaded against that id and the dialog stays open until submitTopicImg's
					// callback. Otherwise the reply is finished here.
					if(!json.getString("id").isEmpty()){
						if(!filePath.isEmpty()){
							//提交回复图片
							submitTopicImg(json.getString("id"),filePath);
						}else{
							pd.dismiss();
							myToast("回复成功");
							et_content.setText("");
							onRefresh();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				myToast("回复失败，请稍后重试！");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
		}, id, content);
	}
	
	/**   
	 * @Description:回复楼层人(沙发)
	 * @param: sid,content,replyId
	 */
	public void submitPeople(String sid,String content,String replyId){
		pd.setMessage("提交中...");
		pd.show();
		TopicBean.replyCommit(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				try {
					JSONObject json = jsonObject.getJSONObject("data_info");
					// Same hand-off as in submitReply: a pending picture goes to submitTopicImg
					// under the new id, otherwise the box is cleared and the list refreshed.
					if(!json.getString("id").isEmpty()){
						if(!filePath.isEmpty()){
							//提交回复图片
							submitTopicImg(json.getString("id"),filePath);
						}else{
							pd.dismiss();
							myToast("回复成功");
							et_content.setText("");
							onRefresh();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				myToast("回复失败，请稍后重试！");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
		}, sid, content, replyId);
	}
	
	/**
	 * On success onRefresh reloads the topic, so the follow state and icon are re-read from the
	 * server.
	 */
	private void delAttention(final String id){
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
	 * @Description:关注用户
	 * @param:id
	 */
	public void attentionUser(String id){
		// No progress dialog is used here. The icon switches at once on success, and on failure
		// the server's data_info text is shown as the message.
		TopicBean.attentionUser(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				myToast("关注成功");
				img_attention.setImageDrawable(getResources().getDrawable(R.drawable.cancle));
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
					String info = jsonObject.getString("data_info");
					myToast(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				
			}
		},id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_attention:
			attentionUser(createId);
			break;
		case R.id.img_select_img:
			selectImg();
			break;
		case R.id.img_take_photo:
			take_photo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		list.clear();
		startIndex = 0;
		getTopicData();
	}

	@Override
	public void onLoadMore() {
		startIndex++;
		getTopicData();
	}
	
	private void getRefreshInfo() {
		list_topic_detail.stopLoadMore();
		list_topic_detail.stopRefresh();
		list_topic_detail.setRefreshTime(time());
	}

	@Override
	public void onClick(int position, int id,boolean visible) {
		
	}

	@Override
	public void send(String content) {
		// Replies need a nickname that is non-empty and not the literal two-quote string;
		// otherwise only the prompt toast is shown.
		if(user.nickname!=null&&!user.nickname.isEmpty()&&!"\"\"".equals(user.nickname)){
			if (TextUtils.isEmpty(content) && filePath.isEmpty()) {
				myToast("回复内容不能为空");
				return;
			}
			// The length limit counts characters after trimming, so 200 or more is refused.
			if (content.trim().length() >= 200) {
				myToast("回复内容不能超过200字");
				return;
			}
			// A blank sig or empty reply_Id sends a reply to the topic. Empty text with a picture
			// becomes a single space, so the request always carries some content.
			if (TextUtils.isEmpty(sig.trim()) || TextUtils.isEmpty(reply_Id)) {// 主贴回复
				if(TextUtils.isEmpty(content)){
					content = " ";
				}
				submitReply(reply_subId, content);
				return;
			}else{// 回复跟帖
				// Replies to a floor go through here. reply_Id names the reply being answered and
				// reply_subId the topic, so both must be filled before this call. The prefix is cut
				// only while the text still starts with it, so an edited prefix stays as typed.
				content = content.startsWith(sig.trim()) ? content.substring(sig.trim().length(), content.length()) : content;
				if (content == null || content.isEmpty() && filePath.isEmpty()) {
					myToast("请输入回复内容");
					return;
				}
			}
			
			// For a picture-only floor reply, the empty text is replaced by a single space before
			// submitPeople.
			if (content == null || content.isEmpty() && !filePath.isEmpty()) {
				content = " ";
			}
			submitPeople(reply_subId, content, reply_Id);
		}else{
			myToast("您还没有昵称，请先进入个人信息页面填写昵称");
		}
	}
	
	/**   
	 * @Description:提交回复图片
	 * @param:  rid-回复id replyImg-图片地址
	 */
	public void submitTopicImg(String rid,String replyImg){
		// Sends the picture as a multipart POST tied to the reply id returned by the earlier
		// request.
		RequestParams params = new RequestParams();
    	params.addBodyParameter("versionCode", AppInfo.getVersionCode(context)+"");
    	params.addBodyParameter("biaoshi", "android");
    	params.addBodyParameter("uid", user.id);
    	params.addBodyParameter("replyId", rid);
    	try {
    		// The image is compressed to 500 by 500; if compression throws, the original file is
    		// attached instead.
    		params.addBodyParameter("replyFile", BitmapHelp.compressBitmap(context, 500, 500,new File(replyImg)));
    	} catch (Exception e) {//使用原图
    		e.printStackTrace();
    		params.addBodyParameter("replyFile", new File(replyImg));
    	}
    	// The reply text has already been stored by this point, so a failure here only loses the
    	// picture. Both outcomes reset the camera and picture buttons, refresh the list and clear
    	// filePath.
    	httpSend(HttpRequest.HttpMethod.POST, "http://server.example:8080/101.1/circus_insertCircusReplyImg", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pd.dismiss();
					ToastUtil.defaultToast(context, "图像上传成功");
					myToast("回复成功");
					et_content.setText("");
					img_take_photo.setVisibility(View.VISIBLE);
					img_select_img.setImageDrawable(getResources().getDrawable(R.drawable.picture));
					onRefresh();
					filePath = "";
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					pd.dismiss();
					ToastUtil.defaultToast(context, "图像上传失败");
					et_content.setText("");
					img_take_photo.setVisibility(View.VISIBLE);
					img_select_img.setImageDrawable(getResources().getDrawable(R.drawable.picture));
					onRefresh();
					filePath = "";
				}
			});
	}

	@Override
	public void selectImg() {
		// 选择照片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The result comes back to onActivityResult under REQUEST_SELECT_PIC_CODE, where the
		// picked Uri is turned into a file path.
		intent.setType("image/*");
		intent.putExtra("return_data", true);
		startActivityForResult(intent, REQUEST_SELECT_PIC_CODE);
	}

	@Override
	public void take_photo() {
		// 拍照，检测是否有相机
		File dir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is not available, so nothing is
		// started.
		if (dir == null) {
			ToastUtil.defaultToast(context, "存储不足");
			return;
		}
		// The file name comes from the current time in milliseconds with a .png suffix.
		File outFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".png");
		// The path is recorded before the camera opens, so onActivityResult can check that the
		// file exists and preview it.
		filePath = outFile.getAbsolutePath();
		outUri = Uri.fromFile(outFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return_data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		// Stops here if no app can handle the capture intent, and clears the stored path again.
		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtil.defaultToast(context, "检测不到相机");
			filePath = "";
			return;
		}
		startActivityForResult(intent, REQUEST_TAKE_PIC_CODE);
	}

	@Override
	public void getaddress() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_PIC_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// The gallery Uri is resolved to a file path. The camera button is then
					// hidden, since only one picture can be attached.
					filePath = GetPathFromUri4Kitkat.getPath(context, uri);
					img_take_photo.setVisibility(View.GONE);
					
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					
					img_select_img.setImageBitmap(BitmapHelp.scaleImg(bitmap));
				}
			}
		} else if (requestCode == REQUEST_TAKE_PIC_CODE) {
			if (resultCode == RESULT_OK) {
				ToastUtil.defaultToast(context,"拍照成功");
				File file = new File(filePath);
				// The preview is shown only if the camera actually wrote the file at the recorded
				// path.
				if (file.exists()) {
					img_take_photo.setVisibility(View.GONE);
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					img_select_img.setImageBitmap(BitmapHelp.scaleImg(bitmap));
				}
			} else {
				// 取消拍照时不保留未生成的图片路径
				filePath = "";
			}
		}
	}
}
