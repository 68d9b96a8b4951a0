/*
 * Describes one annual-inspection service offered in a city and sends the two requests around it.
 * getCityService posts only the city name, with no user id, while getUpContent books a service for
 * the stored user. Fields are public and mutable, with no accessors.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/** 年审服务 */
public class ReviewBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  城市的年审服务 */
    public static final String CITYSERVICE_URL = "http://api.carservice.example:8080/101.1/nianshen/nianshen_selServiceByCity";
    /**  预约年审 */
    public static final String UPCONTENT_URL = "http://api.carservice.example:8080/101.1/nianshen/nianshen_insertOrder";

    public String id;
    /** 城市id */
    public String cid;
    public String name;
    /** 服务说明（html） */
    public String mark;

    public static void getCityService(Context mContext, MyAsyncTask.IAsyncListener listener, String cityName) {
        HashMap<String, String> map = new HashMap<String, String>();
        // cityName is the only key, so this lookup works the same for guests and signed-in users.
        map.put("cityName", cityName);
        post(mContext, listener, CITYSERVICE_URL, map);
    }

    /**
     * 预约年审，time 为预约日的秒数
     */
    public static void getUpContent(Context mContext, MyAsyncTask.IAsyncListener listener, String sid, String time,
                                    String cid, String name, String tel) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("sid", sid);
        map.put("time", time);
        map.put("cid", cid);
        map.put("name", name);
        // The tel argument is sent under the key "mobile".
        map.put("mobile", tel);
        post(mContext, listener, UPCONTENT_URL, map);
    }
}
