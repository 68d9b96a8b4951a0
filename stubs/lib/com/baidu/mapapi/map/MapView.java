// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// the map's view, usable in a layout; the map doesn't pan, so a touch ending on it becomes a
// click on the point of the map under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }
}
