/*
 * Holds one annual-inspection booking as public string fields and fetches the stored user's
 * bookings. getOrderList posts only the uid to ORDERLIST_URL through the inherited post; the uid
 * is "0" when no user is stored.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/** 年审预约订单 */
public class ReviewOrderBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  我的年审订单 */
    public static final String ORDERLIST_URL = "http://api.carservice.example:8080/101.1/nianshen/nianshen_selOrdersByUid";

    public String orderNo;
    public String yuyuetime;
    public String mobile;
    public String name;
    public String price;

    public static void getOrderList(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        post(mContext, listener, ORDERLIST_URL, map);
    }
}
