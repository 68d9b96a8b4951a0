/*
 * Reuses the series list's row layout and click handling for car models. Only the label changes:
 * it is read from each CarModel's car_name.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;

import com.ixrorix.qcjlb.bean.CarModel;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.List;

/** 车型列表适配器 */
public class CarModelAdapter extends CarSeriesAdapter{

	public CarModelAdapter(Context context, List<CarModel> beans,
			OnAdpterItemClickListener onAdpterItemClickListener){
		super(context, beans, onAdpterItemClickListener);
	}

	/**
	 * The cast requires every bean passed to the constructor to be a CarModel.
	 */
	@Override
	protected String getName(int position){
		return ((CarModel) getItem(position)).getCar_name();
	}
}
