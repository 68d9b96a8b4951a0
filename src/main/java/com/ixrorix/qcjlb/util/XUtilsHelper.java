/*
 * Sends form POST requests through one shared xUtils HttpUtils client, optionally packing the
 * fields into a JSON object encrypted with DES3 under a stored device id, and turns each reply
 * into a success, errorMsg or failure callback. getInstance sets the static context and loading
 * dialog that httpPost reads for the network check, offline toast and loading indicator, so
 * callers set them through it before calling httpPost. A reply whose result is "0001" counts as
 * success.
 */
package com.ixrorix.qcjlb.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.config.RememberMe;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XUtilsHelper{
    private static XUtilsHelper mHelper;
    private static HttpUtils mHttpUtils;
    /**
     * Overwritten by every getInstance call; httpPost uses whichever context was set last for its
     * network check and toast.
     */
    private static Context mContext;
    /**
     * Read by the request callbacks when they run, so they act on whichever dialog is current at
     * that moment.
     */
    private static ProgressDialog mLoadingDialog;

    public static synchronized void init() {
        if (mHelper == null) {
            mHelper = new XUtilsHelper();
            mHttpUtils = new HttpUtils();
        }
    }

    /**
     * 单例  请求数据 需要对全局context 进行更换
     *
     * @param context
     * @return
     */
    public static XUtilsHelper getInstance(Context context) {
        // The dialog is rebuilt when none exists or the context differs by reference, so it always
        // belongs to the latest context.
        if (mLoadingDialog == null || mContext != context) {
            mLoadingDialog = new ProgressDialog(context);
            mLoadingDialog.setMessage("数据请求中...");
        }
        mContext = context;
        if (mHelper == null) {
            mHelper = new XUtilsHelper();
            mHttpUtils = new HttpUtils();
        }
        return mHelper;
    }

    /**
     * Post请求
     *
     * @param params      请求参数，params[0] 为键，params[1] 为值
     * @param isLoading   true 加载 false不加载
     * @param isEncrypted true 加密 false不加密
     */
    public void httpPost(final String url, final String[][] params, final boolean isLoading,
                         final boolean isEncrypted,final XUtilsRequestCallBack callBack) {
        final RequestParams param = new RequestParams();
        param.addHeader("User-Agent", BaseBean.AGENT_INFO);
        String iemi = RememberMe.get().getIemi();
        // Encryption needs a non-empty stored id; without one the fields go out as plain form
        // parameters even when isEncrypted is true.
        if (isEncrypted && iemi != null && !"".equals(iemi)) {
            JsonObject jsonObject = new JsonObject();
            String str = null;
            // params must be two parallel rows of equal, non-zero length, so {{"a","b"},{"1","2"}}
            // becomes {"a":"1","b":"2"}; otherwise no fields are added and an empty object is
            // still encrypted.
            if (params.length == 2 && params[0] != null && params[0].length != 0
                    && params[1] != null && params[1].length != 0
                    && params[0].length == params[1].length) {
                for (int i=0; i < params[1].length; i++) {
                    jsonObject.addProperty(params[0][i], params[1][i]);
                }
            }
            // If encoding throws, str stays null and the request is still sent with it.
            try {
                str = DES3.encode(new Gson().toJson(jsonObject), iemi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            param.addBodyParameter("str", str);
            // Only the first 8 characters of the id are sent; an id shorter than 8 throws
            // StringIndexOutOfBoundsException.
            param.addBodyParameter("IEMI", iemi.substring(0, 8));
        } else {
            if (params.length == 2 && params[0] != null && params[0].length != 0
                    && params[1] != null && params[1].length != 0
                    && params[0].length == params[1].length) {
                for (int i=0; i < params[1].length; i++) {
                    param.addBodyParameter(params[0][i], params[1][i]);
                }
            }
        }
        // 网络必须有  数据请求
        boolean flag = CheckNetUtil.checkNetworkInfo(mContext);
        if (!flag){
            ToastUtil.ToastShow(mContext, "请求网络异常，请检查网络", ToastUtil.POSITION.BOTTOM);
        }else{
            mHttpUtils.send(HttpRequest.HttpMethod.POST, url,
                    param, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog is only shown when isLoading, but either completion hides
                            // it if it is showing.
                            if (isLoading) {
                                mLoadingDialog.show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            if (mLoadingDialog.isShowing()) {
                                mLoadingDialog.hide();
                            }
                            callBack.failure();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            if (mLoadingDialog.isShowing()) {
                                mLoadingDialog.hide();
                            }
                            JSONObject jsonObject = null;
                            // A body that is not JSON reports failure and stops.
                            try {
                                jsonObject = new JSONObject(response.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.failure();
                                return;
                            }
                            try {
                                if (isEncrypted) {
                                    // The encrypted reply is rebuilt as a new object holding
                                    // result and, if present and longer than 5 characters, the
                                    // decrypted data_info as a plain string.
                                    JSONObject obj = new JSONObject();
                                    // A missing result field throws JSONException, caught below as
                                    // failure.
                                    obj.put("result", jsonObject.getString("result"));
                                    if (jsonObject.opt("data_info") != null && jsonObject.getString("data_info") != null && jsonObject.getString("data_info").length() > 5) {
                                        String returnresult = DES3.decode(jsonObject.getString("data_info"), iemi);
                                        obj.put("data_info", returnresult);
                                    }
                                    // Any result other than "0001" goes to errorMsg with the same
                                    // object.
                                    if (jsonObject.getString("result").equals("0001")) {
                                        callBack.success(obj);
                                    }else{
                                        callBack.errorMsg(obj);
                                    }
                                } else {
                                    if (jsonObject.getString("result").equals("0001")) {
                                        callBack.success(jsonObject);
                                    }else{
                                        callBack.errorMsg(jsonObject);
                                    }
                                }
                            } catch (JSONException e) {
                                callBack.failure();
                            } catch (Exception e) {
                                e.printStackTrace();
                                callBack.failure();
                            }
                        }
                    });
        }
    }
}
