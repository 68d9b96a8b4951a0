/*
 * Shows car brands as list rows, reusing each row's inflated views through a ViewHolder kept in
 * the view tag. A tap on a brand name goes to the listener given at construction, along with the
 * row position.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CarBrand;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.ArrayList;

/** 车辆品牌列表适配器 */
public class CarBrandAdapter extends android.widget.BaseAdapter{

	private Context context;
	private ArrayList<CarBrand> carBrands;
	private OnAdpterItemClickListener onAdpterItemClickListener;

	public CarBrandAdapter(Context context, ArrayList<CarBrand> carBrands, 
			OnAdpterItemClickListener onAdpterItemClickListener){
		this.context = context;
		this.carBrands = carBrands;
		this.onAdpterItemClickListener = onAdpterItemClickListener;
	}

	@Override
	public int getCount(){
		return carBrands.size();
	}

	@Override
	public Object getItem(int position){
		return carBrands.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// A null convertView means a fresh row must be inflated and its views looked up once;
		// otherwise the holder stored in the tag already has them.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_carbrand, null);
			viewHolder.iv_carBrandLogo = (ImageView)convertView.findViewById(R.id.iv_carBrandLogo);
			viewHolder.tv_carBrandName = (TextView)convertView.findViewById(R.id.tv_carBrandName);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		CarBrand carBrand = carBrands.get(position);

		viewHolder.tv_carBrandName.setText(carBrand.getCar_name());
		// A new listener is set on every bind because rows are recycled, so the captured position
		// is the current one and not the one the row was first built for. The call passes 0, true
		// and an empty string alongside the position.
		viewHolder.tv_carBrandName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdpterItemClickListener.OnClick(position, 0, true, "");
			}
		});
		return convertView;
	}

	private class ViewHolder{
		ImageView iv_carBrandLogo;
		TextView tv_carBrandName;
	}

}
