/*
 * Shows a vehicle's traffic-violation records in three swipeable tabs: all records, unprocessed
 * records and processed records. onCreate checks the network and reads the plate, frame and model
 * extras from the intent. It then shows a spinner and builds the tab cursor, the three pager pages
 * and the tab titles, and building the pages starts the remote query. The success callback parses
 * the JSON array into WZInfoBean objects, puts every one into the first list and splits them by
 * the CLBJ flag into the second and third lists. It sums fines and points into the header and only
 * then creates the three adapters, while tapping a title or swiping moves the pager and the page
 * listener slides the cursor image between tab slots.
 */
package com.ixrorix.qcjlb.activity;

import android.app.ProgressDialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyBaseAdapter;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;
import com.ixrorix.qcjlb.bean.WZInfoBean;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.WZAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the XListView listener only so the three lists can register it;
 * pull-refresh and load-more are switched off on every list, and both callbacks are empty.
 */
public class WZInfoActivity extends BaseActivity implements XListView.IXListViewListener {
	private String TAG = "WZInfoActivity";
	private ProgressDialog pd;// 网络请求

	private ImageView cursor;// 动画图片
	private TextView tv_all, tv_unhandled, tv_handled; // 页卡标题
	/**
	 * Left gap of the cursor inside one tab slot, computed in InitImageView;
	 * MyOnPageChangeListener copies it once when it is constructed.
	 */
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	/**
	 * Tab the cursor currently sits on, 0 to 2; onPageSelected compares it with the new page to
	 * pick the start point of the slide and then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	/**
	 * These stay empty when there is no network, because onCreate reads the intent extras only on
	 * the connected path; chepai is still passed to the action bar.
	 */
	private String chepai = "";
	private String chejia = "";
	private String chexi = "";
	private String chexing = "";
	private TextView tv_update_time;// 数据更新时间
	private TextView tv_wz_count;// 违章条数
	private TextView tv_wz_countmoney;// 总金额
	private TextView tv_wz_countjifen;// 总计分
	/**
	 * 违章listView
	 */
	private XListView list1, list2, list3;
	/** 暂无违章的TextView */
	private TextView tv_null1, tv_null2, tv_null3;
	// 三个列表适配器
	public MyBaseAdapter<WZInfoBean> adapter1, adapter2, adapter3;
	// 违章列表数据
	private List<WZInfoBean> beans1 = new ArrayList<WZInfoBean>();
	/**
	 * beans2 receives records whose CLBJ is "0" and beans3 all others, while beans1 receives every
	 * record in response order.
	 */
	private List<WZInfoBean> beans2 = new ArrayList<WZInfoBean>();
	private List<WZInfoBean> beans3 = new ArrayList<WZInfoBean>();
	private String endtime = "";// 数据更新时间
	/**
	 * Running totals used only inside one success callback; they are reset to 0 after being shown
	 * so a later response does not add onto the previous sum.
	 */
	private int money = 0;// 总计罚款
	private int jifen = 0;// 总计分数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// Without a network the offline layout is shown, and none of the views, the dialog or the
		// request below are created, so those fields stay null.
		if (!CheckNetUtil.isNetworkAvailable(WZInfoActivity.this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.list_wzinfo);
			// The caller must supply a "chepai" extra, since toUpperCase is called on the returned
			// string directly; the plate is upper-cased before it is sent and shown.
			chepai = this.getIntent().getStringExtra("chepai").toUpperCase();
			chexi = this.getIntent().getStringExtra("chexi");
			chexing = this.getIntent().getStringExtra("chexing");
			chejia = this.getIntent().getStringExtra("chejia");
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在加载...");
			pd.show();
			// Order matters: InitImageView sets offset and bmpW before InitViewPager constructs
			// MyOnPageChangeListener, whose fields read those values at construction.
			InitImageView();// 加载ImageView
			InitViewPager();// 加载ViewPager
			// Runs after the request is started in InitViewPager; the request callbacks write to
			// the header text views looked up here.
			InitTextView();// 加载TextView
		}
		getMyActionBar(WZInfoActivity.this, chepai);
	}

	/**
	 * 加载TextView，以及对数据更新时间等显示控件初始化
	 */
	private void InitTextView() {
		tv_all = (TextView) findViewById(R.id.text1);
		tv_unhandled = (TextView) findViewById(R.id.text2);
		tv_handled = (TextView) findViewById(R.id.text3);
		tv_update_time = (TextView) findViewById(R.id.tv_update_time);
		tv_wz_count = (TextView) findViewById(R.id.tv_wz_count);
		tv_wz_countmoney = (TextView) findViewById(R.id.tv_wz_countmoney);
		tv_wz_countjifen = (TextView) findViewById(R.id.tv_wz_countjifen);

		// Each title carries its own tab index, so a tap jumps the pager to that page and triggers
		// onPageSelected.
		tv_all.setOnClickListener(new MyOnClickListener(0));
		tv_unhandled.setOnClickListener(new MyOnClickListener(1));
		tv_handled.setOnClickListener(new MyOnClickListener(2));

	}

	/**
	 * 加载ViewPager控件
	 */
	private void InitViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();

		// All three pages inflate the same layout, so each page's lv_list and tv_null are looked
		// up inside that page's view rather than the activity.
		listViews.add(mInflater.inflate(R.layout.wzinfo_pager1, null));
		listViews.add(mInflater.inflate(R.layout.wzinfo_pager1, null));
		listViews.add(mInflater.inflate(R.layout.wzinfo_pager1, null));

		list1 = (XListView) listViews.get(0).findViewById(R.id.lv_list);
		tv_null1 = (TextView) listViews.get(0).findViewById(R.id.tv_null);
		list1.setPullLoadEnable(false);
		list1.setPullRefreshEnable(false);
		list1.setXListViewListener(this);

		list2 = (XListView) listViews.get(1).findViewById(R.id.lv_list);
		tv_null2 = (TextView) listViews.get(1).findViewById(R.id.tv_null);
		list2.setPullLoadEnable(false);
		list2.setPullRefreshEnable(false);
		list2.setXListViewListener(this);

		list3 = (XListView) listViews.get(2).findViewById(R.id.lv_list);
		tv_null3 = (TextView) listViews.get(2).findViewById(R.id.tv_null);
		list3.setPullLoadEnable(false);
		list3.setPullRefreshEnable(false);
		list3.setXListViewListener(this);

		// Starts the query before the pager adapter is set; the lists receive adapters only when
		// the success callback runs with at least one record.
		getWZInfo(chepai, "02", chejia);

		MyViewPagerAdapter mAdapter = new MyViewPagerAdapter(listViews);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 获取违章信息标签下内容
	 */
	private void initAllWZinfo() {
		// Rows here pick the undo or done icon from each bean's CLBJ, whereas adapter2 and
		// adapter3 use a fixed icon because their lists were already split on that flag.
		adapter1 = new MyBaseAdapter<WZInfoBean>(this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				WZInfoBean bean = beans.get(position);
				// Recycled rows reuse the Holder stored in the view tag, so findViewById runs only
				// when a row is first inflated.
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(WZInfoActivity.this).inflate(
							R.layout.list_wzinfo_content, null);

					holder.wz_time = (TextView) convertView.findViewById(R.id.wz_time);// 时间
					holder.wz_address = (TextView) convertView.findViewById(R.id.wz_address);// 地点
					holder.wz_content = (TextView) convertView.findViewById(R.id.wz_content);// 违章内容
					holder.wz_money = (TextView) convertView.findViewById(R.id.wz_money);// 金额
					holder.wz_jifen = (TextView) convertView.findViewById(R.id.wz_jifen);// 记分
					holder.wz_weihculi = (ImageView) convertView.findViewById(R.id.img_weizhuli);// 是否处理
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.wz_time.setText("时间:" + bean.WFSJ);
				holder.wz_address.setText("地点:" + bean.WFDZ);
				holder.wz_content.setText("违法:" + bean.WFXW);
				holder.wz_money.setText("罚款：" + bean.FKJE_MIN + "元");
				holder.wz_jifen.setText("记分：" + bean.WFJFS + "分");
				// CLBJ "0" means unprocessed, matching the split in getWZInfo; any other value,
				// including an empty string, shows the done icon.
				if ("0".equals(bean.CLBJ)) {
					holder.wz_weihculi.setImageDrawable(getResources().getDrawable(R.drawable.undo));// 未处理
				} else {
					holder.wz_weihculi.setImageDrawable(getResources().getDrawable(R.drawable.done));// 已处理
				}
				return convertView;

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

			class Holder {
				TextView wz_time, wz_address, wz_content, wz_money, wz_jifen;
				ImageView wz_weihculi;
			}

		};
		adapter1.setBeans(beans1);
		adapter1.notifyDataSetChanged();
		list1.setAdapter(adapter1);
	}

	/**
	 * 获取待处理信息标签内容
	 */
	private void initWeiWZinfo() {
		adapter2 = new MyBaseAdapter<WZInfoBean>(this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				WZInfoBean bean = beans.get(position);
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(WZInfoActivity.this).inflate(
							R.layout.list_wzinfo_content, null);

					holder.wz_time = (TextView) convertView.findViewById(R.id.wz_time);// 时间
					holder.wz_address = (TextView) convertView.findViewById(R.id.wz_address);// 地点
					holder.wz_content = (TextView) convertView.findViewById(R.id.wz_content);// 违章内容
					holder.wz_money = (TextView) convertView.findViewById(R.id.wz_money);// 金额
					holder.wz_jifen = (TextView) convertView.findViewById(R.id.wz_jifen);// 记分
					holder.wz_weihculi = (ImageView) convertView.findViewById(R.id.img_weizhuli);// 是否处理
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.wz_time.setText("时间:" + bean.WFSJ);
				holder.wz_address.setText("地点:" + bean.WFDZ);
				holder.wz_content.setText("违法:" + bean.WFXW);
				holder.wz_money.setText("罚款：" + bean.FKJE_MIN + "元");
				holder.wz_jifen.setText("记分：" + bean.WFJFS + "分");
				// Every bean here came from beans2, where CLBJ is "0", so the icon is always undo.
				holder.wz_weihculi.setImageDrawable(getResources().getDrawable(R.drawable.undo));// 未处理

				return convertView;

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

			class Holder {
				TextView wz_time, wz_address, wz_content, wz_money, wz_jifen;
				ImageView wz_weihculi;
			}

		};
		adapter2.setBeans(beans2);
		adapter2.notifyDataSetChanged();
		list2.setAdapter(adapter2);
	}

	/**
	 * 获取已处理信息标签内容
	 */
	private void initYiWZinfo() {
		adapter3 = new MyBaseAdapter<WZInfoBean>(this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				WZInfoBean bean = beans.get(position);
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(WZInfoActivity.this).inflate(
							R.layout.list_wzinfo_content, null);

					holder.wz_time = (TextView) convertView.findViewById(R.id.wz_time);// 时间
					holder.wz_address = (TextView) convertView.findViewById(R.id.wz_address);// 地点
					holder.wz_content = (TextView) convertView.findViewById(R.id.wz_content);// 违章内容
					holder.wz_money = (TextView) convertView.findViewById(R.id.wz_money);// 金额
					holder.wz_jifen = (TextView) convertView.findViewById(R.id.wz_jifen);// 记分
					holder.wz_weihculi = (ImageView) convertView.findViewById(R.id.img_weizhuli);// 是否处理
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.wz_time.setText("时间:" + bean.WFSJ);
				holder.wz_address.setText("地点:" + bean.WFDZ);
				holder.wz_content.setText("违法:" + bean.WFXW);
				holder.wz_money.setText("罚款：" + bean.FKJE_MIN + "元");
				holder.wz_jifen.setText("记分：" + bean.WFJFS + "分");
				// Every bean here came from beans3, where CLBJ is not "0", so the icon is always
				// done.
				holder.wz_weihculi.setImageDrawable(getResources().getDrawable(R.drawable.done));// 已处理

				return convertView;

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

			class Holder {
				TextView wz_time, wz_address, wz_content, wz_money, wz_jifen;
				ImageView wz_weihculi;
			}

		};
		adapter3.setBeans(beans3);
		adapter3.notifyDataSetChanged();
		list3.setAdapter(adapter3);
	}

	/** 获取违章信息 */
	public void getWZInfo(String carNo, String carType, String engienNo) {
		WZInfoBean.getWZInfo(WZInfoActivity.this, new WZAsyncTask.AsyncAdapter(WZInfoActivity.this) {

			public void onAsyncSucceed(int statusCode, JSONObject response) {
				super.onAsyncSucceed(statusCode, response);
				// The spinner is dismissed before parsing, so it closes whether the records below
				// parse or not.
				pd.dismiss();
				try {
					// "desc" holds the records as a JSON array in string form; a missing key or
					// malformed text throws JSONException and falls into the failure handler
					// below.
					JSONArray wzArray = new JSONArray(response.getString("desc"));
					// An empty array, or one holding a single empty object, counts as no records:
					// only today's date is shown as the update time and no adapters are created.
					if ("[{}]".equals(wzArray.toString()) || wzArray.length() == 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						tv_update_time.setText("数据更新时间:" + sdf.format(new Date()));
					} else {
						int i_money = 0;
						int i_jifen = 0;
						// 按条解析数据
						for (int i = 0; i < wzArray.length(); i++) {
							// Each of the seven fields is read with getString, so a record lacking
							// any key throws and the response is handled by onAsyncFailed.
							JSONObject itemWZ = (JSONObject) wzArray.get(i);
							WZInfoBean bean = new WZInfoBean(itemWZ.getString("CLBJ"), itemWZ.getString("WFSJ"),
									itemWZ.getString("FKJE_MIN"), itemWZ.getString("WFDZ"), itemWZ.getString("WFXW"),
									itemWZ.getString("WFJFS"), itemWZ.getString("IN_DATE"));

							// 已处理与未处理判断，0是未处理 <待处理>
							if ("0".equals(itemWZ.getString("CLBJ"))) {
								beans2.add(bean);
							} else {
								beans3.add(bean);
							}
							beans1.add(bean);
						}
						// 总罚款计算
						for (int i = 0; i < beans1.size(); i++) {
							// 空值按0计算
							i_money = 0;
							i_jifen = 0;
							if (!"".equals(beans1.get(i).FKJE_MIN)) {
								i_money = Integer.parseInt(beans1.get(i).FKJE_MIN);
							}
							money = money + i_money;
							if (!"".equals(beans1.get(i).WFJFS)) {
								i_jifen = Integer.parseInt(beans1.get(i).WFJFS);
							}
							jifen = jifen + i_jifen;
						}
						// 设置时间为最后一个的插入时间
						endtime = beans1.get(beans1.size() - 1).IN_DATE;
						tv_wz_countmoney.setText(money + "");
						tv_wz_countjifen.setText(jifen + "");
						tv_wz_count.setText(beans1.size() + "");
						money = 0;
						jifen = 0;
						tv_update_time.setText("数据更新时间:" + endtime);
						// 加载违章数据
						initAllWZinfo();
						initWeiWZinfo();
						initYiWZinfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors reuse the failure path, which hides all three lists behind
					// their empty-state text.
					onAsyncFailed(statusCode, response);
				}
			};

			public void onAsyncFailed(int requestCode, JSONObject response) {
				super.onAsyncFailed(requestCode, response);
				pd.dismiss();
				list1.setVisibility(View.GONE);
				list2.setVisibility(View.GONE);
				list3.setVisibility(View.GONE);
				tv_null1.setVisibility(View.VISIBLE);
				tv_null2.setVisibility(View.VISIBLE);
				tv_null3.setVisibility(View.VISIBLE);
			};
		}, carNo, "02", engienNo);
	}

	/**
	 * 加载ImageView控件
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Worked example: a 1080-pixel-wide screen gives bmpW 216 and offset (216 - 216) / 3 = 0,
		// so the cursor starts at x 0.
		bmpW = screenW / 5;
		offset = (screenW / 5 - bmpW) / 3;// 计算偏移量
		Matrix matrix = new Matrix();
		// The matrix only positions the image inside the cursor view; later moves between tabs use
		// TranslateAnimation.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Stores a fixed page index at construction; InitTextView creates one listener per title, with
	 * indexes 0, 1 and 2.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * one is the distance between neighbouring tab slots: with the 1080-pixel example, 0 * 3 +
		 * 216 = 216, and two is 432 for a jump from the first tab to the third.
		 */
		int one = offset * 3 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case animates from the old tab's x to the new tab's x; starting from tab 0 the
			// start value is offset rather than 0, which gives the same value while offset is 0.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			currIndex = position;
			// Keeping the end position after the 100 ms slide means the cursor rests where it
			// stopped, so the next animation's start value, chosen through currIndex, matches its
			// position.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			cursor.startAnimation(animation);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}
