package com.ixrorix.qcjlb.bean;

/** One carousel item: an image that opens a goods page or a web page. */
public class BannerBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String phone_img;
    public String corver_img;
    public String isGoods;
    public String goodsId;
    public String add_link;
    public String content;

    public String getAdd_link() {
        return add_link == null ? "" : add_link;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCorver_img(String corver_img) {
        this.corver_img = corver_img;
    }
}
