/*
 * Holds one message's id, content, creation time and details, and fetches either the current
 * user's messages or the system messages from the server. Each fetch sends its form through a new
 * MyAsyncTask and reports only through the given IAsyncListener.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

public class MessageBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    public String getXiangqing() {
        return xiangqing;
    }

    public void setXiangqing(String xiangqing) {
        this.xiangqing = xiangqing;
    }

    /**
     * These private fields are reached only through the getters and setters around them.
     */
    private String id;
    private String content;
    private String createTime;
    private String xiangqing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    //获取消息
    public static void getUserMessage(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid comes from UserBean.getUserInfo; nothing else is taken from the caller.
        map.put("uid", UserBean.getUserInfo(mContext).id);
        MyAsyncTask asyncTask = new MyAsyncTask(mContext, "http://api.motorclub.example:8080/101.1/user/user_selXiaoxiByUid");
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }

    //系统消息
    public static void getSystemMessage(Context mContext, MyAsyncTask.IAsyncListener listener) {
        // System messages need no user, so the form is empty.
        HashMap<String, String> map = new HashMap<String, String>();
        MyAsyncTask asyncTask = new MyAsyncTask(mContext, "http://api.motorclub.example:8080/101.1/xiaoxi/xiaoxi_selxitong");
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }
}
