/*
 * Shows the order's items from the groups and list_data extras. On a button press it confirms
 * receipt on the server for the first item's order number. Success opens a dialog that leads
 * either to the review page or back with result 201; failure returns result 202. Without a network
 * connection only a placeholder layout is shown, and none of the list or button setup runs.
 */
package com.ixrorix.qcjlb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyAdapter;
import com.ixrorix.qcjlb.bean.OrderBean;
import com.ixrorix.qcjlb.util.ViewUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "ReceiptActivity";
	private Button btn_creceipt;
	private ImageView img_order_b;
	private TextView tv_order_b_nums, tv_order_b_name, tv_order_b_price,
			tv_orderno, tv_buytime;

	private OrderBean bean;
	private ExpandableListView myExpandableListView = null;
	private List<List<Map<String, OrderBean>>> list_data = new ArrayList<List<Map<String, OrderBean>>>();
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	private MyAdapter adapter = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

		// initView and the list setup run only when the network check passes, so the confirm
		// button exists only then.
		if (CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.receipt_activity);
			initView();

			groups.clear();
			list_data.clear();
			groups = (List<Map<String, String>>) getIntent()
					.getSerializableExtra("groups");
			list_data = (List<List<Map<String, OrderBean>>>) getIntent()
					.getSerializableExtra("list_data");
			// Only the first child of the first group supplies the order number for confirmation;
			// with an empty list_data a new OrderBean is used instead.
			if (list_data.size() != 0) {
				bean = list_data.get(0).get(0).get("child");
			}
			if (bean == null) {
				bean = new OrderBean();
			}

			adapter = new MyAdapter(getApplicationContext(), groups, list_data,
					1);
			myExpandableListView.setAdapter(adapter);

			if (adapter != null && groups.size() != 0) {
				for (int ii = 0; ii < groups.size(); ii++) {
					myExpandableListView.expandGroup(ii);
				}
			}

			ViewUtil.setListViewHeight(myExpandableListView);

		} else {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		}
		getMyActionBar(context, "确认收货", 202);
	}

	public void initView() {
		myExpandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
		myExpandableListView.setGroupIndicator(null);

		btn_creceipt = (Button) findViewById(R.id.btn_creceipt);
		btn_creceipt.setOnClickListener(this);
	}

	// 确认收货
	private void confirmReceipt() {
		OrderBean.confirmReceipt(context, new MyAsyncTask.IAsyncListener() {

			@Override
			public void onAsyncPerExecute() {

			}

			@Override
			public void onAsyncNetworkDisconnect() {

			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				// Failure closes the screen with result code 202, which reaches the caller
				// OrderDetailActivity forwarded its result to.
				myToast("确认收货失败，请稍后重试！");
				setResult(202);
				finish();
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

			}

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptActivity.this);
				builder.setTitle(null);
				View view = getLayoutInflater().inflate(
						R.layout.receipt_confirm_activity, null);
				builder.setView(view);
				builder.setCancelable(false);
				// The dialog cannot be cancelled; its two buttons are the only way to leave it.
				final AlertDialog dialog = builder.show();
				Button pj = (Button) view.findViewById(R.id.btn_tocommit);
				pj.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到去评价的界面
						Intent intent = new Intent(ReceiptActivity.this,
								MyOrderActivity.class);
						// Opens the order list at pager 3 and closes this screen without setting a
						// result.
						intent.putExtra("pager", 3);
						startActivity(intent);

						dialog.dismiss();
						finish();
					}
				});

				Button qx = (Button) view.findViewById(R.id.btn_exit);
				qx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// The exit button returns result 201 carrying pager 2 to the caller.
						Intent intent = new Intent();
						intent.putExtra("pager", 2);
						setResult(201, intent);
						finish();

					}
				});
			}
		}, bean.getOrderNo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_creceipt:
			confirmReceipt();
			break;

		default:
			break;
		}
	}

}
