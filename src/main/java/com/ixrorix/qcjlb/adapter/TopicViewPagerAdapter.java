package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.util.BitmapHelp;

import java.util.List;

/**
 * 话题图片详情的ViewPager适配器，第i页显示第i张图片
 */
public class TopicViewPagerAdapter extends PagerAdapter {
    private List<View> mListViews;
    private List<String> beans;
    private Context context;

    public TopicViewPagerAdapter(List<View> mListViews, List<String> beans, Context context) {
        this.mListViews = mListViews;
        this.beans = beans;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        ImageView img = (ImageView) view.findViewById(R.id.img_topic_detail);
        BitmapHelp.getBitmapUtils(context).display(img, beans.get(position));
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
