/*
 * Lists annual-inspection services for a chosen city and leads to booking one. Without a network
 * it shows the no_wifi layout and does nothing more. Otherwise it builds an adapter in which each
 * row has a booking button that passes that row's service id, city id, name, content and the city
 * button text to ReviewOrderActivity. requestData fetches services for currentCity through
 * ReviewBean.getCityService and either fills the list or shows the empty-state text. Picking a
 * city from the popup updates currentCity and fetches again.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyBaseAdapter;
import com.ixrorix.qcjlb.bean.ReviewBean;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.PopupCityMenu;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends BaseActivity {

	private ListView list_view;
	private MyBaseAdapter<ReviewBean> adapter;
	private String TAG = "ReviewActivity";
	private Button scity;
	private TextView tv_null;
	private String[] citiesStr;
	/**
	 * Default city until the user picks one from the popup; each fetch sends it.
	 */
	private String currentCity = "济南";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
			getMyActionBar(context, "年\t审");
		} else {
			setContentView(R.layout.activity_review);
			scity= (Button) findViewById(R.id.btn_select_city);
			list_view = (ListView) findViewById(R.id.listview_review);
			tv_null = (TextView) findViewById(R.id.tv_null);
			// The progress dialog is also shown again inside requestData and is dismissed only in
			// onAsyncSucceed.
			pd.show();
			adapter = new MyBaseAdapter<ReviewBean>(this) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Holder caches the three child views of a row so recycled rows skip
					// findViewById.
					class Holder {
						TextView tv_title;
						TextView tv_content;
						Button btn_yuyue;
					}
					Holder holder;
					final ReviewBean bean = beans.get(position);
					// A row layout is inflated only when there is no recycled view to reuse.
					if (convertView == null) {
						holder = new Holder();
						convertView = LayoutInflater.from(ReviewActivity.this)
								.inflate(R.layout.activity_review_content, null);
						holder.tv_title = (TextView) convertView.findViewById(R.id.review_list_title);
						holder.tv_content = (TextView) convertView.findViewById(R.id.review_list_content);
						holder.btn_yuyue = (Button) convertView.findViewById(R.id.btn_review_submit);
						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}
					holder.tv_title.setText("服务名称:" + bean.name);
					// The service description is stored as HTML and rendered as styled text.
					holder.tv_content.setText(Html.fromHtml(bean.mark));
					// The click listener is replaced on every bind, so a recycled row always books
					// the bean now shown in it.
					holder.btn_yuyue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReviewActivity.this, ReviewOrderActivity.class);
							//把年审服务和城市的id传过去
							intent.putExtra("sid",bean.id);
							intent.putExtra("cid",bean.cid);
							intent.putExtra("name",bean.name);
							intent.putExtra("content",bean.mark);
							intent.putExtra("city",scity.getText());	
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
					return convertView;
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			};
			// The adapter already exists here, so a fast reply can fill it before setAdapter runs.
			requestData();
			list_view.setAdapter(adapter);
		}

	}

	public void requestData() {
		pd.show();
		ReviewBean.getCityService(this, new MyAsyncTask.AsyncAdapter(this) {
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				try {
					// Each element of the data_info array becomes one ReviewBean.
					List<ReviewBean> reviewBeans = JsonBeanUtil.beansFromJsonArray(jsonObject.getJSONArray("data_info"),
							ReviewBean.class);
					// A null or empty list hides the ListView and shows tv_null instead.
					if (reviewBeans != null && reviewBeans.size() >= 1) {
						list_view.setVisibility(View.VISIBLE);
						tv_null.setVisibility(View.GONE);
						adapter.setBeans(reviewBeans);
						adapter.notifyDataSetChanged();
					}else {
						list_view.setVisibility(View.GONE);
						tv_null.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},currentCity);
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_select_city:
			citiesStr = getResources().getStringArray(R.array.city);
			// The popup is a third of the screen wide, with cities taken from the city string
			// array.
			final PopupCityMenu pop = new PopupCityMenu(this, screenWidth/3, null,citiesStr);
			pop.showAsDropDown(v, -2, -2);// 指定pop相对于哪个view的出现位置
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes citiesStr, which was loaded just before this popup was
					// built.
					currentCity = citiesStr[position];
					scity.setText(currentCity);
					pop.dismiss();
					requestData();
				}
			});
			break;
		// The return image closes this screen.
		case R.id.img_review_return:	
			finish();
			break;
		default:
			break;
		}

	}
}
