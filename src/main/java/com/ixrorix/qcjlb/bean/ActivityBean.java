/*
 * Fetches promoted activities from two list endpoints and turns them into BannerBean for
 * carousels. Callers parse the server's list into ActivityBean objects, then wrapperToBannerList
 * converts each one in order. The two requests differ only in URL and send no fields of their own.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A promoted activity as the server lists it; the fields are named as its JSON keys. */
public class ActivityBean extends BaseBean implements IWrapperToBanner {
    private static final long serialVersionUID = 1L;

    /** The home page's banner activities. */
    public static final String BANNER_URL = "http://api.example:8080/101.1/other/other_selActivity";
    /** The small banner of the car-care page. */
    public static final String SMALL_BANNER_URL = "http://api.example:8080/101.1/other/other_selSmallActivity";

    public String id;
    public String title;
    public String phone_img;
    public String isGoods;
    public String goodsId;
    public String add_link;

    public static void getBannerActivities(Context context, MyAsyncTask.IAsyncListener listener) {
        post(context, listener, BANNER_URL, new HashMap<String, String>());
    }

    public static void getSmallBannerActivities(Context context, MyAsyncTask.IAsyncListener listener) {
        post(context, listener, SMALL_BANNER_URL, new HashMap<String, String>());
    }

    /**
     * Produces one banner per activity, in the same order. An empty list gives an empty list.
     */
    public static List<BannerBean> wrapperToBannerList(List<ActivityBean> activityBeans) {
        List<BannerBean> banners = new ArrayList<BannerBean>();
        for (ActivityBean activityBean : activityBeans) {
            banners.add(activityBean.wrapperToBanner());
        }
        return banners;
    }

    @Override
    public BannerBean wrapperToBanner() {
        BannerBean banner = new BannerBean();
        banner.phone_img = phone_img;
        // phone_img fills both image fields, and the title becomes the banner's content text.
        banner.corver_img = phone_img;
        banner.isGoods = isGoods;
        banner.goodsId = goodsId;
        banner.add_link = add_link;
        banner.content = title;
        return banner;
    }
}
