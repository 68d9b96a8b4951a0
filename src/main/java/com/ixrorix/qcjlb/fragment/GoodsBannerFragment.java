/*
 * Shows a list of banner beans as a ViewPager that advances on its own, with a row of position
 * dots beneath it. refreshView copies the beans and inflates one page view per bean, then rebuilds
 * the dots and notifies the adapter. The adapter's pages load each bean's image and, on a tap,
 * open a detail screen. A Handler runs a runnable 4000 ms after scheduling that moves to the next
 * page and wraps to the first. Each page selection updates the dots and schedules it again, and
 * pause, resume and destroy cancel or reschedule it. lists and mViews stay index-aligned and are
 * read by both the adapter and addDot.
 */
package com.ixrorix.qcjlb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.GoodsDetailImgActivity;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面的图片轮播的frament
 * 
 */
public class GoodsBannerFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	private String TAG = "GoodsBannerFragment";
	private Context mContext = null;

	private WebView wbView;
	LayoutInflater inflater;

	private IAdItemOnClickedListener adItemOnClickedListener;
	/** 存放轮播数据 */
	private List<BannerBean> lists;
	/** 存放每页的item视图 */
	private List<View> mViews;
	private MyPagerAdatper vpAdatper;
	private ViewPager viewPager;
	/** 底下的小点的ll */
	private LinearLayout dotLayout;
	/** 实现自动循环的handler */
	private android.os.Handler adLoopHandler;
	/** 每个dot的宽高 */
	private int dotSize = 0;
	/** 每个dot的外边距 */
	private int dotMargin = 0;
	/** 相隔4000ms进行下一个item的跳转 */
	private static final int delayMillis = 4000;

	/** 实现广告无限循环定时器 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
					% viewPager.getChildCount(), true);
			adLoopHandler.postDelayed(mRunnable, delayMillis);
		}
	};

	/**
	 * 子item点击事件回调接口
	 */
	public interface IAdItemOnClickedListener {
		public void onItemClicked(View v, int position, BannerBean bean);
	}

	/**
	 * 设置子item点击事件回调
	 * 
	 * @param adItemOnClickedListener
	 */

	public void setAdItemOnClickedListener(
			IAdItemOnClickedListener adItemOnClickedListener) {
		this.adItemOnClickedListener = adItemOnClickedListener;
	}

	public IAdItemOnClickedListener getAdItemOnClickedListener() {
		return adItemOnClickedListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		adLoopHandler = new Handler();
		// Replaces the field's runnable before onCreateView first posts it. This one advances a
		// single page without posting itself again, so the cycle carries on because onPageSelected
		// reposts it after each page change.
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// With 3 pages and page 2 showing, (2 + 1) % 3 = 0 wraps back to the first page.
				if (viewPager.getChildCount() >= 1)
					viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
							% vpAdatper.getCount(), true);
			}
		};
	}

	public static final String ARG_DATA = "data";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		lists = new ArrayList<BannerBean>();
		vpAdatper = new MyPagerAdatper();
		mViews = new ArrayList<View>();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// On a screen with density 2.0 this gives 12 px dots with 6 px margins on every side.
		dotSize = (int) (6 * mDisplayMetrics.density);
		dotMargin = (int) (3 * mDisplayMetrics.density);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View view = inflater.inflate(R.layout.ad_vp, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.vp_home);
		dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
		addDot();
		viewPager.setAdapter(vpAdatper);
		viewPager.setOnPageChangeListener(this);
		// Removing first leaves at most one pending callback, so the timer never runs twice at
		// once.
		adLoopHandler.removeCallbacks(mRunnable);
		adLoopHandler.postDelayed(mRunnable, delayMillis);
		if (lists == null || lists.size() == 0) // refresh AD entity
			refreshView(lists);

		return view;
	}

	/**
	 * 根据服务器取回来的数据刷新轮播
	 * 
	 * @param list
	 */
	public void refreshView(List<BannerBean> list) {
		// A null or empty list, or a call while the fragment is detached, leaves the current pages
		// as they are. The method inflates with the inflater saved by onCreateView.
		if (this.isAdded() && list != null && list.size() != 0) {
			lists.clear();
			mViews.clear();
			lists.addAll(list);

			for (BannerBean bannerBean : lists) {
				// One page view per bean, at the same index, so adapter position i pairs
				// mViews.get(i) with lists.get(i).
				View view = inflater.inflate(R.layout.vp_banner_item, null);
				mViews.add(view);
			}

			if (lists != null && lists.size() > 0) {
				addDot();
				// Together with POSITION_NONE in getItemPosition, this makes the pager rebuild
				// every page from the new lists.
				vpAdatper.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the pending advance so the pager does not move while the fragment is paused.
		if (adLoopHandler != null && mRunnable != null)
			adLoopHandler.removeCallbacks(mRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adLoopHandler != null && mRunnable != null) {
			// Removing before posting again keeps a single pending advance if onResume follows
			// onCreateView's post.
			adLoopHandler.removeCallbacks(mRunnable);
			adLoopHandler.postDelayed(mRunnable, delayMillis);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			if (i == position)
				dotLayout.getChildAt(i).setBackgroundResource(
						R.drawable.navigation_selected);
			else
				dotLayout.getChildAt(i).setBackgroundResource(
						R.drawable.navigation_unselected);
		}
		// Restarting the delay gives each newly selected page, swiped or automatic, a full 4000 ms
		// on screen.
		adLoopHandler.removeCallbacks(mRunnable);
		adLoopHandler.postDelayed(mRunnable, delayMillis);
	}

	/**
	 * 添加底下的圆点
	 */
	public void addDot() {
		if (!this.isAdded())
			return;
		// Clearing first keeps repeated calls from stacking dots. The count follows mViews, one
		// dot per page, and the first starts selected.
		dotLayout.removeAllViews();
		for (int i = 0; i < mViews.size(); i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize,
					dotSize);
			params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
			dot.setLayoutParams(params);
			if (i == 0)
				dot.setBackgroundResource(R.drawable.navigation_selected);
			else
				dot.setBackgroundResource(R.drawable.navigation_unselected);
			dotLayout.addView(dot);
		}
	}

	/** 轮播图的适配器 */
	public class MyPagerAdatper extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeViewInLayout((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page view built in refreshView is reused each time the pager instantiates this
			// position.
			container.addView(mViews.get(position));

			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			final BannerBean bannerBean = lists.get(position);// 取出固定的一条数据

			final ImageView imageView = (ImageView) mViews.get(position)
					.findViewById(R.id.img_id);

			String url = lists.get(position).corver_img;

			bitmapUtils.configDefaultLoadingImage(R.drawable.def_banner_1x1);// 图片加载前的默认图

			bitmapUtils.display(imageView, url);

			// 给ViewPager里的ImageView加上点击事件，进入商品页面
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (!CheckNetUtil.isNetworkAvailable(getActivity())) { // 如果没有网络
						ToastUtil.defaultToast(getActivity(), "网络未连接，请稍后重试！");
						return;
					}

					// With no listener set, a tap does nothing further. Otherwise the listener is
					// notified before the detail screen starts.
					if (adItemOnClickedListener != null) {

						adItemOnClickedListener.onItemClicked(imageView,
								position, bannerBean);

						Intent intent = new Intent(getActivity(),
								GoodsDetailImgActivity.class);
						for (int i = 0; i < lists.size(); i++) {
							// Every bean goes in as "bean0" to "beanN-1".
							intent.putExtra("bean" + i, lists.get(i));
						}
						// 1-based, so a tap on position 2 of 5 sends nowPager 3 and totalPager 5.
						intent.putExtra("nowPager", position + 1);
						intent.putExtra("totalPager", lists.size());

						startActivity(intent);

					}

				}
			});

			return mViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Treats every page as changed, so notifyDataSetChanged removes and re-instantiates
			// all of them instead of keeping stale views.
			return POSITION_NONE;
		}
	}
}
