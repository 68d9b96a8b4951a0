/*
 * Lists the member's cars for selection, showing brand and series, model and an upper-cased plate
 * number. A tap on a row's look button goes to the listener with that row's position. Row views
 * are inflated once and reused through a ViewHolder kept in the tag.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.List;

public class WZinfoSelectAdapter extends android.widget.BaseAdapter{

	private Context context;
	private List<CarInfoBean> carInfos;
	private OnAdpterItemClickListener onAdpterItemClickListener;

	public WZinfoSelectAdapter(Context context, List<CarInfoBean> carInfos,
			OnAdpterItemClickListener onAdpterItemClickListener){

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
		// View lookups run only when the list hands in no row to reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_wzinfo_select_item, null);
			viewHolder.bt_look = (Button)convertView.findViewById(R.id.bt_look);
			viewHolder.tv_carBrandAndSeries = (TextView)convertView.findViewById(R.id.tv_carBrandAndSeries);
			viewHolder.tv_carModel = (TextView)convertView.findViewById(R.id.tv_carModel);
			viewHolder.tv_carNum = (TextView)convertView.findViewById(R.id.tv_carNum);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		CarInfoBean carInfo = carInfos.get(position);
		viewHolder.tv_carBrandAndSeries.setText(carInfo.memberCarT);
		viewHolder.tv_carModel.setText(carInfo.memberCarS);
		// toUpperCase needs memberCarNumber to be non-null; a plate stored in lower case shows in
		// upper case.
		viewHolder.tv_carNum.setText(carInfo.memberCarNumber.toUpperCase());

		//查看
		viewHolder.bt_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdpterItemClickListener.OnClick(position, R.id.bt_look, true, "");
			}
		});

		return convertView;
	}

	private class ViewHolder{
		TextView tv_carBrandAndSeries, tv_carModel, tv_carNum;
		Button bt_look;
	}

}
