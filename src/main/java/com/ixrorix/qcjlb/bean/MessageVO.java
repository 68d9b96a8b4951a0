package com.ixrorix.qcjlb.bean;

/** In-memory flag: a new message has come that the user has not opened yet. */
public class MessageVO {
    public static boolean REDSIGN = false;
}
