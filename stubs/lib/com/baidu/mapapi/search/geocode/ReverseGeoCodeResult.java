// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode), written from the app's callers:
// the address found for a point: its parts (empty strings where unknown, all of them when nothing
// was found), the named places there and the business area.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class ReverseGeoCodeResult {

    public static class AddressComponent {
        public String city = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }

    public static class PoiInfo {
        public String name;
    }

    private final LatLng location;
    private final AddressComponent addressDetail;
    private final List<PoiInfo> poiList;
    private final String businessCircle;

    ReverseGeoCodeResult(LatLng location, AddressComponent addressDetail, List<PoiInfo> poiList,
                         String businessCircle) {
        this.location = location;
        this.addressDetail = addressDetail;
        this.poiList = poiList;
        this.businessCircle = businessCircle;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }
}
