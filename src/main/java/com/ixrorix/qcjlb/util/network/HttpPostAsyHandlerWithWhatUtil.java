/*
 * Follows the same POST flow as HttpPostAsyHandlerUtil but without the fixed versionCode and
 * biaoshi fields. params[0][0] is the URL, params[1] and params[2] are name and value rows paired
 * by index, and the reply or error JSON reaches the Handler as Message.obj. Every message it
 * sends, including the offline, bad-params and exception ones, carries the what value, so a shared
 * Handler can route replies by what.
 */
package com.ixrorix.qcjlb.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrorix.qcjlb.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostAsyHandlerWithWhatUtil extends Thread {

	private Context context;

	private String[][] params;

	private Handler handler;

	private String errcodeKey;

	/**
	 * Stays 0 when the four-argument constructor is used.
	 */
	private int what;

	public HttpPostAsyHandlerWithWhatUtil(Context context, Handler handler,
			String[][] params, String errcodeKey) {
		this.context = context;
		this.params = params;
		this.handler = handler;
		this.errcodeKey = errcodeKey;
	}

	public HttpPostAsyHandlerWithWhatUtil(Context context, Handler handler,
			String[][] params, String errcodeKey, int what) {
		this.context = context;
		this.params = params;
		this.handler = handler;
		this.errcodeKey = errcodeKey;
		this.what = what;
	}

	@Override
	public void run() {
		try {

			boolean flag = CheckNetUtil.isNetworkAvailable(context);
			if (!flag) {
				Message msg = new Message();
				JSONObject result = new JSONObject("{'" + errcodeKey
						+ "':'404','desc':'请检查网络'}");
				msg.obj = result;
				msg.what = what;
				handler.sendMessage(msg);
				return;
			}
			// A null URL cell is refused with code 500; an empty params[0] throws and the catch
			// sends the same shape.
			if (null == params || params.length == 0 || null == params[0][0]) {
				Message msg = new Message();
				JSONObject result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'请检查网络'}");
				msg.obj = result;
				msg.what = what;
				handler.sendMessage(msg);
				return;
			}
			// Refuses name and value rows of unequal length before the request is built.
			if ((params.length == 3) && (params[1].length != params[2].length)) {
				Message msg = new Message();
				JSONObject result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'请检查网络'}");
				msg.obj = result;
				msg.what = what;
				handler.sendMessage(msg);
				return;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(params[0][0]);// 此处是参数[0][0]
			request.addHeader("User-Agent", BaseBean.AGENT_INFO);

			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// The entity is set only when both rows are non-empty and equal in length; otherwise
			// the POST goes out with no body. Example: {{url},{"id"},{"7"}} sends id=7 in UTF-8.
			if ((params.length == 3) && (null != params[1])
					&& (0 != params[1].length) && (null != params[2])
					&& (0 != params[2].length)
					&& (params[1].length == params[2].length)) {
				BasicNameValuePair bnvp = null;
				for (int i = 0; i < params[1].length; i++) {
					bnvp = new BasicNameValuePair(params[1][i], params[2][i]);
					nvps.add(bnvp);
				}
				request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			}
			// 6-second limits for connecting and for waiting on data.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);// 请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 6000);            // 读取超时
			HttpResponse response = httpClient.execute(request);

			JSONObject result = null;
			// A non-200 status is reported as code 500, the same shape as an exception.
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(response.getEntity());
				result = new JSONObject(responseStr);
			} else {
				result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'网络不稳定请稍微重试'}");
			}

			Message msg = new Message();
			msg.obj = result;
			msg.what = what;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			JSONObject result;
			try {
				result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'网络不稳定请稍微重试'}");
				msg.obj = result;
				msg.what = what;
				handler.sendMessage(msg);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// No Runnable was passed to Thread, so this does nothing.
		super.run();
	}
}
