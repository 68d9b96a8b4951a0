/*
 * Hosts the main screen: a bottom tab bar that swaps fragments into one container, with a center
 * tab that opens the live screen. onCreate loads the stored user, starts location and an update
 * check, refreshes the user from the server, and schedules a reload of the stored user every five
 * seconds. getJieMuInfo fetches a daily broadcast window; after that, a Timer posts a message each
 * minute so the main-thread handler spins the center icon only while the time of day is inside
 * that window. onDestroy stops location, the Timer and the reload loop.
 */
package com.ixrorix.qcjlb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.update.UmengUpdateAgent;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.LiveBean;
import com.ixrorix.qcjlb.bean.MyLocationBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.fragment.FriendFragment;
import com.ixrorix.qcjlb.fragment.HomeFragment;
import com.ixrorix.qcjlb.fragment.MineFragment;
import com.ixrorix.qcjlb.fragment.ShoppingFragment;
import com.ixrorix.qcjlb.util.PushUtils;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	// 百度定位SDK
	private LocationClient mLocationClient;
	private MyLocationListener myLocationListener;
	
	/**
	 * Replaced every five seconds by runnable with whatever UserBean.getUserInfo returns;
	 * findViews and getUserInfo swap in an empty UserBean when it is null so later field reads
	 * have an object.
	 */
	private UserBean user;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private ImageView iv_tab1, iv_tab2, iv_tab3, iv_tab4,iv_tab5;
	private ImageView red_tab,red_tab_title,red_mine,red_tab4;
	
	private Intent intent;

	private HomeFragment mHomeFragment;
	/**
	 * One ShoppingFragment kept for the whole activity: tab2 shows this same instance, and the
	 * other fragment tabs call its exitWindow before switching.
	 */
	private ShoppingFragment shop = new ShoppingFragment();

	private LinearLayout ll_tab3;
	/**
	 * Created once and cancelled in onDestroy; a cancelled Timer rejects new schedules, so
	 * setTimeInfo only works while the activity is alive.
	 */
	private final Timer timer = new Timer();
	private TimerTask task = null;
	
	/**
	 * All three are times of day parsed with "HH:mm:ss", so they share one epoch date and compare
	 * by getTime alone.
	 */
	private Date nowdate = null;
	private Date startdate = null;
	private Date enddate = null;

	// 定时从本地重新读取用户信息
	private Handler timehandler = new Handler();
	/**
	 * Reposts itself after each run, giving a reload every 5000 ms after a first 3000 ms delay,
	 * until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			update();
			timehandler.postDelayed(this, 5000);
		}

		void update() {
			user = UserBean.getUserInfo(context);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		getSupportActionBar().hide();
		user = UserBean.getUserInfo(context);
		
		
		mHomeFragment = new HomeFragment();

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		timehandler.postDelayed(runnable, 3000);
		
		// 初始化
		findViews();
		initLoc();
		getUserInfo();
		// 实例化Fragment管理器
		fragmentManager = getSupportFragmentManager();
		// The first HomeFragment is placed without addToBackStack, unlike the tab switches in
		// onClick.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, mHomeFragment).commit();
		//直播时间
		getJieMuInfo();
	}
	
	/**
	 * Reads startTime and endTime from the first element of data_info and appends ":00", so
	 * "20:00" and "21:30" give a window of 20:00:00 to 21:30:00. Any exception, such as an empty
	 * array or an unparsable time, is printed and setTimeInfo is never reached, so the icon does
	 * not animate.
	 */
	public void getJieMuInfo(){
		LiveBean.getJieMuInfo(this, new MyAsyncTask.AsyncAdapter(this) {
			public void onAsyncSucceed(int requestCode, JSONObject jb) {
				super.onAsyncSucceed(requestCode, jb);
				try {
					SimpleDateFormat dd = new SimpleDateFormat("HH:mm:ss");
					String start = jb.getJSONArray("data_info").getJSONObject(0).getString("startTime");
					String end = jb.getJSONArray("data_info").getJSONObject(0).getString("endTime");
					 startdate = dd.parse(start+":00");
					 enddate = dd.parse(end + ":00");
					 // Must follow both parses, because handleMessage reads startdate and enddate
					 // on every tick.
					 setTimeInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//计算当前时间 用来定义直播tab状态
	public void setTimeInfo(){
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First tick after one second, then every 60000 ms. The TimerTask runs on the Timer's own
		// thread, so it only posts message 1 and leaves the view work to handler on the main
		// thread.
		timer.schedule(task, 1000, 1000*60);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	@SuppressWarnings("deprecation")
	public void handleMessage(Message msg) {
	try {
	Date currentTime = new Date(); 
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
	String dateString = formatter.format(currentTime);
	nowdate = formatter.parse(dateString);
		
	// Both ends are inclusive. With a window of 20:00:00 to 21:30:00, a check at 20:30:15 starts
	// the rotate animation and one at 21:31:00 clears it; every matching tick calls startAnimation
	// again.
	if(nowdate.getTime() >= startdate.getTime() && nowdate.getTime() <= enddate.getTime()){
			Animation animation=AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate);//加载动画资源文件
			LinearInterpolator lin=new LinearInterpolator();//设置动画匀速运动
			animation.setInterpolator(lin);
			iv_tab3.startAnimation(animation);//给组件播放动画效果
		}else{
			// Outside the window the icon stands still; the timer keeps checking until onDestroy.
			iv_tab3.clearAnimation();
		}
	super.handleMessage(msg);
	} catch (ParseException e) {
	e.printStackTrace();
	}
	}
	};
	
	
	/**
	 * Looks up the tab views, binds the click handlers, and shows the badge dots only when
	 * user.isSign or user.isTopic is the string "1". The tab1 branch of onClick runs this again so
	 * the badges follow the latest stored user.
	 */
	private void findViews() {
		
		iv_tab1 = (ImageView) findViewById(R.id.iv_tab1);
		iv_tab2 = (ImageView) findViewById(R.id.iv_tab2);
		red_tab = (ImageView) findViewById(R.id.red_tab);
		red_tab_title = (ImageView) findViewById(R.id.red_tab_title);
		red_tab4 = (ImageView) findViewById(R.id.red_tab4);
		iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);
		iv_tab4 = (ImageView) findViewById(R.id.iv_tab4);
		iv_tab5 = (ImageView) findViewById(R.id.iv_tab5);
		red_mine  = (ImageView) findViewById(R.id.red_mine);
		
		ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);

		if (user == null) {
			user = new UserBean();
		}

		//签到图片
		if("1".equals(user.isSign)){
			red_tab.setVisibility(View.VISIBLE);
			if(red_mine != null){
				red_mine.setVisibility(View.VISIBLE);
			}
		}else{
			red_tab.setVisibility(View.GONE);
			if(red_mine != null){
				red_mine.setVisibility(View.GONE);
			}
		}
		//社区话题
		if("1".equals(user.isTopic)){
			red_tab4.setVisibility(View.VISIBLE);
			if(red_tab_title != null){
				red_tab_title.setVisibility(View.VISIBLE);
			}
		}else{
			red_tab4.setVisibility(View.GONE);
			if(red_tab_title != null){
				red_tab_title.setVisibility(View.GONE);
			}
		}
		
		iv_tab1.setOnClickListener(this);
		iv_tab2.setOnClickListener(this);
		iv_tab4.setOnClickListener(this);
		iv_tab5.setOnClickListener(this);
		ll_tab3.setOnClickListener(this);
	}
	
	/**
	 * 初始化百度定位
	 */
	private void initLoc() {
		// 声明LocationClient类
		mLocationClient = new LocationClient(this);
		// 注册监听函数
		myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);

		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with address and device direction requested; each result arrives in
		// MyLocationListener.onReceiveLocation.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	@Override
	public void onClick(View v) {
		
		// Tabs 1, 2, 4 and 5 replace the container and push the transaction onto the back stack,
		// then set the chosen icon to its _y drawable and the other three to _b. ll_tab3 instead
		// starts LiveActivity and leaves the current fragment in place.
		switch (v.getId()) {
		case R.id.iv_tab1:
			// A fresh HomeFragment is built on each tap, after findViews and getUserInfo refresh
			// the badges and the stored user.
			findViews();
			mHomeFragment = new HomeFragment();
			shop.exitWindow();
			getUserInfo();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_layout, mHomeFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			iv_tab1.setImageResource(R.drawable.tab_home_y);
			iv_tab2.setImageResource(R.drawable.tab_zb_b);
			iv_tab4.setImageResource(R.drawable.tab_shopping_b);
			iv_tab5.setImageResource(R.drawable.tab_friend_b);
			
			break;
		case R.id.iv_tab2:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_layout, shop);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			iv_tab1.setImageResource(R.drawable.tab_home_b);
			iv_tab2.setImageResource(R.drawable.tab_zb_y);
			iv_tab4.setImageResource(R.drawable.tab_shopping_b);
			iv_tab5.setImageResource(R.drawable.tab_friend_b);
			
			break;
		case R.id.ll_tab3:
			intent = new Intent(this, LiveActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.iv_tab4://社区
			shop.exitWindow();
			fragmentTransaction = fragmentManager.beginTransaction();
			// This branch shows a new FriendFragment, while its own icon is set to tab_shopping_y.
			fragmentTransaction.replace(R.id.fragment_layout, new FriendFragment());
			fragmentTransaction.addToBackStack(null);					
			fragmentTransaction.commit();
			iv_tab1.setImageResource(R.drawable.tab_home_b);
			iv_tab2.setImageResource(R.drawable.tab_zb_b);
			iv_tab4.setImageResource(R.drawable.tab_shopping_y);
			iv_tab5.setImageResource(R.drawable.tab_friend_b);
			
			break;
		case R.id.iv_tab5://我的
			// An id of "0" shows the login dialog instead of MineFragment. The dialog's SUCCESS message
			// finishes the switch.
			if("0".equals(user.id)){
				showLoginDialog();
				break;
			}
			shop.exitWindow();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_layout, new MineFragment());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			iv_tab1.setImageResource(R.drawable.tab_home_b);
			iv_tab2.setImageResource(R.drawable.tab_zb_b);
			iv_tab4.setImageResource(R.drawable.tab_shopping_b);
			iv_tab5.setImageResource(R.drawable.tab_friend_y);
			
			
			break;
		default:
			break;
		}

	}

	/**
	 * 用户信息
	 */
	public void getUserInfo() {
		// Guards the user.id read in the request below when nothing is stored yet.
		if (user == null) {
			user = new UserBean();
		}
		// Copies phone, names, address, city and picture from data_info into the user object and
		// saves it with saveUserToDb. The callback writes into whatever object the user field
		// holds when the reply arrives. All reads come before any assignment, so a missing key
		// throws JSONException and changes nothing.
		UserBean.getUserInfo(HomeActivity.this, new MyAsyncTask.AsyncAdapter(this) {
			public void onAsyncSucceed(int requestCode, JSONObject jb) {
				super.onAsyncSucceed(requestCode, jb);
				try {
				JSONObject json = jb.getJSONObject("data_info");
				String phone = json.getString("phone").trim();
				String name = json.getString("member_name").trim();
				String address = json.getString("member_address").trim();
				String nickname = json.getString("user_nice").trim();
				String tuijian = json.getString("userTui");
				String city = json.getString("member_city").trim();
				String photo = json.getString("user_pic").trim();
				user.mobile = phone;
				user.username = name;
				user.nickname = nickname;
				user.tuijian = tuijian;
				user.username = name;
				user.address = address;
				user.mobile = phone;
				user.city = city;
				user.avatar = photo;
				//更新到本地
				UserBean.saveUserToDb(HomeActivity.this.context, user);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, user.id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	private long exitTime = 0;
	public void ExitApp() {
		// A press more than 3000 ms after the last recorded one shows a toast and records the
		// time, and a press within 3000 ms finishes. For example, a press at t=10000 records
		// 10000, and a press at t=11500 finishes. exitTime starts at 0, so the first press always
		// shows the toast.
		if ((System.currentTimeMillis() - exitTime) > 3000) {

			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();

		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every back-key press goes to ExitApp, and super.onKeyDown is not called for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Push stays on unless "isReceivePushMessage" was stored as false, since a missing key
		// counts as true. Because this runs in onStart, the call repeats each time the activity
		// becomes visible.
		if (sharedPreferences.getBoolean("isReceivePushMessage", true)) {
			PushManager.startWork(getApplicationContext(),0,PushUtils.getMetaValue(this, "api_key"));
		}
	}
	
	private void showLoginDialog() {

		LoginDialog loginDialog = new LoginDialog(HomeActivity.this,new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// LoginDialog's SUCCESS message runs the same switch to MineFragment as the
						// tab5 branch.
						case LoginDialog.SUCCESS:
							shop.exitWindow();
							fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.fragment_layout, new MineFragment());
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
							iv_tab1.setImageResource(R.drawable.tab_home_b);
							iv_tab2.setImageResource(R.drawable.tab_zb_b);
							iv_tab4.setImageResource(R.drawable.tab_shopping_b);
							iv_tab5.setImageResource(R.drawable.tab_friend_y);
							break;
						}
					}
				});
		loginDialog.setCancelable(true);
		loginDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出时销毁定位
		mLocationClient.stop();
		// Stops further minute ticks; removing runnable next means no reload is posted after
		// destruction.
		timer.cancel();
		timehandler.removeCallbacks(runnable);
	}
	
	
	/**
	 * 实现实位回调监听
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result only raises a toast; any non-null fix is saved through
			// MyLocationBean.saveLocation.
			if (location == null) 
				Toast.makeText(HomeActivity.this, "获取位置失败", Toast.LENGTH_LONG).show();
			else { 
				//将定位信息保存
				MyLocationBean.saveLocation(HomeActivity.this, location);
			}
		} 
		

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		
	}
	/**
	 * View-taking entry point that runs the same switch as tapping tab4.
	 */
	public void toFriend(View v){
		onClick(iv_tab4);
	}
}
