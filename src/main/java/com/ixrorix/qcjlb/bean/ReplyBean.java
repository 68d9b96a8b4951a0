/*
 * Plain holder for one reply under a topic. It keeps strings for the reply and its author, the
 * replied-to name and content, and the topic's title and id. It sends no requests, and every field
 * starts null and changes only through its setter.
 */
package com.ixrorix.qcjlb.bean;

/**
 * 话题回复
 */
public class ReplyBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String id;
    private String createId;
    private String name;
    private String imgs;
    private String replyName;
    private String content;
    private String createTime;
    private String userPic;
    private String replyContent;
    private String title;
    /**
     * Matches the subjectId key that TopicBean sends when it lists, replies to or deletes replies,
     * so a reply can be tied back to its topic.
     */
    private String subjectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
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

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
