/*
 * A map screen where the user picks a place and gets back its coordinates and address. The Baidu
 * location client shows the device position every 5 s and centres the map on the first fix. A tap
 * on the map or on a POI stores the point in mLatLng and the POI name in poiName, then onClicked
 * drops a marker and starts a reverse geocode. The geocode callback reads those two fields, builds
 * a result Intent and asks for confirmation; OK hands the Intent back through setResult and
 * finishes. A separate helper path uses the platform LocationManager: it tries the network
 * provider, then GPS, and shows any fix in a toast.
 */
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
	/**
	 * Placeholder centre used only for the initial map status, before any fix arrives.
	 */
	private LatLng cenpt;

	/**
	 * Makes sure only the first fix moves the camera.
	 */
	private boolean isFirst = true;
	/**
	 * The last tapped point, read by onClicked, the info-window button and the geocode requests.
	 */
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
	
	/**
	 * Null for a plain map tap, set for a POI tap, and possibly filled from the geocode result's
	 * first POI.
	 */
	private String poiName = null;

	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private InfoWindow.OnInfoWindowClickListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		// Runs before setContentView, because the Baidu SDK has to be initialised before the
		// layout's MapView is inflated.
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

		
		// The (0,0) target at zoom 18 stays in place until the first fix animates the map to the
		// device position.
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
        
		// Returning false lets the map still handle the gesture; any touch only closes the open
		// info window.
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				baiduMap.hideInfoWindow();
				return false;
			}
		});
		

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Keeping the POI name makes the returned address end in "(name)".
				mLatLng = poi.getPosition();
				poiName = poi.getName();
				
				onClicked();
				return true;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				mLatLng = latLng;
				// Cleared so that a name from an earlier POI tap is not attached to this plain
				// point.
				poiName = null;
				onClicked();
			}
		});

		mGeocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					
					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}
					
					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						
						showToast("地址解析开始");
						
						// The dialog exists only after the info-window button was pressed; the
						// geocode that onClicked starts directly arrives with no new dialog.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						// A missing location or address detail ends the flow with a toast, and no
						// dialog or result follows.
						if (result == null || result.getLocation() == null || result.getAddressDetail() == null) {
							showToast("地址解析失败");
							return;
						}
						
						Intent data = new Intent();
						data.putExtra("lat", result.getLocation().latitude);
						data.putExtra("lng", result.getLocation().longitude);
						// The address joins the fields with no separators; for example city "A",
						// district "B", street "C" and number "1" give "ABC1".
						data.putExtra("address", result.getAddressDetail().city+result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber);
						
						// Only a plain tap borrows the nearest POI name; a tapped POI keeps its
						// own name.
						if(poiName == null && result.getPoiList() != null && result.getPoiList().size() > 0){
							poiName = result.getPoiList().get(0).name;
						}
						if (!TextUtils.isEmpty(poiName)) {
							// With poiName "X" the address becomes "ABC1(X)"; any backslashes are
							// removed.
							data.putExtra("address", (result.getAddressDetail().city+result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber+"("+poiName+")").replace("\\", ""));
						}
						
						result.getBusinessCircle();
                        
                        // The dialog cannot be cancelled, so the user must press a button; Cancel
                        // leaves the map open for another tap.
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
								// The caller receives "lat" and "lng" as doubles and "address" as
								// a String.
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						});
                        
                        ad.show();
					}
				});

		//地图配置
        LocationClientOption option = new LocationClientOption();
        // bd09ll coordinates match the Baidu map, and the 5000 ms scan span makes
        // onReceiveLocation fire about every 5 s.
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

		// Removing the previous marker keeps at most one marker on the map.
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().icon(
				mDescriptor).position(mLatLng).zIndex(9));

		// Create an InfoWindow from a Button, which can respond the click
		// event.
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.pop);

		// If the projection gives no screen point, the method stops after placing the marker: no
		// geocode runs and no info window opens.
		Point point = baiduMap.getProjection().toScreenLocation(mLatLng);
		if (point == null) {
			return;
		}

		point.y -= 47;

		// The geocode starts at once on the tap, so the confirmation dialog can appear without
		// pressing the button.
		mGeocoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				baiduMap.hideInfoWindow();

				// Pressing the button asks for the address again and shows a progress dialog,
				// which the geocode callback dismisses.
				mGeocoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(mLatLng));

				mProgressDialog = ProgressDialog.show(
						LocationMapActivity.this, null, "地址解析中...", true, true);

			}
		});

		// Create an InfoWindow based on the Button
		mInfoWindow = new InfoWindow(button, mLatLng, -77);

		// The -77 y offset passed to the InfoWindow above lifts the button above the marker icon.
		baiduMap.showInfoWindow(mInfoWindow);
	}

	private InfoWindow mInfoWindow;

	@Override
	protected void onResume() {
		// The MapView must get the activity's resume and pause calls to run its rendering
		// correctly.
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
		// Location updates stop before the map is destroyed; MyLocationListener also returns early
		// on a null location.
		mMapView.onDestroy();
		mMapView = null;
		mGeocoder.destroy();
		super.onDestroy();

	}

	
	private String networkProvider  = LocationManager.NETWORK_PROVIDER;
	private String gpsProvider = LocationManager.GPS_PROVIDER;
	
	
	/**
	 * Tries the network provider first and falls back to GPS only when the network provider has no
	 * last known fix; if neither has one, it shows a toast.
	 */
	private void initLocation(Context mContext){
		lm = (LocationManager) mContext.getSystemService(contextService);
		if(!startLocation(networkProvider, mContext)){
			if(!startLocation(gpsProvider, mContext)){
				Toast.makeText(this, "没有打开GPS设备", 5000).show();
			}else{
				updateLocation(location, mContext);
			}
		}else{
			updateLocation(location, mContext);
		}
	}
	
	/**
	 * Registers updates every 500 ms with no minimum distance for the given provider, whatever the
	 * outcome, and returns true only when a last known fix exists, storing it in location.
	 */
	private boolean startLocation(String provider, Context mContext){
		Location lo = lm.getLastKnownLocation(provider);
		
		locationListener =new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				 System.out.println("onStatusChanged");
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				System.out.println(provider);
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				System.out.println(provider);
			}
			
			@Override
			public void onLocationChanged(Location location) {
				System.out.println(location.toString());
				updateLocation(location, mContext);
			}
		};
		
		lm.requestLocationUpdates(provider, 500, 0, locationListener);
		
		if(lo != null){
			location = lo;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A non-null fix is toasted, and updates stop for the listener currently held in
	 * locationListener.
	 */
	private void updateLocation(Location location, Context mContext){
		if(location != null){
			Toast.makeText(this, "定位对象信息如下："+location.toString()+"/n/t其中经度："+location.getLongitude()+"/n/t其中纬度："+location.getLatitude(), Toast.LENGTH_SHORT).show();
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
			// Each fix goes to the my-location layer with its accuracy radius; the heading is
			// fixed at 100 degrees.
			Log.i("location", location.getLatitude() + "," + location.getLongitude());
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);

			// Later fixes every 5 s update only the location dot, so they do not pull the map away
			// from where the user has panned.
			if (isFirst) {
				isFirst = false;
				// 首次定位时将地图移动到当前位置
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}

		}
	}

}
