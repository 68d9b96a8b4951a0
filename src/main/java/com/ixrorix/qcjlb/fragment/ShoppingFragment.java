/*
 * Shows the shop's goods in a pull-to-refresh list and lets the user filter by category or sort by
 * price or sales through three drop-down popups. Every request goes through getGoodsData, which
 * sends the current sort code (sign), category id (catId) and page number to
 * GoodsBean.getGoodsList. The success callback rebuilds the category lists and appends goods to
 * the shared goods list. The popups and the XListView callbacks (onRefresh, onLoadMore) only
 * change sign, catId and startIndex and then request again. The cart button opens the cart, or a
 * login dialog first when the stored user id is "0".
 */
package com.ixrorix.qcjlb.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.GoodsDetailActivity;
import com.ixrorix.qcjlb.activity.ShoppingCartActivity;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.CatsBean;
import com.ixrorix.qcjlb.bean.GoodsBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment implements OnClickListener, XListView.IXListViewListener{

	private String TAG = "ShoppingActivity";
	private TextView tv_title , tv_type1 , tv_type2 , tv_type3 , tv_allGoods , tv_empty;
	private ImageView img_button , img_setting_return;
	private ListView list , listnum , listprice;
	private XListView list_shopping;
	private BaseAdapter<CatsBean> adapter;
	private BaseAdapter<String> adapter_num , adapter_price;
	private GridView gridview;
	private ProgressDialog pd;

	/**
	 * Top-level categories only (parentId "0"); these rows fill the left list of the category
	 * popup.
	 */
	private List<CatsBean> listitem = new ArrayList<CatsBean>();
	/**
	 * Every category from the server, at any level; secWindowView searches it for the children of
	 * a tapped top-level category.
	 */
	private List<CatsBean> listdata = new ArrayList<CatsBean>();
	/**
	 * Goods from every page loaded so far; onRefresh and the "all goods" action clear it, and
	 * load-more pages append to it.
	 */
	private List<GoodsBean> goods = new ArrayList<GoodsBean>();
	private List<String> listnumitem = new ArrayList<String>();
	private List<String> listpriceitem = new ArrayList<String>();
	/**
	 * Static, so these popup references are shared by every instance of this fragment; each popup
	 * is rebuilt each time its tab opens it.
	 */
	public static PopupWindow popupwindow , popupwindow_num , popupwindow_price;
	private BaseAdapter<GoodsBean> adapter_beans;
	private int screenWidth;
	/**
	 * Sort or filter code sent to the server: null for none, "1"/"2" from the price popup, "3"/"4"
	 * from the sales popup, and "1" again when a subcategory is picked.
	 */
	private String sign = null ,catId = null;
	/**
	 * Zero-based page index; onLoadMore raises it before requesting and a failed request lowers it
	 * again.
	 */
	private int startIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and wired first, because the progress dialog and getView need it before the
		// network check decides which layout to return.
		View mView = inflater.inflate(R.layout.shopping_activity , null);
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage("正在请求数据...");
		getView(mView);
		
		// With no network the no-wifi layout is returned instead, with only its title and cart
		// button wired.
		if (!CheckNetUtil.isNetworkAvailable(context)) {
			mView = inflater.inflate(R.layout.no_wifi , null);
			img_setting_return = (ImageView) mView.findViewById(R.id.img_setting_return);
			img_setting_return.setVisibility(View.GONE);
			tv_title = (TextView) mView.findViewById(R.id.tv_title);
			tv_title.setText("商城");
			img_button = (ImageView) mView.findViewById(R.id.img_button);
			img_button.setVisibility(View.VISIBLE);
			img_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A user id of "0" is treated as not logged in, so login is asked for before
					// the cart opens.
					if("0".equals(UserBean.getUserInfo(context).id)){
						showLoginDialog();
					}else{
						startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
					}
				}
			});
			ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
		}else{
			// Resets paging and filters, so a recreated view starts again from an unfiltered first
			// page.
			listdata.clear();
			listitem.clear();
			goods.clear();
			sign = null;
			catId = null;
			startIndex = 0;
			// A null sign makes the success callback also parse and rebuild the category lists.
			getGoodsData(null , null , null);

		}
		return mView;
	}
	


	public void getView(View v){

		img_setting_return = (ImageView) v.findViewById(R.id.img_setting_return);
		img_setting_return.setVisibility(View.GONE);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText("商城");
		img_button = (ImageView) v.findViewById(R.id.img_button);
		img_button.setVisibility(View.VISIBLE);
		img_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if("0".equals(UserBean.getUserInfo(context).id)){
					showLoginDialog();
				}else{
					startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
				}
			}
		});

		tv_type1 = (TextView) v.findViewById(R.id.tv_type1);
		tv_type2 = (TextView) v.findViewById(R.id.tv_type2);
		tv_type3 = (TextView) v.findViewById(R.id.tv_type3);
		list_shopping = (XListView) v.findViewById(R.id.list_shopping);
		tv_empty = (TextView) v.findViewById(R.id.tv_empty);

		// Load-more stays off until a page of at least 10 goods shows that another page may exist.
		list_shopping.setPullRefreshEnable(true);
		list_shopping.setPullLoadEnable(false);
		list_shopping.setXListViewListener(this);

		tv_type1.setOnClickListener(this);
		tv_type2.setOnClickListener(this);
		tv_type3.setOnClickListener(this);
	}

	/**
	 * The sign parameter hides the field and is final so the callback tests the value passed in
	 * this call, not whatever the field holds when the reply arrives.
	 */
	public void getGoodsData(final String sign , String catId , String pager) {
		// Each callback except onAsyncPerExecute and onAsyncEndExecute dismisses this dialog.
		pd.show();

		GoodsBean.getGoodsList(context, new MyAsyncTask.IAsyncListener() {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				try {
					JSONObject data = jsonObject.getJSONObject("data_info");
					
					// Categories are parsed only for unsorted, unfiltered requests; after choosing
					// a sort or a subcategory the existing category lists are kept.
					if(!"1".equals(sign) && !"2".equals(sign) && !"3".equals(sign) && !"4".equals(sign)){
						JSONArray arr = data.getJSONArray("cats");
						if("[]".equals(arr) || arr.length() == 0){	// 判断返回cats为空或为长度为0上
						}else{
							// Both lists are cleared before the loop so a repeat load does not
							// duplicate categories.
							listdata.clear();
							listitem.clear();
							for(int i = 0 ; i < arr.length() ; i++){
								CatsBean bean = new CatsBean();
								JSONObject json = (JSONObject) arr.get(i);
								bean.setCategoryId(json.getString("categoryId"));
								bean.setCategoryName(json.getString("categoryName"));
								bean.setParentId(json.getString("parentId"));
								listdata.add(bean);
								if("0".equals(json.getString("parentId"))){	// parentId不为零则不在第一层
									listitem.add(bean);
								}
							}
						}
					}
					
					JSONArray good = data.getJSONArray("goods");
					if("[]".equals(good) || good.length() <= 0){
						// An empty page clears the screen only on the first page. An empty
						// load-more page leaves the goods already shown in place. Either way
						// there is no next page.
						if(startIndex == 0){
							tv_empty.setVisibility(View.VISIBLE);
							list_shopping.setVisibility(View.GONE);	
						}
						list_shopping.setPullLoadEnable(false);
						refreshInfo();
					}else{
						tv_empty.setVisibility(View.GONE);
						list_shopping.setVisibility(View.VISIBLE);
						// A page of 10 or more goods is taken as full, so another page may follow;
						// a shorter page is the last.
						if(good.length() >= 10){
							list_shopping.setPullLoadEnable(true);
						}else{
							list_shopping.setPullLoadEnable(false);
						}
						for(int i = 0 ; i < good.length() ; i++){
							GoodsBean bean = new GoodsBean();
							JSONObject json = (JSONObject) good.get(i);
							bean.setGoodsId(json.getString("goodsId"));
							bean.setMarketPrice(json.getString("marketPrice"));
							bean.setShopPrice(json.getString("shopPrice"));
							bean.setGoodsName(json.getString("goodsName"));
							bean.setGoodsThumb(json.getString("goodsThumb"));
							// The buy count is stored already wrapped in display text, so the
							// adapter shows it as is.
							bean.setBuyNumber("已有" + json.getString("buyNumber") + "人购买");
							goods.add(bean);
						}

						// A new adapter over the whole goods list is built on every successful
						// page; the Holder keeps row views so recycled rows skip findViewById.
						adapter_beans = new BaseAdapter<GoodsBean>(getActivity()) {

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								Holder holder;
								final GoodsBean bean = beans.get(position);
								if (convertView == null) {
									holder = new Holder();
									convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_list_item, null);
									holder.img_goods_img = (ImageView) convertView.findViewById(R.id.img_goods_img);
									holder.tv_goods_oldprice = (TextView) convertView.findViewById(R.id.tv_goods_oldprice);
									holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
									holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
									holder.tv_goods_nums = (TextView) convertView.findViewById(R.id.tv_goods_nums);
									convertView.setTag(holder);
								}else{
									holder = (Holder) convertView.getTag();
								}

								// Set on every bind, not only on inflate, so a recycled row opens
								// the goods it now shows rather than the one it was inflated for.
								convertView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
										intent.putExtra("goodsId", bean.getGoodsId());
										startActivity(intent);
										
									}
								});

								BitmapHelp.getBitmapUtils(getActivity()).display(holder.img_goods_img , bean.getGoodsThumb());
								holder.tv_goods_oldprice.setText(bean.getMarketPrice() + "元");
								// Strikes through the market price so it reads as the old price
								// beside the shop price.
								holder.tv_goods_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
								holder.tv_goods_name.setText(bean.getGoodsName());
								holder.tv_goods_price.setText(bean.getShopPrice());
								holder.tv_goods_nums.setText(bean.getBuyNumber());
								return convertView;
							}

							class Holder{
								ImageView img_goods_img;
								TextView tv_goods_oldprice , tv_goods_name , tv_goods_price , tv_goods_nums;
							}
						};						
						adapter_beans.setbeans(goods);
						adapter_beans.notifyDataSetChanged();
						refreshInfo();
						// Setting a new adapter puts the list back at the top, so the selection
						// below moves it to the newly loaded page.
						list_shopping.setAdapter(adapter_beans);
						// Jumps to the first item of the page just loaded; e.g. startIndex 2 with
						// 25 goods gives 20 <= 25, so row 20 is selected.
						if(startIndex*10 <= goods.size()){
							list_shopping.setSelection((startIndex)*10);
						}else{
							// Taken when fewer goods are held than the page start; e.g. startIndex
							// 3 with 25 goods selects (3-1)*10+1 = 21.
							list_shopping.setSelection((startIndex -1)*10 +1);
						}
						
					
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the list keeps whatever it showed before.
					e.printStackTrace();
				}

			}

			@Override
			public void onAsyncPerExecute() {

			}

			@Override
			public void onAsyncNetworkDisconnect() {
				// Only the dialog is closed here; the paging state is left as it was.
				pd.dismiss();
			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				pd.dismiss();
				// Undoes the increment made by onLoadMore so the next load-more asks for the same
				// page again; e.g. page 3 fails and startIndex goes back to 2.
				if(startIndex != 0){
					startIndex--;
				}
				showToast("请求失败，请稍后重试！");
				refreshInfo();
			}

			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

			}
		}, sign, catId, pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// "All goods" drops every filter and reloads page 0 with no sign, which also refetches the
		// categories, and resets the first tab's label.
		case R.id.tv_allGoods:
			listdata.clear();
			listitem.clear();
			goods.clear();
			sign = null;
			startIndex = 0;
			getGoodsData(null , null , null);
			catId = null;
			tv_type1.setText("全部");
			popupwindow.dismiss();
			break;
		// Each tab first closes the other two popups, then toggles its own: it closes it if
		// showing, otherwise builds a fresh one and drops it 5px below the tab.
		case R.id.tv_type1:
			if(popupwindow_num!=null &&popupwindow_num.isShowing()){
				popupwindow_num.dismiss();
			}
			if(popupwindow_price!=null &&popupwindow_price.isShowing()){
				popupwindow_price.dismiss();;
			}
			if(popupwindow!=null &&popupwindow.isShowing()){
				popupwindow.dismiss();
				// The grid of subcategories is hidden along with the popup so it starts hidden on
				// the next open.
				gridview.setVisibility(View.GONE);
			}else{
				typePopupWindowView();
				popupwindow.showAsDropDown(v,0,5);
			}
			break;
		case R.id.tv_type2:
			if(popupwindow_num!=null &&popupwindow_num.isShowing()){
				popupwindow_num.dismiss();
			}
			if(popupwindow!=null &&popupwindow.isShowing()){
				popupwindow.dismiss();
				gridview.setVisibility(View.GONE);
			}
			if(popupwindow_price!=null &&popupwindow_price.isShowing()){
				popupwindow_price.dismiss();;
			}else{
				pricePopupWindowView();
				popupwindow_price.showAsDropDown(v, 0, 5);
			}
			break;
		case R.id.tv_type3:
			if(popupwindow!=null &&popupwindow.isShowing()){
				popupwindow.dismiss();
				gridview.setVisibility(View.GONE);
			}
			if(popupwindow_price!=null &&popupwindow_price.isShowing()){
				popupwindow_price.dismiss();;
			}
			if(popupwindow_num!=null &&popupwindow_num.isShowing()){
				popupwindow_num.dismiss();
			}else{
				numsPopupWindowView();
				popupwindow_num.showAsDropDown(v,0,5);
			}
			break;
		default:
			break;
		}
	}


	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public int Dp2Px(Context context, float dp) {
		// Rounds to the nearest pixel: at density 1.5, 40dp gives 40*1.5+0.5 = 60.5, which
		// truncates to 60px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Estimates the pixel height of all rows without measuring them; with 2 rows, density 2 and a
	 * 1px divider it is 2*(80+1) = 162, and 0 with no adapter.
	 */
	public int getListHeight(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;

		if (listAdapter == null) {
			totalHeight = 0;
		}else{	
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// 每项按固定40dp计算
				totalHeight += Dp2Px(getActivity().getApplicationContext(), 40) + listView.getDividerHeight();
			}
		}
		return totalHeight;
	}

	/**
	 * Builds the full-screen category popup: top-level categories on the left, and their children
	 * in a grid filled by secWindowView when a row is tapped.
	 */
	public void typePopupWindowView(){
		View customView = getActivity().getLayoutInflater().inflate(R.layout.list_shopping_type, null,false);
		list = (ListView) customView.findViewById(R.id.listview);
		gridview = (GridView) customView.findViewById(R.id.gridview);
		tv_allGoods = (TextView) customView.findViewById(R.id.tv_allGoods);
		tv_allGoods.setOnClickListener(this);
		View grid = customView.findViewById(R.id.gridview);
		android.view.ViewGroup.LayoutParams lp=grid.getLayoutParams();
		// One 40dp row per top-level category plus one more; e.g. 5 categories at density 2 gives
		// 6*80 = 480px.
		lp.height = (listitem.size()+1)*Dp2Px(context, 40);
		grid.setLayoutParams(lp);


		adapter = new BaseAdapter<CatsBean>(getActivity()) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_shopping_type_item, null);
					holder.tv_item = (TextView) convertView.findViewById(R.id.tv_type);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.tv_item.setText(listitem.get(position).getCategoryName());
				holder.tv_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped row turns white with no arrow, and every other shown row turns
						// gray with an arrow. The grid is then filled with that category's children.
						gridview.setVisibility(View.VISIBLE);
						for(int i = 0 ; i < list.getChildCount() ; i++){
							TextView tview = (TextView) list.getChildAt(i);
							// A ListView holds views only for visible rows, so the child index
							// plus the first visible position gives the adapter position of that
							// row.
							if(list.getFirstVisiblePosition() + i == position){
								tview.setBackgroundResource(R.color.white);
								tview.setCompoundDrawables(null, null, null, null);
							}else{
								Drawable nav_up = getResources().getDrawable(R.drawable.arrow2); 
								nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
								tview.setCompoundDrawables(null, null, nav_up, null);
								tview.setBackgroundResource(R.color.gray);
							}
						}
						// Fills the grid with the children of the tapped top-level category.
						secWindowView(listitem.get(position).getCategoryId());
					}
				});
				return convertView;
			}
			class Holder{
				TextView tv_item;
			}
		};
		adapter.setbeans(listitem);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
		popupwindow = new PopupWindow(customView , ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT);
		
		// Touches that reach the background close the popup and clear the reference, so the next
		// tap on the first tab builds a new one; returning false leaves the event unconsumed.
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupwindow!=null && popupwindow.isShowing()){
					popupwindow.dismiss(); 
					gridview.setVisibility(View.GONE);
					popupwindow=null;	
				}
				return false;
			}
		});
	}

	/**
	 * Builds the price-sort popup a third of the screen wide and as tall as its two rows; the
	 * option list is cleared first so reopening does not add the rows again.
	 */
	public void pricePopupWindowView(){
		listpriceitem.clear();
		listpriceitem.add("价格从低到高");
		listpriceitem.add("价格从高到低");
		View customView = getActivity().getLayoutInflater().inflate(R.layout.list_shopping_type3, null,false);
		listprice = (ListView) customView.findViewById(R.id.listview_type3);
		DisplayMetrics dm = new DisplayMetrics();        
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);               
		screenWidth  =dm.widthPixels;
		adapter_price = new BaseAdapter<String>(getActivity()) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_shopping_type3_item, null);
					holder.tv_item = (TextView) convertView.findViewById(R.id.tv_num);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.tv_item.setText(listpriceitem.get(position));
				holder.tv_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_type2.setText(listpriceitem.get(position));
						// The first option sends sign "1" and the second "2"; onRefresh then
						// reloads from page 0 and keeps the current catId.
						if(position == 0){
							sign = "1";
						}else{
							sign = "2";
						}
						onRefresh();
						popupwindow_price.dismiss();
					}
				});
				return convertView;
			}
			class Holder{
				TextView tv_item;
			}
		};
		adapter_price.setbeans(listpriceitem);
		adapter_price.notifyDataSetChanged();
		listprice.setAdapter(adapter_price);
		popupwindow_price = new PopupWindow(customView ,  screenWidth/3 ,getListHeight(listprice));
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(popupwindow_price!=null && popupwindow_price.isShowing()){
					popupwindow_price.dismiss(); 
					popupwindow_price=null;	
				}
				return false;
			}
		});

	}

	/**
	 * Same as the price popup but for sales, sending sign "3" for the first option and "4" for the
	 * second.
	 */
	public void numsPopupWindowView(){
		listnumitem.clear();
		listnumitem.add("销量从低到高");
		listnumitem.add("销量从高到低");
		View customView = getActivity().getLayoutInflater().inflate(R.layout.list_shopping_type3, null,false);
		listnum = (ListView) customView.findViewById(R.id.listview_type3);
		DisplayMetrics dm = new DisplayMetrics();        
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);               
		screenWidth  =dm.widthPixels;
		adapter_num = new BaseAdapter<String>(getActivity()) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_shopping_type3_item, null);
					holder.tv_item = (TextView) convertView.findViewById(R.id.tv_num);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.tv_item.setText(listnumitem.get(position));
				holder.tv_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_type3.setText(listnumitem.get(position));
						if(position == 0){
							sign = "3";
						}else{
							sign = "4";
						}
						onRefresh();
						popupwindow_num.dismiss();
					}
				});
				return convertView;
			}
			class Holder{
				TextView tv_item;
			}
		};
		adapter_num.setbeans(listnumitem);
		adapter_num.notifyDataSetChanged();
		listnum.setAdapter(adapter_num);
		popupwindow_num = new PopupWindow(customView ,  screenWidth/3 ,getListHeight(listnum));
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(popupwindow_num!=null && popupwindow_num.isShowing()){
					popupwindow_num.dismiss(); 
					popupwindow_num=null;	
				}
				return false;
			}
		});

	}

	/**
	 * Collects the categories whose parentId equals the given id; the names array lines up index
	 * for index with data, so a grid position picks both the label and the id.
	 */
	public void secWindowView(String parentId){
		List<CatsBean> dat = new ArrayList<CatsBean>();
		for(int i = 0 ; i <  listdata.size() ; i++){
			if(parentId.equals(listdata.get(i).getParentId()))
				dat.add(listdata.get(i));
		}
		final String[] ars=new String[dat.size()];
		for(int i = 0 ; i < dat.size() ; i++){
			ars[i] = dat.get(i).getCategoryName();
		}
		final List<CatsBean> data = dat;
		ArrayAdapter<String> gridAdapter=new ArrayAdapter<String>(getActivity(),R.layout.list_shopping_type2_item,R.id.tv_type2_item,ars);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_type1.setText(ars[position]);
				catId = data.get(position).getCategoryId();
				// Picking a subcategory sets sign to "1", the same code the first price option
				// sends, and reloads page 0 for that category.
				sign = "1";
				onRefresh();
				popupwindow.dismiss();
			}
		});
	}
	/**
	 * Closes whichever of the three popups is showing and hides the subcategory grid.
	 */
	public void exitWindow(){
		if(popupwindow_num!=null &&popupwindow_num.isShowing()){
			popupwindow_num.dismiss();
		}
		if(popupwindow_price!=null &&popupwindow_price.isShowing()){
			popupwindow_price.dismiss();;
		}
		if(popupwindow!=null &&popupwindow.isShowing()){
			popupwindow.dismiss();
			gridview.setVisibility(View.GONE);
		}
	}
	
	
	
	private void showLoginDialog(){
        // The dialog reports its result by posting a message to this handler; success opens the
        // cart with a slide-in animation.
        final LoginDialog loginDialog = new LoginDialog(getActivity(), new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                // A login opens the cart and a failed login is reported.
                case LoginDialog.SUCCESS:
                	startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                	getActivity().overridePendingTransition(R.anim.in_from_right , R.anim.out_to_left);
                break;
                case LoginDialog.FAILURE:
                	ToastUtil.defaultToast(context, "登录失败，请稍后重试！");
                	break;
                }

            }
        });
        loginDialog.show();

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh: restarts at page 0 with the current filters and sends no page number.
	 */
	@Override
	public void onRefresh() {
		startIndex = 0;
		goods.clear();
		getGoodsData(sign , catId , null);
	}

	@Override
	public void onLoadMore() {
		// Increments before the request, so the first load-more sends "1"; onAsyncFailed undoes
		// the increment on failure.
		startIndex++;
		getGoodsData(sign , catId ,startIndex+"");
	}

	/**
	 * Called after every finished request so neither the pull-down nor the load-more indicator is
	 * left spinning, and stamps the time of the last update.
	 */
	private void refreshInfo() {
		list_shopping.stopLoadMore();
		list_shopping.stopRefresh();
		list_shopping.setRefreshTime(time());
	}
	
	private String time() {
		// A new formatter per call, giving local time as year-month-day hours:minutes:seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	

}
