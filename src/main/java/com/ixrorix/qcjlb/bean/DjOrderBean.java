/*
 * Holds one driver-service order as public string fields and offers one call that asks the server
 * for a user's orders. getAllDjOrders sends only the uid it is given, and the reply goes to the
 * caller's IAsyncListener; no method here fills these fields.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * 代驾
 */
public class DjOrderBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    /*订单编号*/
    public String order_id;
    /*订单状态*/
    public String order_state;
    /*下单时间*/
    public String create_time;
    /*接单时间*/
    public String accept_time;
    /*预计时间*/
    public String request_time;
    /*到达上车点时间*/
    public String arrive_time;
    /*代驾开始时间*/
    public String begin_time;
    /*代驾完成时间*/
    public String end_time;
    /*客户取消时间*/
    public String cancel_time;
    /*优惠券ID*/
    public String coupon_id;
    /*优惠券金额*/
    public String amount_coupon;
    /*用户姓名*/
    public String name;
    /*手机号*/
    public String mobile;
    /*订单描述*/
    public String address;
    /*开始经度*/
    public String address_lng;
    /*开始纬度*/
    public String address_lat;
    /*评价*/
    public String comment;
    /*实时里程*/
    public String distance;
    /*等待时间*/
    public String wait_time;
    /*账单金额*/
    public String amount;
    /*指派时间*/
    public String assign_time;

    /*查看订单*/
    public static void getAllDjOrders(Context mContext, MyAsyncTask.IAsyncListener listener, String uid) {
        // The caller supplies the uid rather than it being read from UserBean as in most calls
        // here; a null uid is sent as a null value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", uid);
        MyAsyncTask asyncTask = new MyAsyncTask(mContext, "http://api.motorclub.example:8080/101.1/daijia/daijia_selDjOrder");
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(hashMap);
    }
}
