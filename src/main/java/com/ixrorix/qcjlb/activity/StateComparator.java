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
		List<Map<String, OrderBean>> o3 = (List<Map<String, OrderBean>>) o1;
		List<Map<String, OrderBean>> o4 = (List<Map<String, OrderBean>>) o2;
		// Orders by the first map's "child" order status, ascending; equal statuses put the larger
		// date first. Both fields must parse as int.
		if(Integer.parseInt(o3.get(0).get("child").getOrderStatic())-
				Integer.parseInt(o4.get(0).get("child").getOrderStatic())==0){
			return Integer.parseInt(o4.get(0).get("child").getDate())-Integer.parseInt(o3.get(0).get("child").getDate());
		}else{
			return Integer.parseInt(o3.get(0).get("child").getOrderStatic())-
					Integer.parseInt(o4.get(0).get("child").getOrderStatic());
		}
	}
}
