/*
 * Walks the user through a three-step address pick: provinces load on create, tapping a province
 * requests its cities, tapping a city requests its zones, and tapping a zone (or getting an empty
 * zone answer) ends the activity with result code 100. Each answer fills its own reused list and
 * gets a fresh anonymous adapter, which replaces the one on the single ListView, so only the
 * current level is visible. tv_address builds up the chosen names separated by spaces, while
 * provin, city and zone collect the matching region ids. The caller gets all four back under
 * "address", "pro", "city" and "zone".
 */
package com.ixrorix.qcjlb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.util.network.MyAsyncTask.IAsyncListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:选择地址
 *
 */
public class GetCityActivity extends BaseActivity implements OnClickListener {
	private String TAG = "GetCityActivity";
	private TextView tv_address;
	private ListView listview;
	private BaseAdapter<AddressBean> adapter;
	/**
	 * Each level's list is reused across picks. The cities are cleared on every answer; the
	 * provinces and zones only when a response with at least one entry arrives (an empty zone
	 * answer ends the pick).
	 */
	private List<AddressBean> province = new ArrayList<AddressBean>();
	private List<AddressBean> citys = new ArrayList<AddressBean>();
	private List<AddressBean> zones = new ArrayList<AddressBean>();
	/**
	 * Region ids of the picks so far. Each is empty until its row is tapped, and zone stays empty
	 * when the city has no zones.
	 */
	private String provin = "";
	private String city = "";
	private String zone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		getSupportActionBar().hide();
		setContentView(R.layout.address_getcity_activity);
		getMyActionBar(this, "选择地址");
		initView();
		// Starts the chain. getCitys and getZones are reached only through row taps on the lists
		// this builds.
		getProvince();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		tv_address = (TextView) findViewById(R.id.tv_address);
		listview = (ListView) findViewById(R.id.listview);
		tv_address.setOnClickListener(this);
	}

	/**
	 * 获得全国范围内的省份
	 */
	public void getProvince() {
		pd.show();
		AddressBean.getProvincer(context, new IAsyncListener() {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					// Each entry needs "regionName" and "regionId". A missing key throws
					// JSONException, which is only printed, so the adapter below is not replaced
					// and the list keeps showing the previous level.
					JSONArray arr = jsonObject.getJSONArray("data_info");
					// An empty array leaves province untouched, so the list shows whatever it
					// already held, which is nothing on the first load.
					if (!"[]".equals(arr) && arr.length() > 0) {
						province.clear();
						for (int i = 0; i < arr.length(); i++) {
							AddressBean bean = new AddressBean();
							JSONObject json = arr.getJSONObject(i);
							bean.setName(json.getString("regionName"));
							bean.setId(json.getString("regionId"));
							GetCityActivity.this.province.add(bean);
						}
					}

					adapter = new BaseAdapter<AddressBean>(GetCityActivity.this) {

						@SuppressLint("InflateParams")
						@Override
						public View getView(final int position, View convertView,
								ViewGroup parent) {
							Holder holder;
							// Recycled rows keep their TextView lookup in the tag, so only new
							// rows are inflated and searched.
							if (convertView == null) {
								holder = new Holder();
								convertView = LayoutInflater.from(
										GetCityActivity.this).inflate(
										R.layout.address_getcity_item, null);
								holder.tv_city = (TextView) convertView
										.findViewById(R.id.tv_city);
								convertView.setTag(holder);
							} else {
								holder = (Holder) convertView.getTag();
							}
							holder.tv_city.setText(province.get(position).getName());
							// The listener is reset on every bind because a recycled row may now
							// stand for another position, and the captured position must match the
							// row shown.
							convertView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sets rather than appends, since the province is the first
									// part of the address text.
									tv_address.setText(province.get(position).getName());
									getCitys(province.get(position).getId());
									provin = province.get(position).getId();
								}
							});
							return convertView;
						}

						class Holder {
							TextView tv_city;
						}
					};
					adapter.setbeans(province);
					adapter.notifyDataSetChanged();
					listview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncPerExecute() {
			}

			@Override
			public void onAsyncNetworkDisconnect() {
				// A lost connection only calls pd.dismiss(), with no toast and no change to the
				// text.
				pd.dismiss();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				// Unlike the city and zone failures, this leaves the address text as it is.
				myToast("获取省份失败，请稍后重试！");
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}
		});

	}

	/**
	 * 获得对应省份的所有城市
	 * 
	 * @param id
	 *            省份ID
	 */
	public void getCitys(String id) {
		pd.show();
		AddressBean.getCity(context, new IAsyncListener() {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					// Cleared before the length check, so an empty answer shows an empty list and
					// no zone can be reached from this province.
					citys.clear();
					if (!"[]".equals(arr) && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							AddressBean bean = new AddressBean();
							JSONObject json = arr.getJSONObject(i);
							bean.setName(json.getString("regionName"));
							bean.setId(json.getString("regionId"));
							citys.add(bean);
						}
					}

					adapter = new BaseAdapter<AddressBean>(GetCityActivity.this) {

						@SuppressLint("InflateParams")
						@Override
						public View getView(final int position, View convertView,
								ViewGroup parent) {
							Holder holder;
							if (convertView == null) {
								holder = new Holder();
								convertView = LayoutInflater.from(
										GetCityActivity.this).inflate(
										R.layout.address_getcity_item, null);
								holder.tv_city = (TextView) convertView
										.findViewById(R.id.tv_city);
								convertView.setTag(holder);
							} else {
								holder = (Holder) convertView.getTag();
							}
							holder.tv_city.setText(citys.get(position).getName());
							convertView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String address = (String) tv_address.getText();
									// Appends after a space. With province "A" and city "B" the
									// text reads "A B".
									tv_address.setText(address + " " + citys.get(position).getName());
									getZones(citys.get(position).getId());
									city = citys.get(position).getId();
								}
							});
							return convertView;
						}

						class Holder {
							TextView tv_city;
						}
					};
					adapter.setbeans(citys);
					adapter.notifyDataSetChanged();
					listview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncPerExecute() {
			}

			@Override
			public void onAsyncNetworkDisconnect() {
				pd.dismiss();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("获取城市失败，请稍后重试！");
				// Clears the partial address text, but provin keeps the id of the province already
				// chosen.
				tv_address.setText("");
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}
		}, id);
	}

	/**
	 * 获得对应城市的所有区域
	 * 
	 * @param id
	 *            城市id
	 */
	public void getZones(String id) {
		pd.show();
		AddressBean.getCounty(context, new IAsyncListener() {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					JSONArray arr = jsonObject.getJSONArray("data_info");
					// Unlike cities, an empty zone answer is treated as a complete pick, and only
					// the province and city are returned.
					if (!"[]".equals(arr) && arr.length() > 0) {
						zones.clear();
						for (int i = 0; i < arr.length(); i++) {
							AddressBean bean = new AddressBean();
							JSONObject json = arr.getJSONObject(i);
							bean.setName(json.getString("regionName"));
							bean.setId(json.getString("regionId"));
							zones.add(bean);
						}
					} else {
						// 未获取到区域，直接返回上一界面
						Intent intent = new Intent();
						intent.putExtra("address", tv_address.getText().toString().trim());
						intent.putExtra("pro", provin);
						intent.putExtra("city", city);
						intent.putExtra("zone", "");
						// Uses the same result code and extras as a zone tap, but zone is sent as
						// an empty string.
						setResult(100, intent);
						finish();
						return;
					}

					adapter = new BaseAdapter<AddressBean>(GetCityActivity.this) {

						@SuppressLint("InflateParams")
						@Override
						public View getView(final int position, View convertView,
								ViewGroup parent) {
							Holder holder;
							if (convertView == null) {
								holder = new Holder();
								convertView = LayoutInflater.from(
										GetCityActivity.this).inflate(
										R.layout.address_getcity_item, null);
								holder.tv_city = (TextView) convertView
										.findViewById(R.id.tv_city);
								convertView.setTag(holder);
							} else {
								holder = (Holder) convertView.getTag();
							}
							// This adapter follows the same row recycling as the province and city
							// ones. Tapping a row here finishes the activity instead of loading
							// another level.
							holder.tv_city.setText(zones.get(position).getName());
							convertView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String address = (String) tv_address.getText();
									// Appends the third name, e.g. "A B C", and the result is
									// returned straight away.
									tv_address.setText(address + " " + zones.get(position).getName());
									zone = zones.get(position).getId();
									// 关闭当前界面
									Intent intent = new Intent();
									intent.putExtra("address", tv_address.getText().toString().trim());
									intent.putExtra("pro", provin);
									intent.putExtra("city", city);
									intent.putExtra("zone", zone);
									setResult(100, intent);
									// Closes the picker. The caller receives the intent set just
									// before.
									finish();
								}
							});
							return convertView;
						}

						class Holder {
							TextView tv_city;
						}
					};
					adapter.setbeans(zones);
					adapter.notifyDataSetChanged();
					listview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAsyncPerExecute() {
			}

			@Override
			public void onAsyncNetworkDisconnect() {
				pd.dismiss();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				myToast("获取县区失败，请稍后重试！");
				// The activity does not finish, and the city list stays on screen. Tapping another
				// city then appends to the empty text, giving " B", and the leading space is
				// removed by trim() when the result is built.
				tv_address.setText("");
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
			}
		}, id);
	}

	@Override
	public void onClick(View v) {

	}
}
