// Stand-in for Umeng update (com.umeng.update), an update service that can't be had; written from
// the app's callers: every check answers "no update" (status 1) on the main thread, after the
// calls that follow update() have run, to the listener set at that time if any.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateReturned(NO_UPDATE, null);
            }
        });
    }
}
