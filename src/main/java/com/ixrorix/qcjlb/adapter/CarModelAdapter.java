package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CarModel;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.List;

/** 车型列表适配器 */
public class CarModelAdapter extends android.widget.BaseAdapter{

	private Context context;
	private List<CarModel> beans;
	private OnAdpterItemClickListener onAdpterItemClickListener;

	public CarModelAdapter(Context context, List<CarModel> beans,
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
		tv_name.setText(beans.get(position).getCar_name());
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdpterItemClickListener.OnClick(position, 0, true, "");
			}
		});
		return convertView;
	}

}
