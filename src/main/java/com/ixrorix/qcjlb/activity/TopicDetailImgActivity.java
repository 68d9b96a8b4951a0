/*
 * Full-screen image pager. onCreate reads the page count and the starting page from the intent,
 * collects one string extra per page into beans, then builds one inflated view per page and hands
 * both lists to TopicViewPagerAdapter. getData and initView must run before InitViewPager, since
 * the pager needs beans filled and the page-counter TextViews already bound for its listener.
 * Tapping any page or the back layout closes the activity.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.TopicViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片详情页
 */
public class TopicDetailImgActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "TopicDetailImgActivity";
	// ViewPaper
	private ViewPager viewpager;
	private List<String> beans;
	private List<View> listViews;
	// 标题栏
	private LinearLayout layout_back;
	private TextView tv_order1, tv_order2;

	/**
	 * Both values come from the intent with default 0; nowPager is 1-based, shown as is and
	 * reduced by one for the pager index.
	 */
	private int totalPager = 0;
	private int nowPager = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_img);
		getSupportActionBar().hide();
		beans = new ArrayList<String>();
		totalPager = getIntent().getIntExtra("totalPager", 0);
		nowPager = getIntent().getIntExtra("nowPager", 0);
		getData();
		initView();
		InitViewPager();
	}
	
	public void getData(){
		for (int i = 0; i < totalPager; i++) {
			// Extras are keyed "bean0" through "bean"+(totalPager-1); a missing key adds null.
			String bean = getIntent().getStringExtra("bean"+i);
			beans.add(bean);
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_order1 = (TextView) findViewById(R.id.tv_goods1);
		tv_order1.setText(nowPager+"");
		tv_order2 = (TextView) findViewById(R.id.tv_goods2);
		tv_order2.setText(totalPager+"");
	}

	/**
	 * 初始化动态广告--商品图片
	 */
	private void InitViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();

		for (int i = 0; i < totalPager; i++) {
			listViews
					.add(mInflater.inflate(R.layout.topic_detail_img_item, null));
			// 设置广告图片的点击事件
			listViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
		}

		// 设置适配器
		viewpager.setAdapter(new TopicViewPagerAdapter(listViews, beans,this));
		// Converts the 1-based nowPager to an index, e.g. nowPager 3 selects item 2.
		viewpager.setCurrentItem(nowPager-1);
		// 设置滑动监听事件
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 当点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}


	/**
	 * 广告滑动监听事件
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position is 0-based, so one is added to match the counter set in initView.
			tv_order1.setText((position+1)+"");
			tv_order2.setText(totalPager+"");
		}

	}
}
