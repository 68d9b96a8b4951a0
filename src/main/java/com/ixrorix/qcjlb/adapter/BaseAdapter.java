/*
 * Generic list adapter base: it holds the row list, the context, an optional model string and an
 * optional click callback, and answers count, item and position-based id from that list.
 * Subclasses supply getView and read the protected fields.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;

import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context context;
	protected List<T> beans;
	protected String model;
	protected OnAdapterClickInterface onAdapterClickInterface;
	
	public BaseAdapter(Context context, List<T> beans, String model) {
		this.context = context;
		this.beans = beans;
		this.model = model;
	}


	public BaseAdapter(Context context, List<T> beans) {
		this.context = context;
		this.beans = beans;
	}

	
	/**
	 * Gets its own empty ArrayList so that setbeans has a list to fill.
	 */
	public BaseAdapter(Context context){
		this.context = context;
		this.beans = new ArrayList<T>();
	}


    public BaseAdapter(Context context, List<T> beans, OnAdapterClickInterface onAdapterClickInterface, String model) {
        this.context = context;
        this.beans = beans;
        this.model = model;
        this.onAdapterClickInterface = onAdapterClickInterface;
    }
    public BaseAdapter(Context context, List<T> beans, OnAdapterClickInterface onAdapterClickInterface) {
        this.context = context;
        this.beans = beans;
        this.onAdapterClickInterface = onAdapterClickInterface;
    }


	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setbeans(List<T> beans) {
		// Without this identity check, passing the held list would clear it and then copy nothing
		// back. Otherwise the contents are copied into the held list, which may be the caller's
		// own list from a constructor.
		if (this.beans == beans) {
			return;
		}
		this.beans.clear();
		this.beans.addAll(beans);
	}
}
