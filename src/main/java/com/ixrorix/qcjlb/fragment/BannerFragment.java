/*
 * Runs an auto-rotating banner: a ViewPager of inflated item views with one dot per page below it.
 * refreshView replaces the BannerBean list, inflates one item view per bean and rebuilds the dots.
 * The adapter then loads each bean's image and wires its click. A Handler posts a Runnable that
 * moves one page forward after delayMillis. onCreateView, onResume and every page change
 * reschedule it, while onPause and onDestroy cancel it. The handler and runnable are created in
 * onAttach, so they exist before onCreateView posts them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.GoodsDetailActivity;
import com.ixrorix.qcjlb.activity.WebViewActivity;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public static final String ARG_DATA = "data";
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int delayMillis = 4000;// 广告轮播时间间隔

    private IAdItemOnClickedListener adItemOnClickedListener;

    // UI控件
    private ViewPager viewPager;// 轮播项
    private LinearLayout dotLayout;// 底部导航圆点
    /**
     * mViews and lists stay parallel: index i of mViews is the item view for lists.get(i), and the
     * adapter counts pages by mViews.
     */
    private List<View> mViews;
    private List<BannerBean> lists;
    private MyPagerAdatper vpAdatper;
    private Context mContext = null;
    LayoutInflater inflater;

    // 轮播控制
    private Runnable mRunnable;// 用于轮播滑动的ui线程
    private Handler adLoopHandler;// 广告轮播控制
    /**
     * Dot size and margin in pixels, set from screen density in onCreate.
     */
    private int dotSize = 0;
    private int dotMargin = 0;

    // 定义广告条目点击的回调
    public interface IAdItemOnClickedListener {
        void onItemClicked(View adItemView, int position, BannerBean bean);
    }

    public IAdItemOnClickedListener getAdItemOnClickedListener() {
        return adItemOnClickedListener;
    }

    public void setAdItemOnClickedListener(
            IAdItemOnClickedListener adItemOnClickedListener) {
        this.adItemOnClickedListener = adItemOnClickedListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 初始化检测线程
        adLoopHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the turn while the pager has no children. The modulo wraps the last page
                // to the first; with 3 pages, page 2 goes to (2+1)%3 = 0. The runnable does not
                // repost itself, because onPageSelected schedules the next turn.
                if (viewPager.getChildCount() >= 1) {
                    viewPager.setCurrentItem(
                            (viewPager.getCurrentItem() + 1) % vpAdatper.getCount(), true);
                }
            }
        };
    }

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
        // Converts 6 and 3 density-independent units to pixels; at density 2.0 a dot is 12 px with
        // 6 px margins.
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
        // mViews is empty on first creation, so this leaves the dot row empty until refreshView
        // supplies data.
        addDot();
        viewPager.setAdapter(vpAdatper);
        viewPager.setOnPageChangeListener(this);

        // Removing first keeps at most one pending turn queued.
        adLoopHandler.removeCallbacks(mRunnable);
        adLoopHandler.postDelayed(mRunnable, delayMillis);
        // When lists is empty, refreshView returns at its own empty check, so the pager stays
        // empty until a caller passes data.
        if (lists == null || lists.size() == 0) {
            refreshView(lists);
        }
        return view;
    }

    public void refreshView(List<BannerBean> beans) {
        // Null or empty input leaves the current pages as they are, and nothing happens while the
        // fragment is not added.
        if (!isAdded() || beans == null || beans.size() == 0)
            return;
        lists.clear();
        mViews.clear();
        lists.addAll(beans);
        for (BannerBean bean : lists) {
            // Uses the inflater saved in onCreateView, so this must run after the view is created;
            // one item view is made per bean, in list order.
            mViews.add(inflater.inflate(R.layout.vp_banner_item, null));
        }
        if (lists != null && lists.size() > 0) {
            addDot();
            // Because getItemPosition returns POSITION_NONE, this notify makes the pager drop and
            // re-instantiate every page.
            vpAdatper.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止检测线程
        if (adLoopHandler != null && mRunnable != null)
            adLoopHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动检测线程
        if (adLoopHandler != null && mRunnable != null) {
            adLoopHandler.removeCallbacks(mRunnable);
            adLoopHandler.postDelayed(mRunnable, delayMillis);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止检测线程
        if (adLoopHandler != null && mRunnable != null) {
            adLoopHandler.removeCallbacks(mRunnable);
        }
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
            // Dots match pages by index, so dot i is highlighted when page i is shown.
            if (i == position) {// 改变选中某一个的圆点状态
                dotLayout.getChildAt(i).setBackgroundResource(
                        R.drawable.navigation_selected);
            } else {
                dotLayout.getChildAt(i).setBackgroundResource(
                        R.drawable.navigation_unselected);
            }
        }
        // Restarting the timer on every selection, manual or automatic, puts the next turn
        // delayMillis after the last change and keeps the loop running.
        adLoopHandler.removeCallbacks(mRunnable);
        adLoopHandler.postDelayed(mRunnable, delayMillis);
    }

    public void addDot() {
        if (!isAdded())
            return;
        // 添加底部导航的圆点
        dotLayout.removeAllViews();
        // One dot per item view; the first starts selected to match page 0.
        for (int i = 0; i < mViews.size(); i++) {
            ImageView dot = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);

            dot.setLayoutParams(params);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.navigation_selected);
            } else {
                dot.setBackgroundResource(R.drawable.navigation_unselected);
            }
            dotLayout.addView(dot);
        }
    }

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
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces fresh instantiation after each data change.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view without requesting a layout pass; the view stays in mViews and is
            // added again when its page returns.
            container.removeViewInLayout(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(mViews.get(position));
            // A new BitmapUtils is created on every instantiation and loads the bean's phone_img
            // into the item's image view.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            final BannerBean bannerBean = lists.get(position);
            final ImageView imageView = (ImageView) mViews.get(position).findViewById(R.id.img_id);
            bitmapUtils.display(imageView, lists.get(position).phone_img);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
                        ToastUtil.defaultToast(getActivity(), "网络未连接，请稍后重试！");
                    } else {
                        // Navigation runs only when a listener is set. After notifying it, a bean
                        // whose isGoods is "1" opens the goods detail with its goodsId; otherwise
                        // a non-empty link opens the web view with it.
                        if (adItemOnClickedListener != null) {
                            adItemOnClickedListener.onItemClicked(imageView, position, bannerBean);

                            if ("1".equals(lists.get(position).isGoods)) {
                                Intent intentGoods = new Intent(getActivity(), GoodsDetailActivity.class);
                                intentGoods.putExtra("goodsId", lists.get(position).goodsId);
                                startActivity(intentGoods);
                            } else {
                                if (!lists.get(position).getAdd_link().equals("")) {
                                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                                    i.putExtra("url", lists.get(position).getAdd_link());
                                    startActivity(i);
                                }
                            }
                        }
                    }
                }
            });
            return mViews.get(position);
        }
    }

}
