package com.ixrorix.qcjlb.util;

/** Checks of text the user types. */
public class MyTextUtils {

    /** True when name is made of Chinese characters only. */
    public static boolean checkNameChinese(String name) {
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+$");
    }
}
