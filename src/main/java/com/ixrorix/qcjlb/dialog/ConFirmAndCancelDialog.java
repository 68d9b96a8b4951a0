/*
 * Shows a two-button prompt dialog. The title, body and button labels are passed to the
 * constructor and put into the widgets once the layout is inflated in onCreate. A tap on the
 * cancel button calls the listener's cancel with the stored object, and any other tap calls
 * confirm with it. The dialog then dismisses itself either way, so the caller gets back the same
 * value it passed in.
 */
package com.ixrorix.qcjlb.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;

/**

 * 提示和确定弹窗 

 */
public class ConFirmAndCancelDialog<T> extends TVAnimDialog implements android.view.View.OnClickListener {

    /**
     * 确定取消监听
     */
    private ConFirmAndCancelListener<T> conFirmAndCancelListener;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 确定按钮
     */
    private Button confirm;

    /**
     * 取消按钮
     */
    private Button cancel;

    /**
     * 标题
     */
    private TextView title;

    /**
     * 标题
     */
    private String titleStr;

    /**
     * 正文
     */
    private TextView content;

    /**
     * 正文
     */
    private String contentStr;

    /**
     * 确定字符
     */
    private String confirmStr;

    /**
     * 取消
     */
    private String cancelStr;

    /**
     * 需要传递的对象
     */
    private T t;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param confirmListener 回调
     * @param title 标题
     * @param content 正文
     * @param confrimStr 确定字符
     * @param cancelStr 取消字符
     * @param t 需要传递的对象
     */
    public ConFirmAndCancelDialog(Context context, ConFirmAndCancelListener<T> confirmListener, String title, String content, String confrimStr, String cancelStr, T t) {
        // Only stores the strings and the payload, because the views do not exist yet; onCreate
        // copies the values into the widgets later.
        super(context);
        this.context = context;
        this.conFirmAndCancelListener = confirmListener;
        this.titleStr = title;
        this.contentStr = content;
        this.confirmStr = confrimStr;
        this.cancelStr = cancelStr;
        this.t = t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_cancel);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(titleStr);
        content = (TextView) findViewById(R.id.content);
        content.setText(contentStr);
        confirm.setText(confirmStr);
        cancel.setText(cancelStr);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so every id other than cancel is treated as
        // confirm.
        if (v.getId() == R.id.cancel) {
            if (conFirmAndCancelListener != null) {
                conFirmAndCancelListener.cancel(t);
            }
        } else {
            if (conFirmAndCancelListener != null) {
                conFirmAndCancelListener.confirm(t);
            }
        }
        // Dismissal happens even when the listener is null, so the dialog closes after any one
        // button tap.
        dismiss();
    }
}
