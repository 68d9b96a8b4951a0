/*
 * Shows the home tab: a header holding a banner and four shortcut tabs sits above a paged,
 * pull-to-refresh list of topics loaded from the network. getListData requests one page through
 * TopicBean.getTuiJian, turns each data_info entry into a TopicBean, appends it to the shared list
 * and then rebuilds the adapter over the whole list. refreshBannerData loads banner items and
 * passes them to BannerFragment. startIndex holds the last requested page: onRefresh clears the
 * list and resets it, onLoadMore advances it, and a failed request moves it back. Row and tab
 * clicks check whether the user id is "0" and, if so, open a LoginDialog whose Handler continues
 * the navigation on SUCCESS.
 */
package com.ixrorix.qcjlb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.BMFWActivity;
import com.ixrorix.qcjlb.activity.JPFWActivity;
import com.ixrorix.qcjlb.activity.TopicDetailActivity;
import com.ixrorix.qcjlb.activity.WZinfoSelectActivity;
import com.ixrorix.qcjlb.activity.WebViewActivity;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.TopicGridViewAdapter;
import com.ixrorix.qcjlb.bean.ActivityBean;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements
		android.view.View.OnClickListener, BannerFragment.IAdItemOnClickedListener, OnAdapterClickInterface, XListView.IXListViewListener{

	private TextView tv_jpfw, tv_wzcx, tv_bmfw, tv_bxcs, tv_empty;
	private ActionBarActivity activity;
	private XListView list_home;
	private BaseAdapter<TopicBean> adapter;
	/**
	 * Topics gathered across all loaded pages; getListData appends to it, onRefresh clears it, and
	 * each rebuilt adapter is handed this same list.
	 */
	private List<TopicBean> list = new ArrayList<TopicBean>();
	private BannerFragment bannerFragment;
	private List<BannerBean> banners;
	/**
	 * Reloaded in onStart and after each login SUCCESS; an id of "0" sends row clicks and the
	 * tv_wzcx tab to the login dialog first.
	 */
	private UserBean user;
	private TopicGridViewAdapter img_adapter;
	/**
	 * Zero-based index of the last page requested; it is sent as the page string and also sets the
	 * scroll position after a page arrives.
	 */
	private int startIndex=0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActionBarActivity or this cast throws ClassCastException;
		// onCreateView needs its support action bar.
		this.activity = (ActionBarActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

		View mView = inflater.inflate(R.layout.tab_home, null);
		
		// When offline only the toast runs, so the list, banner and tab listeners are never set up
		// and no data is requested.
		if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
			ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
		} else {
			initView(mView);
			refreshBannerData();
			getListData("0");
		}

		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read on every start so a login made elsewhere is picked up; the fallback bean keeps user
		// non-null for the click handlers.
		user = UserBean.getUserInfo(context);
		if (user == null) {
			user = new UserBean();
		}
	}

	private void initView(View v) {
		list_home = (XListView) v.findViewById(R.id.list_home);
		list_home.setPullRefreshEnable(true);
		// Load-more stays off until a page comes back with at least 6 items.
		list_home.setPullLoadEnable(false);
		list_home.setXListViewListener(this);
		View mView = getActivity().getLayoutInflater().inflate(
				R.layout.tab_home_head, null);
		bannerFragment = new BannerFragment();
		bannerFragment.setAdItemOnClickedListener(this);
		WindowManager pingmu = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int pwidth = pingmu.getDefaultDisplay().getWidth();
		// banner height is half the screen width
		View fragment_banner_layout = mView
				.findViewById(R.id.fragment_banner_layout);
		ViewGroup.LayoutParams lp = fragment_banner_layout
				.getLayoutParams();
		// For example, a screen 1080 px wide gives a banner 540 px high.
		lp.height = pwidth / 2;
		fragment_banner_layout.setLayoutParams(lp);

		getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_banner_layout, bannerFragment).commit();

		tv_jpfw = (TextView) mView.findViewById(R.id.tv_jpfw);
		tv_wzcx = (TextView) mView.findViewById(R.id.tv_wzcx);
		tv_bmfw = (TextView) mView.findViewById(R.id.tv_bmfw);
		tv_bxcs = (TextView) mView.findViewById(R.id.tv_bxcs);
		tv_empty = (TextView) mView.findViewById(R.id.tv_empty);
		tv_jpfw.setOnClickListener(this);
		tv_wzcx.setOnClickListener(this);
		tv_bmfw.setOnClickListener(this);
		tv_bxcs.setOnClickListener(this);

		// The header is added here, before getListData sets any adapter, an order that older
		// ListView versions require.
		list_home.addHeaderView(mView);
	}

	/**
	 * Results are appended to list, not swapped in, so callers that want a fresh first page must
	 * clear list beforehand, as onRefresh does.
	 */
	public void getListData(String page) {
		pd.show();
		TopicBean.getTuiJian(context, new MyAsyncTask.IAsyncListener() {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					// A missing data_info key throws JSONException, which the catch at the end
					// only prints.
					JSONArray arr = jsonObject.getJSONArray("data_info");
					if ("[]".equals(arr) || arr.length() <= 0) {
						getRefreshInfo();
						// An empty later page just turns off load-more and keeps the rows already
						// shown; an empty first page removes the adapter.
						if(startIndex!=0){
							list_home.setPullLoadEnable(false);
						}else{
							list_home.setAdapter(null);
							list_home.setVisibility(View.VISIBLE);
						}
					} else {
						// a full page holds 6 items; fewer means no more to load
						if (arr.length() >= 6) {
							list_home.setPullLoadEnable(true);
						} else {
							list_home.setPullLoadEnable(false);
						}
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json = arr.getJSONObject(i);
							TopicBean bean = new TopicBean();
							bean.setName(json.getString("name"));
							bean.setId(json.getString("id"));
							// Empty address and userPic values are not copied, so the bean keeps
							// whatever it held; getView shows default_photo when getUserPic
							// returns null.
							if (!json.getString("address").isEmpty()) {
								bean.setAddress(json.getString("address"));
							}
							bean.setCreateTime(json.getString("createTime"));
							bean.setTitle(json.getString("title"));
							if (!json.getString("userPic").isEmpty()) {
								bean.setUserPic(json.getString("userPic"));
							}
							bean.setReplyCount(json.getString("replyCount"));
							bean.setSubClass(json.getString("subClass"));
							bean.setName(json.getString("name"));
							// Content of 70 characters or more is cut to its first 70 and gets
							// "..." added, so 100 characters become 73.
							if (json.getString("content").length() >= 70) {
								bean.setContent(json.getString("content")
										.substring(0, 70) + "...");
							} else {
								bean.setContent(json.getString("content"));
							}
							// Only imgs strings longer than 5 characters are stored; getView then
							// asks for more than 7 before showing images.
							if (!json.getString("imgs").isEmpty()
									&& json.getString("imgs").length() > 5) {
								bean.setImg(json.getString("imgs"));
							}

							list.add(bean);
						}

						// A new adapter over the full list is built for every page, so rows from
						// earlier pages are bound again.
						adapter = new BaseAdapter<TopicBean>(getActivity()) {

							@Override
							public View getView(int position,
									View convertView, ViewGroup parent) {
								Holder holder;
								final TopicBean bean = beans.get(position);

								if (convertView == null) {
									holder = new Holder();
									convertView = LayoutInflater
											.from(getActivity()).inflate(
													R.layout.list_home_item,
													null);
									holder.gv_image = (GridView) convertView
											.findViewById(R.id.gv_image);

									holder.photo = (ImageView) convertView
											.findViewById(R.id.img_photo);

									holder.img_zhiding = (ImageView) convertView
											.findViewById(R.id.img_zhiding);
									holder.img_jiwen = (ImageView) convertView
											.findViewById(R.id.img_jiwen);
									holder.img_shaitu = (ImageView) convertView
											.findViewById(R.id.img_shaitu);
									holder.img_guaner = (ImageView) convertView
											.findViewById(R.id.img_guaner);

									holder.title = (TextView) convertView
											.findViewById(R.id.tv_title);
									holder.name = (TextView) convertView
											.findViewById(R.id.tv_name);
									holder.content = (TextView) convertView
											.findViewById(R.id.tv_content);
									holder.nums = (TextView) convertView
											.findViewById(R.id.tv_nums);

									convertView.setTag(holder);
								} else {
									holder = (Holder) convertView.getTag();
								}

								// Recycled rows keep earlier visibility, so all four tag icons are
								// hidden before the current subClass turns some back on.
								holder.img_zhiding.setVisibility(View.GONE);
								holder.img_jiwen.setVisibility(View.GONE);
								holder.img_shaitu.setVisibility(View.GONE);
								holder.img_guaner.setVisibility(View.GONE);
								if (bean.getSubClass() != null
										&& !bean.getSubClass().isEmpty()) {
									String[] sourceStrArray = bean.getSubClass()
											.split(",");
									// subClass is a comma list: "1" shows img_jiwen, "2" shows
									// img_shaitu, "5" shows img_zhiding and "4" shows img_guaner;
									// any other value is ignored.
									for (int i = 0; i < sourceStrArray.length; i++) {
										if ("1".equals(sourceStrArray[i])) {
											holder.img_jiwen
													.setVisibility(View.VISIBLE);
										} else if ("2".equals(sourceStrArray[i])) {
											holder.img_shaitu
													.setVisibility(View.VISIBLE);
										} else if ("5".equals(sourceStrArray[i])) {
											holder.img_zhiding
													.setVisibility(View.VISIBLE);
										} else if ("4".equals(sourceStrArray[i])) {
											holder.img_guaner
													.setVisibility(View.VISIBLE);
										}
									}
								}

								if (bean.getTitle() != null
										&& !bean.getTitle().isEmpty()) {
									holder.title.setText(bean.getTitle());
								}
								holder.content.setText(Html.fromHtml(bean
										.getContent()));
								// An empty name is shown with the anonymous-user label.
								if (bean.getName().isEmpty()) {
									holder.name.setText("匿名用户");
								} else {
									holder.name.setText(bean.getName());
								}
								holder.nums.setText(bean.getReplyCount());
								if (bean.getUserPic() != null) {
									BitmapHelp.getBitmapPhoto(getActivity())
											.display(holder.photo,
													bean.getUserPic());
								} else {
									holder.photo
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.default_photo));
								}
								if (bean.getImg() != null
										&& !bean.getImg().isEmpty()
										&& bean.getImg().length() > 7) {
									// At most the first three comma-separated images are shown, so
									// "a,b,c,d" puts a, b and c in the grid.
									String[] sourceStrArray = bean.getImg()
											.split(",");
									List<String> listb = new ArrayList<String>();
									for (int i = 0; i < (sourceStrArray.length > 3 ? 3
											: sourceStrArray.length); i++) {
										listb.add(sourceStrArray[i]);
									}
									holder.gv_image.setVisibility(View.VISIBLE);
									img_adapter = new TopicGridViewAdapter(
											getActivity(), listb,
											HomeFragment.this);
									holder.gv_image.setAdapter(img_adapter);
								} else {
									holder.gv_image.setVisibility(View.GONE);
								}

								// The listener is set on every bind so that a recycled row opens
								// the topic it now shows, not the one it showed before.
								convertView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// A user with id "0" gets the login dialog, which
												// opens the same topic after a successful login.
												if ("0".equals(user.id)) {
													showLoginDialog(bean.getId());
												} else {
													Intent intent = new Intent(
															getActivity(),
															TopicDetailActivity.class);
													intent.putExtra("sign", "1");
													intent.putExtra("id",
															bean.getId());
													intent.putExtra(
															"homeSign", "5");
													startActivity(intent);
												}
											}

										});
								return convertView;
							}

							class Holder {
								public ImageView photo, img_zhiding, img_jiwen,
										img_shaitu, img_guaner;
								public GridView gv_image;
								public TextView  title,name,content, nums;
							}
						};
						// The adapter is attached again after getRefreshInfo, which closes the
						// refresh and load-more indicators.
						adapter.setbeans(list);
						adapter.notifyDataSetChanged();
						getRefreshInfo();
						list_home.setAdapter(adapter);
						// Scrolls to the start of the new page: startIndex 2 with 15 items selects
						// 12; with 10 items, 12 is past the end, so (2-1)*6+1 = 7 is chosen.
						if(startIndex*6<=list.size()){
							list_home.setSelection(startIndex*6);
						}else{
							list_home.setSelection((startIndex-1)*6+1);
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
				// Rolling back the index means the next load-more asks again for the page that
				// failed; page 0 stays at 0.
				if(startIndex!=0){
					startIndex=startIndex-1;
				}
				showToast("请求失败，请稍后重试！");
				getRefreshInfo();
			}

			@Override
			public void onAsyncEndExecute(int requestCode,
					JSONObject jsonObject) {

			}
		}, page);
	}

	private void refreshBannerData() {
		// Banner loading runs apart from the topic list, and its success alone updates
		// bannerFragment.
		ActivityBean.getBannerActivities(activity,
				new MyAsyncTask.AsyncAdapter(activity) {

					@Override
					public void onAsyncPerExecute() {
						super.onAsyncPerExecute();
					}

					@Override
					public void onAsyncSucceed(int requestCode,
							JSONObject jsonObject) {
						try {
							JSONArray array = jsonObject
									.getJSONArray("data_info");
							List<ActivityBean> activityBeans = JsonBeanUtil
									.beansFromJsonArray(array,
											ActivityBean.class);
							// Each ActivityBean parsed from data_info is wrapped into a BannerBean
							// before the banner view is refreshed.
							banners = ActivityBean
									.wrapperToBannerList(activityBeans);
							bannerFragment.refreshView(banners);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAsyncEndExecute(int requestCode,
							JSONObject object) {
						super.onAsyncEndExecute(requestCode, object);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_home_item:
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_layout, new FriendFragment(), null);
			break;
		case R.id.tv_jpfw:
			startActivity(new Intent(getActivity(), JPFWActivity.class));
			break;
		case R.id.tv_wzcx:
			// The violation-query tab needs a user whose id is not "0"; otherwise signre 4 tells
			// the dialog to open WZinfoSelectActivity after login.
			if ("0".equals(user.id)) {
				showLoginDialog(4);
			} else {
				startActivity(new Intent(getActivity(),
						WZinfoSelectActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;

		case R.id.tv_bmfw:
			startActivity(new Intent(getActivity(), BMFWActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		// Opens a web page inside WebViewActivity, passing its url and title as extras.
		case R.id.tv_bxcs: {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url",
					"http://wx.service.example/Topservice/app/baoxianindex.htm");
			intent.putExtra("title", "金牌保险");
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * signre 4 continues to WZinfoSelectActivity after login, and 0, 1 or 2 open that index of
	 * list. SUCCESS continues, and FAILURE shows the login-failure toast.
	 */
	private void showLoginDialog(final int signre) {
		LoginDialog loginDialog = new LoginDialog(getActivity(),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case LoginDialog.SUCCESS: {
							// The stored user is read again so later clicks see the new id and
							// skip the dialog.
							user = UserBean.getUserInfo(context);
							if (signre == 4) {
								startActivity(new Intent(getActivity(),
										WZinfoSelectActivity.class));
								getActivity().overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_to_left);
							} else {
								if (signre == 0 || signre == 1 || signre == 2) {
									Intent intent = new Intent(getActivity(),
											TopicDetailActivity.class);
									intent.putExtra("sign", "1");
									// list must hold more than signre items here, or list.get
									// throws IndexOutOfBoundsException.
									intent.putExtra("id", list.get(signre)
											.getId());
									startActivity(intent);
								}
							}
						}
							break;
						case LoginDialog.FAILURE:
							ToastUtil.defaultToast(context, "登录失败，请稍后重试！");
							break;
						}

					}

				});
		loginDialog.show();
	}

	public void onRefreshStarted(View view) {
		// Banner and first page are reloaded; list and startIndex are left as they are.
		refreshBannerData();
		getListData("0");
	}

	@Override
	public void onItemClicked(View view, int position, BannerBean bannerBean) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Here position carries a topic id, not a list index. It is passed straight to
	 * TopicDetailActivity when SUCCESS arrives.
	 */
	private void showLoginDialog(final String position) {
		LoginDialog loginDialog = new LoginDialog(getActivity(),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case LoginDialog.SUCCESS:
							// The user is reloaded before opening the topic so that clicks after
							// this skip the login dialog.
							user = UserBean.getUserInfo(context);
							Intent intent = new Intent(getActivity(),
									TopicDetailActivity.class);
							intent.putExtra("sign", "1");
							intent.putExtra("id", position);
							intent.putExtra("homeSign", "5");
							startActivity(intent);
							break;
						case LoginDialog.FAILURE:
							ToastUtil.defaultToast(context, "登录失败，请稍后重试！");
							break;
						}

					}

				});
		loginDialog.show();
	}

	@Override
	public void onClick(int position, int id, boolean visible) {

	}

	/**
	 * Ends both pull indicators and stamps the current time as the last refresh; it runs after
	 * success, empty and failed responses alike.
	 */
	private void getRefreshInfo() {
		list_home.stopLoadMore();
		list_home.stopRefresh();
		list_home.setRefreshTime(time());
	}

	private String time() {
		// Built on each call with the default locale and time zone, using 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = sdf.format(new Date());
		return nowTime;
	}
	
	@Override
	public void onRefresh() {
		// The list is cleared and the index reset before the request, so page 0 replaces the old
		// rows instead of being appended to them.
		list.clear();
		startIndex=0;
		getListData("0");
	}

	@Override
	public void onLoadMore() {
		// The index moves up before the request, so going from 0 sends "1"; onAsyncFailed moves it
		// back if that page fails.
		++startIndex;
		getListData(startIndex+"");		
	}
}
