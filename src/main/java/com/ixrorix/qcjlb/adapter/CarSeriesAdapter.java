/*
 * Lists one name per row and reports a tap on that name to the supplied listener, passing the row
 * position. getView gets the label from the getName hook, which subclasses override to show other
 * bean types with the same layout and click behaviour.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.bean.CarSeries;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.List;

/** 车系列表适配器 */
public class CarSeriesAdapter extends android.widget.BaseAdapter{

	private Context context;
	/**
	 * The list is held as List<?> so subclasses can keep other bean types; each getName casts to
	 * the type it expects.
	 */
	private List<?> beans;
	private OnAdpterItemClickListener onAdpterItemClickListener;

	public CarSeriesAdapter(Context context, List<? extends BaseBean> beans,
			OnAdpterItemClickListener onAdpterItemClickListener){
		this.context = context;
		this.beans = beans;
		this.onAdpterItemClickListener = onAdpterItemClickListener;
	}

	@Override
	public int getCount(){
		return beans.size();
	}

	@Override
	public Object getItem(int position){
		return beans.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_carbrand, null);
		}
		TextView tv_name = (TextView)convertView.findViewById(R.id.tv_carBrandName);
		tv_name.setText(getName(position));
		// A new listener is set on every getView call, replacing the one a recycled row carried,
		// so a tap always reports the row's current position.
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last three arguments are always 0, true and "". The listener given to the
				// constructor must not be null, or the tap fails.
				onAdpterItemClickListener.OnClick(position, 0, true, "");
			}
		});
		return convertView;
	}

	protected String getName(int position){
		return ((CarSeries) beans.get(position)).getType_name();
	}

}
