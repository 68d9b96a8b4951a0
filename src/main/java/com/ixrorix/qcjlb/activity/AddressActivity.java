/*
 * Lists the user's shipping addresses from the server, keeps a copy in a local xUtils database,
 * and lets the user add, edit, delete or pick an address. loadData posts the user id, replaces the
 * shared list with the server result and rewrites the cache. If the request fails or the server
 * returns a code other than "0001", it falls back to the cached rows instead. The field reg tells
 * the shared confirm callback whether it is confirming a delete (0) or offering to add a first
 * address (1). Unless the screen was opened with sign "UserInfo", tapping a row sends that row
 * back to the caller. finish() also reports when the address the caller passed in was deleted.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.bean.BaseBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收货地址类
 *
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener,ConFirmAndCancelListener<AddressBean> {

	/**
	 * This is the header button, relabelled as the add button. It opens AddAddressActivity with
	 * request code 777.
	 */
	private Button btn_topic;

	private XListView list_address;

	private List<AddressBean> list = new ArrayList<AddressBean>();

	private BaseAdapter<AddressBean> adapter;

	/**
	 * Holds the "sign" extra. The value "UserInfo" turns off returning a row when it is tapped.
	 */
	private String sign = null;

	/**
	 * This is the local cache of AddressBean rows. It is cleared and refilled only when the server
	 * returns a non-empty list.
	 */
	private DbUtils dbUtils;
	
	/**
	 * Selects what confirm() does: 0 deletes the bean it receives, 1 opens AddAddressActivity. It
	 * is set to 1 when the server list is empty and back to 0 whenever a delete button is tapped.
	 */
	private int reg =0;
	
	/**
	 * Holds the address the caller passed as "entity", and may be null. On a successful delete,
	 * its id is compared with the deleted id to decide shouldRefresh.
	 */
	private AddressBean address;
	
	/**
	 * Becomes RESULT_OK once a row is picked, so finish() keeps that result instead of writing its
	 * own.
	 */
	private int resultCode= 0;
	
	private boolean shouldRefresh = false;// 删除了当前地址时，返回时通知调用方刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		getSupportActionBar().hide();
		getMyActionBar(context, "收货地址", 10010);
		dbUtils = DbUtils.create(this);
		sign = getIntent().getStringExtra("sign");
		address = (AddressBean) getIntent().getSerializableExtra("entity");
		
		initView();
		loadData();
	}

	public void initView() {
		btn_topic = (Button) findViewById(R.id.btn_topic);
		btn_topic.setText("添加");
		btn_topic.setVisibility(View.VISIBLE);
		btn_topic.setOnClickListener(this);
		list_address = (XListView) findViewById(R.id.list_address);
		list_address.setPullRefreshEnable(false);
		list_address.setPullLoadEnable(false);
		list_address.setXListViewListener(this);
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		// Shows the progress dialog; each HTTP callback dismisses it before handling the reply.
		pd.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("versionCode", "" + AppInfo.getVersionCode(context));
		params.addBodyParameter("biaoshi", "android");
		params.addBodyParameter("userId", UserBean.getUserInfo(context).id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example:8080/101.1/address_seladdress", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						pd.dismiss();
						showToast("请求失败，请稍后重试！");
						// After a network failure, the list is rebuilt entirely from the cache. A
						// null findAll result leaves the list empty.
						list.clear();
						try {
							List<AddressBean> saved = dbUtils.findAll(AddressBean.class);
							if (saved != null) {
								list.addAll(saved);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						showData();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.dismiss();
						try {
							String response = responseInfo.result;
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// Only "0001" counts as success. Any other code goes to the cache
							// fallback in the else branch.
							if ("0001".equals(result)) {
								list.clear();
								JSONArray jsonAry = jsonObject
										.getJSONArray("data_info");
								// An empty server list opens a prompt that carries no bean and
								// sets reg to 1, so confirming the prompt opens the add screen.
								// This branch leaves the cache untouched.
								if (jsonAry == null || jsonAry.length() == 0) {
									new ConFirmAndCancelDialog<AddressBean>(context,
											AddressActivity.this, "提示",
											"您还没有收货地址呢，\n赶紧去添加一个吧。", "添加", "取消", null)
											.show();
									reg=1;
									showData();
									return;
								}else{
									// The cache is cleared only when the server sent at least one
									// address. The loop below then saves each new row into it.
									dbUtils.deleteAll(AddressBean.class);
								}
								List<BaseBean> beans = JsonBeanUtil
										.beanList4JsonArray(jsonAry,
												AddressBean.class);
								for (BaseBean bean : beans) {
									AddressBean entity = (AddressBean) bean;
									// Each bean's id is set from its server address id before the
									// row is saved to the cache and added to the list.
									entity.setId(entity.getAdressId());
									dbUtils.save(entity);
									list.add(entity);
								}
								showData();
							} else {
								// For a code other than "0001", the list shows the cached rows. If
								// the cache is empty, a hint toast is shown instead.
								list.clear();
								if (dbUtils.findAll(AddressBean.class) == null
										|| dbUtils.findAll(AddressBean.class).size() == 0) {
									showToast("您还没有收货地址呢，赶紧去添加一个吧。");
								}else{
									list.addAll(dbUtils.findAll(AddressBean.class));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
						showData();
					}
				});
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Each call builds a new adapter over the shared list and attaches it to the list view.
		adapter = new BaseAdapter<AddressBean>(this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				// Uses the view-holder pattern: the child views are looked up once per inflated
				// row and reused later through the view tag.
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(AddressActivity.this)
							.inflate(R.layout.address_list_item, null);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.tv_paddress = (TextView) convertView
							.findViewById(R.id.tv_paddress);
					holder.tv_zipno = (TextView) convertView
							.findViewById(R.id.tv_zipno);
					holder.tv_address = (TextView) convertView
							.findViewById(R.id.tv_address);
					holder.tv_tel = (TextView) convertView
							.findViewById(R.id.tv_tel);
					holder.checkbox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					holder.layout_edit_address = (LinearLayout) convertView
							.findViewById(R.id.layout_edit_address);
					holder.layout_del_address = (LinearLayout) convertView
							.findViewById(R.id.layout_del_address);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				// The listeners are set again on every bind, so a recycled row always acts on the
				// bean it currently shows.
				final AddressBean bean = list.get(position);

				holder.layout_edit_address
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AddressActivity.this,
										EditAddressActivity.class);
								intent.putExtra("entity", bean);
								// For request 888, an OK result from the editor triggers loadData
								// in onActivityResult.
								startActivityForResult(intent, 888);
							}
						});
				holder.layout_del_address
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog holds the bean and hands it back to confirm() when
								// the user presses the confirm button.
								new ConFirmAndCancelDialog<AddressBean>(context, AddressActivity.this, 
										"删除收货地址","确认删除该收货地址？","确认","取消",bean).show();
								// This sets delete mode before the user answers; confirm() reads
								// reg only when the button is pressed.
								reg = 0;
								}
						});

				holder.tv_name.setText(bean.getName());
				holder.tv_tel.setText(bean.getMobile());
				// The county is left out when it is "-1", null, empty or the text "null". For
				// example, province "P", city "C" and county "-1" show as "P\t\tC".
				if ("-1".equals(bean.getCountyName())
						|| bean.getCountyName() == null
						|| bean.getCountyName().isEmpty()
						|| "null".equals(bean.getCountyName())) {
					holder.tv_paddress.setText(bean.getProvinceName() + "\t\t"
							+ bean.getCityName());
				} else {
					holder.tv_paddress.setText(bean.getProvinceName() + "\t\t"
							+ bean.getCityName() + "\t\t"
							+ bean.getCountyName());
				}
				holder.tv_address.setText(bean.getAddress());
				holder.tv_zipno.setText(bean.getZipcode());
				// An isDefault value of "0" marks the default address, the same value
				// AddAddressActivity sends for a checked box.
				if ("0".equals(bean.getIsDefault())) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}

				return convertView;
			}

			class Holder {
				TextView tv_name, tv_paddress, tv_tel, tv_zipno, tv_address;
				CheckBox checkbox;
				LinearLayout layout_edit_address, layout_del_address;
			}
		};

		adapter.setbeans(list);
		adapter.notifyDataSetChanged();
		list_address.setAdapter(adapter);
		// Row taps return a choice unless sign equals "UserInfo".
		if (sign == null || !"UserInfo".equals(sign)) {
			list_address
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(android.widget.AdapterView<?> parent,
								View view, int position, long id) {
							// 列表带有头部，位置需减一
							final AddressBean bean = list.get(position - 1);
							Intent intent = new Intent();
							intent.putExtra("entity", bean);
							// Both the chosen entry and the whole current list are sent back to
							// the caller.
							intent.putExtra("list", (Serializable) list);
							// Records that a real result was set, so the override of finish()
							// leaves it unchanged.
							resultCode= RESULT_OK;
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		}
	}
	
	@Override
	public void finish() {
		// When no row was picked and the caller's address was deleted, this sets RESULT_CANCELED
		// with a boolean "entity" extra of true. In any other case, the result already set, or
		// none, is kept.
		if(resultCode==0){
			if(shouldRefresh){
				Intent intent = new Intent();
				intent.putExtra("entity", true);
				setResult(RESULT_CANCELED, intent);
			}
		}
		super.finish();
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads the list, whatever the request code: 777 or 10011 from the add
		// screen, or 888 from the editor.
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topic:
			startActivityForResult(new Intent(AddressActivity.this,
					AddAddressActivity.class),777);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadData();
		// The refresh header is stopped as soon as the request is sent, not when the reply
		// arrives.
		list_address.stopRefresh();
		list_address.setRefreshTime(time());
	}

	@Override
	public void onLoadMore() {

	}

	
	/**
	 * 确认：删除收货地址，没有地址时则去添加
	 */
	@Override
	public void confirm(final AddressBean bean){
		// With reg 0, the bean is deleted on the server. With reg 1, the empty-list prompt passed
		// no bean, so only the add screen opens.
		if(reg == 0){
			pd.show();
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("versionCode", "" + AppInfo.getVersionCode(context));
			params.addBodyParameter("biaoshi", "android");
			params.addBodyParameter("uid", UserBean.getUserInfo(context).id);
			params.addBodyParameter("addressId", bean.getAdressId());
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example:8080/101.1/address_updateAddressByUidAndAdrsId", params, new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException exception, String message) {
					pd.dismiss();
					showToast("删除失败。");
				}
				@Override
				public void onSuccess(ResponseInfo<String> res) {
					pd.dismiss();
					try {
						String resStr = res.result;
						JSONObject json = new JSONObject(resStr);
						resStr = json.getString("result");
						// On "0001" the list is reloaded. If the deleted id matches the address
						// the caller passed in, shouldRefresh makes finish() report it.
						if ("0001".equals(resStr)) {
							showToast("删除成功。");
							if(address!=null){
								if(address.getAdressId().equals(bean.getAdressId())){
									shouldRefresh = true;
								}
							}
							loadData();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					showToast("操作失败。");
				}
			});
		}else{
			startActivityForResult(new Intent(this,AddAddressActivity.class),10011);
		}
		}

	@Override
	public void cancel(AddressBean bean) {
		
	}

}
