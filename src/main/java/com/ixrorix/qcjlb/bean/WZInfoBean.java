/*
 * Holds one traffic-violation record as public upper-case fields and starts two lookups. getWZInfo
 * puts the plate number, plate type, vehicle identification code, login keys and a start date into
 * a map. It then runs a WZAsyncTask on a URL built from AppInfo.BASE_URL. getJRYJInfo runs a
 * YJAsyncTask with no parameters. Each call makes a new task, sets the listener before execute and
 * keeps no state.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.network.WZAsyncTask;
import com.ixrorix.qcjlb.util.network.YJAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 违章信息
 */
public class WZInfoBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    /*处理标记，"0"为未处理*/
    public String CLBJ;
    /*违法时间*/
    public String WFSJ;
    /*罚款金额*/
    public String FKJE_MIN;
    /*违法地址*/
    public String WFDZ;
    /*违法行为*/
    public String WFXW;
    /*记分*/
    public String WFJFS;
    /*录入时间*/
    public String IN_DATE;

    /**
     * The short form sets only the handled flag and the violation time; the other five fields stay
     * null.
     */
    public WZInfoBean(String CLBJ, String WFSJ) {
        this.CLBJ = CLBJ;
        this.WFSJ = WFSJ;
    }

    public WZInfoBean(String CLBJ, String WFSJ, String FKJE_MIN, String WFDZ, String WFXW, String WFJFS, String IN_DATE) {
        this(CLBJ, WFSJ);
        this.FKJE_MIN = FKJE_MIN;
        this.WFDZ = WFDZ;
        this.WFXW = WFXW;
        this.WFJFS = WFJFS;
        this.IN_DATE = IN_DATE;
    }

    /**
     * 查询违章信息，从两年前的今天查起
     *
     * @param hphm   号牌号码
     * @param hpzl   号牌种类
     * @param clsbdh 车辆识别代号
     */
    public static void getWZInfo(Context context, WZAsyncTask.IAsyncListener listener, String hphm, String hpzl, String clsbdh) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Subtracting 2 from the formatted year and reusing today's month and day gives the same
        // calendar day two years back. For example, a year Y with month-day MM-dd yields
        // "(Y-2)-MM-dd" below.
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - 2;
        params.put("USERNAME", "YOUR_USERNAME");
        params.put("PASSWORD", "YOUR_PASSWORD");
        params.put("HPHM", hphm);
        params.put("HPZL", hpzl);
        params.put("CLSBDH", clsbdh);
        params.put("WFSJ", year + "-" + new SimpleDateFormat("MM-dd").format(new Date()));
        WZAsyncTask myAsyncTask = new WZAsyncTask(context, AppInfo.BASE_URL + ":8080/cxqlappservice/SdWzcxInfoService");
        // The listener is set before execute, since execute starts the task.
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 今日油价
     */
    public static void getJRYJInfo(Context context, YJAsyncTask.IAsyncListener listener) {
        // Same port and pattern as getWZInfo, but execute gets no params map.
        YJAsyncTask myAsyncTask = new YJAsyncTask(context, AppInfo.BASE_URL + ":8080/101.1/youjia/youjia_getJRYJInfo");
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute();
    }
}
