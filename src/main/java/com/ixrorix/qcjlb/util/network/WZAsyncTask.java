/*
 * Runs one form-encoded POST in the background, parses the reply into a JSONObject and reports it
 * to an IAsyncListener. onPreExecute checks the URL and connectivity, doInBackground calls
 * postRequest, and onPostExecute or onCancelled passes the result on. A request that carries a map
 * also gets IEMI and DEVICEID pairs read from RememberMe. Success means the response's status
 * field equals zero, checked first as an int and then as a string. There is no progress dialog,
 * and a silent AsyncAdapter is used when no listener was set before execute.
 */
package com.ixrorix.qcjlb.util.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.config.RememberMe;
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

public class WZAsyncTask extends AsyncTask<HashMap<String, String>, Integer, JSONObject> {
    //网络访问失败返回状态值
    public String status = "status";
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
     * Stays 0 unless the int constructor is used, and is handed back unchanged in the result
     * callbacks.
     */
    private int requestCode = 0;                    //访问网络的身份标识
    /**
     * Null until setAsyncCallBack or onPreExecute fills it; the later lifecycle methods rely on it
     * being set.
     */
    private IAsyncListener mCallBack;


    public WZAsyncTask(Context mContext, String url) {
        this.mContext = mContext;
        this.url = url;
    }

    public IAsyncListener getAsyncCallBack() {
        return mCallBack;
    }

    public void setAsyncCallBack(IAsyncListener listener) {
        this.mCallBack = listener;
    }

    public WZAsyncTask(Context mContext, String url, int requestCode) {
        this(mContext, url);    //先调用基本构造函数
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The default no-op adapter lets onPostExecute and onCancelled call the listener without
        // null checks.
        if (mCallBack == null)
            mCallBack = new AsyncAdapter(mContext);
        if (TextUtils.isEmpty(url))
            throw new IllegalStateException("url cannot be null in MyAsyncTask");
        // When offline, cancel(true) makes the framework call onCancelled instead of
        // onPostExecute. The listener then gets onAsyncNetworkDisconnect followed by
        // onAsyncEndExecute with null.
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
        // The inherited no-argument execute reaches this branch and posts an empty form; with
        // parameters, only the first map is used.
        if (params == null || params.length == 0) {
            json = postRequest(null);
        } else {
            json = postRequest(params[0]);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // onAsyncEndExecute always runs before the success or failure callback.
        mCallBack.onAsyncEndExecute(requestCode, json); //访问网络结束
        // Non-200 replies, I/O errors and bodies that are not JSON all arrive as null, and the
        // listener gets 500 in place of requestCode.
        if (json == null) {
            mCallBack.onAsyncFailed(500, null); //服务器连接不上
        } else {
            try {
                // getInt accepts a number and also a numeric string, so {"status":0} and
                // {"status":"0"} both succeed while {"status":3} fails.
                if (json.getInt(status) == 0) {
                    mCallBack.onAsyncSucceed(requestCode, json);
                } else {
                    mCallBack.onAsyncFailed(requestCode, json);
                }
            } catch (JSONException e) {
                // This branch runs when the key is missing or its value is not numeric. A "0" still
                // counts as success; any other value, or no key, is a failure.
                try {
                    if ("0".equals(json.getString(status))) {
                        mCallBack.onAsyncSucceed(requestCode, json);    //访问网络成功,返回正确信息
                    } else {
                        mCallBack.onAsyncFailed(requestCode, json);
                    }
                } catch (JSONException e1) {
                    mCallBack.onAsyncFailed(requestCode, json);
                    e1.printStackTrace();
                }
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
        // Reached after the offline cancel in onPreExecute, so the end callback still fires with a
        // null result.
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
        try {
            // A new client is built for each request.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);
            // The User-Agent header comes from BaseBean.AGENT_INFO and is set before the body.
            request.addHeader("User-Agent", BaseBean.AGENT_INFO);
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // The caller's pairs come first. IEMI and DEVICEID are appended only when a map was
            // given, so a null map posts an empty form.
            if (params != null) {
                for (Iterator<Map.Entry<String, String>> it = params.entrySet()
                        .iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();   //调用此方法获取便利得对象
                    BasicNameValuePair basicNameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                    nvps.add(basicNameValuePair);
                }
                // Both values are read from RememberMe.get() at request time, on the background
                // thread.
                BasicNameValuePair bnvp1 = new BasicNameValuePair("IEMI", RememberMe.get().getIemi());
                nvps.add(bnvp1);
                BasicNameValuePair bnvp2 = new BasicNameValuePair("DEVICEID", RememberMe.get().getDeviceid());
                nvps.add(bnvp2);
            }
            // The form is URL-encoded as UTF-8, so non-ASCII values are percent-encoded bytes of
            // UTF-8.
            request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            // Connect and read timeouts are both 6000 ms; hitting either ends in an IOException
            // and a null return.
            httpClient.getParams().setParameter("http.connection.timeout", 6000);
            httpClient.getParams().setParameter("http.socket.timeout", 6000);
            HttpResponse response = httpClient.execute(request);
            // Only HTTP 200 is parsed; any other code leaves json null without logging.
            if (response.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(response.getEntity());
                json = new JSONObject(strResult);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();//网络访问不能执行
        } catch (ClientProtocolException e) {
            e.printStackTrace();//网络访问不能执行
        } catch (IOException e) {
            e.printStackTrace();//网络访问失败
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Callbacks arrive as onAsyncPerExecute or onAsyncNetworkDisconnect first, then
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
     * Its result callbacks do nothing. Toasts for loading and disconnect appear only when
     * isShowNotice is true, and the one-argument constructor sets it false.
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
                ToastUtil.defaultToast(mContext, mContext.getResources().getString(R.string.loading));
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


}
