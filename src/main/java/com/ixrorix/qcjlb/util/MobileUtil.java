package com.ixrorix.qcjlb.util;

/** Checks of phone numbers and of values from the server. */
public class MobileUtil {

    /** An 11-digit mobile number: 1, then 3 to 9, then nine more digits. */
    public static boolean checkMobile(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** False for null, "", and the text "null" that a JSON null turns into. */
    public static boolean isNotNull(String str) {
        return str != null && !"".equals(str.trim()) && !"null".equals(str.trim());
    }
}
