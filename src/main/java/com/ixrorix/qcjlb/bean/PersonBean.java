/*
 * Represents a followed or following user and issues three follow-list requests. getMyAttention
 * and getAttentionMy each post only the stored user's uid and differ just by URL. getDelAttention
 * also sends the id of the user to unfollow. Each call builds its own map and hands it, with the
 * listener, to the inherited post.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * 关注的人、粉丝
 */
public class PersonBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  我的关注 */
    public static final String MYATTENTION_URL = "http://api.motorclub.example:8080/101.1/attention_selMyAttention";
    /**  关注我的 */
    public static final String ATTENTIONMY_URL = "http://api.motorclub.example:8080/101.1/attention_selAttentionMy";
    /**  取消关注 */
    public static final String DELATTENTION_URL = "http://api.motorclub.example:8080/101.1/attention_delAttention";

    private String name;
    private String photo;
    /**
     * Set from outside like the other fields; the unfollow call below takes its target as a
     * parameter, not from this field.
     */
    private String attentionId;
    private String state;

    /**
     * 我关注的人
     */
    public static void getMyAttention(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A guest (no stored user) sends uid "0" here and in the other two requests.
        map.put("uid", UserBean.getUserInfo(mContext).id);
        post(mContext, listener, MYATTENTION_URL, map);
    }

    /**
     * 关注我的人
     */
    public static void getAttentionMy(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        post(mContext, listener, ATTENTIONMY_URL, map);
    }

    /**
     * 取消关注
     */
    public static void getDelAttention(Context mContext, MyAsyncTask.IAsyncListener listener, String attentionedId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // Sent under "attentionedId", the same key TopicBean.attentionUser uses to follow, so
        // following and unfollowing name their target the same way.
        map.put("attentionedId", attentionedId);
        post(mContext, listener, DELATTENTION_URL, map);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(String attentionId) {
        this.attentionId = attentionId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
