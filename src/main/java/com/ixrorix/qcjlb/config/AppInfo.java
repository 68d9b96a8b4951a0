/*
 * Reads the app's own version code and name from the package manager and exposes the service host
 * address. Both readers share getPackageInfo, which turns a lookup failure into null, so they
 * return 0 or "" instead of throwing.
 */
package com.ixrorix.qcjlb.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version as the package manager gives it, and the base address of the services host.
 */
public class AppInfo {
    public static final String BASE_URL = "http://api.example";

    /**
     * Flags 0 request no extra sections of the package info. On failure the stack trace is printed
     * and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }
}
