// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode), written from the app's callers:
// the answer to an address search, which the app asks for never.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
