// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), a push service that can't be had;
// written from the app's callers: the base of the app's push receiver. A broadcast from
// PushManager.startWork with the bind result is handed to onBind.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String METHOD_BIND = "bind";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (METHOD_BIND.equals(intent.getStringExtra("method"))) {
            onBind(context, intent.getIntExtra("error_code", 0), intent.getStringExtra("appid"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
                    intent.getStringExtra("request_id"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);
}
