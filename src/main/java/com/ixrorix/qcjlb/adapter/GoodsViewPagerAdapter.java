/*
 * Pages over prepared views, filling each page's image and text from the BannerBean at the same
 * index when the pager instantiates it. views and beans are paired by index, so beans needs at
 * least as many entries as views.
 */
package com.ixrorix.qcjlb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.util.BitmapHelp;

import java.util.List;

/**
 * 商品大图浏览：每页一个 goods_detail_img_item，显示对应 BannerBean 的图片和描述
 */
public class GoodsViewPagerAdapter extends MyViewPagerAdapter {
	private List<BannerBean> beans;
	private Activity activity;

	public GoodsViewPagerAdapter(List<View> views, List<BannerBean> beans, Activity activity) {
		super(views);
		this.beans = beans;
		this.activity = activity;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super adds the view to the container first. The image load and text are then redone each
		// time the pager re-creates this page.
		View view = (View) super.instantiateItem(container, position);
		BannerBean bean = beans.get(position);
		BitmapHelp.getBitmapUtils(activity).display((ImageView) view.findViewById(R.id.img_goods), bean.corver_img);
		((TextView) view.findViewById(R.id.tv_content)).setText(bean.content);
		return view;
	}
}
