// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// a named place on the map that the user tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

    private final String name;
    private final LatLng position;

    MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
