/*
 * Car brand as parsed from the server list, with a request that loads every brand.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * 汽车品牌
 */
public class CarBrand extends BaseBean {
    private static final long serialVersionUID = 1L;
    /*品牌ID*/
    private String id;
    /*品牌名称*/
    private String car_name;

    /**
     * 获取全部汽车品牌
     */
    public static void getAllCarBrands(Context mContext, MyAsyncTask.IAsyncListener listener) {
        // Sends no fields; the whole brand list goes to listener.
        post(mContext, listener, "http://api.motorclub.example:8080/101.1/user/user_getCarbrand", new HashMap<String, String>());
    }

    public String getId() {
        return id;
    }

    public String getCar_name() {
        return car_name;
    }
}
