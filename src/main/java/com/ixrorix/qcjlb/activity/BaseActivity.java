/*
 * Shared base for the app's activities: onCreate caches the context, the application's location
 * client, the screen size, a spinner progress dialog and the "userInfo" preferences, and stores
 * installation identifiers in RememberMe. Subclasses call one of the getMyActionBar overloads
 * after their layout is in place, so the title and back views can be found. They also use the
 * helpers here for toasts, alert dialogs, location options and HTTP requests. Umeng page tracking
 * is paired across onResume and onPause, and a view that uses this class as its touch listener
 * finishes the screen on a fast rightward swipe.
 */
package com.ixrorix.qcjlb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.app.MyApplication;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.RememberMe;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.util.AlertDialogUtil;
import com.ixrorix.qcjlb.util.Installation;
import com.ixrorix.qcjlb.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseActivity extends ActionBarActivity implements View.OnTouchListener{

    /**
     * Created lazily by alertBuilderInstance and then reused, so the cancelable flag given on the
     * first call applies to every later dialog.
     */
    protected AlertDialog.Builder builder;

    public static final String ENTITY = "entity";
    protected AlertDialog alertDialog;
    protected ImageView  img_setting_return;
    protected TextView tv_title;
    protected Button btn_select_city;
    /**
     * Static, so every class reads the width measured by the most recent BaseActivity onCreate; it
     * stays 0 until one has run.
     */
    public static int screenWidth = 0;
    protected Context context;
    
    protected ImageView img_button;
    public LocationClient mLocationClient;
    /**
     * Null until onCreate; getSharedPreferences relies on that to open the file the first time.
     */
    protected  SharedPreferences  sharedPreferences = null;
  
    
    /**
     * Configured in onCreate but never shown by this class; callers show and dismiss it.
     */
    public ProgressDialog pd;
    
    public  static int screenHight = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Takes the client held by MyApplication; InitLocation configures this same instance, so
        // onCreate must run before it.
        mLocationClient = MyApplication.mLocationClient;
        MobclickAgent.setDebugMode(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.pre);//返回时的图标
        
        DisplayMetrics dm = new DisplayMetrics(); 
        
        pd=new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        pd.setCancelable(true);
        pd.setMessage("正在请求数据...");
        
        // Fills dm with the default display's size in pixels, which is then copied into the static
        // fields.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        
        
        screenWidth = dm.widthPixels;  
        screenHight = dm.heightPixels;
        
        
        // The field is still null here, so this opens the "userInfo" file in private mode.
        sharedPreferences = getSharedPreferences();  	
        
        
        // RememberMe is set up with this activity before get() is used. The device id is the first
        // 8 characters of the installation UUID, so substring throws if that UUID is shorter than
        // 8.
        RememberMe.onCreate(this);
        RememberMe.get().setIemi(Installation.getUUID(context));
        RememberMe.get().setDeviceId(Installation.getUUID(context).substring(0, 8));
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow (android.R.id.home) closes the screen; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result=true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
	
    
	/**
	 * 使用自定义的actionbar
	 * @param actionBar
	 * @param text
	 * @param isBack
	 */
	protected void getMyActionBar(RelativeLayout actionBar,String text,boolean isBack){
	    // Searches only inside the given bar, not the whole window. When isBack is false the back
	    // view is hidden, but its click handler is still attached.
	    img_setting_return=(ImageView) actionBar.findViewById(R.id.img_setting_return);
	    if(!isBack){
	    	img_setting_return.setVisibility(View.GONE);
	    }
        tv_title=(TextView) actionBar.findViewById(R.id.tv_title);
        tv_title.setText(text);
        img_setting_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Callers receive result code 1000 when the user leaves through this back view.
            	setResult(1000);
            	finish();
            }
        });
	}
	/**
	 * 使用自定义的actionbar
	 * @param context
	 * @param text
	 */
	protected void getMyActionBar(Context context,final String text) {
		
		// This overload and the next two search the whole content view, so setContentView must
		// have been called first; the context argument is not read here.
		img_setting_return = (ImageView) findViewById(R.id.img_setting_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(text);
		
		
		img_setting_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(1000); 
		    	finish();
			}
			
		});
	}
	/**
	 * 使用自定义的actionbar
	 * @param context
	 * @param text
	 * @param index
	 */
	protected void getMyActionBar(Context context,final String text,int index) {
		// Copied to a final local so the listener can pass it to setResult, letting callers choose
		// the result code instead of 1000.
		final int in=index;
		img_setting_return = (ImageView) findViewById(R.id.img_setting_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(text);
		
		
		img_setting_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(in); 
				finish();
			}
			
		});
	}
	/**
	 * 使用自定义的actionbar
	 * @param context
	 * @param text
	 * @param sign 1:包括购物车    2:仅显示按钮
	 */
	protected void getMyActionBar(final Context context,String text,int sign,boolean isBack) {
		
		img_setting_return = (ImageView) findViewById(R.id.img_setting_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(!isBack){
			img_setting_return.setVisibility(View.GONE);
		}
		img_button = (ImageView) findViewById(R.id.img_button);
		// With sign 1 the right button opens the cart, but asks for login first when the stored
		// user id is "0". With sign 2 the button is only made visible, and any other value leaves
		// img_button as the layout declares it.
		if(sign == 1){
			img_button.setVisibility(View.VISIBLE);
			img_button.setOnClickListener( new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if("0".equals(UserBean.getUserInfo(context).id)){//如果没有登录，弹出登录对话框
						showLoginDialog();
					}else{
						startActivity(new Intent(BaseActivity.this,ShoppingCartActivity.class));
					}
				}	
			});
		}else if(sign ==2){
			img_button.setVisibility(View.VISIBLE);
			img_button.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
				}
			});
		
		}
		tv_title.setText(text);
		
		
		img_setting_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(1000); 
		    	finish();
			}
			
		});
	}
	protected SharedPreferences getSharedPreferences(){
		// Once onCreate has set the field, the cached instance is returned; before that, each call
		// opens the "userInfo" file again.
		if(sharedPreferences == null){
			return this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}else{
			return sharedPreferences;
		}
	}

	protected void showToast(String content){
		// Uses the context field, which is null until onCreate has run.
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
	
	
	 @Override  
	 public boolean onTouchEvent(MotionEvent event) {  
	    return super.onTouchEvent(event);  
	 }  
	
	/**
	 * Raw X positions in screen pixels, taken at ACTION_DOWN and at the latest ACTION_MOVE.
	 */
	private float xDown;
	private float xMove;
	private VelocityTracker mVelocityTracker;
	/**
	 * Thresholds for the swipe-to-close gesture: speed in pixels per second, distance in pixels.
	 */
	private static final int XSPEED_MIN = 200;
	private static final int XDISTANCE_MIN = 150;
	@Override
	public boolean onTouch(View v, MotionEvent event ) {
		// Every event goes to the tracker, which is created on first use, so the measured speed
		// covers the whole gesture up to now.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			int distanceX = (int) (xMove - xDown);
			int xSpeed = getScrollVelocity();
			// 向右快速滑动足够距离时关闭页面
			if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			break;
		default:
			break;
		}
		// Returning true consumes each event, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
	
	private int getScrollVelocity() {
		// The unit 1000 gives pixels per second; taking the absolute value drops the direction.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

    @Override  
    protected void onPause() {  
        super.onPause();
        // The page name is the activity's short class name, the same value onResume passes to
        // onPageStart.
        MobclickAgent.onPageEnd(this.getComponentName().getShortClassName());
        MobclickAgent.onPause(this.getApplicationContext());
    }  
  
    @Override  
    protected void onResume() {  
        super.onResume();
        MobclickAgent.onPageStart(this.getComponentName().getShortClassName());
         
        MobclickAgent.onResume(this.getApplicationContext());
        
    }  
    
    public void  myToast(CharSequence charSequence){
    	Toast.makeText(this, charSequence, Toast.LENGTH_SHORT).show();
    }
    protected void alertBuilderInstance(boolean cancelable){
		if(builder== null){
			builder= new AlertDialog.Builder(this);
			builder.setCancelable(cancelable);
		}
	}
	protected void dismissAlertDialog(){
		AlertDialogUtil.dismissAlertDialog(alertDialog);
	}
    protected void showAlertDialog(View view,CharSequence title,CharSequence message){
    	alertBuilderInstance(true);
    	// Uses the shared builder and keeps the built dialog in alertDialog, so dismissAlertDialog
    	// can close it later.
    	alertDialog=AlertDialogUtil.alertDialogShow(BaseActivity.this, builder, view, title, message);
    	alertDialog.show();
	}
    /**
     * 得到当前系统时间
     * @return
     */
    public String time(){
    	// A new formatter on each call, using the default locale and time zone, a 24-hour clock
    	// and second precision.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return sdf.format(new Date());
	}
    
    /**
     * 显示 LoginDialog
     */
    private void showLoginDialog(){
    	// The handler is created on the calling thread, which is the UI thread when a click
    	// listener calls this, so the login result is handled there.
    	LoginDialog loginDialog = new LoginDialog(BaseActivity.this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// SUCCESS opens the cart with a right-to-left slide, FAILURE shows a failure toast,
				// and any other code is ignored.
				switch (msg.what) {
				case LoginDialog.SUCCESS:
					startActivity(new Intent(BaseActivity.this,ShoppingCartActivity.class));
			    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case LoginDialog.FAILURE:
					ToastUtil.defaultToast(context, "登录失败，请稍后重试！");
					break;
				}
				
			}
    	});  
		loginDialog.show();
    }
    
    /**
     * Settings that InitLocation applies: high-accuracy mode and gcj02 coordinates.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor="gcj02";
    public void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType(tempcoor);//可选，默认gcj02，设置返回的定位结果坐标系，
        // 5000 ms asks for repeated fixes every five seconds. InitLocation only sets the options;
        // starting the client is left to the caller.
        int span=5000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);
    }
    
    public void httpSend(final HttpRequest.HttpMethod method,String url,RequestParams params,RequestCallBack<String> callBack){
    	// Each request carries BaseBean.AGENT_INFO as its User-Agent, and params must not be null.
    	// A new HttpUtils is made per call, and the callback receives the response body as a
    	// String.
    	params.addHeader("User-Agent",BaseBean.AGENT_INFO);	
		HttpUtils http = new HttpUtils();
		http.send(method, url, params, callBack);
    }
}
