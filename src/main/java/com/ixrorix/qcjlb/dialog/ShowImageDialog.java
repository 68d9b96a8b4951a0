/*
 * Shows one drawable resource in a dialog and closes when the image itself is tapped.
 */
package com.ixrorix.qcjlb.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrorix.qcjlb.R;

/**
 * 显示图片形式的对话框
 */
public class ShowImageDialog extends TVAnimDialog implements
        android.view.View.OnClickListener {

    /**
     * 上下文环境
     */
    private Context context;
    private String TAG = "ShowImageDialog";

    private int resouce;

    /**
     * @param context
     * @param resouce 要显示的图片资源
     */
    public ShowImageDialog(Context context ,int resouce) {
        super(context);
        this.context = context;
        this.resouce = resouce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_img);
        ImageView showimg = (ImageView) findViewById(R.id.showImg);
        // resouce must be a drawable resource id, which getDrawable resolves each time onCreate
        // runs.
        showimg.setImageDrawable(context.getResources().getDrawable(resouce));
        showimg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image is the only view that registers this listener, so any tap on it dismisses
            // the dialog.
            case R.id.showImg:
                dismiss();
                break;
        }
    }
}
