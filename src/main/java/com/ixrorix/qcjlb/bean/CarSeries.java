/*
 * Car series of one brand. CarSeriesAdapter reads its name through getType_name, and
 * getAllCarSeries asks for the series of the brand whose id it is given.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * 汽车品牌下的车系
 */
public class CarSeries extends BaseBean {
    private static final long serialVersionUID = 1L;
    /*车系ID*/
    private String id;
    /*车系名称*/
    private String type_name;

    /**
     * 根据品牌id获取车系
     */
    public static void getAllCarSeries(Context mContext, MyAsyncTask.IAsyncListener listener, String brandId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The brand id is sent under the plain key "id".
        map.put("id", brandId);
        post(mContext, listener, "http://api.motorclub.example:8080/101.1/user/user_getCartypeId", map);
    }

    public String getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }
}
