package com.ixrorix.qcjlb.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Values the push service needs from the manifest. */
public class PushUtils {

    /** The application's meta-data value named metaKey, or null. */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
