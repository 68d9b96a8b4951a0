package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixrorix.qcjlb.R;

public class LocationMapActivity extends BaseActivity {
	
	private GeoCoder mGeocoder;
	
	private ImageView img_map_return;
	
	private LocationClient mLocationClient;
	private MyLocationListener myLocationListener;
	
	private MapView mMapView = null;
	
	private ProgressDialog mProgressDialog;
	

	// 宣告BaiduMap -> 百度地圖的實體類
	private BaiduMap baiduMap;
	private LatLng cenpt;

	private boolean isFirst = true;
	private LatLng mLatLng;
	BitmapDescriptor mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_img);

	Location location;
	LocationManager lm;

	private Marker mMarker;
	
	private double latitude = 36.668333;//默认纬度
	private double longitude = 117.020277;//默认经度
	
	private String contextService = Context.LOCATION_SERVICE;
	private LocationManager loctionManager;
	LocationListener locationListener;
	
	private String poiName = null;

	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private InfoWindow.OnInfoWindowClickListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		SDKInitializer.initialize(getApplicationContext());
		// 隐藏ActionBar
		getSupportActionBar().hide();

		setContentView(R.layout.activity_location_map);

		mMapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mMapView.getMap();
     
        // 声明LocationClient类
        mLocationClient = new LocationClient(this);
        myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);

		
		cenpt = new LatLng(0, 0);

		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
				// 地图放大 18f
				.target(cenpt).zoom(18.0f).build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		baiduMap.setMapStatus(mMapStatusUpdate);

		mGeocoder = GeoCoder.newInstance();

		// 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				baiduMap.hideInfoWindow();
				return false;
			}
		});
		

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				mLatLng = arg0.getPosition();
				poiName = arg0.getName();
				
				onClicked();
				return true;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mLatLng = arg0;
				poiName = null;
				onClicked();
			}
		});

		mGeocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					
					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {
					}
					
					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
						
						showToast("地址解析开始");
						
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (arg0 == null || arg0.getLocation() == null || arg0.getAddressDetail() == null) {
							showToast("地址解析失败");
							return;
						}
						
						Intent data = new Intent();
						data.putExtra("lat", arg0.getLocation().latitude);
						data.putExtra("lng", arg0.getLocation().longitude);
						data.putExtra("address", arg0.getAddressDetail().city+arg0.getAddressDetail().district+arg0.getAddressDetail().street+arg0.getAddressDetail().streetNumber);
						
						if(poiName == null && arg0.getPoiList() != null && arg0.getPoiList().size() > 0){
							poiName = arg0.getPoiList().get(0).name;
						}
						if (!TextUtils.isEmpty(poiName)) {
							data.putExtra("address", (arg0.getAddressDetail().city+arg0.getAddressDetail().district+arg0.getAddressDetail().street+arg0.getAddressDetail().streetNumber+"("+poiName+")").replace("\\", ""));
						}
						
						arg0.getBusinessCircle();
                        
                        AlertDialog.Builder ad = new AlertDialog.Builder(context);
                        
                        ad.setCancelable(false);
                        ad.setTitle(null);
                        ad.setView(null);
                        
                        ad.setMessage("确定选择\t" + data.getStringExtra("address"));
                        
                        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
                        
                        
                        ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						});
                        
                        ad.show();
					}
				});

		//地图配置
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);

        mLocationClient.setLocOption(option);

        // 开始定位
        mLocationClient.start();
       
	}

	/**
	 * 在点击位置放置标记，开始地址解析并显示弹出按钮
	 */
	private void onClicked() {

		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().icon(
				mDescriptor).position(mLatLng).zIndex(9));

		// Create an InfoWindow from a Button, which can respond the click
		// event.
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.pop);

		Point point = baiduMap.getProjection().toScreenLocation(mLatLng);
		if (point == null) {
			return;
		}

		point.y -= 47;

		mGeocoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				baiduMap.hideInfoWindow();

				mGeocoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(mLatLng));

				mProgressDialog = ProgressDialog.show(
						LocationMapActivity.this, null, "地址解析中...", true, true);

			}
		});

		// Create an InfoWindow based on the Button
		mInfoWindow = new InfoWindow(button, mLatLng, -77);

		baiduMap.showInfoWindow(mInfoWindow);
	}

	private InfoWindow mInfoWindow;

	@Override
	protected void onResume() {
		mMapView.onResume();
		// 设置ActionBar
		// 设置标题
		this.getMyActionBar(LocationMapActivity.this, "地图");
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		// 退出时销毁定位
        mLocationClient.stop();
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mGeocoder.destroy();
		super.onDestroy();

	}

	
	private String networkProvider  = LocationManager.NETWORK_PROVIDER;
	private String GpsProvider = LocationManager.GPS_PROVIDER;
	
	
	private void initLocation(Context mContext){
		lm = (LocationManager) mContext.getSystemService(contextService);
		if(!startLocation(networkProvider, mContext)){
			if(!startLocation(GpsProvider, mContext)){
				Toast.makeText(this, "没有打开GPS设备", 5000).show();
			}else{
				updateLocation(location, mContext);
			}
		}else{
			updateLocation(location, mContext);
		}
	}
	
	private boolean startLocation(String Provider, Context mContext){
		Location lo = lm.getLastKnownLocation(Provider);
		
		locationListener =new LocationListener() {
			
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
				 System.out.println("onStatusChanged");
			}
			
			@Override
			public void onProviderEnabled(String arg0) {
				System.out.println(arg0);
			}
			
			@Override
			public void onProviderDisabled(String arg0) {
				System.out.println(arg0);
			}
			
			@Override
			public void onLocationChanged(Location arg0) {
				System.out.println(arg0.toString());
				updateLocation(arg0, mContext);
			}
		};
		
		lm.requestLocationUpdates(Provider, 500, 0, locationListener);
		
		if(lo != null){
			location = lo;
			return true;
		}else{
			return false;
		}
	}
	
	private void updateLocation(Location arg0, Context mContext){
		if(arg0 != null){
			Toast.makeText(this, "定位对象信息如下："+arg0.toString()+"/n/t其中经度："+arg0.getLongitude()+"/n/t其中纬度："+arg0.getLatitude(), Toast.LENGTH_SHORT).show();
			lm.removeUpdates(locationListener);
		}else{
			System.out.println("没有获取到定位对象Location");
			
		}
	}

	/**
	 * 定位SDK监听函数
	 * 
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// map view 销毁后不在处理新接收的位置
			if (location == null || baiduMap == null) {
				return;
			}
			Log.i("location", location.getLatitude() + "," + location.getLongitude());
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);

			if (isFirst) {
				isFirst = false;
				// 首次定位时将地图移动到当前位置
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}

		}
	}

}
