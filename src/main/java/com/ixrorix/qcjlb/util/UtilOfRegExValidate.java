package com.ixrorix.qcjlb.util;

/** Regular-expression checks of user input. */
public class UtilOfRegExValidate {

    public static boolean isMobilePhone(String mobile) {
        return MobileUtil.checkMobile(mobile);
    }
}
