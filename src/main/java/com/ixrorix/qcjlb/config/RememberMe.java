package com.ixrorix.qcjlb.config;

import android.content.Context;

/**
 * The device's identity (iemi, device id) and the login entered last, held in memory for the
 * process. onCreate is called by every screen before get().
 */
public class RememberMe {
    private static RememberMe instance;

    private String iemi;
    private String deviceId;
    private String username;
    private String passwd;

    public static void onCreate(Context context) {
        if (instance == null) {
            instance = new RememberMe();
        }
    }

    public static RememberMe get() {
        return instance;
    }

    public String getIemi() {
        return iemi;
    }

    public void setIemi(String iemi) {
        this.iemi = iemi;
    }

    public String getDeviceid() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }
}
