/*
 * Lists the member's cars with brand and series, model and an upper-cased plate number. Taps on a
 * row's edit and delete buttons go to the listener with the row position. Rows are recycled, with
 * their views held in a ViewHolder stored in the tag.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.List;

public class MyCarsAdapter extends android.widget.BaseAdapter{

	private Context context;
	private List<CarInfoBean> carInfos;
	private OnAdpterItemClickListener onAdpterItemClickListener;

	public MyCarsAdapter(Context context, List<CarInfoBean> carInfos, OnAdpterItemClickListener onAdpterItemClickListener){
		this.context = context;
		this.carInfos = carInfos;
		this.onAdpterItemClickListener = onAdpterItemClickListener;
	}

	@Override
	public int getCount(){
		return carInfos.size();
	}

	@Override
	public Object getItem(int position){
		return carInfos.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){


		ViewHolder viewHolder = null;
		// Views are looked up only on first inflation; recycled rows get them back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mycars, null);
			viewHolder.bt_del = (TextView)convertView.findViewById(R.id.bt_del);
			viewHolder.bt_edit = (TextView)convertView.findViewById(R.id.bt_edit);
			viewHolder.tv_carBrandAndSeries = (TextView)convertView.findViewById(R.id.tv_carBrandAndSeries);
			viewHolder.tv_carModel = (TextView)convertView.findViewById(R.id.tv_carModel);
			viewHolder.tv_carNum = (TextView)convertView.findViewById(R.id.tv_carNum);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		CarInfoBean carInfo = carInfos.get(position);
		viewHolder.tv_carBrandAndSeries.setText(carInfo.memberCarT);
		viewHolder.tv_carModel.setText(carInfo.memberCarS);
		// memberCarNumber must be non-null here, since toUpperCase is called on it; for example,
		// "ab123" shows as "AB123".
		viewHolder.tv_carNum.setText(carInfo.memberCarNumber.toUpperCase());

		//编辑
		viewHolder.bt_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdpterItemClickListener.OnClick(position, R.id.bt_edit, true, "");
			}
		});

		//删除
		viewHolder.bt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdpterItemClickListener.OnClick(position, R.id.bt_del, true, "");
			}
		});


		return convertView;
	}

	private class ViewHolder{
		TextView tv_carBrandAndSeries, tv_carModel, tv_carNum;
		TextView bt_edit, bt_del;
	}
}
