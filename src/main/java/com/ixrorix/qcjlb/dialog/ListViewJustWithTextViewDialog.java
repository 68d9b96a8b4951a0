/*
 * Shows a titled pick-one list. onCreate lays out the title and the list and takes the row adapter
 * from the subclass's getAdapter. A tap passes the data entry at that position to the listener and
 * then closes the dialog. The adapter reads the dialog's own data list, so the rows shown and the
 * item returned come from the same list.
 */
package com.ixrorix.qcjlb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;

import java.util.List;

/**
 * 带标题的单选列表弹窗：点中一项后把它交给 listener 并关闭。每行的视图由子类的 DialogAdapter 给出。
 */
public abstract class ListViewJustWithTextViewDialog<T> extends Dialog {
	private SingleDataReturnListener<T> listener;
	private String title;
	private List<T> data;

	public ListViewJustWithTextViewDialog(Context context, SingleDataReturnListener<T> listener, String title, List<T> data) {
		super(context);
		this.listener = listener;
		this.title = title;
		this.data = data;
	}

	public abstract DialogAdapter getAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list_view_just_with_text_view);
		((TextView) findViewById(R.id.title)).setText(title);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(getAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the position indexes data directly.
				listener.data(data.get(position));
				dismiss();
			}
		});
	}

	/**
	 * It is inner, not static, so the count and the items read the enclosing dialog's data.
	 * Subclasses supply only getView.
	 */
	public abstract class DialogAdapter extends android.widget.BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public T getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
