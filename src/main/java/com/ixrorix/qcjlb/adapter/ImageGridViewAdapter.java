/*
 * Grid adapter for image URLs: each cell is sized from the screen width and loaded through
 * BitmapHelp. Tapping a cell opens PictureActivity with that URL, but only for a user whose id is
 * set and is not "0". The user is reloaded on every getView, so a login change shows up on the
 * next bind.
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
import com.ixrorix.qcjlb.activity.PictureActivity;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.BitmapHelp;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter<String> {

    private UserBean user;

    public ImageGridViewAdapter(Context context, List<String> beans, OnAdapterClickInterface onAdapterClickInterface) {
        super(context, beans, onAdapterClickInterface);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When no stored user is returned, an empty UserBean stands in so that the click check
        // below has an object to read.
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
        // Cell height is two ninths of the screen width, with the integer division done first. A
        // 1080-pixel screen gives 1080/9 = 120, times 2 = 240 pixels; a 1000-pixel screen gives
        // 111*2 = 222.
        lp.height = (pwidth / 9) * 2;
        img_view.setLayoutParams(lp);
        // 加载并显示图片
        BitmapHelp.getBitmapUtils(context).display(viewHolder.imageView, beans.get(position));
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the user field at tap time, so it uses whichever user the most
                // recent getView loaded.
                if (user.id != null && !"0".equals(user.id)) {
                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("url", beans.get(position));
                    intent.putExtra("message", "");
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
