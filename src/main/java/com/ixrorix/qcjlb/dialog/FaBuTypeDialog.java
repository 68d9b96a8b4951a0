/*
 * Offers three tag choices that share one click handler, which hands the clicked view's displayed
 * text to the listener and then closes the dialog.
 */
package com.ixrorix.qcjlb.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;

/**
 * 发表话题时选择标签的对话框，返回所选标签的文字
 */
public class FaBuTypeDialog extends TVAnimDialog implements android.view.View.OnClickListener {

    private SingleDataReturnListener<String> listener;

    public FaBuTypeDialog(Context context, SingleDataReturnListener<String> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fabu_type);
        findViewById(R.id.tv_type_none).setOnClickListener(this);
        findViewById(R.id.tv_type_jiwen).setOnClickListener(this);
        findViewById(R.id.tv_type_shaitu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The value returned is whatever text the layout shows on the tapped view, so editing
        // those labels changes what callers receive. Each of the three ids must be a TextView for
        // this cast to hold.
        listener.data(((TextView) v).getText().toString());
        dismiss();
    }
}
