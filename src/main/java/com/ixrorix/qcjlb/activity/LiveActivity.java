/*
 * Loads the messages this user sent to the live programme and sends either a typed text or the
 * current address. onCreate wires both buttons and an anonymous adapter, then calls getMessages to
 * fill the list. A successful send calls getMessages again, so the list is re-read from the server
 * after each accepted message. The adapter's bean list is the only shared state: getMessages
 * replaces it as a whole and then notifies the list view.
 */
package com.ixrorix.qcjlb.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.LiveBean;
import com.ixrorix.qcjlb.bean.MyLocationBean;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live programme's page (home tab 3): the messages this user sent to the programme, a text to
 * send, and the current position to send.
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_live;
	private EditText et_live_content;
	private BaseAdapter<LiveBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.live_activity);
		getMyActionBar(this, "直播互动");
		lv_live = (ListView) findViewById(R.id.lv_live);
		et_live_content = (EditText) findViewById(R.id.et_live_content);
		findViewById(R.id.btn_live_send).setOnClickListener(this);
		findViewById(R.id.btn_live_position).setOnClickListener(this);
		adapter = new BaseAdapter<LiveBean>(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when the list has no recycled view to hand back; a
				// recycled row simply has its two texts overwritten.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.live_item, null);
				}
				LiveBean bean = beans.get(position);
				((TextView) convertView.findViewById(R.id.tv_live_time)).setText(bean.createTime);
				((TextView) convertView.findViewById(R.id.tv_live_content)).setText(
						bean.content != null && !bean.content.isEmpty() ? bean.content : "我的位置：" + bean.position);
				return convertView;
			}
		};
		lv_live.setAdapter(adapter);
		getMessages();
	}

	private void getMessages() {
		LiveBean.getUpContent(this, new MyAsyncTask.AsyncAdapter(this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				try {
					// The whole list is swapped for the data_info array. If that key is missing,
					// the JSONException is only printed and the old rows stay on screen.
					adapter.setbeans(JsonBeanUtil.beansFromJsonArray(jsonObject.getJSONArray("data_info"), LiveBean.class));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons share one listener. On success it shows a toast and reloads the list; on
		// failure it only shows a toast.
		MyAsyncTask.AsyncAdapter sent = new MyAsyncTask.AsyncAdapter(this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				showToast("发送成功");
				getMessages();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				showToast("发送失败，请稍后重试");
			}
		};
		switch (v.getId()) {
		case R.id.btn_live_send:
			// The text is trimmed first, so input made only of spaces counts as empty and no
			// request is made.
			String content = et_live_content.getText().toString().trim();
			if (content.isEmpty()) {
				showToast("请输入内容");
				return;
			}
			// The field is cleared before the request is made, so the typed text is gone even if
			// the send then fails.
			et_live_content.setText("");
			LiveBean.uploadText(this, sent, content);
			break;
		case R.id.btn_live_position:
			// The address comes from the stored location. When it is null or empty, no position
			// has been obtained yet, and a toast is shown instead of sending.
			String address = MyLocationBean.getLocation(this).getAddress();
			if (address == null || address.isEmpty()) {
				showToast("暂未获取到您的位置");
				return;
			}
			LiveBean.sendAddress(this, sent, address);
			break;
		}
	}
}
