package com.ixrorix.qcjlb.interfaces;

/**
 * Generic callback that hands back a single value of type T.
 */
public interface SingleDataReturnListener<T> {
	/**
	 * 把数据以泛型的形式对应返回(数据的接收以 任意类型）
	 * 参数 t 具体为什么类型看自己的需求
	 */
	public void data(T t);
}
