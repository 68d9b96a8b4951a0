// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's callers: the
// settings of a LocationClient. The scan span (at least 1000 ms) asks for repeated fixes, the address
// flag for a geocoded address; mode, coordinate type and direction don't change Android's fix.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
