package com.ixrorix.qcjlb.app;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.ixrorix.qcjlb.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application: starts the map SDK, holds the shared location client and the face codes that
 * the input bar and the topic texts show as images.
 */
public class MyApplication extends Application {
    public static LocationClient mLocationClient;
    private static MyApplication instance;

    /** Face code, as typed into a text, to its image. */
    public Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SDKInitializer.initialize(this);
        mLocationClient = new LocationClient(getApplicationContext());
        mFaceMap.put("[smile]", R.drawable.face_smile);
        mFaceMap.put("[laugh]", R.drawable.face_laugh);
        mFaceMap.put("[wink]", R.drawable.face_wink);
        mFaceMap.put("[cool]", R.drawable.face_cool);
        mFaceMap.put("[love]", R.drawable.face_love);
        mFaceMap.put("[shy]", R.drawable.face_shy);
        mFaceMap.put("[sad]", R.drawable.face_sad);
        mFaceMap.put("[cry]", R.drawable.face_cry);
        mFaceMap.put("[angry]", R.drawable.face_angry);
        mFaceMap.put("[sleep]", R.drawable.face_sleep);
    }
}
