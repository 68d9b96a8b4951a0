// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// makes the changes of the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status, null);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(null, target);
    }
}
