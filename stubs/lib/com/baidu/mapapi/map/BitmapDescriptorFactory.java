// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// makes marker images.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
