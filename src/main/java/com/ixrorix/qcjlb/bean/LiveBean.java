/*
 * Holds one message or programme item and wraps the calls that read programmes and messages, post
 * text or a location, and update a message's ifOk flag. Each static method fills a HashMap, most
 * with the user id from UserBean.getUserInfo. It then starts a new MyAsyncTask on one URL
 * constant, with the caller's IAsyncListener as the callback. The public fields are plain data; no
 * method here fills them.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

public class LiveBean extends BaseBean {


    private static final long serialVersionUID = 1L;
    public String id;
    public String createTime;
    public String position;
    public String content;
    public String type;
    public String biaoshi;
    public String xiangqing;
    public String miaoshu;
    public String goodsThumb;
    public String goodId;
    public String tuijianTime;
    public String goodsName;
    public String marketPrice;
    public String shopPrice;
    public String img;


    /**
     * 获取节目信息
     */
    public static final String JIEMU_URL = "http://api.motorclub.example:8080/101.1/xiaoxi/xiaoxi_selJiemu";

    /**
     * 上传文字
     */
    public static final String SEND_URL = "http://api.motorclub.example:8080/101.1/xiaoxi/xiaoxi_insertXiaoxi";
    /**
     * 上传图片
     */
    public static final String IMG_URL = "http://api.motorclub.example:8080/101.1/xiaoxi/xiaoxi_insertXiaoxiImg";

    /**
     * 获取消息
     */
    public static final String MESSAGE_URL = "http://api.motorclub.example:8080/101.1/xiaoxi/xiaoxi_selXiaoxiByUid";
    public static final String IFOK_URL = "http://api.motorclub.example:8080/101.1/other/other_updateIfOkById";


    /**
     * 更新消息的 ifOk 状态
     *
     * @param mContext
     * @param listener
     * @param content
     * @param id
     */
    public static void getIfOk(Context mContext, MyAsyncTask.IAsyncListener listener, String content, String id) {
        HashMap<String, String> params = new HashMap<>();
        // The content argument is sent as the ifOk value, not as message text, and id names the
        // message; the user id is added from UserBean.
        params.put("id", id);
        params.put("ifOk", content);
        params.put("uid", UserBean.getUserInfo(mContext).id);
        // Passes true as the third constructor argument, as uploadText does; the other calls here
        // use the two-argument form.
        MyAsyncTask myAsyncTask = new MyAsyncTask(mContext, IFOK_URL, true);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }


    /**
     * 获取节目信息
     */
    public static void getJieMuInfo(Context context, MyAsyncTask.IAsyncListener listener) {
        // An empty map still goes to execute, so the request carries no fields.
        HashMap<String, String> params = new HashMap<String, String>();
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, JIEMU_URL);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 新增消息
     */
    public static void uploadText(Context context, MyAsyncTask.IAsyncListener listener, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", UserBean.getUserInfo(context).id);
        // The same text is sent twice, as content and as description.
        params.put("content", content);
        params.put("description", content);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, SEND_URL, true);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 新增省市地址
     */
    public static void sendAddress(Context context, MyAsyncTask.IAsyncListener listener, String position) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Posts to SEND_URL like uploadText but with only uid and position, and through the
        // two-argument constructor.
        params.put("uid", UserBean.getUserInfo(context).id);
        params.put("position", position);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, SEND_URL);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 获取消息
     */
    public static void getUpContent(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the uid is sent; MessageBean.getUserMessage sends the same field to an endpoint
        // under the user path.
        params.put("uid", UserBean.getUserInfo(mContext).id);
        MyAsyncTask myAsyncTask = new MyAsyncTask(mContext, MESSAGE_URL);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }
}
