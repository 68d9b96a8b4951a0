package com.ixrorix.qcjlb.interfaces;

/**
 * Click callback for list adapters. Index tells which action inside a row was hit.
 */
public interface OnAdapterClickInterface {
	/**
	 * @param index	动作下标
	 * @param position	点击的列表下标
	 * @param checked	选中/未选中状态
	 */
	public void onClick(int index, int position, boolean checked);
}
