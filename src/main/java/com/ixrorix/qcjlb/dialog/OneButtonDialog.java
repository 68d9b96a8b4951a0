package com.ixrorix.qcjlb.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;

/**
 * A message with one button. The button closes the dialog and hands "exit" to the listener.
 * Without a message the dialog tells that the password has been reset.
 */
public class OneButtonDialog extends TVAnimDialog implements View.OnClickListener {
	private String message;
	private SingleDataReturnListener<String> listener;

	public OneButtonDialog(Context context, String message, SingleDataReturnListener<String> listener) {
		super(context);
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_one_button);
		if (message != null) {
			((TextView) findViewById(R.id.content)).setText(message);
		}
		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		listener.data("exit");
	}
}
