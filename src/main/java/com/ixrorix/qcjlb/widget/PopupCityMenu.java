/*
 * A drop-down menu in a PopupWindow, whose rows come from text labels, image resources or both.
 * The constructor picks the row layout from which arrays are non-null and fixes the window width.
 * showAsDropDown() acts as a toggle: it closes the window if it is open and opens it otherwise.
 * Row clicks go to whatever listener is passed to setOnItemClickListener().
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

public class PopupCityMenu{
	public PopupWindow popupWindow = null;
	int width;
	private ListView listView;
	private Context context;

	public PopupCityMenu(Context context, int width,int[] menu_image, String[] menu_text) {
		this.context = context;
		this.width = width;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu, null);
		listView = (ListView) view.findViewById(R.id.menulist);
		// If only text is given, text rows are used; if only images, image rows; when both are
		// passed, combined rows are used.
		if((menu_image == null) && (menu_text!=null))
			listView.setAdapter(new PopAdapter(context, menu_text));
		else if((menu_image != null) && (menu_text==null))
			listView.setAdapter(new PopAdapter(context, menu_image));
		else
			listView.setAdapter(new PopAdapter(context, menu_text, menu_image));
		// The width is fixed by the caller, and the height wraps the list.
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets the popup close on outside touches on older platform
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		listView.setOnItemClickListener(l);
	}

    public void showAsDropDown(View v, int x, int y){
		// A second call while the menu is open dismisses it instead of showing it again.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			popupWindow.showAsDropDown(v, x, y);
			// Focus and outside touch are set after showing, and update() applies them to the
			// window that is already open.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}
    }
    
    /**
     * 隐藏popupWindow
     */
    public void dismiss(){
    	popupWindow.dismiss();
    }

    private final class PopAdapter extends BaseAdapter {
    	private String[] texts;
    	private int[] resID;
    	public PopAdapter(Context context, String[] texts)
    	{
    		this.texts = texts;
    	}
    	public PopAdapter(Context context, int[] resID)
    	{
    		this.resID = resID;
    	}
    	public PopAdapter(Context context, String[] texts, int[] resID)
    	{
    		this.texts = texts;
    		this.resID = resID;
    	}
		@Override
		public int getCount() {
			// In the combined case the count comes from texts, so resID needs at least as many
			// entries.
			if(texts != null && resID == null)
				return texts.length;
			if(texts == null && resID != null)
				return resID.length;
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so click listeners must work from the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows get a layout matching the array combination and store their holder as a
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				if((texts != null) && (resID == null)){
					convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu_textitem, null);
				}else if((resID != null) && (texts == null)){
					convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu_imageitem, null);
				}else{
					convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu_item, null);
				}
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.menu_text = (TextView) convertView.findViewById(R.id.menu_text);
				holder.menu_image = (ImageView) convertView.findViewById(R.id.menu_image);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			if((texts != null) && (resID == null)){
				holder.menu_text.setText(texts[position]);
			}else if((resID != null) && (texts == null)){
				holder.menu_image.setBackgroundResource(resID[position]);
			}else{
				holder.menu_text.setText(texts[position]);
				holder.menu_image.setBackgroundResource(resID[position]);
			}
			// Every row is at least 40 dp tall.
			int height = dip2px(context, 40);
			convertView.setMinimumHeight(height);
			return convertView;
		}

		private final class ViewHolder {
			TextView menu_text;
			ImageView menu_image;
		}

		public int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Rounds to the nearest pixel: 40 dp at density 2.0 gives 80.5, which becomes 80.
			return (int) (dpValue * scale + 0.5f);
		}
	}
}
