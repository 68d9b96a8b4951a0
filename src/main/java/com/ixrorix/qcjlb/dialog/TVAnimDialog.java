package com.ixrorix.qcjlb.dialog;

import android.app.Dialog;
import android.content.Context;

import com.ixrorix.qcjlb.R;

/**
 * Base of the app's dialogs: no title, and a window that grows in on show and shrinks out on
 * dismiss (style TVAnimDialog).
 */
public class TVAnimDialog extends Dialog {

	public TVAnimDialog(Context context) {
		super(context, R.style.TVAnimDialog);
	}

	public TVAnimDialog(Context context, int theme) {
		super(context, theme);
	}

	protected TVAnimDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
}
