package com.ixrorix.qcjlb.util;

/**
 * 代驾工具类。DriveActivity holds one instance but calls no member of it.
 */
public class DriveUtils {
}
