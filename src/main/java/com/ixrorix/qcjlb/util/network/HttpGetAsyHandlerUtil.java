/*
 * Runs one HTTP GET on its own thread and hands the parsed JSON reply to the caller's Handler as
 * Message.obj. run() first checks connectivity, then turns a few percent-escapes in the URL back
 * into characters, and sends the request with 3-second connect and read timeouts. A 200 body is
 * parsed as a JSONObject, while offline and exception cases become small JSON objects keyed by
 * errcodeKey, so the Handler's thread gets a message on each of these paths.
 */
package com.ixrorix.qcjlb.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAsyHandlerUtil extends Thread {
	private String TAG = "HttpGetAsyHandlerUtil";
	private Context context;

	private String url;

	private Handler handler;

	private String errcodeKey;

	/**
	 * Copied into Message.what only on the path that reaches the server; the offline and exception
	 * messages keep what at 0.
	 */
	private int mode = 0;

	public HttpGetAsyHandlerUtil(Context context, String url, Handler handler,
			String errcodeKey) {
		this.context = context;
		this.url = url;
		this.handler = handler;
		this.errcodeKey = errcodeKey;
	}

	public HttpGetAsyHandlerUtil(Context context, String url, Handler handler,
			String errcodeKey, int mode) {
		this(context, url, handler, errcodeKey);
		this.mode = mode;
	}

	@Override
	public void run() {
		try {

			boolean flag = CheckNetUtil.isNetworkAvailable(context);
			if (!flag) {
				Message msg = new Message();
				// org.json accepts single quotes, so with errcodeKey "code" this parses to
				// {"code":"404","desc":...}.
				JSONObject result = new JSONObject("{'" + errcodeKey
						+ "':'404','desc':'请检查网络'}");
				msg.obj = result;
				handler.sendMessage(msg);
				return;
			}
			HttpClient httpClient = new DefaultHttpClient();
			url = url.replace("%3A", ":");
			url = url.replace("%2F", "/");
			url = url.replace("%3D", "=");
			url = url.replace("%26", "&");
			url = url.replace("%3F", "?");
			HttpGet httpGet = new HttpGet(url);
			
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);// 请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 3000);            // 读取超时
			
			HttpResponse response = httpClient.execute(httpGet);

			JSONObject result = null;
			// Any other status sends a message whose obj is null.
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(response.getEntity());
				result = new JSONObject(responseStr);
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
						+ "':'500','desc':'网络不稳定请稍微重试'}");
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// No Runnable was given to Thread, so this call does nothing.
		super.run();
	}
}
