/*
 * Pairs an emoticon's resource id with the text that stands for it, and builds one pair per entry
 * of the application-wide face map.
 */
package com.ixrorix.qcjlb.bean;

import com.ixrorix.qcjlb.app.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /*表情的资源ID*/
    public int resourceId;
    /*表情对应的字符串*/
    public String sourceString;

    public FaceBean(int resourceId, String sourceString){
        this.resourceId = resourceId;
        this.sourceString = sourceString;
    }

    /**
     * Builds a new list on each call, in the iteration order of mFaceMap's entrySet.
     */
    public static List<FaceBean> getAllFaces(){
        List<FaceBean> faceBeans = new ArrayList<>();
        Map<String, Integer> mFaceMap = MyApplication.getInstance().mFaceMap;
        for (Map.Entry<String, Integer> entry : mFaceMap.entrySet()) {
            faceBeans.add(new FaceBean(entry.getValue(), entry.getKey()));
        }
        return faceBeans;
    }
}
