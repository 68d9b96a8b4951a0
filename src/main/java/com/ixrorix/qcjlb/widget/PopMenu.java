/*
 * Builds a popup of icon-and-text rows. The constructor inflates the list and wraps it in a
 * PopupWindow half the screen wide. addItem appends to two parallel lists and refreshes the
 * adapter. The caller attaches a click listener and shows the popup under an anchor view. Because
 * the adapter reads the same lists, rows added while the popup is open appear at once.
 */
package com.ixrorix.qcjlb.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of rows with an icon and a text. Items may be added while it shows.
 */
public class PopMenu {
	private PopupWindow popupWindow;
	private ListView listView;
	private Context context;
	/**
	 * addItem keeps texts and icons the same length, and row i uses entry i of each.
	 */
	private List<String> texts = new ArrayList<String>();
	private List<Integer> icons = new ArrayList<Integer>();
	private PopAdapter adapter = new PopAdapter();

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu, null);
		listView = (ListView) view.findViewById(R.id.menulist);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background, together with focusable and outside-touchable, lets a touch outside the
		// popup or the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItem(String text, int iconRes) {
		texts.add(text);
		icons.add(iconRes);
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

	public void showAsDropDown(View v) {
		popupWindow.showAsDropDown(v);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private final class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return texts.size();
		}

		@Override
		public Object getItem(int position) {
			return texts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is refilled rather than inflated again. Both its text and its icon
			// are set on every call, so no content from an earlier row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu_item, null);
			}
			((TextView) convertView.findViewById(R.id.menu_text)).setText(texts.get(position));
			((ImageView) convertView.findViewById(R.id.menu_image)).setImageResource(icons.get(position));
			return convertView;
		}
	}
}
