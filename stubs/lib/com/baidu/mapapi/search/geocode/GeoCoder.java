// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode), written from the app's callers:
// finds the address of a point through Android's Geocoder (with the context given to
// SDKInitializer) on a background thread and hands the ReverseGeoCodeResult to the listener on the
// main thread; with no geocoder or no address the result holds the point and empty address parts.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private final Geocoder geocoder;

    private GeoCoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public static GeoCoder newInstance() {
        Context context = SDKInitializer.getContext();
        return new GeoCoder(context == null ? null : new Geocoder(context, Locale.getDefault()));
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) {
            return false;
        }
        new Thread(() -> {
            final ReverseGeoCodeResult result = find(point);
            mainHandler.post(() -> {
                OnGetGeoCoderResultListener current = listener;
                if (current != null) {
                    current.onGetReverseGeoCodeResult(result);
                }
            });
        }, "GeoCoder").start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private ReverseGeoCodeResult find(LatLng point) {
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        List<ReverseGeoCodeResult.PoiInfo> pois = new ArrayList<ReverseGeoCodeResult.PoiInfo>();
        try {
            if (geocoder != null && Geocoder.isPresent()) {
                List<Address> found = geocoder.getFromLocation(point.latitude, point.longitude, 5);
                for (int i = 0; found != null && i < found.size(); i++) {
                    Address address = found.get(i);
                    if (i == 0) {
                        detail.city = text(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
                        detail.district = text(address.getSubLocality());
                        detail.street = text(address.getThoroughfare());
                        detail.streetNumber = text(address.getSubThoroughfare());
                    }
                    String name = address.getPremises() != null ? address.getPremises() : address.getFeatureName();
                    if (name != null && !name.equals(address.getSubThoroughfare())) {
                        ReverseGeoCodeResult.PoiInfo poi = new ReverseGeoCodeResult.PoiInfo();
                        poi.name = name;
                        pois.add(poi);
                    }
                }
            }
        } catch (Exception e) {
            // no geocoder service or no answer: the address stays empty
        }
        // Android's geocoder knows no business areas
        return new ReverseGeoCodeResult(point, detail, pois, "");
    }

    private static String text(String value) {
        return value != null ? value : "";
    }
}
