/*
 * Shows a service page with a banner strip and four text entries, each opening WebViewActivity on
 * a fixed page. onCreate builds the BannerFragment and the entries in initView, then
 * refreshBannerData fetches the banner list and passes it to that fragment. initView must run
 * first so that bannerFragment exists when the reply arrives.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.ActivityBean;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.fragment.BannerFragment;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPFWActivity extends BaseActivity implements View.OnClickListener,BannerFragment.IAdItemOnClickedListener{
	private String TAG=JPFWActivity.class.getSimpleName();
	
	private TextView tv_xcbm,tv_esbm,tv_qcby,tv_jrfq;
	private BannerFragment bannerFragment;
	private List<BannerBean> banners;
	
	private LinearLayout layout_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.home_jpfw_activity);
		getMyActionBar(this, "养车修车");
		initView();
		refreshBannerData();
	}
	/**
	 * 初始化界面
	 */
	public void initView() {
		bannerFragment = new BannerFragment();
		bannerFragment.setAdItemOnClickedListener(this);
		
		WindowManager pingmu = (WindowManager) getSystemService(WINDOW_SERVICE);  
		 int pwidth = pingmu.getDefaultDisplay().getWidth();
		 View fragment_banner_layout = findViewById(R.id.fragment_banner_layout);
		 ViewGroup.LayoutParams lp = fragment_banner_layout.getLayoutParams();
		 // The banner container's height is half the screen width, making a 2:1 strip; a screen
		 // 1080 pixels wide gets a banner 540 pixels high.
		 lp.height = pwidth/2;
		 fragment_banner_layout.setLayoutParams(lp);
		// Replaces whatever is in the container with the new fragment; the commit is scheduled,
		// not carried out immediately.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_banner_layout, bannerFragment)
				.commit();
	
		tv_xcbm = (TextView) findViewById(R.id.tv_xcbm);
		tv_esbm = (TextView) findViewById(R.id.tv_esbm);
		tv_qcby = (TextView) findViewById(R.id.tv_qcby);
		tv_jrfq = (TextView) findViewById(R.id.tv_jrfq);
		
		
		tv_xcbm.setOnClickListener(this);
		tv_esbm.setOnClickListener(this);
		tv_qcby.setOnClickListener(this);
		tv_jrfq.setOnClickListener(this);
	}
	
	
	/**
	 * 获取接口幻灯片的数据
	 * @Title: refreshBannerData
	 */
	private void refreshBannerData() {
		ActivityBean.getSmallBannerActivities(this,
				new MyAsyncTask.AsyncAdapter(this) {
					@Override
					public void onAsyncPerExecute() {
						super.onAsyncPerExecute();
					}

					@Override
					public void onAsyncSucceed(int requestCode, JSONObject jb) {
						try {
							// data_info is parsed as an array of ActivityBean, converted to
							// BannerBean entries, kept in banners and handed to refreshView. A
							// missing data_info key throws JSONException, which is printed and
							// leaves the banner as it was.
							banners = ActivityBean
									.wrapperToBannerList(JsonBeanUtil
											.beansFromJsonArray(
													jb.getJSONArray("data_info"),
													ActivityBean.class));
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
		Intent intent =null;
		// Each entry starts WebViewActivity with its page address in the "url" extra; a view with
		// any other id does nothing.
		switch (v.getId()) {
		case R.id.tv_xcbm:
			intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("url", "http://wx.autoclub.example/Topservice/app/GouChe.htm");
			startActivity(intent);
			break;
		case R.id.tv_esbm:
			intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("url", "http://wx.autoclub.example/Topservice/app/bangmai.htm");
			startActivity(intent);
			break;
		case R.id.tv_qcby:
			intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("url", "http://wx.autoclub.example/Topservice/app/baoyang.htm");
			startActivity(intent);
			break;
		case R.id.tv_jrfq:
			intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("url", "http://wx.autoclub.example/Topservice/app/baoxianindex.htm");
			startActivity(intent);
			break;
		}
	}
	
	public void onItemClicked(View view, int position, BannerBean bean) {
	}
	
}
