// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's callers:
// receives each fix of a LocationClient on the main thread (null when no fix could be had).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
