/*
 * Topic picture pager: when the pager instantiates a page, that prepared view's img_topic_detail
 * image is loaded from the URL at the same index in beans.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.util.BitmapHelp;

import java.util.List;

/**
 * 话题图片详情的ViewPager适配器，第i页显示第i张图片
 */
public class TopicViewPagerAdapter extends MyViewPagerAdapter {
    private List<String> beans;
    private Context context;

    public TopicViewPagerAdapter(List<View> mListViews, List<String> beans, Context context) {
        super(mListViews);
        this.beans = beans;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page view must contain img_topic_detail, and beans needs an entry for every view.
        // The image is loaded again whenever the page is re-created.
        View view = (View) super.instantiateItem(container, position);
        ImageView img = (ImageView) view.findViewById(R.id.img_topic_detail);
        BitmapHelp.getBitmapUtils(context).display(img, beans.get(position));
        return view;
    }
}
