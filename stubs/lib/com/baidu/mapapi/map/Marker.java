// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// a marker at a point, made from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    final BitmapDescriptor icon;
    final LatLng position;
    final int zIndex;

    Marker(BaiduMap map, BitmapDescriptor icon, LatLng position, int zIndex) {
        super(map);
        this.icon = icon;
        this.position = position;
        this.zIndex = zIndex;
    }
}
