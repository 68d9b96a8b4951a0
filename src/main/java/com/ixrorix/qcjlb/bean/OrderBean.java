/*
 * Describes one goods line of an order and wraps four order requests. getAllOrder sends only the
 * stored user's uid. orderConfirm, getOrderDetail and confirmReceipt all share the orderSn helper,
 * so each sends the same two keys, uid and orderSn, and differs only in URL. Every request goes
 * through the inherited post with the caller's listener. The instance fields are plain strings,
 * read and written only through their accessors.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/** 订单中的一件商品 */
public class OrderBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  我的全部订单 */
    public static final String ALLORDER_URL = "http://shop.example:8080/101.1/order_selOrderByUid";
    /**  支付前确认订单 */
    public static final String ORDERCONFIRM_URL = "http://shop.example:8080/101.1/order_confirmOrder";
    /**  订单详情（含地址） */
    public static final String ORDERDETAIL_URL = "http://shop.example:8080/101.1/order_selOrderDetail";
    /**  确认收货 */
    public static final String CONFIRMRECEIPT_URL = "http://shop.example:8080/101.1/order_confirmReceipt";

    private String orderNo;
    /** 0待付款 1待收货 2待评价 3已完成 */
    private String orderStatic;
    private String name;
    private String price;
    private String orderId;
    private String goodsId;
    private String shopId;
    private String date;
    private String sumPrice;
    private String img;
    private String nums;

    public static void getAllOrder(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid is read from stored prefs at call time; without a stored user it is "0".
        map.put("uid", UserBean.getUserInfo(mContext).id);
        post(mContext, listener, ALLORDER_URL, map);
    }

    public static void orderConfirm(Context mContext, MyAsyncTask.IAsyncListener listener, String orderSn) {
        // The order number is sent unchanged; a null goes into the map as a null value.
        post(mContext, listener, ORDERCONFIRM_URL, orderSn(mContext, orderSn));
    }

    public static void getOrderDetail(Context mContext, MyAsyncTask.IAsyncListener listener, String orderSn) {
        post(mContext, listener, ORDERDETAIL_URL, orderSn(mContext, orderSn));
    }

    public static void confirmReceipt(Context mContext, MyAsyncTask.IAsyncListener listener, String orderSn) {
        post(mContext, listener, CONFIRMRECEIPT_URL, orderSn(mContext, orderSn));
    }

    /**
     * Builds a fresh map on each call, so the three order requests never share or mutate one map.
     * For example, orderSn(ctx, "A1") for a signed-in user gives a map with uid set to that user's
     * id and orderSn set to "A1".
     */
    private static HashMap<String, String> orderSn(Context mContext, String orderSn) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("orderSn", orderSn);
        return map;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatic() {
        return orderStatic;
    }

    public void setOrderStatic(String orderStatic) {
        this.orderStatic = orderStatic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The goods name, as the Alipay order body names it. */
    public String getOrderName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
