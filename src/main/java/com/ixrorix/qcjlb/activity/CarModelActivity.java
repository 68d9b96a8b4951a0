/*
 * Loads the models of the series passed under "carSeries" and returns the one the user taps.
 * onCreate shows a spinner and requests models by the series id. On success the "data_info" JSON
 * array is parsed with Gson into carModels and message 0 is sent to the handler, which builds the
 * adapter. On failure the screen still returns RESULT_OK but with sign "-1", which CarInfoActivity
 * shows as the series having no models. A tap returns the model with sign "1".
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
import com.ixrorix.qcjlb.adapter.CarModelAdapter;
import com.ixrorix.qcjlb.bean.CarModel;
import com.ixrorix.qcjlb.bean.CarSeries;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarModelActivity extends BaseActivity implements OnAdpterItemClickListener {
	private ListView listView;
	private CarModelAdapter adapter;
	private ProgressDialog pd;
	private CarSeries carSeries;
	private List<CarModel> carModels = new ArrayList<CarModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		setContentView(R.layout.simple_listview);
		listView = (ListView)findViewById(R.id.listView);		
		carSeries = (CarSeries)getIntent().getSerializableExtra("carSeries");
		pd.show();
		// carSeries comes straight from the intent, so callers must always pass a series under
		// this key.
		getCarModels(carSeries.getId());
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMyActionBar(this, "请选择汽车型号");
	}
	
	

	private void getCarModels(String id)
	{
		CarModel.getAllCarModels(this, new MyAsyncTask.AsyncAdapter(this){
			@Override
			public void onAsyncSucceed(
					int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				try
				{
					Gson gson = new Gson();
					// If reading or parsing fails the exception is only printed and carModels
					// keeps its earlier value, initially an empty list, so the list shows empty.
					carModels = gson.fromJson(jsonObject.getString("data_info"), new TypeToken<List<CarModel>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
			
			// Failure is reported as RESULT_OK rather than cancellation so the caller can tell "no
			// models" apart from the user backing out.
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				pd.dismiss();
				Intent intent = new Intent();
				intent.putExtra("sign", "-1");
				setResult(RESULT_OK, intent);
				finish();
			}
			
		}, id);
	}
	
	/**
	 * Built in a field initializer on the main thread, this Handler runs handleMessage there, so
	 * list updates happen on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
			{
				adapter = new CarModelAdapter(CarModelActivity.this, carModels, CarModelActivity.this);
				listView.setAdapter(adapter);
			}
		};
	};

	@Override
	public void OnClick(int position, int id, boolean isCheck, String info) {
		Intent intent = new Intent();
		// position indexes carModels, the same list handed to the adapter.
		intent.putExtra("carModel", carModels.get(position));
		intent.putExtra("sign", "1");
		setResult(RESULT_OK, intent);
		finish();
		
	}


}
