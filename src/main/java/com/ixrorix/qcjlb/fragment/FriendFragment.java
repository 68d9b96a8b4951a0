/*
 * Shows a paged list of forum topics with pull-to-refresh and load-more, plus a header menu that
 * opens the topic, search and activity pages. onCreateView checks the network, builds the list
 * view and calls getListData. Its success callback turns the JSON array into TopicBean rows in the
 * shared list, rebuilds the adapter and scrolls to the first row of the newest page. onRefresh and
 * onLoadMore reset or advance startIndex before calling getListData again. A user id of "0" counts
 * as logged out: such taps go through showLoginDialog, whose target string decides the page opened
 * after login.
 */
package com.ixrorix.qcjlb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.FriendInfoActivity;
import com.ixrorix.qcjlb.activity.FriendSearchActivity;
import com.ixrorix.qcjlb.activity.MyInfoActivity;
import com.ixrorix.qcjlb.activity.MyTopicActivity;
import com.ixrorix.qcjlb.activity.TopicDetailActivity;
import com.ixrorix.qcjlb.activity.TopicFaBuActivity;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.TopicGridViewAdapter;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.PopMenu;
import com.ixrorix.qcjlb.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友页面（论坛列表页面）
 *
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener,BannerFragment.IAdItemOnClickedListener, XListView.IXListViewListener,OnAdapterClickInterface {
	private String TAG="FriendFragment";
	private ActionBarActivity activity;
	private BitmapUtils mBitmapUtils;
	/**
	 * Holds every loaded page in order. It is cleared only on first view creation and on
	 * pull-to-refresh, so load-more appends to it.
	 */
	private List<TopicBean> list = new ArrayList<TopicBean>();
	private BaseAdapter<TopicBean> adapter;
	private XListView list_friend;
	private TextView tv_title,tv_empty;
	private ImageView img_setting_return,img_button,red_tab;
	private TopicGridViewAdapter img_adapter;
	/**
	 * Zero-based page counter. It is sent to the server as the pager string and also used to work
	 * out the scroll position after a load.
	 */
	private int startIndex = 0;
	private View view;
	/**
	 * Never null after onCreate, because a fresh UserBean is used when nothing is stored locally.
	 * It is re-read after a successful login.
	 */
	private UserBean user;

	/**
	 * 将fragment依附的activity传过来
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be an ActionBarActivity, or attaching throws
		// ClassCastException. onCreateView relies on it to hide the support action bar.
		this.activity=(ActionBarActivity) activity;
	}

	/**
	 * 获取存储在本地的用户信息，初始化BitmapUtils
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取用户信息
		user=UserBean.getUserInfo(context);
		if (user==null) {
			user=new UserBean();
		}
		mBitmapUtils=BitmapHelp.getBitmapUtils(activity);
	}
	
	/**
	 * 去掉activity的标题栏，初始化页面中的控件并绑定事件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//去掉标题
		activity.getSupportActionBar().hide();
		//判断是否有网络连接
		if (!CheckNetUtil.isNetworkAvailable(context)) {
			//网络不可用
			View no_wifi=inflater.inflate(R.layout.no_wifi,null);
			// The no-network layout goes through the same header setup, so it must also contain
			// img_setting_return, tv_title and img_button. list_friend stays unset on this path.
			initView(no_wifi);
			ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			return no_wifi;
		}
		//网络可用，加载页面
		view=inflater.inflate(R.layout.friend_fragment, null);
		list_friend = (XListView)view.findViewById(R.id.list_friend);  //listview对象
		red_tab = (ImageView)view.findViewById(R.id.red_tab_title);
		// isTopic "1" shows the red dot in the header. Choosing "我的话题" in the menu resets the flag
		// to "0" in local storage.
		if("1".equals(user.isTopic)){
			red_tab.setVisibility(View.VISIBLE);
		}else{
			red_tab.setVisibility(View.GONE);
		}
		tv_empty = (TextView)view.findViewById(R.id.tv_empty);   //暂无数据
		//初始化下拉刷新
		list_friend.setPullRefreshEnable(true);
		//初始不显示底部的加载更多按钮
		list_friend.setPullLoadEnable(false);
		// The fragment itself receives onRefresh and onLoadMore from the list view.
		list_friend.setXListViewListener(this);
		//标题栏
		initView(view);
		//设置显示
		list.clear();
		// The list is cleared first because a recreated view reuses this fragment instance, and
		// its old rows would otherwise be added again. A null pager marks the first request,
		// unlike "0" from pull-to-refresh.
		getListData(view, null);
	return view;
	}

	/**
	 * 初始化页面中的控件，绑定事件
	 */
	public void initView(View view) {
		//返回首页按钮
		img_setting_return = (ImageView)view.findViewById(R.id.img_setting_return);
		img_setting_return.setVisibility(View.GONE);
		//标题
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText("车友");
		//列表
		img_button = (ImageView)view.findViewById(R.id.img_button);
		img_button.setVisibility(View.VISIBLE);
		img_button.setImageDrawable(getResources().getDrawable(R.drawable.list));
		img_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopMenu popMenu = new PopMenu(context);
				// Looks the button up again through the clicked view v, which is the same button,
				// so the menu anchors to it.
				ImageView img_button = (ImageView)v.findViewById(R.id.img_button);
				popMenu.showAsDropDown(img_button);
				popMenu.addItem("发表话题", R.drawable.createtopic);
				if("1".equals(user.isTopic)){
					popMenu.addItem("我的话题", R.drawable.mytoppic_red);
				}else{
					popMenu.addItem("我的话题", R.drawable.mytoppic);
				}
				popMenu.addItem("车友搜索", R.drawable.friend_search);
				popMenu.addItem("好友动态", R.drawable.friend_news);
				popMenu.addItem("我的动态", R.drawable.mynews);
				popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow the order of the addItem calls above: 0 post topic, 1
						// my topics, 2 search, 3 friend activity, 4 my activity.
						if(position == 0){
							if("0".equals(user.id)){
								showLoginDialog("a1");
							}else{
								//判断昵称
								if(user.nickname == null || user.nickname.isEmpty()||"\"\"".equals(user.nickname)){
									ToastUtil.defaultToast(context, "您还没有昵称，请先进入个人信息页面填写昵称");
								}else{
									Intent intent = new Intent(getActivity(),TopicFaBuActivity.class);
									startActivity(intent);
								}
							}
							popMenu.dismiss();
						}else if(position == 1){
							if("0".equals(user.id)){
								showLoginDialog("b2");
							}else{
								Intent intent = new Intent(getActivity(),MyTopicActivity.class);
								startActivity(intent);
							}
							// The red-dot flag is cleared and saved even when the login dialog is
							// shown instead of the page.
							user.isTopic="0";
							UserBean.saveUserToDb(context, user);
							popMenu.dismiss();
						}else if(position == 2){
							if("0".equals(user.id)){
								showLoginDialog("c3");
							}else{
								Intent intent = new Intent(getActivity(),FriendSearchActivity.class);
								startActivity(intent);
							}
							popMenu.dismiss();
						}else if(position == 3){
							if("0".equals(user.id)){
								showLoginDialog("d4");
							}else{
								Intent intent = new Intent(getActivity(),FriendInfoActivity.class);
								startActivity(intent);
							}
							popMenu.dismiss();
						}else if(position == 4){
							if("0".equals(user.id)){
								showLoginDialog("e5");
							}else{
								Intent intent = new Intent(getActivity(),MyInfoActivity.class);
								startActivity(intent);
							}
							popMenu.dismiss();
						}

					}
				});
			}
		});
	}

	/**
	 * 获取话题列表数据
	 */
	public void getListData(final View v,String pager) {
		// pd is the progress dialog from BaseFragment. Both callbacks dismiss it.
		pd.show();
		//获取话题列表
		TopicBean.getTopicList(getActivity(), new MyAsyncTask.AsyncAdapter(getActivity()){
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					//有话题
					if(!"[]".equals(arr) && arr.length()>0){
						// A full page is taken to be 10 items. For example, 10 results enable
						// load-more and 7 disable it, since a short page means the end was
						// reached.
						if(arr.length() >= 10){
							list_friend.setPullLoadEnable(true);
						}else{
							list_friend.setPullLoadEnable(false);
						}
						for(int i=0;i<arr.length();i++){
							JSONObject json = arr.getJSONObject(i);
							TopicBean bean = new TopicBean();
							bean.setId(json.getString("id"));
							bean.setName(json.getString("name"));
							// A missing key makes getString throw JSONException, which ends
							// parsing. Rows added before it stay in list, but the adapter is not
							// rebuilt.
							if(!json.getString("address").isEmpty()){
								bean.setAddress(json.getString("address"));
							}
							bean.setCreateTime(json.getString("createTime"));
							// Titles of 17 or more characters keep their first 17 plus "...". A
							// 20-character title becomes 17 characters plus "...", and one of
							// exactly 17 also gets the dots.
							if(json.getString("title")!=null && json.getString("title").length()>=17){
								bean.setTitle(json.getString("title").substring(0, 17)+"...");
							}else if(json.getString("title")!=null){
								bean.setTitle(json.getString("title"));
							}
							if(!json.getString("userPic").isEmpty()){
								bean.setUserPic(json.getString("userPic"));
							}
							bean.setReplyCount(json.getString("replyCount"));
							bean.setSubClass(json.getString("subClass"));
							bean.setName(json.getString("name"));
							// Content of 70 or more characters is cut the same way, to its first
							// 70 characters plus "...".
							if(json.getString("content").length()>=70){
								bean.setContent(json.getString("content").substring(0,70)+"...");
							}else{
								bean.setContent(json.getString("content"));
							}
							// imgs is a comma-separated string. It is stored only if longer than 5
							// characters, and the row shows images only if it is longer than 7.
							if(!json.getString("imgs").isEmpty() && json.getString("imgs").length()>5){
								bean.setImg(json.getString("imgs"));
							}
							list.add(bean);
						}
						//有数据
						adapter = new BaseAdapter<TopicBean>(getActivity()){
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								Holder holder;
								final TopicBean bean = beans.get(position);
								if (convertView == null) {
									holder = new Holder();
									convertView = LayoutInflater.from(FriendFragment.this.getActivity()).inflate(R.layout.list_home_item, null);
									holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
									holder.photo = (ImageView) convertView.findViewById(R.id.img_photo);
									holder.img_guaner = (ImageView) convertView.findViewById(R.id.img_guaner);
									holder.img_zhiding = (ImageView) convertView.findViewById(R.id.img_zhiding);
									holder.img_jiwen = (ImageView) convertView.findViewById(R.id.img_jiwen);
									holder.img_shaitu = (ImageView) convertView.findViewById(R.id.img_shaitu);
									holder.title = (TextView) convertView.findViewById(R.id.tv_title);
									holder.name = (TextView) convertView.findViewById(R.id.tv_name);
									holder.content = (TextView) convertView.findViewById(R.id.tv_content);
									holder.nums = (TextView) convertView.findViewById(R.id.tv_nums);
									convertView.setTag(holder);
								} else {
									holder = (Holder) convertView.getTag();
								}
								if(bean.getTitle()!=null && !bean.getTitle().isEmpty()){
									holder.title.setText(bean.getTitle());
								}
								holder.content.setText(Html.fromHtml(bean.getContent()));
								if(bean.getName().isEmpty()){
									holder.name.setText("匿名用户");
								}else{
									holder.name.setText(bean.getName());
								}
								holder.nums.setText(bean.getReplyCount());
								if(bean.getUserPic()!=null){
									BitmapHelp.getBitmapPhoto(FriendFragment.this.getActivity()).display(holder.photo, bean.getUserPic());
								}else{
									holder.photo.setImageDrawable(FriendFragment.this.getResources().getDrawable(R.drawable.default_photo));
								}
								// Rows are recycled, so all four badges are hidden before the
								// subClass codes of this topic turn them back on.
								holder.img_zhiding.setVisibility(View.GONE);
								holder.img_jiwen.setVisibility(View.GONE);
								holder.img_shaitu.setVisibility(View.GONE);
								holder.img_guaner.setVisibility(View.GONE);
								// subClass is a comma list of codes: "1" shows img_jiwen, "2"
								// img_shaitu, "3" img_zhiding, "4" img_guaner. Any other code is
								// ignored, and "1,3" shows two badges.
								if(bean.getSubClass()!=null && !bean.getSubClass().isEmpty()){
									String[] sourceStrArray=bean.getSubClass().split(",");
									for (int i = 0; i < sourceStrArray.length; i++) {
										if("1".equals(sourceStrArray[i])){
											holder.img_jiwen.setVisibility(View.VISIBLE);
										}else if("2".equals(sourceStrArray[i])){
											holder.img_shaitu.setVisibility(View.VISIBLE);
										}else if("3".equals(sourceStrArray[i])){
											holder.img_zhiding.setVisibility(View.VISIBLE);
										}else if("4".equals(sourceStrArray[i])){
											holder.img_guaner.setVisibility(View.VISIBLE);
										}
									}
								}
								if(bean.getImg()!=null && !bean.getImg().isEmpty() && bean.getImg().length()>7){
									String[] sourceStrArray=bean.getImg().split(",");
									List<String> listb = new ArrayList<String>();
									// Shows at most the first three images. "a,b,c,d" yields a, b
									// and c.
									for(int i=0;i<(sourceStrArray.length>3?3:sourceStrArray.length);i++){
										listb.add(sourceStrArray[i]);
									}
									holder.gv_image.setVisibility(View.VISIBLE);
								    // Passes the fragment as the click callback, so image taps
								    // reach onClick(int, int, boolean).
								    img_adapter = new TopicGridViewAdapter(FriendFragment.this.getActivity(),listb,FriendFragment.this);
								    holder.gv_image.setAdapter(img_adapter);
								}else{
									holder.gv_image.setVisibility(View.GONE);
								}

								/**
								 * 进入话题详情页面
								 */
								convertView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if("0".equals(user.id)){
											// When logged out, the topic id itself becomes the
											// login target, so after login showLoginDialog opens
											// this topic's detail page.
											showLoginDialog(bean.getId());
										}else{
											Intent intent = new Intent(FriendFragment.this.getActivity(),TopicDetailActivity.class);
											intent.putExtra("sign", "1");
											intent.putExtra("id", bean.getId());
    												intent.putExtra("homeSign", "3");
    												startActivity(intent);
    											}
    										}
    									});
    									return convertView;
    								};
    								class Holder {
    									GridView gv_image;
    									ImageView photo,img_shaitu,img_jiwen,img_zhiding,img_guaner;
    									TextView title,content,name,nums;
    								}
    							};
    							adapter.setbeans(list);
    							adapter.notifyDataSetChanged();
								getRefreshInfo();
								list_friend.setAdapter(adapter);
								// Scrolls to the first row of the page just loaded. With
								// startIndex 1 and 20 rows it selects row 10. If the list is
								// shorter than startIndex*10, for example startIndex 2 with 15
								// rows, it selects (2-1)*10+1 = 11.
								if(startIndex*10 <= list.size()){
									list_friend.setSelection(startIndex*10);
								}else{
									list_friend.setSelection((startIndex-1)*10+1);
								}
					}else{
						//没有话题，或是分页没有数据了
						getRefreshInfo();
						// An empty page after the first means there is nothing more, so load-more
						// is turned off. startIndex stays advanced, but load-more can no longer
						// fire until a refresh resets it. An empty first page shows tv_empty
						// instead of the list.
						if(startIndex != 0){
							list_friend.setPullLoadEnable(false);
						}else{
							tv_empty.setVisibility(View.VISIBLE);
							list_friend.setVisibility(View.GONE);
						}

					}
				} catch (JSONException e) {
					// Stops the refresh and load-more indicators so the list view does not stay
					// stuck in its loading state after a parse failure.
					getRefreshInfo();
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				showToast("请求失败，请稍后重试！");
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again. For example, a failed request for page 2 sets startIndex back to 1,
				// and the next load-more requests "2" again.
				if(startIndex != 0){
					startIndex = startIndex - 1;
				}
				getRefreshInfo();
			}
		}, pager, null);
	}

	/**
	 * banner广告项点击事件
	 */
	@Override
	public void onItemClicked(View view, int position,BannerBean bannerBean) {

	}

	/**
	 * 点击事件（未处理）
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 登录对话框，登录成功后按target跳转到对应页面
	 * @param target
	 */
	private void showLoginDialog(final String target) {
		// The codes "a1" to "e5" open the menu pages. Any other string is treated as a topic id,
		// so a topic id equal to one of these codes would open the menu page instead.
		LoginDialog loginDialog = new LoginDialog(getActivity(),new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The Handler is created on the thread that shows the dialog, so the page launches
				// below run on that thread.
				super.handleMessage(msg);
				switch (msg.what) {
				case LoginDialog.SUCCESS:
					// Re-reads the user so that later menu and row taps see the logged-in id and
					// skip the dialog.
					user=UserBean.getUserInfo(context);
					if("a1".equals(target)){
						Intent intent = new Intent(getActivity(),TopicFaBuActivity.class);
						startActivity(intent);
					}else if("b2".equals(target)){
						Intent intent = new Intent(getActivity(),MyTopicActivity.class);
						startActivity(intent);
					}else if("c3".equals(target)){
						Intent intent = new Intent(getActivity(),FriendSearchActivity.class);
						startActivity(intent);
					}else if("d4".equals(target)){
						Intent intent = new Intent(getActivity(),FriendInfoActivity.class);
						startActivity(intent);
					}else if("e5".equals(target)){
						Intent intent = new Intent(getActivity(),MyInfoActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),TopicDetailActivity.class);
						// Unlike a row tap by a logged-in user, this path puts no "homeSign"
						// extra.
						intent.putExtra("sign", "1");
						intent.putExtra("id", target);
						startActivity(intent);
					}
					break;
				case LoginDialog.FAILURE:
					ToastUtil.defaultToast(context, "登录失败，请稍后重试！");
					break;
				default:
					break;
				}
			}
		});
		// Nothing else happens until the dialog reports success or failure through the handler.
		loginDialog.show();
	}

	/**
	 * 图片列表点击回调（未处理）
	 */
	@Override
	public void onClick(int position, int id, boolean visible) {

	}


	@Override
	public void onRefresh() {
		// Drops all pages and restarts at page 0 so the rebuilt adapter holds only fresh data.
		list.clear();
		startIndex = 0;
		getListData(view,"0");
	}


	@Override
	public void onLoadMore() {
		// The page counter moves forward before the request. onAsyncFailed undoes this if the
		// request fails.
		startIndex= startIndex + 1;
		getListData(view,startIndex + "");
	}
	/**
	 * 刷新时间
	 */
	private void getRefreshInfo() {
		// Stops both indicators whichever one is active, because callers do not track whether a
		// refresh or a load-more started the request.
		list_friend.stopLoadMore();
		list_friend.stopRefresh();
		list_friend.setRefreshTime(time());
	}
	/**
	 * 获取当前时间
	 */
	private String time() {
		// A new formatter on each call gives the local time of the device, for example "2000-01-31
		// 08:05:09".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		return time;
	}


}
