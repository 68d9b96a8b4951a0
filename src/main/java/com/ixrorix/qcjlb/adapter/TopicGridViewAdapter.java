/*
 * Grid adapter for topic image URLs: it sizes each cell from the screen width and loads the image
 * with BitmapHelp. On tap it opens TopicDetailImgActivity with the whole image list and the tapped
 * image's place in it. The tap does nothing unless the user loaded at the latest getView has a
 * non-null id other than "0".
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.TopicDetailImgActivity;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.BitmapHelp;

import java.util.List;

public class TopicGridViewAdapter extends BaseAdapter<String> {

    private UserBean user;

    public TopicGridViewAdapter(Context context, List<String> beans, OnAdapterClickInterface onAdapterClickInterface) {
        super(context, beans, onAdapterClickInterface);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        user = UserBean.getUserInfo(context);
        if (user == null) {
            user = new UserBean();
        }
        final ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.image_view, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.img_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WindowManager pingmu = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int pwidth = pingmu.getDefaultDisplay().getWidth();   //android中获取屏幕宽度像素的方法

        View img_view = convertView.findViewById(R.id.img_view);
        ViewGroup.LayoutParams lp = img_view.getLayoutParams();
        // Height is two ninths of the screen width after integer division; for example, 720 pixels
        // gives 80*2 = 160.
        lp.height = (pwidth / 9) * 2;
        img_view.setLayoutParams(lp);
        // 加载并显示图片
        BitmapHelp.getBitmapUtils(context).display(viewHolder.imageView, beans.get(position));
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.id != null && !"0".equals(user.id)) {
                    Intent intent = new Intent(context, TopicDetailImgActivity.class);
                    // Each URL goes in its own extra, keyed "bean" plus its index, and the count
                    // is sent as totalPager so the receiver knows how many keys to read. Tapping
                    // the second of three images sends bean0 to bean2, nowPager 2 and totalPager
                    // 3.
                    for (int i = 0; i < beans.size(); i++) {
                        intent.putExtra("bean" + i, beans.get(i));
                    }
                    intent.putExtra("nowPager", position + 1);
                    intent.putExtra("totalPager", beans.size());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }

}
