/*
 * Carries one goods review (its text, reviewer name, date, rating and image list) and sends a new
 * review to the server. submitComment puts the review fields and the stored user's id into a
 * string map. It then passes that map to the inherited post helper, together with COMMENT_URL and
 * the caller's listener. The class keeps no state between calls.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/** 商品评价 */
public class CommentBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  提交评价 */
    public static final String COMMENT_URL = "http://api.motorclub.example:8080/101.1/evaluate_insertEvaluate";
    /**  上传评价图片（evaluateId, addFile） */
    public static final String COMMENTIMG_URL = "http://api.motorclub.example:8080/101.1/evaluate_insertEvaluateImg";

    private String content;
    private String name;
    private String date;
    private String lv;
    /** 逗号分隔的图片地址 */
    private String img;

    /**
     * 提交评价，成功时 data_info.id 为评价id
     */
    public static void submitComment(Context mContext, MyAsyncTask.IAsyncListener listener, String content, String lv,
                                     String orderId, String goodsId, String shopId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid comes from the locally stored user, so a caller with no stored user sends the
        // guest id "0".
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("content", content);
        // The rating goes out under the key "score", not "lv". Each value is put as given, so a
        // null argument goes into the map as a null value.
        map.put("score", lv);
        map.put("orderId", orderId);
        map.put("goodsId", goodsId);
        map.put("shopId", shopId);
        post(mContext, listener, COMMENT_URL, map);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
