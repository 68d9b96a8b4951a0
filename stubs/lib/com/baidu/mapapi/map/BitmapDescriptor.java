// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// an image for a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
