// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// what an overlay to be added to the map is made of.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay create();
}
