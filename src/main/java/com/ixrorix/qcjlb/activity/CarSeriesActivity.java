/*
 * Loads the series of the brand passed under "carBrand" and returns the one the user taps.
 * onCreate shows a spinner and requests series by the brand's id. On success the "data_info" array
 * is parsed with Gson into carSeries and a message to the handler builds the list adapter. Unlike
 * the model screen, no failure callback is overridden, so no result is set on failure.
 */
package com.ixrorix.qcjlb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.CarSeriesAdapter;
import com.ixrorix.qcjlb.bean.CarBrand;
import com.ixrorix.qcjlb.bean.CarSeries;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesActivity extends BaseActivity implements OnAdpterItemClickListener {
	private ListView listView;
	private CarSeriesAdapter adapter;
	private ProgressDialog pd;
	private CarBrand carBrand;
	private List<CarSeries> carSeries = new ArrayList<CarSeries>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();// 隐藏actionBar
		setContentView(R.layout.simple_listview);
		listView = (ListView) findViewById(R.id.listView);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		pd.show();
		carBrand = (CarBrand) getIntent().getSerializableExtra("carBrand");
		// carBrand comes straight from the intent, so callers must pass a brand under this key.
		getCarSeries(carBrand.getId());

	}

	@Override
	protected void onResume() {
		super.onResume();
		getMyActionBar(this, "请选择汽车系列");
	}

	private void getCarSeries(String id) {
		CarSeries.getAllCarSeries(this, new MyAsyncTask.AsyncAdapter(this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					Gson gson = new Gson();
					// A failed read or parse is only printed, leaving carSeries as it was,
					// initially an empty list.
					carSeries = gson.fromJson(jsonObject.getString("data_info"), new TypeToken<List<CarSeries>>() {
					}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}, id);
	}

	/**
	 * Any message rebuilds the adapter from the current carSeries; the what code is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new CarSeriesAdapter(CarSeriesActivity.this, carSeries, CarSeriesActivity.this);
			listView.setAdapter(adapter);
		}
	};

	@Override
	public void OnClick(int position, int id, boolean isCheck, String info) {
		Intent intent = new Intent();
		// The tapped position indexes carSeries, the list the adapter was built from, and the
		// object is returned under the key CarInfoActivity reads.
		intent.putExtra("carSeries", carSeries.get(position));
		setResult(RESULT_OK, intent);
		finish();

	}

}
