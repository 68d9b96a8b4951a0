package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

/**
 * BaseAdapter under the name that the newer screens use, which also takes the clicks on its list.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter<T> implements AdapterView.OnItemClickListener {

	public MyBaseAdapter(Context context) {
		super(context);
	}

	public void setBeans(List<T> beans) {
		setbeans(beans);
	}
}
