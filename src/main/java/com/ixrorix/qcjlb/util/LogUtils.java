/*
 * Forwards a tag and message unchanged to Android's debug log.
 */
package com.ixrorix.qcjlb.util;

import android.util.Log;

public class LogUtils {

    public static void d(String info, String descp){
        Log.d(info, descp);
    }
}
