/*
 * Sends one form-encoded HTTP POST off the UI thread, parses the reply into a JSONObject and
 * reports the outcome through an IAsyncListener. onPreExecute checks the URL and connectivity,
 * doInBackground calls postRequest, and onPostExecute or onCancelled hands the result to the
 * listener. onPostExecute picks success or failure from the response's status field. An optional
 * ProgressDialog is shown and hidden through the handler field, so the background thread never
 * touches the view. If no listener is set before execute, a silent AsyncAdapter is used.
 */
package com.ixrorix.qcjlb.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.LogUtils;
import com.ixrorix.qcjlb.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAsyncTask extends AsyncTask<HashMap<String, String>, Integer, JSONObject> {
    //网络访问失败返回状态值
    public String status = "result";
    //网络访问失败时,返回信息字段名(即说明)
    public String description = "desc";
    //网络访问成功时,返回的数据字段名
    public String rs = "data_info";
    /**
     * Target of the POST; onPreExecute throws IllegalStateException when it is null or empty.
     */
    private String url;
    private Context mContext;
    /**
     * Stays 0 unless the int constructor is used, and is passed back unchanged to each result
     * callback so one listener can tell tasks apart.
     */
    private int requestCode = 0;                    //访问网络的身份标识
    /**
     * Null until setAsyncCallBack or onPreExecute fills it; the later lifecycle methods call it
     * without null checks.
     */
    private IAsyncListener mCallBack;
    /**
     * Only the boolean constructor with flag true builds it; each use is null-guarded, so tasks
     * made by the other constructors run without a dialog.
     */
    private ProgressDialog progressDialog = null;

    public MyAsyncTask(Context mContext, String url) {
        this.mContext = mContext;
        this.url = url;
    }

    /**
     * With flag true the dialog cannot be closed by the back key or an outside touch, so it stays
     * up until the handler dismisses it when the task ends.
     */
    public MyAsyncTask(Context mContext, String url, boolean flag) {
        this.mContext = mContext;
        this.url = url;
        if (flag) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("提交中...");
            progressDialog.setTitle(null);
        } else {
            progressDialog = null;
        }
    }

    public IAsyncListener getAsyncCallBack() {
        return mCallBack;
    }

    public void setAsyncCallBack(IAsyncListener listener) {
        this.mCallBack = listener;
    }

    /**
     * Unlike the boolean constructor, this one never creates a progress dialog.
     */
    public MyAsyncTask(Context mContext, String url, int requestCode) {
        this(mContext, url);    //先调用基本构造函数
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The no-op adapter lets onPostExecute and onCancelled call the listener without checking
        // for null.
        if (mCallBack == null)
            mCallBack = new AsyncAdapter(mContext);
        if (TextUtils.isEmpty(url))
            throw new IllegalStateException("url cannot be null in MyAsyncTask");
        // When offline, cancel(true) makes the framework report the task through onCancelled
        // instead of onPostExecute. The listener therefore sees onAsyncNetworkDisconnect and then
        // onAsyncEndExecute with a null result.
        if (!CheckNetUtil.isNetworkAvailable(mContext)) {
            mCallBack.onAsyncNetworkDisconnect(); //网络断开
            cancel(true);
        } else {
            mCallBack.onAsyncPerExecute();
        }
    }

    @Override
    protected JSONObject doInBackground(HashMap<String, String>... params) {
        JSONObject json = null;
        // The no-argument execute inherited from AsyncTask reaches this branch and posts an empty
        // form. The overload below always supplies exactly one map, so only params[0] is ever
        // read.
        if (params == null || params.length == 0) {
            json = postRequest(null);
        } else {
            // Message 1 asks the handler to show the dialog on its own thread. It is sent only
            // when a map was given, so a request without parameters never shows the dialog.
            handler.sendEmptyMessage(1);
            json = postRequest(params[0]);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Message 2 hides the dialog. onAsyncEndExecute always runs before the success or failure
        // callback.
        handler.sendEmptyMessage(2);
        mCallBack.onAsyncEndExecute(requestCode, json); //访问网络结束
        // A null result covers non-200 replies, I/O errors and bodies that are not JSON; in that
        // case the listener gets 500 in place of requestCode.
        if (json == null) {
            mCallBack.onAsyncFailed(500, null); //服务器连接不上
        } else {
            try {
                // The status is read as a string. For example "0001" or "0" gives onAsyncSucceed,
                // "100" shows an upgrade toast and then onAsyncFailed, and "2" gives
                // onAsyncFailed. getString also coerces a numeric 0 to "0", so that counts as
                // success too.
                if ("0001".equals(json.getString(status)) || "0".equals(json.getString(status))) {
                    mCallBack.onAsyncSucceed(requestCode, json);
                } else if ("100".equals(json.getString(status))) {
                    ToastUtil.defaultToast(mContext, "版本过低，请升级版本！");
                    mCallBack.onAsyncFailed(requestCode, json);
                } else {
                    mCallBack.onAsyncFailed(requestCode, json);
                }
            } catch (JSONException e) {
                mCallBack.onAsyncFailed(requestCode, json); //访问网络成功,但返回失败信息
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消后回调
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Hides the dialog on cancellation as well, including the offline case from onPreExecute.
        handler.sendEmptyMessage(2);
        mCallBack.onAsyncEndExecute(requestCode, null); //访问网络结束
    }

    /**
     * 执行post请求到服务端
     *
     * @param params 存放请求参数,name-value值对
     * @return JSON数据包
     */
    public JSONObject postRequest(HashMap<String, String> params) {
        JSONObject json = null;
        // A fresh client is made for each call, and the finally block shuts its connection manager
        // down whether the request succeeds or throws.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost request = new HttpPost(url);
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // The versionCode and biaoshi pairs are appended after the caller's pairs only when a
            // map was given; a null map sends an empty body.
            if (params != null) {
                for (Iterator<Map.Entry<String, String>> it = params.entrySet()
                        .iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();   //调用此方法获取便利得对象
                    BasicNameValuePair basicNameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                    nvps.add(basicNameValuePair);
                }
                nvps.add(new BasicNameValuePair("versionCode", "" + AppInfo.getVersionCode(mContext)));
                nvps.add(new BasicNameValuePair("biaoshi", "android"));
            }
            request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            // Connect and read timeouts are both 6000 ms, so a stalled server ends in an
            // IOException and a null return.
            httpClient.getParams().setParameter("http.connection.timeout", 6000);
            httpClient.getParams().setParameter("http.socket.timeout", 6000);
            request.addHeader("User-Agent", BaseBean.AGENT_INFO);
            HttpResponse response = httpClient.execute(request);
            // Only HTTP 200 is parsed; any other code leaves json null and is only logged.
            if (response.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(response.getEntity());
                json = new JSONObject(strResult);
            } else {
                LogUtils.d("BaseBean error", "RequestData error");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();//网络访问不能执行
        } catch (ClientProtocolException e) {
            e.printStackTrace();//网络访问不能执行
        } catch (IOException e) {
            e.printStackTrace();//网络访问失败
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return json;
    }

    /**
     * Passes a single map to the varargs execute, which doInBackground then reads as params[0].
     * Like any AsyncTask, an instance can run only once.
     */
    public void execute(HashMap<String, String> params) {
        super.execute(params);
    }

    /**
     * Callbacks arrive in this order: onAsyncPerExecute or onAsyncNetworkDisconnect first, then
     * onAsyncEndExecute, then at most one of onAsyncSucceed or onAsyncFailed.
     */
    public interface IAsyncListener {

        /**
         * 执行前执行的方法,此方法在UI线程中运行
         */
        void onAsyncPerExecute();

        /**
         * 网络连接失败时执行的方法
         */
        void onAsyncNetworkDisconnect();

        /**
         * 网络访问前执行后执行的方法,在UI线程中运行
         *
         * @param json
         * @param requestCode
         */
        void onAsyncEndExecute(int requestCode, JSONObject json);

        /**
         * 成功返回请求到的数据
         *
         * @param json
         * @param requestCode
         */
        void onAsyncSucceed(int requestCode, JSONObject json);

        /**
         * 请求不到数据或者请求超时
         */
        void onAsyncFailed(int requestCode, JSONObject json);

    }

    /**
     * Its result callbacks do nothing. With isShowNotice true it toasts the loading and disconnect
     * strings; the one-argument constructor leaves that flag false.
     */
    public static class AsyncAdapter implements IAsyncListener {
        private Context mContext;
        private boolean isShowNotice = false;

        public AsyncAdapter(Context mContext, boolean isShowNotice) {
            this.mContext = mContext;
            this.isShowNotice = isShowNotice;
        }

        public AsyncAdapter(Context mContext) {
            this(mContext, false);
        }

        @Override
        public void onAsyncPerExecute() {
            if (isShowNotice)
                ToastUtil.defaultToast(mContext,
                        mContext.getResources().getString(R.string.loading));
        }

        @Override
        public void onAsyncNetworkDisconnect() {
            if (isShowNotice)
                ToastUtil.defaultToast(mContext, mContext.getResources().getString(R.string.disconnect));
        }

        @Override
        public void onAsyncEndExecute(int requestCode, JSONObject json) {

        }

        @Override
        public void onAsyncSucceed(int requestCode, JSONObject json) {

        }

        @Override
        public void onAsyncFailed(int requestCode, JSONObject json) {

        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so
     * messages sent from doInBackground are handled there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Code 1 shows the dialog and code 2 dismisses it; any other code is ignored.
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

}
