/*
 * One cart row with its item, shop and prices, plus three requests on the cart: list the rows,
 * change one row's quantity, and delete rows. All three requests take the uid from the caller
 * rather than reading a stored user. The row fields are filled from the server's answer, and
 * selected lives only on the client.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/** 购物车中的一行（立即购买时 id 为 0） */
public class CartBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  购物车列表 */
    public static final String SELCARTS_URL = "http://api.motorclub.example:8080/101.1/shoppingcart_selShoppingCart";
    /**  修改购物车商品数量 */
    public static final String UPDATECARTNUM_URL = "http://api.motorclub.example:8080/101.1/shoppingcart_updateShoppingCart";
    /**  删除购物车商品 */
    public static final String DELCART_URL = "http://api.motorclub.example:8080/101.1/shoppingcart_delShoppingCart";

    private int id;
    /**
     * Selection is client-side only: none of the requests here sends it.
     */
    private boolean selected;
    private String img;
    /**
     * The quantity is held as text; updateCartNum also takes the new value as a String.
     */
    private String nums;
    private String partname;
    private String goodsId;
    /**
     * The prices are boxed Doubles, so each is null until set, and unboxing a null one throws.
     */
    private Double price;
    private String shopId;
    private String shopName;
    private Double cityPrice;
    private Double provincePrice;
    private Double countryPrice;

    /**
     * 获取购物车列表
     */
    public static void selCarts(Context mContext, MyAsyncTask.IAsyncListener listener, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid comes from the caller, not from the stored user as in AddressBean.
        map.put("uid", uid);
        post(mContext, listener, SELCARTS_URL, map);
    }

    /**
     * 修改数量，返回整个购物车
     */
    public static void updateCartNum(Context mContext, MyAsyncTask.IAsyncListener listener, String cartId, String num, String uid) {
        // The row id is an int on the bean but is sent as a String, e.g. String.valueOf(getId()).
        // The quantity goes under "number", not "nums".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", cartId);
        map.put("number", num);
        map.put("uid", uid);
        post(mContext, listener, UPDATECARTNUM_URL, map);
    }

    /**
     * 删除商品，ids 形如 "12,15,"，返回整个购物车
     */
    public static void delCart(Context mContext, MyAsyncTask.IAsyncListener listener, String ids, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Several rows can be deleted with one request; the uid is sent alongside the id list.
        map.put("ids", ids);
        map.put("uid", uid);
        post(mContext, listener, DELCART_URL, map);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public String getPartname() {
        return partname;
    }

    public void setPartname(String partname) {
        this.partname = partname;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Double getCityPrice() {
        return cityPrice;
    }

    public void setCityPrice(Double cityPrice) {
        this.cityPrice = cityPrice;
    }

    public Double getProvincePrice() {
        return provincePrice;
    }

    public void setProvincePrice(Double provincePrice) {
        this.provincePrice = provincePrice;
    }

    public Double getCountryPrice() {
        return countryPrice;
    }

    public void setCountryPrice(Double countryPrice) {
        this.countryPrice = countryPrice;
    }
}
