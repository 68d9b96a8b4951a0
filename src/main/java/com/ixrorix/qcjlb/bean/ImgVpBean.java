/*
 * Holds a list of image entries, each an image string with its own intro, plus an overall intro
 * and a start position, and converts between that list and plain string lists.
 */
package com.ixrorix.qcjlb.bean;

import java.util.ArrayList;
import java.util.List;

public class ImgVpBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public static class Img extends BaseBean {
        private static final long serialVersionUID = 1L;
        public String introDan;
        public String img;
    }

    public List<Img> imgs = new ArrayList<ImgVpBean.Img>();
    public String intro;
    /**
     * Defaults to 0, the first entry.
     */
    public int startPosition = 0;

    /**
     * list<Img> -->>list<ImgUrl>
     *
     * @return
     */
    public List<String> Img2ImgUrl() {
        // Keeps entry order; a null img gives a null element.
        int m = imgs.size();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < m; i++) {
            urls.add(imgs.get(i).img);
        }
        return urls;
    }

    /**
     * Appends rather than replaces, so two calls with the same list give each string twice; null
     * changes nothing.
     */
    public void setImgs(List<String> imgurls) {
        if (imgurls != null) {
            int m = imgurls.size();
            for (int i = 0; i < m; i++) {
                Img img = new Img();
                img.img = imgurls.get(i);
                imgs.add(img);
            }
        }
    }

    /**
     * Stores the caller's list by reference, so later changes to it show up here.
     */
    public void setImgsWithImg(List<Img> imgs) {
        if (imgs != null) {
            this.imgs = imgs;
        }
    }
}
