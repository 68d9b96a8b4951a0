// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode), written from the app's callers:
// receives the geocoder's answers on the main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
