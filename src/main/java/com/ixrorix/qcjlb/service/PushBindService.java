/*
 * Sends the push-service user and channel ids carried by each intent, together with the stored
 * user's id, as a bind request on the IntentService worker thread.
 */
package com.ixrorix.qcjlb.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixrorix.qcjlb.bean.BaiduPushBean;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBindService extends IntentService {
    public static final String BIND_URL = "http://push.example:8080/101.1/user/user_insertUser";
    public static final String BIND_TYPE = "bind_type";
    UserBean userBean = null;
    BaiduPushBean baiduPushBean = null;
    public PushBindService() {
        super("PushBindService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These fields are loaded once per service instance; onHandleIntent reads the user id
        // again from UserBean rather than from userBean.
        userBean = UserBean.getUserInfo(this);
        baiduPushBean = BaiduPushBean.getBaiduPushBean(this);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uid = UserBean.getUserInfo(this).id;
        String baiduUserId = intent.getStringExtra("baiduUserId");

        String baiduChannelId = intent.getStringExtra("baiduChannelId");

        // Row 0 holds the URL, row 1 the field names and row 2 the values in the same order, so
        // uid pairs with the stored id and deviceType is always "3".
        final String[][] params = new String[][] {new String[]{BIND_URL}, // 请求的地址
                new String[]{"uid","baiduUserId","baiduChannelId","deviceType"},
                new String[]{uid,baiduUserId,baiduChannelId,"3"}};

        JSONObject jsonObject = BaseBean.postRequest(params);

        // A null reply is passed over; otherwise a result of "0001" counts as success.
        if(jsonObject != null){
            try {
                String response = jsonObject.getString("result");
                boolean bind_result = "0001".equals(response);//判断是否请求成功

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
