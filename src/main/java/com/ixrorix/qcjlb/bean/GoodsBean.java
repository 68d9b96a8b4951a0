/*
 * Models one shop item and wraps four server calls for goods: search, detail, the order-service
 * detail images and adding to the cart. Each call fills a HashMap, passes it with one of the URL
 * constants to a new MyAsyncTask and returns at once. The reply reaches only the given
 * IAsyncListener. The private fields hold an item's data and are reached only through plain
 * getters and setters.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

public class GoodsBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  商品搜索 */
    public static final String GOODSLIST_URL = "http://api.motorclub.example:8080/101.1/goods_selGoodsIndex";
    /**  获取商品详情 */
    public static final String GOODSDETAIL_URL = "http://api.motorclub.example:8080/101.1/goods/goods_selgoods";
    /**  订单服务详情 */
    public static final String GOODSDETAILIMG_URL = "http://api.motorclub.example:8080/101.1/goods/goods_selorderimg";
    /**  添加到购物车 */
    public static final String GOODSADD2CART_URL = "http://api.motorclub.example:8080/101.1/shoppingcart_insertShoppingCart";

    /**
     * Prices and counts are kept as strings, so callers parse them before any arithmetic.
     */
    private String goodsUrl;
    private String cityPrice;
    private String provincePrice;
    private String countryPrice;
    private String orderId;
    private String shopId;
    private String goodsId;
    private String goodsName;
    private String goodsThumb;
    private String shopPrice;
    private String marketPrice;
    private String buyNumber;

    /**
     * 获取商品的订单服务详情页面
     */
    public static void getGoodsDetailImg(Context mContext, MyAsyncTask.IAsyncListener listener, String goodsId) {
        // Only goodsId is sent; getGoodsDetail sends the same single field to a different
        // endpoint.
        HashMap<String, String> map = new HashMap();
        map.put("goodsId", goodsId);
        MyAsyncTask asyncTask = new MyAsyncTask(mContext, GOODSDETAILIMG_URL);
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }

    /**
     * 获取商品详情数据
     */
    public static void getGoodsDetail(Context mContext, MyAsyncTask.IAsyncListener listener, String goodsId) {
        HashMap<String, String> map = new HashMap();
        map.put("goodsId", goodsId);
        MyAsyncTask asyncTask = new MyAsyncTask(mContext, GOODSDETAIL_URL);
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }

    /**
     * 商品搜索
     */
    public static void getGoodsList(Context mContext, MyAsyncTask.IAsyncListener listener, String sort, String catId, String startIndex) {
        // Each filter is optional: a null argument leaves its key out, so sort "1", catId null and
        // startIndex "20" send {sort=1, startIndex=20}, and three nulls send an empty form.
        HashMap<String, String> map = new HashMap();
        if (sort != null)
            map.put("sort", sort);
        if (catId != null)
            map.put("catId", catId);
        // startIndex is passed through as a string; any paging arithmetic is left to the caller.
        if (startIndex != null)
            map.put("startIndex", startIndex);

        MyAsyncTask asyncTask = new MyAsyncTask(mContext, GOODSLIST_URL);
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }

    /**商品加入购物车*/
    public static void add2Cart(Context mContext, MyAsyncTask.IAsyncListener listener,String uid,String goodsId){
        // Both ids come from the caller; no quantity field is sent.
        HashMap<String,String> map =new HashMap<>();
        map.put("uid",uid);
        map.put("goodsId",goodsId);
        MyAsyncTask asyncTask=new MyAsyncTask(mContext,GOODSADD2CART_URL);
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);

    };


    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public String getCityPrice() {
        return cityPrice;
    }

    public void setCityPrice(String cityPrice) {
        this.cityPrice = cityPrice;
    }

    public String getProvincePrice() {
        return provincePrice;
    }

    public void setProvincePrice(String provincePrice) {
        this.provincePrice = provincePrice;
    }

    public String getCountryPrice() {
        return countryPrice;
    }

    public void setCountryPrice(String countryPrice) {
        this.countryPrice = countryPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsThumb() {
        return goodsThumb;
    }

    public void setGoodsThumb(String goodsThumb) {
        this.goodsThumb = goodsThumb;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(String buyNumber) {
        this.buyNumber = buyNumber;
    }
}
