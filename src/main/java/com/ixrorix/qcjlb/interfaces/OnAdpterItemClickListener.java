package com.ixrorix.qcjlb.interfaces;

/**
 * Lets one listener serve several clickable parts of a row. The parts are told apart by index.
 */
public interface OnAdpterItemClickListener {
    /**
     *
     * @param index
     *            某种标示，自己定义，如知道是从列表的哪一项点的，避免给所有点击项都绑定一个监听
     * @param position
     *            列表项位置
     * @param checked
     *            利于状态显示。如果有需要，根据状态显示boolean变量
     * @param flag 服务端对应的key值
     */
    public void OnClick(int index, int position, boolean checked,String flag);
}
