// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// the icon, point and layer of a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    @Override
    Overlay create() {
        return new Marker();
    }
}
