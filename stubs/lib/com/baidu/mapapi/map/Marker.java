// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// a marker at a point, made from MarkerOptions.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
}
