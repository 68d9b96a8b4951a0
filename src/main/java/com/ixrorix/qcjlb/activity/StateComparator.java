/*
 * Sorts lists of order maps by the "child" OrderBean in each list's first map: status ascending,
 * then date descending, both parsed as integers.
 */
package com.ixrorix.qcjlb.activity;

import com.ixrorix.qcjlb.bean.OrderBean;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 继承Comparator内部排序
 */
class StateComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		List<Map<String, OrderBean>> order1 = (List<Map<String, OrderBean>>) o1;
		List<Map<String, OrderBean>> order2 = (List<Map<String, OrderBean>>) o2;
		if(Integer.parseInt(order1.get(0).get("child").getOrderStatic())-
				Integer.parseInt(order2.get(0).get("child").getOrderStatic())==0){
			// For equal status the operands are swapped so the larger date comes first, e.g. dates
			// 5 and 3 give -2.
			return Integer.parseInt(order2.get(0).get("child").getDate())-Integer.parseInt(order1.get(0).get("child").getDate());
		}else{
			return Integer.parseInt(order1.get(0).get("child").getOrderStatic())-
					Integer.parseInt(order2.get(0).get("child").getOrderStatic());
		}
	}
}
