/*
 * Shows a full-screen, swipeable set of goods images passed in through the launching Intent, with
 * a "current / total" page counter. onCreate reads the 1-based starting page and the page count,
 * getData collects one BannerBean per page, and initView fills the counter. InitViewPager then
 * builds one inflated item view per page and hands views and beans to the adapter, and the page
 * listener keeps the counter in step while swiping.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.GoodsViewPagerAdapter;
import com.ixrorix.qcjlb.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetailImgActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = GoodsDetailImgActivity.class.getSimpleName();
	
	private ViewPager viewpager;
	private List<View> listViews;
	private  TextView tv_goods1;
	private  TextView tv_goods2;
	/**
	 * Page count from the "totalPager" extra; when it is absent it is 0, which leaves the bean
	 * list and the pager empty.
	 */
	private int totalPager = 0;
	private int nowPager = 0 ; //当前第几张图片
	
	
	private  List<BannerBean> beans = new ArrayList<BannerBean>(); 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_img);
		getSupportActionBar().hide();
		totalPager = getIntent().getIntExtra("totalPager", 0);
		nowPager = getIntent().getIntExtra("nowPager", 0);

		// Must run before InitViewPager, which passes beans to the adapter.
		getData();
		initView();
		InitViewPager();
	}
	//幻灯片数据
	public void getData(){
		for (int i = 0; i < totalPager; i++) {
			
			// Extras are keyed "bean0", "bean1" and so on up to totalPager - 1, so list index i
			// matches pager page i.
			BannerBean bean = (BannerBean) getIntent().getSerializableExtra("bean"+i);
			beans.add(bean);
		}
	}
	/**
	 * 初始化界面
	 */
	public void initView() {
		tv_goods1 = (TextView) findViewById(R.id.tv_goods1);
		tv_goods1.setText(nowPager+"");
		tv_goods2 = (TextView) findViewById(R.id.tv_goods2);
		tv_goods2.setText(totalPager+"");

	}

	private void InitViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();
		for (int i = 0; i < totalPager; i++) {
			listViews.add(mInflater.inflate(R.layout.goods_detail_img_item,null));
		}
		
		viewpager.setAdapter(new GoodsViewPagerAdapter(listViews,beans,this));
		// nowPager is 1-based while ViewPager pages are 0-based: with nowPager 3 and totalPager 5,
		// page index 2 opens and the counter reads 3 / 5.
		viewpager.setCurrentItem(nowPager -1);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Converts the 0-based page index back to the 1-based counter shown in tv_goods1.
			tv_goods1.setText((position+1)+"");
			tv_goods2.setText(totalPager+"");
		}
	}
	@Override
	public void onClick(View v) {
	}
}
