/*
 * Lists car brands and returns the one the user taps to the caller. onCreate shows a progress
 * dialog and requests every brand; the success callback parses the "data_info" array with Gson and
 * posts message 0. The handler then builds the adapter on the main thread. Taps come back through
 * OnClick, which returns the chosen CarBrand under "carBrand" with RESULT_OK and finishes.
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
import com.ixrorix.qcjlb.adapter.CarBrandAdapter;
import com.ixrorix.qcjlb.bean.CarBrand;
import com.ixrorix.qcjlb.interfaces.OnAdpterItemClickListener;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandActivity extends BaseActivity implements OnAdpterItemClickListener{
	private ArrayList<CarBrand> carBrands = new ArrayList<CarBrand>();
	private ListView listView;
	private CarBrandAdapter adapter;
	/**
	 * Hides BaseActivity's pd, so this dialog, with its own message, is the one shown and
	 * dismissed here.
	 */
	private ProgressDialog pd ;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				adapter = new CarBrandAdapter(CarBrandActivity.this, carBrands, CarBrandActivity.this);
			 	listView.setAdapter(adapter);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after onCreate has set the layout, because this overload looks up
		// the title views in the content view.
		getMyActionBar(this, "请选择汽车品牌");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from the layout's own views, which getMyActionBar fills in.
		getSupportActionBar().hide();
		setContentView(R.layout.simple_listview);
		listView = (ListView) findViewById(R.id.listView);
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		pd.setMessage("正在加载...");
		pd.show();
		getCarBrands();
		
	}
	private void getCarBrands(){
		CarBrand.getAllCarBrands(this, new  MyAsyncTask.AsyncAdapter(this){
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				Gson gson = new Gson();
				try {
					// If the key is missing or the JSON is malformed, the exception is printed and
					// carBrands keeps its previous value.
					carBrands = gson.fromJson(jsonObject.getString("data_info"), new TypeToken<ArrayList<CarBrand>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even after a parse failure; carBrands then keeps its previous value, which
				// is empty on the first load.
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				pd.dismiss();
			}
		});
	}
	@Override
	public void OnClick(int position, int id, boolean isCheck, String info) {
		// position indexes the list the adapter was built with, which is carBrands as it was when
		// message 0 arrived.
		CarBrand carBrand = carBrands.get(position);
		Intent intent=new Intent();
		intent.putExtra("carBrand",carBrand );
		setResult(RESULT_OK, intent);
		finish();
	}

}
