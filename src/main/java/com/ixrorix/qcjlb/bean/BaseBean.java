package com.ixrorix.qcjlb.bean;

import com.ixrorix.qcjlb.app.MyApplication;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the app's beans, and the synchronous request that a worker thread makes itself.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The User-Agent header of every request. */
    public static final String AGENT_INFO = "qcjlb-android";

    /**
     * Posts a form and waits for the answer. params[0][0] is the URL, params[1] the field names
     * and params[2] the values at the same index; versionCode and biaoshi go first, as in
     * HttpPostAsyHandlerUtil. Returns the JSON answer, or null when there is none.
     */
    public static JSONObject postRequest(String[][] params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(params[0][0]);
            request.addHeader("User-Agent", AGENT_INFO);
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("versionCode", AppInfo.getVersionCode(MyApplication.getInstance()) + ""));
            nvps.add(new BasicNameValuePair("biaoshi", "android"));
            if (params.length == 3 && params[1].length == params[2].length) {
                for (int i = 0; i < params[1].length; i++) {
                    nvps.add(new BasicNameValuePair(params[1][i], params[2][i]));
                }
            }
            request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Posts map to url through MyAsyncTask, whose answer goes to listener. */
    protected static void post(Context context, MyAsyncTask.IAsyncListener listener, String url, HashMap<String, String> map) {
        MyAsyncTask asyncTask = new MyAsyncTask(context, url);
        asyncTask.setAsyncCallBack(listener);
        asyncTask.execute(map);
    }
}
