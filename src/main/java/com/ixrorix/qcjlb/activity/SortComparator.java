/*
 * Sorts order groups by the date of each group's first item, parsed as an integer, largest first.
 */
package com.ixrorix.qcjlb.activity;

import com.ixrorix.qcjlb.bean.OrderBean;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 订单列表Comparator，按日期从大到小排序
 */
class SortComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		@SuppressWarnings("unchecked")
		List<Map<String,OrderBean>> right = (List<Map<String,OrderBean>>)rhs;
		@SuppressWarnings("unchecked")
		List<Map<String,OrderBean>> left = (List<Map<String,OrderBean>>)lhs;
		// Right minus left is positive when rhs is larger, for example 9 − 5 = 4, so rhs sorts
		// first.
		return Integer.parseInt(right.get(0).get("child").getDate())-Integer.parseInt(left.get(0).get("child").getDate());
	}

}
