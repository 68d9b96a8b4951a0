// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// turns points of the map into pixels of the MapView and back: a flat grid around the map's centre,
// 256 pixels for the whole world at zoom 0, twice as many for each zoom level more.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = pixelsPerDegree();
        MapStatus status = map.getMapStatus();
        return new Point(
                (int) Math.round(map.mapView.getWidth() / 2.0 + (point.longitude - status.target.longitude) * scale),
                (int) Math.round(map.mapView.getHeight() / 2.0 - (point.latitude - status.target.latitude) * scale));
    }

    LatLng fromScreenLocation(float x, float y) {
        double scale = pixelsPerDegree();
        MapStatus status = map.getMapStatus();
        return new LatLng(status.target.latitude - (y - map.mapView.getHeight() / 2.0) / scale,
                status.target.longitude + (x - map.mapView.getWidth() / 2.0) / scale);
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }
}
