// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), a push service that can't be had;
// written from the app's callers: startWork binds this device at once and sends the bind result
// (error code 0, an app id made from the api key, a user id made from the api key and the device's
// Android id, a channel id kept per installation) to the app's receiver for
// "com.baidu.android.pushservice.action.RECEIVE". No message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "push_stand_in";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("channel_id", channelId).apply();
        String key = apiKey == null ? "" : apiKey;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra("method", PushMessageReceiver.METHOD_BIND)
                .putExtra("error_code", 0)
                .putExtra("appid", id(key))
                .putExtra("user_id", id(key + "/" + deviceId))
                .putExtra("channel_id", channelId)
                .putExtra("request_id", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    /** No message ever comes after a bind, so there is nothing to stop. */
    public static void stopWork(Context context) {
    }

    private static String id(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
