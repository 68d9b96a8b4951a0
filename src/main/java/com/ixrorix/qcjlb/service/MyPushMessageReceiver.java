package com.ixrorix.qcjlb.service;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.ixrorix.qcjlb.bean.BaiduPushBean;

/**
 * Receives the push service's results. When this device is bound, its ids are kept in
 * BaiduPushBean and PushBindService tells the server which user they belong to.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId) {
        if (errorCode != 0) {
            return;
        }
        BaiduPushBean bean = new BaiduPushBean();
        bean.userId = userId;
        bean.channelId = channelId;
        BaiduPushBean.saveBaiduPushBean(context, bean);
        Intent intent = new Intent(context, PushBindService.class);
        intent.putExtra("baiduUserId", userId);
        intent.putExtra("baiduChannelId", channelId);
        context.startService(intent);
    }
}
