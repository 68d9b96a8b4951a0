/*
 * Describes one car model and fetches the models of a car series from the server by series id; the
 * reply reaches the caller only through the given IAsyncListener. The private fields are read and
 * written only through plain getters and setters.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

public class CarModel extends BaseBean {
    private static final long serialVersionUID = 1L;
    /*车品牌ID*/
    private String type_id;
    /*汽車品牌車型ID*/
    private String id;
    private String car_bs;
    /*车型年限*/
    private String car_years;
    /*车型排量 */
    private String car_pl;
    /*车型名称*/
    private String car_name;

    /**
     * 根据车系id获取车系车型
     */
    public static void getAllCarModels(Context mContext, MyAsyncTask.IAsyncListener listener, String seriesId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The series id goes under the key id; a null seriesId is put into the map as a null
        // value.
        map.put("id", seriesId);
        // Uses the two-argument MyAsyncTask constructor, unlike the car calls in CarInfoBean that
        // also pass 0.
        MyAsyncTask asyncTask = new MyAsyncTask(mContext, "http://api.motorclub.example:8080/101.1/user/user_getCarstyleId");
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getCar_years() {
        return car_years;
    }

    public void setCar_years(String car_years) {
        this.car_years = car_years;
    }

    public String getCar_pl() {
        return car_pl;
    }

    public void setCar_pl(String car_pl) {
        this.car_pl = car_pl;
    }

    public String getCar_bs() {
        return car_bs;
    }

    public void setCar_bs(String car_bs) {
        this.car_bs = car_bs;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

}
