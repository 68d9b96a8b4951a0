/*
 * Represents a car-club topic and wraps every topic, reply, follow and search request used by the
 * club screens. Each static method builds a fresh string map and adds the stored user's uid where
 * the request acts for a user. It then hands the map, with a URL constant and the caller's
 * listener, to the inherited post; no state is kept between calls. getTopicList serves both the
 * list and the detail from one URL, and the reply methods tie replies to a topic through
 * subjectId. Instance fields are plain strings set from outside.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * 车友圈话题
 */
public class TopicBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**  话题列表、话题详情 */
    public static final String TOPICLIST_URL = "http://api.motorclub.example:8080/101.1/circus_selCircusSubject";
    /**  首页推荐话题 */
    public static final String TUIJIAN_URL = "http://api.motorclub.example:8080/101.1/circus_selTuijianSubject";
    /**  话题回复列表 */
    public static final String REPLYLIST_URL = "http://api.motorclub.example:8080/101.1/circus_selCircusReply";
    /**  回复话题 */
    public static final String REPLYTOPIC_URL = "http://api.motorclub.example:8080/101.1/circus_insertCircusReply";
    /**  回复楼层 */
    public static final String REPLYCOMMIT_URL = "http://api.motorclub.example:8080/101.1/circus_insertCircusReplyCommit";
    /**  发表话题 */
    public static final String SUBMITTOPIC_URL = "http://api.motorclub.example:8080/101.1/circus_insertCircusSubject";
    /**  我的话题 */
    public static final String MYTOPIC_URL = "http://api.motorclub.example:8080/101.1/circus_selCircusSubjectByUid";
    /**  我的回复 */
    public static final String MYREPLY_URL = "http://api.motorclub.example:8080/101.1/circus_selCircusReplyByUid";
    /**  删除话题 */
    public static final String DELTOPIC_URL = "http://api.motorclub.example:8080/101.1/circus_delCircusSubject";
    /**  删除回复 */
    public static final String DELREPLY_URL = "http://api.motorclub.example:8080/101.1/circus_delCircusReply";
    /**  好友动态 */
    public static final String MYFRIEND_URL = "http://api.motorclub.example:8080/101.1/circus_selFriendSubject";
    /**  关注用户 */
    public static final String ATTENTION_URL = "http://api.motorclub.example:8080/101.1/attention_insertAttention";
    /**  车友搜索 */
    public static final String SEARCHUSER_URL = "http://api.motorclub.example:8080/101.1/attention_selUserByName";

    private String id;
    private String name;
    private String address;
    private String createTime;
    private String title;
    private String userPic;
    private String replyCount;
    private String subClass;
    private String content;
    private String img;
    private String createId;

    /**
     * 话题列表(id为空)或话题详情(id不为空)，startIndex从0开始，每页10条
     */
    public static void getTopicList(Context mContext, MyAsyncTask.IAsyncListener listener, String startIndex, String id) {
        HashMap<String, String> map = new HashMap<String, String>();
        // uid is always sent, even for a guest ("0"). The two optional keys below are left out
        // entirely when null, rather than sent as null values.
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // For example, getTopicList(ctx, l, "0", null) sends uid and startIndex=0, while
        // getTopicList(ctx, l, null, "15") sends only uid and id=15.
        if (startIndex != null)
            map.put("startIndex", startIndex);
        if (id != null)
            map.put("id", id);
        post(mContext, listener, TOPICLIST_URL, map);
    }

    /**
     * 首页推荐话题，每页6条
     */
    public static void getTuiJian(Context mContext, MyAsyncTask.IAsyncListener listener, String startIndex) {
        HashMap<String, String> map = new HashMap<String, String>();
        // No uid here, so the recommended list does not depend on who is signed in. startIndex is
        // put even when it is null.
        map.put("startIndex", startIndex);
        post(mContext, listener, TUIJIAN_URL, map);
    }

    /**
     * 话题回复列表
     */
    public static void getReplyList(Context mContext, MyAsyncTask.IAsyncListener listener, String subjectId, String startIndex) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Reading replies needs no user, so only the topic id and the offset go out.
        map.put("subjectId", subjectId);
        map.put("startIndex", startIndex);
        post(mContext, listener, REPLYLIST_URL, map);
    }

    /**
     * 回复话题
     */
    public static void replyTopic(Context mContext, MyAsyncTask.IAsyncListener listener, String subjectId, String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The reply is posted as the stored user; a guest would post with uid "0".
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("subjectId", subjectId);
        map.put("content", content);
        post(mContext, listener, REPLYTOPIC_URL, map);
    }

    /**
     * 回复楼层，replyId为被回复的那条回复
     */
    public static void replyCommit(Context mContext, MyAsyncTask.IAsyncListener listener, String subjectId, String content, String replyId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("subjectId", subjectId);
        map.put("content", content);
        // replyId is the only key that separates a floor reply from replyTopic; the other three
        // keys match that method.
        map.put("replyId", replyId);
        post(mContext, listener, REPLYCOMMIT_URL, map);
    }

    /**
     * 发表话题，sub为标签：0无标签，1急问，2晒图
     */
    public static void submitTopicContent(Context mContext, MyAsyncTask.IAsyncListener listener, String title, String content, String address, String sub) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("title", title);
        map.put("content", content);
        // address is optional and omitted when null. sub is always put under "subClass", matching
        // the subClass field, even when it is null.
        if (address != null)
            map.put("address", address);
        map.put("subClass", sub);
        post(mContext, listener, SUBMITTOPIC_URL, map);
    }

    /**
     * 我的话题
     */
    public static void getMyTopic(Context mContext, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Unlike getMyReply, this call sends no startIndex, so it carries no paging key.
        map.put("uid", UserBean.getUserInfo(mContext).id);
        post(mContext, listener, MYTOPIC_URL, map);
    }

    /**
     * 我的回复
     */
    public static void getMyReply(Context mContext, MyAsyncTask.IAsyncListener listener, String startIndex) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // startIndex is put even when null, unlike in getTopicList.
        map.put("startIndex", startIndex);
        post(mContext, listener, MYREPLY_URL, map);
    }

    /**
     * 删除话题
     */
    public static void delTopic(Context mContext, MyAsyncTask.IAsyncListener listener, String id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        map.put("id", id);
        post(mContext, listener, DELTOPIC_URL, map);
    }

    /**
     * 删除回复
     */
    public static void delReply(Context mContext, MyAsyncTask.IAsyncListener listener, String id, String subjectId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // Unlike delTopic, deleting a reply also carries the topic's subjectId alongside the reply
        // id.
        map.put("id", id);
        map.put("subjectId", subjectId);
        post(mContext, listener, DELREPLY_URL, map);
    }

    /**
     * 好友动态
     */
    public static void getMyFriend(Context mContext, MyAsyncTask.IAsyncListener listener, String startIndex) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // Paged by startIndex like getMyReply, with the stored user's uid.
        map.put("startIndex", startIndex);
        post(mContext, listener, MYFRIEND_URL, map);
    }

    /**
     * 关注用户
     */
    public static void attentionUser(Context mContext, MyAsyncTask.IAsyncListener listener, String attentionedId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // Same attentionedId key as PersonBean.getDelAttention, so following and unfollowing name
        // the target user the same way.
        map.put("attentionedId", attentionedId);
        post(mContext, listener, ATTENTION_URL, map);
    }

    /**
     * 车友搜索(昵称或手机号)
     */
    public static void getSearchUser(Context mContext, MyAsyncTask.IAsyncListener listener, String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserInfo(mContext).id);
        // One key carries either a nickname or a phone number; the client does not tell them
        // apart.
        map.put("name", name);
        post(mContext, listener, SEARCHUSER_URL, map);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getSubClass() {
        return subClass;
    }

    public void setSubClass(String subClass) {
        this.subClass = subClass;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }
}
