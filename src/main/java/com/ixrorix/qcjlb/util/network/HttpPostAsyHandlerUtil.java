/*
 * Sends one form-encoded POST on its own thread and delivers the parsed JSON reply to a Handler as
 * Message.obj. The caller packs everything into params: params[0][0] is the URL, and when params
 * has three rows, params[1] holds field names and params[2] the matching values by index. run()
 * checks connectivity and the shape of params, adds versionCode and biaoshi fields, and posts with
 * 6-second timeouts. Every failure becomes a JSON object keyed by errcodeKey with code 404 or 500.
 */
package com.ixrorix.qcjlb.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.config.AppInfo;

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

public class HttpPostAsyHandlerUtil extends Thread {
	public static final String TAG = "HttpPostAsyHandlerUtil";

	private Context context;

	private String[][] params;

	private Handler handler;

	private String errcodeKey;

	/**
	 * Copied into Message.what only for a reply from the server, including the non-200 case; the
	 * early-exit and exception messages leave what at 0.
	 */
	private int mode = 0;

	public HttpPostAsyHandlerUtil(Context context, Handler handler,
			String[][] params, String errcodeKey) {
		this.context = context;
		this.params = params;
		this.handler = handler;
		this.errcodeKey = errcodeKey;
	}

	public HttpPostAsyHandlerUtil(Context context, Handler handler,
			String[][] params, String errcodeKey, int mode) {
		this(context, handler, params, errcodeKey);
		this.mode = mode;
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
				handler.sendMessage(msg);
				return;
			}
			// A null URL cell ends here with code 500; an empty params[0] instead throws, and the
			// catch below sends the same 500 shape.
			if (null == params || params.length == 0 || null == params[0][0]) {
				Message msg = new Message();
				JSONObject result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'请检查网络'}");
				msg.obj = result;
				handler.sendMessage(msg);
				return;
			}
			// Names and values are paired by index, so unequal lengths are refused before any
			// request is built.
			if ((params.length == 3) && (params[1].length != params[2].length)) {
				Message msg = new Message();
				JSONObject result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'请检查网络'}");
				msg.obj = result;
				handler.sendMessage(msg);
				return;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(params[0][0]);// 此处是参数[0][0]
			request.addHeader("User-Agent", BaseBean.AGENT_INFO);

			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// These two fields go first in every body, ahead of the caller's pairs.
			BasicNameValuePair bnvp2 = new BasicNameValuePair("versionCode",
					AppInfo.getVersionCode(context) + "");
			nvps.add(bnvp2);
			BasicNameValuePair bnvp3 = new BasicNameValuePair("biaoshi",
					"android");
			nvps.add(bnvp3);
			// Example: params {{url},{"a","b"},{"1","2"}} gives the UTF-8 body
			// versionCode=N&biaoshi=android&a=1&b=2; with fewer rows only the two fixed fields are
			// sent.
			if ((params.length == 3) && (null != params[1])
					&& (0 != params[1].length) && (null != params[2])
					&& (0 != params[2].length)
					&& (params[1].length == params[2].length)) {
				BasicNameValuePair bnvp = null;
				for (int i = 0; i < params[1].length; i++) {
					bnvp = new BasicNameValuePair(params[1][i], params[2][i]);
					nvps.add(bnvp);
				}
			}
			
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);// 请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 6000);            // 读取超时
			
			HttpResponse response = httpClient.execute(request);

			JSONObject result = null;
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(response.getEntity());
				// An empty string makes the JSONObject constructor throw, so an empty 200 body
				// reaches the catch and is reported as 500.
				if (null == responseStr) {
					responseStr = "";
				}
				result = new JSONObject(responseStr);
			} else {
				result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'网络不稳定请稍后重试'}");
			}

			Message msg = new Message();
			msg.obj = result;
			msg.what = mode;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			JSONObject result;
			try {
				result = new JSONObject("{'" + errcodeKey
						+ "':'500','desc':'网络不稳定请稍后重试'}");
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Thread has no Runnable here, so this does nothing.
		super.run();
	}
}
