/*
 * Keeps the signed-in user in private shared preferences as one Gson JSON string under the key
 * "user", and wraps the profile requests. getUserInfo(Context) parses that string on every call
 * and falls back to a fresh guest object; the other beans read the uid through it. saveUserToDb
 * and clearUserInfo are the only writers. Each read returns a new object, so edits to it are not
 * stored until that object is passed to saveUserToDb.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixrorix.qcjlb.app.MyApplication;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;

/**
 * The signed-in user, stored as JSON in prefs "userBean". When none is stored the user is a guest,
 * whose id is "0".
 */
public class UserBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    /** The profile of one user: uid. */
    public static final String USERINFO_URL = "http://api.example:8080/101.1/user/user_selUserById";
    /** Profile update: uid, phone, userName, address, city, pic, nickname. */
    public static final String UPDATE_URL = "http://api.example:8080/101.1/user/user_updateUser";

    /**
     * The "0" default is what a guest sends as uid, since getUserInfo returns a new UserBean when
     * nothing is stored.
     */
    public String id = "0";
    public String mobile;
    public String username;
    public String nickname;
    public String tuijian;
    public String address;
    public String city;
    public String avatar;
    public String isSign;
    public String isTopic;
    public String attention;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("userBean", Context.MODE_PRIVATE);
    }

    public static UserBean getUserInfo(Context context) {
        String json = prefs(context).getString("user", null);
        // A missing key gives null and skips parsing; a null parse result also falls back to a
        // guest.
        UserBean user = json == null ? null : new Gson().fromJson(json, UserBean.class);
        return user == null ? new UserBean() : user;
    }

    public static UserBean getUserInstance() {
        return getUserInfo(MyApplication.getInstance());
    }

    public static void saveUserToDb(Context context, UserBean user) {
        // commit writes synchronously on the calling thread, and the whole object replaces any
        // earlier JSON.
        prefs(context).edit().putString("user", new Gson().toJson(user)).commit();
    }

    public static void clearUserInfo(Context context) {
        // After this, getUserInfo returns a guest with id "0".
        prefs(context).edit().remove("user").commit();
    }

    /**
     * Shares its name with the prefs reader but sends a request instead. The uid is the caller's
     * argument, not the stored one, so any user's profile can be asked for.
     */
    public static void getUserInfo(Context context, MyAsyncTask.IAsyncListener listener, String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        post(context, listener, USERINFO_URL, params);
    }

    public static void updateUserInfo(Context context, MyAsyncTask.IAsyncListener listener, String phone,
            String userName, String address, String city, String pic, String nickname) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The stored id is read at call time, so a guest would send "0".
        params.put("uid", getUserInfo(context).id);
        params.put("phone", phone);
        params.put("userName", userName);
        params.put("address", address);
        params.put("city", city);
        params.put("pic", pic);
        params.put("nickname", nickname);
        post(context, listener, UPDATE_URL, params);
    }
}
