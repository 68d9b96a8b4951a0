// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// a thing laid on the map; it can be taken off again.
package com.baidu.mapapi.map;

public class Overlay {

    public void remove() {
    }
}
