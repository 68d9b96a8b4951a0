/*
 * Stores the latest location fix in the LocationData SharedPreferences file, reads it back into
 * one shared bean and checks a city name against a fixed list of served cities. saveLocation
 * writes address, city and coordinates as strings. getLocation overwrites the static
 * myLocationBean from those keys and returns that same object each time, so a bean held by an
 * earlier caller changes on every read. getCityCheck does not touch the stored data and maps any
 * unlisted city to 济南.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;

/**
 * 定位信息
 */
public class MyLocationBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /*用于保存的SP名字*/
    public static final String LOCATIONDATA = "LocationData";

    /**
     * 保存当前的位置信息
     */
    public static void saveLocation(Context context, BDLocation mBdLocation) {
        if (myLocationBean == null) {
            myLocationBean = new MyLocationBean();
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(LOCATIONDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("address", mBdLocation.getAddrStr());
        // A missing or empty city is stored as 济南; otherwise every 市 in the name is removed, so
        // 青岛市 is stored as 青岛.
        if (mBdLocation.getCity() == null || mBdLocation.getCity().isEmpty()) {
            mEditor.putString("city", "济南");
        } else
            mEditor.putString("city", mBdLocation.getCity().replace("市", ""));
        // Coordinates are kept as decimal strings and parsed back by getLatitude and getLongitude.
        mEditor.putString("latitude", "" + mBdLocation.getLatitude());
        mEditor.putString("longitude", "" + mBdLocation.getLongitude());
        // commit writes synchronously, so a getLocation call made right after sees the new values.
        mEditor.commit();
    }

    /**
     * 获取当前的位置信息
     */
    public static MyLocationBean getLocation(Context context) {
        if (myLocationBean == null) {
            myLocationBean = new MyLocationBean();
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(LOCATIONDATA, Context.MODE_PRIVATE);
        myLocationBean.address = mSharedPreferences.getString("address", "");
        // These defaults match saveLocation: 济南 for a missing city, and empty coordinates, which
        // the getters turn into -1.
        myLocationBean.city = mSharedPreferences.getString("city", "济南");
        myLocationBean.latitude = mSharedPreferences.getString("latitude", "");
        myLocationBean.longitude = mSharedPreferences.getString("longitude", "");
        return myLocationBean;
    }


    /**
     * 存放当前对象实例
     */
    private static MyLocationBean myLocationBean;
    /**
     * 当前位置字符串
     */
    private String address;
    /**
     * 当前城市名字，如“郑州”(不带最后的“市”)
     */
    private String city;
    /**
     * 当前位置纬度
     */
    private String latitude;
    /**
     * 当前位置经度
     */
    private String longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * An empty or non-numeric stored string falls back to -1; for example "" gives -1 while
     * "36.65" gives 36.65.
     */
    public double getLatitude() {
        double lat = -1;
        try {
            lat = Double.parseDouble(latitude);
        } catch (NumberFormatException e) {
        }
        return lat;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Same -1 fallback as getLatitude for a missing or unparsable longitude.
     */
    public double getLongitude() {
        double lonlit = -1;
        try {
            lonlit = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
        }
        return lonlit;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**已开通服务的城市 */
    private static String[] cities;

    /**
     * 根据所传入的城市判断 是否开通服务
     */
    public static String getCityCheck(String mcity) {
        // Only a trailing 市 is cut here, while saveLocation removes every one; 烟台市 becomes 烟台 and
        // is returned, while 北京市 becomes 北京, is not listed and yields 济南.
        String defaultCity="济南";
        String myCity="";
        // A null or empty name is kept as it is and never matches, so it also yields the default.
        if (mcity != null && mcity.length() > 0 && mcity.endsWith("市"))
            myCity=mcity.substring(0,mcity.length()-1);
        else
            myCity=mcity;

        // The list is rebuilt on every call and stored in the static cities field; the match is
        // exact, so names with spaces or other suffixes fall to the default.
        cities = new String[]{"济南", "青岛", "淄博", "枣庄",
                "东营", "烟台", "济宁", "泰安", "威海", "潍坊",
                "日照", "滨州", "德州", "聊城", "临沂", "菏泽",
                "莱芜"};
            for (int i = 0; i < cities.length; i++) {
                if (cities[i].equals(myCity))
                    return myCity;
        }
        return defaultCity;
    }

}
