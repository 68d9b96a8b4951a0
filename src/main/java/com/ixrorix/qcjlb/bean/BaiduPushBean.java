/*
 * Stores and reads back the two push binding ids in the private preferences file "baiduPush".
 * getBaiduPushBean returns null fields for any id that was never saved.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;
import android.content.SharedPreferences;

/** The ids the push service gave this install when it bound, kept in prefs "baiduPush". */
public class BaiduPushBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String channelId;

    public static BaiduPushBean getBaiduPushBean(Context context) {
        SharedPreferences sp = context.getSharedPreferences("baiduPush", Context.MODE_PRIVATE);
        BaiduPushBean bean = new BaiduPushBean();
        bean.userId = sp.getString("userId", null);
        bean.channelId = sp.getString("channelId", null);
        return bean;
    }

    public static void saveBaiduPushBean(Context context, BaiduPushBean bean) {
        // commit writes synchronously and overwrites both keys. On Android, putString with a null
        // value removes that key.
        context.getSharedPreferences("baiduPush", Context.MODE_PRIVATE).edit()
                .putString("userId", bean.userId).putString("channelId", bean.channelId).commit();
    }
}
