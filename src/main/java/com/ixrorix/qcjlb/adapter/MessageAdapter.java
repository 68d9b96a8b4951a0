/*
 * Lists message notices, showing each one's content and creation time in a recycled row whose
 * views are cached in a ViewHolder tag. The list is held by reference, so edits to it show once
 * the owning list view is told that the data changed.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.MessageBean;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;

import java.util.List;

public class MessageAdapter extends android.widget.BaseAdapter{

	private Context context;
	private List<MessageBean> notices;
	private OnAdpterItemClickListener onAdpterItemClickListener;

    public MessageAdapter(Context context, List<MessageBean> notices,
                          OnAdpterItemClickListener onAdpterItemClickListener){

		this.context = context;
		this.notices = notices;
		this.onAdpterItemClickListener = onAdpterItemClickListener;
	}

	@Override
	public int getCount(){
		return notices.size();
	}

	@Override
	public Object getItem(int position){
		return notices.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){

		ViewHolder viewHolder = null;
		// Inflation and view lookups happen only when no recycled row is supplied; a recycled row
		// brings its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_NoticeContent = (TextView)convertView.findViewById(R.id.tv_NoticeContent);
			viewHolder.tv_noticeTime = (TextView)convertView.findViewById(R.id.tv_noticeTime);
			viewHolder.ll_list_item_message = (LinearLayout)convertView.findViewById(R.id.ll_list_item_message);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// Both texts are set on every bind, so a recycled row never keeps the previous notice's
		// values.
		viewHolder.tv_NoticeContent.setText(notices.get(position).getContent());
		viewHolder.tv_noticeTime.setText(notices.get(position).getCreateTime());
		return convertView;
	}

	private class ViewHolder{
		TextView tv_NoticeContent;
		TextView tv_noticeTime;
		LinearLayout ll_list_item_message;
	}
}
