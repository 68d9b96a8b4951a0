/*
 * Shows the signed-in user's shopping cart as an expandable list, with one group per shop and one
 * row per cart item. The user can check items, change quantities, delete checked items or send
 * them to order confirmation. initData loads the cart from the server and fills the shared groups
 * and list_type lists, which the inner adapter reads directly. refreshData rebuilds the same lists
 * from a server answer and keeps items checked by cart id. Quantity and delete requests all pass
 * their answer to refreshData, and the bottom total is recomputed from the checked CartBean
 * objects.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lidroid.xutils.BitmapUtils;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CartBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask.IAsyncListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity implements OnClickListener,ConFirmAndCancelListener<String>{

	/**
	 * Image loader for the item photos; it is created in onCreate only when the network is
	 * available, so it stays null on the no-network layout.
	 */
	private BitmapUtils bitmapUtils;
	// 定义变量
	private MyAdapter adapter = null;
	// 定义临时List
	private List<List<Map<String, CartBean>>> list_type = new ArrayList<List<Map<String, CartBean>>>();
	// 组布局List
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	private ExpandableListView myExpandableListView = null;
	private UserBean user = null;// 用户实体
	private TextView tv_sumprice, tv_empty;// 底部合计，空购物车提示
	// 底部button
	private Button btn_pay,btn_del;// 支付和删除
	/**
	 * Keeps at most two decimals, rounding the rest, and Locale.US forces '.' as the separator so
	 * the formatted text can be parsed back with Double.parseDouble; for example 3 × 0.1 gives
	 * 0.30000000000000004, which formats as "0.3".
	 */
	private DecimalFormat df = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.US));// 格式化String
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// Without a network only the no_wifi layout is set, and initView and initData are skipped,
		// so the list fields stay null in this case.
		if(!CheckNetUtil.isNetworkAvailable(this)){
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		}else{
			setContentView(R.layout.shopping_cart_activity);
			user = UserBean.getUserInfo(this);
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_loading);//设置加载失败时显示的图片
			initView();// 初始化界面
			initData();// 初始化数据
		}
		getMyActionBar(context, "购物车");
	}

	private void initView() {
		myExpandableListView = (ExpandableListView)findViewById(R.id.expandable_list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		myExpandableListView.setGroupIndicator(null);
		// 底部价格View
		tv_sumprice = (TextView) findViewById(R.id.tv_sumprice);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_pay.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The cart can only be requested for a logged-in user with an id; otherwise only a toast
		// is shown and nothing is loaded.
		if(user != null && user.id != null){
			pd.show();
			CartBean.selCarts(ShoppingCartActivity.this, new IAsyncListener() {
				
				@Override
				public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
					pd.dismiss();
					// Both lists are cleared and refilled in place because the adapter holds these
					// same list objects; replacing them would leave the adapter showing stale data.
					// They are cleared only when the answer is there, so the shown list keeps its
					// rows until the adapter is told of the new ones.
					groups.clear();
					list_type.clear();
					try {
						JSONArray dataAry = jsonObject.getJSONArray("data_info");
						// An empty data_info array hides the list and shows the empty-cart hint.
						if("[]".equals(dataAry)|dataAry.length()<=0){
							tv_empty.setVisibility(View.VISIBLE);
							myExpandableListView.setVisibility(View.GONE);
						}else{
							Double sumPrice = 0.0;// 合计金额
							for (int i = 0; i < dataAry.length(); i++) {
								JSONObject shopObject = dataAry.getJSONObject(i);
								String shopName = shopObject.getString("shopName");
								// 创建组Map
								Map<String, String> map = new HashMap<String, String>();
								// 组名
								map.put("group", shopName);
								// 集合赋值组名
								groups.add(map);
								JSONArray shoppingCartsAry = shopObject.getJSONArray("shoppingCarts");
								// 创建子布局
								List<Map<String, CartBean>> child = new ArrayList<Map<String, CartBean>>();
								for (int ii = 0; ii < shoppingCartsAry.length(); ii++) {
									// 创建子布局Map
									Map<String, CartBean> childData = new HashMap<String, CartBean>();
									JSONObject cartObject = shoppingCartsAry.getJSONObject(ii);
									CartBean cart = new CartBean();
									// A full reload starts every item unchecked, which is why the
									// total below is reset to "0" rather than computed.
									cart.setSelected(false);
									cart.setId(cartObject.getInt("shoppingCartId"));// id
									cart.setImg(cartObject.getString("goodsImg"));// 图片
									String number = cartObject.getString("number");//数量
									cart.setNums(number);
									cart.setPartname(cartObject.getString("goodsName"));// 商品名称
									cart.setCityPrice(Double.parseDouble(cartObject.getString("shippingFeeCity")));// 市内的费用
									cart.setProvincePrice(Double.parseDouble(cartObject.getString("shippingFeeProvince")));//省际费用
									cart.setCountryPrice(Double.parseDouble(cartObject.getString("shippingFeeCountry")));//国际费用
									String price = cartObject.getString("goodsPrice");
									cart.setGoodsId(cartObject.getString("goodsId"));
									cart.setPrice(Double.valueOf(price==null?"0":price));
									int num=Integer.valueOf(number==null?"0":number);
									double pri=Double.valueOf(price==null?"0":price);
									sumPrice+=Double.parseDouble(df.format((num*pri)));
									cart.setShopId(cartObject.getString("shopId"));// 商店Id
									cart.setShopName(cartObject.getString("shopName"));// 名称
									// 子Map赋值
									childData.put("child", cart);
									// 集合赋值子布局
									child.add(childData);
								}
								// 综合子布局集合
								list_type.add(child);
							}
							// 显示总合计
							tv_sumprice.setText("0");
							// 如果adapter不为空，则执行刷新
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new MyAdapter(getApplicationContext(),
										groups, list_type);
								// 绑定adapter
								myExpandableListView.setAdapter(adapter);
								// 循环展开组列表
								if (adapter != null && groups.size() != 0) {
									// Groups are expanded only when the adapter is first bound;
									// later loads only notify the existing adapter.
									for (int ii = 0; ii < groups.size(); ii++) {
										myExpandableListView.expandGroup(ii);
									}
								}
							}
						}
					} catch (JSONException e) {
						// A missing or non-numeric field stops parsing here, and groups and
						// list_type keep whatever was added before it.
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
				}
				
				@Override
				public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
				}
			}, UserBean.getUserInfo(context).id);
		}else{
			showToast("请先登录");
		}
	}

	/**
	 * 刷新
	 */
	private void refreshData(JSONObject jsonObject){
		// The checked ids must be read before the lists are cleared, because the selection lives
		// only in the old CartBean objects.
		List<Integer> selectedIds =getSelectedCartsIds();
		groups.clear();
		list_type.clear();
		try {
			JSONArray dataAry = jsonObject.getJSONArray("data_info");
			// An empty answer also resets the total, since nothing can remain checked.
			if("".equals(dataAry)|dataAry.length()<=0){
				myExpandableListView.setVisibility(View.GONE);
				tv_empty.setVisibility(View.VISIBLE);
				tv_sumprice.setText("0");
			}else{
			for (int i = 0; i < dataAry.length(); i++) {
				JSONObject shopObject = dataAry.getJSONObject(i);
				String shopName = shopObject.getString("shopName");
				// 创建组Map
				Map<String, String> map = new HashMap<String, String>();
				// 组名
				map.put("group", shopName);
				// 集合赋值组名
				groups.add(map);
				JSONArray shoppingCartsAry = shopObject.getJSONArray("shoppingCarts");
				// 创建子布局
				List<Map<String, CartBean>> child = new ArrayList<Map<String, CartBean>>();
				for (int ii = 0; ii < shoppingCartsAry.length(); ii++) {
					// 创建子布局Map
					Map<String, CartBean> childData = new HashMap<String, CartBean>();
					JSONObject cartObject = shoppingCartsAry.getJSONObject(ii);
					CartBean cart = new CartBean();
					cart.setSelected(false);
					Integer id =cartObject.getInt("shoppingCartId");
					cart.setId(id);// id
					// 保留刷新前的选中状态
					for(Integer selectedId:selectedIds){
						if(selectedId.equals(id)){
							cart.setSelected(true);
						}
					}
					cart.setImg(cartObject.getString("goodsImg"));// 图片
					String number = cartObject.getString("number");//数量
					cart.setNums(number);
					cart.setPartname(cartObject.getString("goodsName"));// 商品名称
					cart.setGoodsId(cartObject.getString("goodsId"));
					String price = cartObject.getString("goodsPrice");
					cart.setPrice(Double.valueOf(price==null?"0":price));
					cart.setShopId(cartObject.getString("shopId"));// 商店Id
					cart.setShopName(cartObject.getString("shopName"));// 名称
					cart.setCityPrice(Double.parseDouble(cartObject.getString("shippingFeeCity")));// 市内的费用
					cart.setProvincePrice(Double.parseDouble(cartObject.getString("shippingFeeProvince")));//省际费用
					cart.setCountryPrice(Double.parseDouble(cartObject.getString("shippingFeeCountry")));//国际费用
					// 子Map赋值
					childData.put("child", cart);
					// 集合赋值子布局
					child.add(childData);
				}
				// 综合子布局集合
				list_type.add(child);
			}
			// 显示总合计
			tv_sumprice.setText(""+getSelectedNumPrice());
			// 如果adapter不为空，则执行刷新
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new MyAdapter(getApplicationContext(),
						groups, list_type);
				// 绑定adapter
				myExpandableListView.setAdapter(adapter);
				// 循环展开组列表
				if (adapter != null && groups.size() != 0) {
					for (int ii = 0; ii < groups.size(); ii++) {
						myExpandableListView.expandGroup(ii);
					}
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// 循环遍历list_map,获取选中的店鋪
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list_type.size(); i++) {
				List<Map<String, CartBean>> childs = list_type.get(i);
				// 循环店铺
				for (int ii = 0; ii < childs.size(); ii++) {
					CartBean cart = childs.get(ii).get("child");
					// 如果Selected==true，则加入集合中
					if (cart.isSelected()) {
						sb.append(cart.getId()+",");
					}
				}
			}
			if(sb.length()==0){
				showToast("您还没有选择要删除的商品。");
			}else{
				new ConFirmAndCancelDialog<String>(context, this, "删除商品", "确认删除该商品？", "确认", "取消", "").show();
			}
			break;
		case R.id.btn_pay:// 立即支付
			if(getSelectedCartsIds().size()==0){
				showToast("您还没有选择商品呢。");
			}else{
			// 循环遍历list_map,获取选中的店鋪
			// 创建list_type、groups临时集合
			List<List<Map<String, CartBean>>> list_type_ = new ArrayList<List<Map<String, CartBean>>>();
			// 存放组名
			List<Map<String, String>> groups_ = new ArrayList<Map<String, String>>();
			// Builds filtered copies for the order screen: only shops with at least one checked
			// item, and in each only its checked rows, with the same maps reused.
			for (int i = 0; i < list_type.size(); i++) {
				List<Map<String, CartBean>> childs = list_type.get(i);
				// 设置flag为false标志
				boolean flag = false;
				// 店铺名称
				String shopName = null;
				// 循环店铺
				for (int ii = 0; ii < childs.size(); ii++) {
					CartBean cart = childs.get(ii).get("child");
					// 如果selected==true，任意一个都将是true
					if (cart.isSelected()) {
						flag = true;
						shopName = cart.getShopName();// 赋值
						// The first checked item gives the shop name for the group, so the scan
						// can stop there.
						break;
					}
				}
				// 如果有一个选择，flag将变化为true,
				if (flag) {
					// 设置一个子集合，用来临时存储有选择的店铺
					List<Map<String, CartBean>> childs_ = new ArrayList<Map<String, CartBean>>();
					for (int iii = 0; iii < childs.size(); iii++) {
						Map<String, CartBean> childMap_ = childs.get(iii);
						CartBean cart = childMap_.get("child");
						if (cart.isSelected()) {
							childs_.add(childMap_);
						}

					}
					// 赋值list_type_
					list_type_.add(childs_);
					// 创建组Map
					Map<String, String> map = new HashMap<String, String>();
					// 组名
					map.put("group", shopName);
					// 集合赋值组名
					groups_.add(map);
				}
			}
			// 携带参数
			Intent intent_order = new Intent(this,
					OrderConFirmActivity.class);
			// 店铺名称
			intent_order.putExtra("groups", (Serializable) groups_);
			// 携带参数list
			intent_order.putExtra("list_type", (Serializable) list_type_);
				// 跳转
				startActivityForResult(intent_order, 100);
			}
			// Request code 100 is not checked on return; onActivityResult reloads the cart for any
			// result.
			break;
		default:
			break;
		}
	}

	/**
	 * 获取选择的商品合计价钱
	 * @return
	 */
	private Double getSelectedNumPrice(){
		// Sums quantity × price over every checked item in every shop and rounds it through df;
		// for example, 2 × 12.5 plus 1 × 3.333 gives 28.333, which is shown as 28.33.
		Double sum=0.0;
		for (int i = 0; i < list_type.size(); i++) {
			List<Map<String, CartBean>> childs = list_type.get(i);
			// 循环店铺
			for (int ii = 0; ii < childs.size(); ii++) {
				CartBean cart = childs.get(ii).get("child");
				// 如果Selected==true，则加入集合中
				if (cart.isSelected()) {
					String num = cart.getNums();
					Double price = cart.getPrice();
					sum+=Integer.valueOf(num==null?"0":num)*price;
				}
			}
		}
		return Double.parseDouble(df.format(sum));
	}
	
	/**
	 * 获取选择的购物车ID
	 * @return
	 */
	private List<Integer> getSelectedCartsIds(){
		// Returns the ids of checked items in list order, shop by shop; an empty cart or no
		// selection gives an empty list.
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list_type.size(); i++) {
			List<Map<String, CartBean>> childs = list_type.get(i);
			// 循环店铺
			for (int ii = 0; ii < childs.size(); ii++) {
				CartBean cart = childs.get(ii).get("child");
				// 如果Selected==true，则加入集合中
				if (cart.isSelected()) {
					ids.add(cart.getId());
				}
			}
		}
		return ids;
	}

	/**
	 * 重写ExpandableListView适配器，有三个基础方法,分别为：组的数量
	 * int getGroupCount(); 每个组的子项的数量 int getChildrenCount(int
	 * groupPosition); 组视图 View getGroupView(int groupPosition, boolean
	 * isExpanded, View convertView, ViewGroup parent); 子项的视图 View
	 * getChildView(int groupPosition, int childPosition, boolean isLastChild,
	 * View convertView, ViewGroup parent); 选中子项 boolean
	 * isChildSelectable(int groupPosition, int childPosition);
	 * 
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		/**
		 * The two list fields below are the activity's own lists, not copies, so clearing and
		 * refilling them in the activity changes what this adapter shows after
		 * notifyDataSetChanged.
		 */
		private LayoutInflater inflater;// 解释XML文件
		private List<Map<String, String>> group;// 组名
		private List<List<Map<String, CartBean>>> children;// 子布局

		public MyAdapter(Context context, List<Map<String, String>> group,
				List<List<Map<String, CartBean>>> children) {
			// 初始化“转载者”
			inflater = LayoutInflater.from(context);
			// 组数据
			this.group = group;
			// 子布局数据
			this.children = children;
		}

		/* 组的数量 */
		@Override
		public int getGroupCount() {
			return group.size();
		}

		/* 每个组的子项的数量 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Works because list_type gets exactly one child list for each entry added to groups.
			return children.get(groupPosition).size();
		}

		/* 获取组名 */
		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		/* 获取子项实体 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		/* 组ID */
		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are just positions, so they change when the lists are rebuilt.
			return groupPosition;
		}

		/* 子项ID */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/* 是否稳定ID? */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/* 组视图 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			ViewGroupHolder vh;
			// 初始化view
			if (convertView == null) {
				// A new row is inflated only when no recycled view is given; the holder stored as
				// its tag avoids repeated findViewById calls on reuse.
				view = newGroupView(parent);
				vh = new ViewGroupHolder(view);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewGroupHolder) view.getTag();
			}
			vh.title.setText(group.get(groupPosition).get("group").toString());
			view.setClickable(true);
			return view;
		}

		/* 创建组视图 */
		private View newGroupView(ViewGroup parent) {
			return inflater.inflate(R.layout.cart_group_title, parent, false);
		}

		/* 子项的视图 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			ViewChildHolder vh;
			if (convertView == null) {
				view = inflater
						.inflate(R.layout.cart_group_child, parent, false);
				vh = new ViewChildHolder(view);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewChildHolder) view.getTag();
			}
			// 得到相应的CartBean
			final CartBean bean = children.get(groupPosition).get(childPosition)
					.get("child");
			final EditText ed = vh.nums;
			vh.title.setText(bean.getPartname());// 名称
			vh.price.setText(bean.getPrice()+"");// 售价
			vh.nums.setText(bean.getNums());//数量
			// When loading fails, the image set in onCreate with configDefaultLoadFailedImage is
			// shown.
			bitmapUtils.display(vh.img_photo, bean.getImg());// 设置图片
			// 软盘回车键处理
			vh.nums.setImeOptions(EditorInfo.IME_ACTION_DONE);
			vh.nums.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean flag=false;
					// Only the Done key sends the typed quantity to the server; returning false
					// for other actions leaves them to the default handling.
					if(actionId == EditorInfo.IME_ACTION_DONE){
						pd.show();
						CartBean.updateCartNum(context, new IAsyncListener() {
							
							@Override
							public void onAsyncSucceed(int requestCode,
									JSONObject jsonObject) {
								pd.dismiss();
								refreshData(jsonObject);
								// Asks for the keyboard and then hides it from the field's window,
								// so it ends up closed after the new quantity is applied.
								InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
							    imm.showSoftInput(ed,InputMethodManager.SHOW_FORCED);
							    imm.hideSoftInputFromWindow(ed.getWindowToken(),0); 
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
							}
							
							@Override
							public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
								
							}
						}, bean.getId()+"",ed.getText().toString(),user.id);
						flag=true;
					}
					return flag;
				}
			});
			// 设置是否被选中
			vh.checkbox.setOnCheckedChangeListener(null);
			vh.checkbox.setChecked(bean.isSelected());
			// 设置选中事件监听器
			vh.checkbox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only the bean's flag changes; the total is then recomputed over all
							// checked beans.
							if (isChecked) {
								bean.setSelected(true);
							} else {
								bean.setSelected(false);
							}
							// 刷新合计金额
							tv_sumprice.setText(getSelectedNumPrice()+"");
						}
					});
			// The quantity is read from the field when the row is bound, and the plus and minus
			// handlers use that value; for example, 3 sends "4" on plus and "2" on minus.
			final Integer num=Integer.valueOf(vh.nums.getText().toString());
			// 加数量
			vh.img_addnum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CartBean.updateCartNum(context, new IAsyncListener() {
						
						@Override
						public void onAsyncSucceed(int requestCode,
								JSONObject jsonObject) {
							refreshData(jsonObject);
						}
						
						@Override
						public void onAsyncPerExecute() {
							pd.show();
						}
						
						@Override
						public void onAsyncNetworkDisconnect() {
							
						}
						
						@Override
						public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
							
						}
						
						@Override
						public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
							pd.dismiss();
						}
					}, bean.getId()+"",(num+1)+"",user.id);
				}
			});
			// 减数量
			vh.img_delnum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The minus button sends nothing when the quantity is 1 or less, so it never
					// asks for a quantity below 1.
					if(num>1){
					CartBean.updateCartNum(context, new IAsyncListener() {
											
											@Override
											public void onAsyncSucceed(int requestCode,
													JSONObject jsonObject) {
												refreshData(jsonObject);
											}
											
											@Override
											public void onAsyncPerExecute() {
												pd.show();
												
											}
											
											@Override
											public void onAsyncNetworkDisconnect() {
												
												
											}
											
											@Override
											public void onAsyncFailed(int requestCode,
													JSONObject jsonObject) {
												
											}
											
											@Override
											public void onAsyncEndExecute(int requestCode,
													JSONObject jsonObject) {
												pd.dismiss();
											}
										}, bean.getId()+"",(num-1)+"",user.id);
					}
				}
			});
			return view;
		}

		/* 设置子类是否可以选中这里只能是true */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 子 view 控件缓存器
		 */
		class ViewChildHolder {
			// 部分名称
			TextView title = null;
			// 售价
			TextView price = null;
			// 数量
			EditText nums =null;
			// 商品照片，减数量，加数量
			ImageView img_photo = null,img_delnum,img_addnum;
			// 是否选中Box
			CheckBox checkbox;

			/**
			 * Looks up the child row's widgets once so that recycled rows can reuse them through
			 * the view tag.
			 */
			public ViewChildHolder(View view) {
				title = (TextView) view.findViewById(R.id.childTo2);
				price = (TextView) view.findViewById(R.id.tv_price);
				nums = (EditText) view.findViewById(R.id.tv_nums);
				checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				img_photo = (ImageView) view.findViewById(R.id.img_photo);
				img_delnum = (ImageView)view.findViewById(R.id.img_delnum);
				img_addnum = (ImageView)view.findViewById(R.id.img_addnum);
			}
		}

		/**
		 * 组 view 控件缓存器
		 */
		class ViewGroupHolder {
			TextView title = null;

			public ViewGroupHolder(View view) {
				title = (TextView) view.findViewById(R.id.group_title);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initData();
	}


	@Override
	public void confirm(String t) {
		// 循环遍历list_map,获取选中的店鋪
		StringBuffer sb = new StringBuffer();
		// The dialog passes only a string, so the selection is read again from the current
		// CartBean flags.
		for (int i = 0; i < list_type.size(); i++) {
			List<Map<String, CartBean>> childs = list_type.get(i);
			// 循环店铺
			for (int ii = 0; ii < childs.size(); ii++) {
				CartBean cart = childs.get(ii).get("child");
				// 如果Selected==true，则加入集合中
				if (cart.isSelected()) {
					sb.append(cart.getId()+",");
				}
			}
		}
		if(sb.length()==0){
			showToast("您还没有选择要删除的商品。");
		}else{
			// Sends the comma-separated ids with the user id; on success refreshData keeps the
			// remaining checked items checked by id.
			CartBean.delCart(context, new IAsyncListener() {
				
				@Override
				public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
					refreshData(jsonObject);
					
				}
				
				@Override
				public void onAsyncPerExecute() {
					pd.show();
				}
				
				@Override
				public void onAsyncNetworkDisconnect() {
					
				}
				
				@Override
				public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
					
				}
				
				@Override
				public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
					pd.dismiss();
				}
			}, sb.toString(),user.id);
		}
	}
	@Override
	public void cancel(String t) {
		
	}
}
