/*
 * Shows each of the user's cars as a page in an auto-advancing ViewPager and fills every page with
 * traffic-violation counts fetched from a remote service. onCreateView wires the pager and a
 * 5-second Handler loop, then getAllCarInfo loads the car list into lists and sends message 0,
 * whose handler calls refreshView to inflate one page per car into mViews and notify
 * MyPagerAdatper. Each instantiateItem call starts a WZAsyncTask for that car. Its callbacks point
 * the shared text-view fields at that page's views, tally total, unhandled and last-30-day counts
 * in shared counters, then zero the counters. With no cars the pager is hidden and tv_null opens
 * CarInfoActivity, whose OK result reloads the list.
 */
package com.ixrorix.qcjlb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.CarInfoActivity;
import com.ixrorix.qcjlb.activity.WZInfoActivity;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.bean.WZInfoBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.util.network.WZAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页车辆轮播栏
 * 
 */
public class CarBannerFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private String TAG = "CarBannerFragment";
	/**
	 * Handler
	 */
	private Handler adLoopHandler;

	/**
	 * CarInfoBean集合
	 */
	private List<CarInfoBean> lists;

	/**
	 * 传入参数的键
	 */
	public static final String ARG_DATA = "data";

	/**
	 * 一次轮播的时间间隔
	 */
	private static final int delayMillis = 5000;

	/**
	 * ViewPager控件
	 */
	private ViewPager viewPager;

	/**
	 * 负责填充View的LayoutInflater
	 */
	LayoutInflater inflater;

	/**
	 * 菜单点击事件监听接口
	 */
	private IAdCarItemOnClickedListener adItemOnClickedListener;
	
	/**
	 * ViewPager的适配器
	 */
	private MyPagerAdatper vpAdatper;

	/**
	 * 包含轮播栏中的View的集合
	 */
	private List<View> mViews;
	/**
	 * Reassigned by each page's request callback to that page's views just before writing them, so
	 * they point at whichever page answered last.
	 */
	private TextView tv_sumCount; // 总计次数
	private TextView tv_weizhuli; // 未处理次数
	private TextView tv_xinzeng;  //新增违章
	private TextView tv_carinfo;
	private TextView tv_null; //无车辆时显示
	private UserBean user;
	/**
	 * Counters shared by getWZInfo and every page callback; each success branch zeroes all three
	 * after showing its numbers.
	 */
	private int sumCount = 0;
	private int weichuli = 0;
	private int newCount;  //新增
	private Context mContext = null;
	
	public IAdCarItemOnClickedListener getAdItemOnClickedListener() {
		return adItemOnClickedListener;
	}

	/** 菜单点击事件监听接口 */
	public interface IAdCarItemOnClickedListener {
		/** 点击菜单项的时候执行 */
		void onItemClicked(View view, int index,BannerBean menuItem);
	}
	
	public void setAdCarItemOnClickedListener(
			IAdCarItemOnClickedListener adItemOnClickedListener) {
		this.adItemOnClickedListener = adItemOnClickedListener;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Created in onAttach on the main thread, so posts and messages run on the main looper;
		// message 0 is the only one handled, sent by getAllCarInfo after the car list is replaced.
		adLoopHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					refreshView(lists);
					break;
				}
			}
		};
		// 轮播的Runnable对象
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Replaces the field's initial runnable, which never reschedules itself. This one
				// advances a page and posts itself again only while the pager has at least one
				// child, so an empty pager ends the loop until onResume, onPageSelected or
				// onCreateView posts it again.
				if (viewPager.getChildCount() >= 1) {
					// Wraps using the adapter count: with 3 pages and current item 2, (2 + 1) % 3
					// = 0 returns to the first car.
					viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
							% vpAdatper.getCount(), true);
					adLoopHandler.postDelayed(mRunnable, delayMillis);
				}
			}
		};

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The host activity, later used for the user lookup and for every page's violation request
        // task.
        mContext = this.getActivity();
        // Created once per fragment instance and reused when the view is recreated; the adapter
        // reads mViews and lists directly.
        lists = new ArrayList<CarInfoBean>();
		vpAdatper = new MyPagerAdatper();
		mViews = new ArrayList<View>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Falls back to an empty UserBean when no stored user is returned, so user is never null
		// after this.
		user = UserBean.getUserInfo(mContext);
		if(user == null){
			user = new UserBean();
		}
		View view = inflater.inflate(R.layout.car_viewpager, container,
				false);
		viewPager = (ViewPager) view.findViewById(R.id.car_home);
		tv_null = (TextView) view.findViewById(R.id.tv_null);
		// Request code 200 is matched in onActivityResult to reload the cars once CarInfoActivity
		// returns RESULT_OK.
		tv_null.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					//跳转汽车信息界面
					startActivityForResult(new Intent(getActivity(),CarInfoActivity.class), 200);
			}
		});
		// The pages of an earlier view still sit in its pager; new ones come with getAllCarInfo.
		mViews.clear();
		viewPager.setAdapter(vpAdatper);
		viewPager.setOnPageChangeListener(this);
		// Removing before posting leaves a single pending advance when the view is recreated.
		adLoopHandler.removeCallbacks(mRunnable);
		adLoopHandler.postDelayed(mRunnable, delayMillis);
		// Pages appear only after the asynchronous car request succeeds and sends message 0.
		getAllCarInfo();		
		return view;
	}

	/**
	 * 刷新轮播栏
	 */
	public void refreshView(List<CarInfoBean> beans) {

		// isAdded guards a message that arrives after the fragment is detached. An empty list
		// returns early, leaving mViews with its previous pages; getAllCarInfo hides the pager in
		// that case.
		if (!isAdded() || beans == null || beans.size() == 0) {
			return;
		}
		mViews.clear();
		// beans and lists are the same object when called from the handler; each car gets one
		// blank car_view_item, filled later by that page's request callbacks.
		for (CarInfoBean car : lists) {
			View v = inflater.inflate(R.layout.car_view_item, null);
			mViews.add(v);
		}
		if(lists != null && lists.size() > 0){
			// Since getItemPosition returns POSITION_NONE, this discards and re-instantiates every
			// page, which starts a new violation request for each car.
			vpAdatper.notifyDataSetChanged();
		}

	}

	/**
	 * Initial value only; onAttach assigns the self-rescheduling runnable before the loop is first
	 * posted in onCreateView.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
					% viewPager.getChildCount(), true);
		}
	};

	/**
	 * 请求违章信息 
	 * @param chepai
	 * @param leixing
	 * @param chejia
	 */
	public void getWZInfo(String chepai,String leixing,String chejia) {
		// Queries violations for one plate with plate type 02 and writes into tv_xinzeng,
		// tv_sumCount and tv_weizhuli, which refer to whichever page views an adapter callback
		// assigned last.
		WZInfoBean.getWZInfo(getActivity(), new WZAsyncTask.AsyncAdapter(getActivity()){
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				// Status 1001 flags the plate number and 1003 the frame number; other failure
				// codes leave the text unchanged.
				if(requestCode == 1001){
					tv_xinzeng.setText("车牌号错误，无法查询违章");
				}
				if(requestCode == 1003){
					tv_xinzeng.setText("车架号错误，无法查询违章");
				}
			}
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				try {					
						List<WZInfoBean> listb = new ArrayList<WZInfoBean>();
						JSONArray jsonArray = new JSONArray(jsonObject.getString("desc"));
						// An array holding only an empty object is treated like an empty array, so
						// both show zero counts.
						if ("[{}]".equals(jsonArray.toString())|| jsonArray.length() == 0) {
							tv_xinzeng.setText("该车辆暂无违章信息");
							tv_sumCount.setText("总计0次违章");
							tv_weizhuli.setText("未处理0个违章");							
						}else{
							WZInfoBean bean;
							SimpleDateFormat dat=new SimpleDateFormat("yyyy-MM-dd");
							String nowdate=dat.format(new Date());	
							JSONObject object;
							for (int i = 0; i < jsonArray.length(); i++) {
								object = (JSONObject) jsonArray.get(i);
								bean = new WZInfoBean(object.getString("CLBJ"), object.getString("WFSJ"));
								//判断未处理
								if("0".equals(bean.CLBJ)){
									//处理未处理加  默认为0
									weichuli++;
								}
								//判断最近30天新增的违章次数
								SimpleDateFormat nowday = new SimpleDateFormat("yyyy-MM-dd");
								// ctime is today's midnight in epoch seconds minus 2592000, which
								// is 30 × 86400. A violation 29 days back gives wtime = ctime +
								// 86400 and counts as new; one exactly 30 days back equals ctime
								// and does not.
								long ctime = nowday.parse(nowdate).getTime()/1000 - 2592000;
									//日期时间转换成时间戳
								SimpleDateFormat wfday = new SimpleDateFormat("yyyy-MM-dd");
								// Only the leading yyyy-MM-dd of WFSJ is needed, since
								// DateFormat.parse does not have to consume the whole string, so a
								// trailing time part is ignored.
								long wtime = wfday.parse(bean.WFSJ).getTime()/1000;
								
								if(wtime > ctime){
									newCount++;
								}
								listb.add(bean);
							}
								//总计   默认为0
								sumCount = listb.size();								

							SimpleDateFormat date=new SimpleDateFormat("yyyy/MM/dd");
							String nowdat=date.format(new Date());							
							if (newCount == 0) {
								tv_xinzeng.setText("截止到" + nowdat + "暂无新增违章");
							}else{
								tv_xinzeng.setText("截止到" + nowdat + "新增违章" + newCount + "次");
							}							
							tv_sumCount.setText("总计" + sumCount + "次违章");
							tv_weizhuli.setText("未处理" + weichuli + "个违章");
							
							// The counters are fields shared with every page callback, so they are
							// zeroed after display to keep the next car's tally from adding to
							// this one.
							newCount = 0;
							sumCount = 0;
							weichuli = 0;
				 } 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, chepai, "02", chejia);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-advance while the fragment is not in the foreground; onResume restarts it.
		if (adLoopHandler != null && mRunnable != null)
			adLoopHandler.removeCallbacks(mRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adLoopHandler != null && mRunnable != null) {
			adLoopHandler.removeCallbacks(mRunnable);
			// Restarts after 1000 ms rather than the full interval, removing first so only one
			// advance is pending.
			adLoopHandler.postDelayed(mRunnable, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending post so the runnable does not touch the pager after destruction.
		if (adLoopHandler != null && mRunnable != null)
			adLoopHandler.removeCallbacks(mRunnable);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Every page change, swipe or automatic, restarts the 5-second countdown, so each page
		// stays up for a full interval.
		adLoopHandler.removeCallbacks(mRunnable);
		adLoopHandler.postDelayed(mRunnable, delayMillis);
	}

	/**
	 * 轮播栏ViewPager的适配器
	 */
	public class MyPagerAdatper extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows mViews, not lists; refreshView keeps both the same length.
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in mViews and is added again when the pager
			// re-instantiates that position.
			container.removeViewInLayout((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mViews.get(position));
			// lists and mViews are parallel, so one position indexes both the car and its page.
			final CarInfoBean carBean = lists.get(position);
			final HashMap<String, String> params = new HashMap<String, String>();  //创建HashMap 封装参数
			final SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
			// WFSJ is today's month and day in MM-dd form with the year reduced by 2.
			int year = Integer.parseInt(sdf.format(new Date())) - 2; 
			SimpleDateFormat timer=new SimpleDateFormat("MM-dd");
			String WFSJ = year + "-" + timer.format(new Date()); 
			// The request map carries the login fields, plate number, plate type 02, vehicle
			// identification code and that WFSJ value.
			params.put("USERNAME", "YOUR_USERNAME");
			params.put("PASSWORD", "YOUR_PASSWORD");		
			params.put("HPHM", carBean.memberCarNumber); // 号牌号码
			params.put("HPZL", "02");  //号牌种类
			params.put("CLSBDH", carBean.memberCarNum);  //车辆识别代号
			params.put("WFSJ",WFSJ);
			
			// Every instantiation issues its own request; the callbacks capture position and
			// carBean to find this page's views in mViews.
			WZAsyncTask myAsyncTask = new WZAsyncTask(mContext,AppInfo.BASE_URL + ":8080/cxqlappservice/SdWzcxInfoService");
					myAsyncTask.setAsyncCallBack(new WZAsyncTask.AsyncAdapter(mContext) {
						@Override
						public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
							super.onAsyncFailed(requestCode, jsonObject);							
							
							try {
								tv_carinfo = (TextView) mViews.get(position).findViewById(R.id.tv_carinfo);   
								tv_xinzeng = (TextView) mViews.get(position).findViewById(R.id.tv_xinzeng);
								tv_carinfo.setText(carBean.memberCarNumber.toUpperCase());
								// requestCode 500 gets a try-later message; otherwise the
								// response's status string picks the text, 1003 for frame number,
								// 1001 for plate, anything else a generic error.
								if(requestCode == 500){
									tv_xinzeng.setText("服务器偷懒，请稍候再试");
								}else if("1003".equals(jsonObject.getString("status"))){
									tv_xinzeng.setText("车架号有误，无法查询违章");									
								}else if("1001".equals(jsonObject.getString("status"))){
									tv_xinzeng.setText("车牌号有误，无法查询违章");								
								}else {
									tv_xinzeng.setText("车辆信息有误，无法查询违章");	
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						@Override
						public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
							super.onAsyncSucceed(requestCode, jsonObject);
							tv_xinzeng = (TextView) mViews.get(position).findViewById(R.id.tv_xinzeng);
							tv_carinfo = (TextView) mViews.get(position).findViewById(R.id.tv_carinfo);   												
							tv_xinzeng = (TextView) mViews.get(position).findViewById(R.id.tv_xinzeng);
							tv_sumCount = (TextView) mViews.get(position).findViewById(R.id.tv_sumCount);
							tv_weizhuli = (TextView) mViews.get(position).findViewById(R.id.tv_weizhuli);
							tv_carinfo.setText(carBean.memberCarNumber.toUpperCase());
							try {								
									// Same parsing and counting as in getWZInfo, applied to this
									// page's views, with the plate shown upper-cased above.
									List<WZInfoBean> listb = new ArrayList<WZInfoBean>();
									JSONArray jsonArray = new JSONArray(jsonObject.getString("desc"));
									if ("[{}]".equals(jsonArray.toString()) || jsonArray.length() == 0) {
										tv_xinzeng.setText("该车辆暂无违章信息");
										tv_sumCount.setText("总计0次违章");
										tv_weizhuli.setText("未处理0个违章");								
									}else{
										WZInfoBean bean;
										SimpleDateFormat dat=new SimpleDateFormat("yyyy-MM-dd");
										String nowdate=dat.format(new Date());	
										JSONObject object;
										for (int i = 0; i < jsonArray.length(); i++) {
											object = (JSONObject) jsonArray.get(i);
											bean = new WZInfoBean(object.getString("CLBJ"), object.getString("WFSJ"));
											//判断未处理
											if("0".equals(bean.CLBJ)){
												//处理未处理加  默认为0
												weichuli++;
											}
											//判断最近30天新增的违章次数
											SimpleDateFormat nowday = new SimpleDateFormat("yyyy-MM-dd");
											long ctime = nowday.parse(nowdate).getTime()/1000 - 2592000;
												//日期时间转换成时间戳
											SimpleDateFormat wfday = new SimpleDateFormat("yyyy-MM-dd");
											long wtime = wfday.parse(bean.WFSJ).getTime()/1000;
											
											if(wtime > ctime){
												newCount++;
											}
											listb.add(bean);
										}
												//总计   默认为0
												sumCount = listb.size();								

											SimpleDateFormat date=new SimpleDateFormat("yyyy/MM/dd");
											String nowdat=date.format(new Date());							
											if (newCount == 0) {
												tv_xinzeng.setText("截止到" + nowdat + "暂无新增违章");
											}else{
												tv_xinzeng.setText("截止到" + nowdat + "新增违章" + newCount + "次");
											}							
											tv_sumCount.setText("总计" + sumCount + "次违章");
											tv_weizhuli.setText("未处理" + weichuli + "个违章");
											
											newCount = 0;
											sumCount = 0;
											weichuli = 0;		
										

										// The click listener is attached only when violations come
										// back, so a page with none or with a failed request gets
										// none. A tap checks connectivity first, then opens
										// WZInfoActivity with the car's id, plate, frame number
										// and two model fields.
										mViews.get(position).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
													ToastUtil.defaultToast(getActivity(), "网络未连接，请稍后重试！");
												}else{
												Intent intent = new Intent(getActivity(),WZInfoActivity.class);
												intent.putExtra("id", carBean.id);
												intent.putExtra("chepai", carBean.memberCarNumber);
												intent.putExtra("chejia", carBean.memberCarNum);
												intent.putExtra("chexi", carBean.memberCarT);
												intent.putExtra("chexing", carBean.memberCarS);
												startActivity(intent);
												}
											}
										});
									
									}
									} catch (Exception e) {
										e.printStackTrace();
							}
						}
					});
					// The callbacks run later, after this method has already returned the page
					// view to the pager.
					myAsyncTask.execute(params);			
			return mViews.get(position);
		}

		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged drop and rebuild every page, so a reloaded car list
			// always gets fresh pages and fresh requests.
			return POSITION_NONE;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 is the request code used by the tv_null click; any other result is ignored.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			getAllCarInfo();
		}
	}

	//获取用户全部汽车信息
	public void getAllCarInfo(){
		// A failure only runs the base callback, leaving lists and the current pages as they were.
		CarInfoBean.getCarInfo(getActivity(), new MyAsyncTask.AsyncAdapter(getActivity()){
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
			}
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				try {
					List<CarInfoBean> carInfoBeans = new ArrayList<CarInfoBean>();
					JSONObject object=null;
					CarInfoBean bean = null;
					// data_info holds a JSON array as a string; each object becomes a CarInfoBean
					// with its plate upper-cased.
					String data = jsonObject.getString("data_info");
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						object = (JSONObject) jsonArray.get(i);
						bean = new CarInfoBean(object.getString("id"),object.getString("member_car_number").toUpperCase(),
								object.getString("member_car_num"),object.getString("member_car_s"),object.getString("member_car_brand_type"),
								object.getString("member_car_t"),object.getString("member_car_brand_type_id"), //车品牌ID
								object.getString("member_car_t_id"), //车品牌类型id
								object.getString("member_car_s_id"));//车型
						carInfoBeans.add(bean);
						bean = null;
						}					
					
					// carInfoBeans is never null here. An empty array shows tv_null, which opens
					// CarInfoActivity when tapped.
					if(carInfoBeans == null || carInfoBeans.size() < 1){	
						//无车辆时显示空提示
						lists.clear();
						viewPager.setVisibility(View.GONE);
						tv_null.setVisibility(View.VISIBLE);
						// Still sends message 0, but refreshView returns early on the emptied
						// list, so the old pages stay in mViews behind the hidden pager.
						adLoopHandler.sendEmptyMessage(0);
					
					}else{			
						//保存全部车辆信息
						CarInfoBean.carInfoBeans = carInfoBeans;
						viewPager.setVisibility(View.VISIBLE);
						tv_null.setVisibility(View.GONE);
						// The same list instance is refilled in place; message 0 then rebuilds the
						// pages from it.
						lists.clear();
						lists.addAll(carInfoBeans);
						adLoopHandler.sendEmptyMessage(0);					
					}					
					} catch (JsonSyntaxException e) {
				// Parsing fails before lists is touched, so a malformed response or missing key
				// leaves the previous car list and pages unchanged.
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
				}
				}
			});
	}
}
