/*
 * Holds one delivery address and posts the requests that add an address and load the three region
 * pickers. The region lists are chained: getCity takes a province id and getCounty a city id, so a
 * county list can only be asked for once a city is chosen, and a city list once a province is. The
 * getters and setters carry these fields between screens and storage. Only the add request sends
 * field values, and it takes them as arguments rather than from an instance.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * 收货地址；AddressActivity 把列表缓存在本地表中（主键 id = adressId）。
 * 选择省市区时也用作地区项（id、name）。
 */
public class AddressBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  添加收货地址 */
    public static final String ADDADDRESS_URL = "http://app-server.example:8080/101.1/address_insertaddress";
    /**  省份 */
    public static final String PROVINCE_URL = "http://app-server.example:8080/101.1/region_selProvince";
    /**  城市 */
    public static final String CITY_URL = "http://app-server.example:8080/101.1/region_selCity";
    /**  区县 */
    public static final String COUNTY_URL = "http://app-server.example:8080/101.1/region_selCounty";

    private String id;
    private String adressId;
    private String name;
    private String mobile;
    /**
     * getAddAddress sends only the province, city and county ids; the matching names are kept
     * beside them but never sent.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String countyId;
    private String countyName;
    private String address;
    private String zipcode;
    private String isDefault;

    /**
     * 添加收货地址，isDefault "0" 为默认地址
     */
    public static void getAddAddress(Context mContext, MyAsyncTask.IAsyncListener listener, String name, String address,
                                     String zipcode, String mobile, String provinceId, String cityId, String countyId,
                                     String isDefault) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid is read from UserBean.getUserInfo, so a user must be stored before this is
        // called. Every other field is passed on as given, and a HashMap keeps null values.
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("name", name);
        map.put("address", address);
        map.put("zipcode", zipcode);
        map.put("mobile", mobile);
        map.put("provinceId", provinceId);
        map.put("cityId", cityId);
        map.put("countyId", countyId);
        map.put("isDefault", isDefault);
        // The outcome arrives only through listener; this method returns at once.
        post(mContext, listener, ADDADDRESS_URL, map);
    }

    /**
     * 全国的省份
     */
    public static void getProvincer(Context mContext, MyAsyncTask.IAsyncListener listener) {
        // Sends no fields of its own; the province list depends only on the URL.
        post(mContext, listener, PROVINCE_URL, new HashMap<String, String>());
    }

    /**
     * 省份下的城市
     */
    public static void getCity(Context mContext, MyAsyncTask.IAsyncListener listener, String provinceId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The key is regionId, not provinceId: the province id is sent as the parent region.
        map.put("regionId", provinceId);
        post(mContext, listener, CITY_URL, map);
    }

    /**
     * 城市下的区县
     */
    public static void getCounty(Context mContext, MyAsyncTask.IAsyncListener listener, String cityId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Uses the same regionId key as getCity; only the URL tells the server that the parent is
        // a city.
        map.put("regionId", cityId);
        post(mContext, listener, COUNTY_URL, map);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdressId() {
        return adressId;
    }

    public void setAdressId(String adressId) {
        this.adressId = adressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
