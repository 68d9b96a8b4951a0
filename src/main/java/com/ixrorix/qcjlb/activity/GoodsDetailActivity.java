/*
 * Shows one product's detail page: onCreate checks connectivity, adds an inflated header to a
 * pull-to-refresh list and requests the product by the goodsId extra. The detail callback fills
 * the price, stock and description views, builds one CartBean for the product and an adapter for
 * its comments, then chains a second request whose images go to GoodsBannerFragment. The buttons
 * read the shared user and cart fields: ordering needs a logged-in user and a loaded cart, and a
 * successful login relaunches this screen with the same goodsId. Pull-to-refresh and any return
 * from a started activity rerun the same request chain.
 */
package com.ixrorix.qcjlb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.ImageGridViewAdapter;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.CartBean;
import com.ixrorix.qcjlb.bean.CommentBean;
import com.ixrorix.qcjlb.bean.GoodsBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.fragment.GoodsBannerFragment;
import com.ixrorix.qcjlb.interfaces.OnAdapterClickInterface;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask.IAsyncListener;
import com.ixrorix.qcjlb.widget.MyGridView;
import com.ixrorix.qcjlb.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callbacks this class implements, only the list refresh and the view click methods do
 * work; the banner item and adapter click methods are empty.
 */
@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends BaseActivity implements XListView.IXListViewListener,
        OnClickListener, GoodsBannerFragment.IAdItemOnClickedListener,
        OnAdapterClickInterface {

    /**
     * Its header holds every product view and its rows are the comments, so the product info
     * scrolls together with the comments.
     */
    private XListView list_goodsdetail;
    private BaseAdapter<CommentBean> adapter;
    /**
     * Shared with the adapter through setbeans, so clearing it in onRefresh also empties the
     * adapter's data.
     */
    private List<CommentBean> list = new ArrayList<CommentBean>();
    private Button btn_addgwc, btn_nowbuy;
    private LinearLayout layout_img;
    private GoodsBannerFragment bannerFragment;
    /**
     * Refilled in place by getDetailImg and handed to the banner fragment.
     */
    private List<BannerBean> banners = new ArrayList<BannerBean>();
    private TextView tv_buyNumber, tv_price, tv_oldprice, tv_goodsNumber,
            tv_goodsDesc,tv_goodsName,tv_goodsBrief,tv_commit_title;
    /**
     * Stays null until a detail response has been parsed; buyNow shows an error toast instead of
     * ordering while it is null.
     */
    private CartBean cart;
    private TextView tv_goodsdetail_url;
    /**
     * Read from the launching intent and passed to every request, to the add-to-cart call and to
     * the relaunch after login.
     */
    private String goodsId = null;
    /**
     * Address of the rich detail page, null until a detail response has been parsed; the
     * detail-link click checks it before opening WebViewActivity.
     */
    private String url = null;
    private ImageGridViewAdapter img_adapter;
    /**
     * Order structure for OrderConFirmActivity: entry i of list_type holds the items of shop i in
     * groups, each item wrapped in a map under the key "child".
     */
    private List<List<Map<String, CartBean>>> list_type = new ArrayList<List<Map<String, CartBean>>>();
    private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    /**
     * Never null once onCreate has run; an id of "0" marks that no user is logged in.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        user=UserBean.getUserInfo(context);
        if(user==null){
            user=new UserBean();
            user.id="0";
        }

        // Offline, only the no_wifi layout is set: no views are bound and no request is made.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            setContentView(R.layout.no_wifi);
            myToast("网络未连接，请稍后重试！");
        } else {
            setContentView(R.layout.goodsdetail_activity);
            // The header is inflated without a parent, so its views must be looked up through
            // mView rather than the activity's findViewById.
            View mView = getLayoutInflater().inflate(
                    R.layout.goodsdetail_head, null);
            goodsId = getIntent().getStringExtra("goodsId");
            // initView has to run before addHeaderView because it assigns list_goodsdetail.
            initView(mView);
            list_goodsdetail.addHeaderView(mView);
            getListData();
        }
        // The action bar is set up in both branches, offline included.
        getMyActionBar(this, "商品详情", 1, true);
    }

    /**
     * The list and the two buttons come from the activity layout, all other views from the header
     * v.
     */
    @SuppressWarnings("deprecation")
    public void initView(View v) {
        bannerFragment = new GoodsBannerFragment();
        bannerFragment.setAdItemOnClickedListener(this);

        // The banner container is made square: its height is set to the screen width, so a
        // 1080-pixel-wide screen gets a 1080-pixel-high banner.
        WindowManager pingmu = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int pwidth = pingmu.getDefaultDisplay().getWidth();// 屏幕宽度

        View fragment_banner_layout= v.findViewById(R.id.fragment_banner_layout);
        LayoutParams lp=fragment_banner_layout.getLayoutParams();
        lp.height=pwidth;
        fragment_banner_layout.setLayoutParams(lp);

        // The fragment is placed inside the header; commit is asynchronous, and the fragment only
        // receives images later, through refreshView in getDetailImg.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_banner_layout, bannerFragment).commit();

        list_goodsdetail = (XListView) findViewById(R.id.list_goodsdetail);
        // Pull-down refresh is on and load-more is off, since all comments arrive in the single
        // detail response; onLoadMore is empty.
        list_goodsdetail.setPullRefreshEnable(true);
        list_goodsdetail.setPullLoadEnable(false);
        list_goodsdetail.setXListViewListener(this);

        btn_addgwc = (Button) findViewById(R.id.btn_addgwc);
        btn_nowbuy = (Button) findViewById(R.id.btn_nowbuy);
        btn_nowbuy.setOnClickListener(this);
        btn_addgwc.setOnClickListener(this);

        layout_img = (LinearLayout) v.findViewById(R.id.layout_img);
        layout_img.setOnClickListener(this);

        tv_oldprice = (TextView) v.findViewById(R.id.tv_oldprice);
        tv_price = (TextView) v.findViewById(R.id.tv_price);

        tv_goodsNumber = (TextView) v.findViewById(R.id.tv_goodsNumber);

        tv_goodsdetail_url = (TextView) v.findViewById(R.id.tv_goodsdetail_url);
        tv_goodsdetail_url.setOnClickListener(this);

        tv_buyNumber = (TextView) v.findViewById(R.id.tv_buyNumber);
        tv_goodsDesc = (TextView) v.findViewById(R.id.tv_goodsDesc);
        tv_goodsName = (TextView) v.findViewById(R.id.tv_goodsName);
        tv_goodsBrief = (TextView) v.findViewById(R.id.tv_goodsBrief);
        tv_commit_title = (TextView) v.findViewById(R.id.tv_commit_title);

        // The market price is struck through so it reads as the former price next to the shop
        // price.
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void getListData() {
        // The progress dialog shown here is dismissed in the success callback of getDetailImg,
        // which this request triggers after it finishes, or when either request fails.
        pd.show();
        // On success the views are filled, and getDetailImg is then called after the try block, so
        // the banner request follows whether or not parsing succeeded; on failure or disconnect it
        // is not called.
        GoodsBean.getGoodsDetail(this, new IAsyncListener() {
            @Override
            public void onAsyncSucceed(int requsetCode, JSONObject result) {

                try {
                    JSONObject object = result.getJSONObject("data_info");
                    JSONObject obj = object.getJSONObject("info");
                    // Both prices are shown with the yuan suffix 元 appended to the raw string.
                    tv_oldprice.setText(obj.getString("marketPrice") + "元");
                    url=obj.getString("goodsXdescUrl");
                    tv_price.setText(obj.getString("shopPrice") + "元");
                    tv_buyNumber.setText("已有"+obj.getString("buyNumber")+"人购买");
                    // Stock goes through Integer.parseInt, so "12" shows as 12, while "12.0"
                    // throws NumberFormatException, which the JSONException handler below does not
                    // catch.
                    tv_goodsNumber.setText("库存："+Integer.parseInt(obj.getString("goodsNumber"))+"件");
                    tv_goodsName.setText(obj.getString("goodsName"));
                    // The cart entry stands for one unit of this product, preselected, with id 0;
                    // buyNow sends it to the order screen as is.
                    cart=new CartBean();
                    cart.setSelected(true);
                    cart.setId(0);
                    cart.setImg(obj.getString("goodsThumb"));
                    cart.setNums("1");
                    cart.setPartname(obj.getString("goodsName"));
                    cart.setGoodsId(obj.getString("goodsId"));
                    String price = obj.getString("shopPrice");
                    cart.setPrice(Double.valueOf(price == null ? "0.0" : price));
                    cart.setShopId(obj.getString("sId"));
                    cart.setShopName(obj.getString("shopName"));
                    // The city, province and country shipping fees are parsed as doubles; a
                    // non-numeric value throws NumberFormatException.
                    cart.setCityPrice(Double.parseDouble(obj.getString("shippingFeeCity")));
                    cart.setProvincePrice(Double.parseDouble(obj.getString("shippingFeeProvince")));
                    cart.setCountryPrice(Double.parseDouble(obj.getString("shippingFeeCountry")));
                    tv_goodsBrief.setText(obj.getString("goodsBrief"));
                    // goodsDesc holds HTML markup and is rendered with Html.fromHtml.
                    tv_goodsDesc.setText(Html.fromHtml(obj.getString("goodsDesc")));
                    // A missing "commit" key throws JSONException, which skips the comment list
                    // but still ends the refresh in the handler below.
                    JSONArray arr = object.getJSONArray("commit");
                    if (!"[]".equals(arr)&&arr.length()>0) {
                        for (int i = 0; i < arr.length(); i++) {
                            CommentBean bean = new CommentBean();
                            JSONObject json = arr.getJSONObject(i);
                            bean.setContent(json.getString("content"));
                            bean.setName(json.getString("nickname"));
                            bean.setDate(json.getString("createTime"));
                            bean.setLv(json.getString("score"));
                            // The image value, when non-empty, is a comma-separated list of image
                            // addresses that getView splits into a grid.
                            if (json.getString("image") != null&&!json.getString("image").isEmpty()) {
                                bean.setImg(json.getString("image"));
                            }
                            list.add(bean);
                        }
                        // A new adapter is created on every successful load with comments and
                        // replaces the list's adapter below.
                        adapter = new BaseAdapter<CommentBean>(GoodsDetailActivity.this) {
                            @SuppressWarnings("deprecation")
                            @Override
                            public View getView(int position, View convertView,
                                    ViewGroup parent) {
                                CommentBean bean = this.beans.get(position);
                                Holder yh;
                                // Rows are recycled: a new row inflates its views once and keeps
                                // them in a Holder tag, and a reused row reads them back from the
                                // tag.
                                if (convertView == null) {
                                    yh = new Holder();
                                    convertView = LayoutInflater.from(
                                            GoodsDetailActivity.this).inflate(
                                            R.layout.goodsdetail_list_item,
                                            null);
                                    yh.gv_image = (MyGridView) convertView
                                            .findViewById(R.id.gv_image);
                                    yh.lv1 = (ImageView) convertView
                                            .findViewById(R.id.img_lv1);
                                    yh.lv2 = (ImageView) convertView
                                            .findViewById(R.id.img_lv2);
                                    yh.lv3 = (ImageView) convertView
                                            .findViewById(R.id.img_lv3);
                                    yh.lv4 = (ImageView) convertView
                                            .findViewById(R.id.img_lv4);
                                    yh.lv5 = (ImageView) convertView
                                            .findViewById(R.id.img_lv5);
                                    yh.name = (TextView) convertView
                                            .findViewById(R.id.tv_name);
                                    yh.content = (TextView) convertView
                                            .findViewById(R.id.tv_content);
                                    yh.date = (TextView) convertView
                                            .findViewById(R.id.tv_date);
                                    convertView.setTag(yh);
                                } else {
                                    yh = (Holder) convertView.getTag();
                                }
                                yh.date.setText(bean.getDate());
                                yh.content.setText(bean.getContent());
                                yh.name.setText(bean.getName());
                                // A score of "1" to "5" fills that many level icons and clears the
                                // others, which matters for recycled rows; "3", for example, fills
                                // lv1 to lv3 and clears lv4 and lv5. Any other score changes no
                                // icon, so a recycled row keeps its earlier icons.
                                if ("1".equals(bean.getLv())) {
                                    yh.lv1.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv2.setImageDrawable(null);
                                    yh.lv3.setImageDrawable(null);
                                    yh.lv4.setImageDrawable(null);
                                    yh.lv5.setImageDrawable(null);
                                }else if("2".equals(bean.getLv())){
                                    yh.lv1.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv2.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv3.setImageDrawable(null);
                                    yh.lv4.setImageDrawable(null);
                                    yh.lv5.setImageDrawable(null);
                                }else if("3".equals(bean.getLv())){
                                    yh.lv1.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv2.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv3.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv4.setImageDrawable(null);
                                    yh.lv5.setImageDrawable(null);
                                }else if("4".equals(bean.getLv())){
                                    yh.lv1.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv2.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv3.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv4.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv5.setImageDrawable(null);
                                }else if("5".equals(bean.getLv())){
                                    yh.lv1.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv2.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv3.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv4.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                    yh.lv5.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.level));
                                }
                                // The image string is split on commas, so "a.jpg,b.jpg" gives a
                                // two-cell grid; each bind makes a new grid adapter whose click
                                // interface is this activity.
                                if(bean.getImg()!=null&&!"".equals(bean.getImg())){
                                    List<String> listb = new ArrayList<String>();
                                    String[] sourceStrArray = bean.getImg().split(",");
                                    for (int y = 0; y < sourceStrArray.length; y++) {
                                        listb.add(sourceStrArray[y]);
                                    }
                                    yh.gv_image.setVisibility(View.VISIBLE);
                                    img_adapter = new ImageGridViewAdapter(
                                            GoodsDetailActivity.this, listb, GoodsDetailActivity.this);
                                    yh.gv_image.setAdapter(img_adapter);
                                }else{
                                    // The grid is hidden for comments without images so a recycled
                                    // row does not show the previous row's pictures.
                                    yh.gv_image.setVisibility(View.GONE);
                                }

                                return convertView;
                            }

                            class Holder {
                                TextView content, date, name;
                                ImageView lv1, lv2, lv3, lv4, lv5;
                                MyGridView gv_image;
                            }
                        };
                        // The beans are set and the refresh header is stopped before the adapter
                        // is attached to the list.
                        adapter.setbeans(list);
                        adapter.notifyDataSetChanged();
                        getRefreshInfo();
                        list_goodsdetail.setAdapter(adapter);
                    }else{
                        // With no comments the comment title view is made visible and the list
                        // gets no adapter, leaving only the header.
                        tv_commit_title.setVisibility(View.VISIBLE);
                        getRefreshInfo();
                        list_goodsdetail.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getRefreshInfo();
                }
                getDetailImg();
            }

            @Override
            public void onAsyncPerExecute() {
            }

            @Override
            public void onAsyncNetworkDisconnect() {
                // Both failure paths dismiss pd and end the pull-refresh state, so the header does
                // not stay in its refreshing state.
                pd.dismiss();
                getRefreshInfo();
            }

            @Override
            public void onAsyncFailed(int requsetCode, JSONObject result) {
                pd.dismiss();
                getRefreshInfo();
            }

            @Override
            public void onAsyncEndExecute(int requestCode, JSONObject result) {
            }
        }, goodsId);
    }


    /**
     * Second half of the load chain, called only from the detail success callback; pd is dismissed
     * on every outcome.
     */
    public void getDetailImg() {
        GoodsBean.getGoodsDetailImg(context, new IAsyncListener() {
            @Override
            public void onAsyncSucceed(int requsetCode,
                    JSONObject result) {
                pd.dismiss();
                try {
                    JSONArray arr = result.getJSONArray("data_info");
                    // Banners are replaced only when the array is non-empty; an empty array leaves
                    // the fragment with its earlier images.
                    if (!"[]".equals(arr)&&arr.length()>0) {
                        // Cleared before refilling so a refresh does not stack a second copy of
                        // every image.
                        banners.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            BannerBean bean = new BannerBean();
                            JSONObject json = arr.getJSONObject(i);
                            bean.setContent(json.getString("description"));
                            bean.setCorver_img(json.getString("goodsImg"));
                            banners.add(bean);
                        }
                        // The fragment receives the shared banners list itself.
                        bannerFragment.refreshView(banners);
                    }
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
            public void onAsyncFailed(int requsetCode,
                    JSONObject result) {
                pd.dismiss();
            }

            @Override
            public void onAsyncEndExecute(int requestCode,
                    JSONObject result) {
            }
        }, goodsId);
    }

    @Override
    public void onRefresh() {
        // The comment list is cleared before reloading so the refreshed comments replace the old
        // ones; banners are cleared inside getDetailImg.
        list.clear();
        getListData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code.
        getListData();
    }
    @Override
    public void onLoadMore() {
    }

    /**
     * Ends both the pull-refresh and load-more states and sets the header's refresh time; the
     * detail request calls it on every outcome.
     */
    private void getRefreshInfo() {
        list_goodsdetail.stopLoadMore();
        list_goodsdetail.stopRefresh();
        list_goodsdetail.setRefreshTime(time());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nowbuy:
                // An id of "0" means no logged-in user, so the login dialog is shown instead of
                // ordering.
                if("0".equals(user.id)){
                    showLoginDialog();
                }else{
                    buyNow(null);
                }
                break;
            case R.id.btn_addgwc:
                if("0".equals(user.id)){
                    showLoginDialog();
                }else{
                    // Sends only the user id, re-read from UserBean.getUserInfo, and goodsId; the
                    // disconnect callback is empty, so no message appears then.
                    GoodsBean.add2Cart(context, new IAsyncListener() {
                        @Override
                        public void onAsyncSucceed(int requsetCode,
                                                   JSONObject result) {
                            showToast("您已成功添加到购物车！");
                        }

                        @Override
                        public void onAsyncPerExecute() {
                        }

                        @Override
                        public void onAsyncNetworkDisconnect() {
                        }

                        @Override
                        public void onAsyncFailed(int requsetCode,
                                                  JSONObject result) {
                            try {
                                // On failure the server's data_info text is shown; a missing key
                                // throws JSONException, which is only printed.
                                if(result.getString("data_info")!=null){
                                    showToast(result.getString("data_info"));
                                }else{
                                    showToast("添加失败，请稍后重试");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAsyncEndExecute(int requestCode,
                                                      JSONObject result) {
                        }
                    }, UserBean.getUserInfo(context).id,goodsId);
                }
                break;
            case R.id.tv_goodsdetail_url:
                // Opens the detail page only once url has been loaded and is non-empty; otherwise
                // a toast is shown.
                if (url != null&&!url.isEmpty()) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    myToast("暂无图文详情");
                }
                break;
        }
    }

    /**
     * Banner taps do nothing on this screen.
     */
    @Override
    public void onItemClicked(View view, int position,
            BannerBean bannerBean) {

    }

    /**
     * Receives clicks from the comment image grids through ImageGridViewAdapter and does nothing
     * with them.
     */
    @Override
    public void onClick(int position, int id, boolean visible) {
    }

    /**
     * Builds a one-shop, one-item order: groups becomes [{group: shop name}] and list_type becomes
     * [[{child: cart}]], so group 0 pairs with item list 0. Both lists are cleared first so
     * repeated taps do not pile up entries.
     */
    public void buyNow(View view) {
        if(cart == null){
            showToast("对不起，好像出错啦。");
        } else {
            list_type.clear();
            groups.clear();
            Map<String, String> group = new HashMap<String, String>();
            group.put("group", cart.getShopName());
            groups.add(group);

            List<Map<String, CartBean>> child = new ArrayList<Map<String, CartBean>>();
            Map<String, CartBean> childData = new HashMap<String, CartBean>();
            childData.put("child", cart);
            child.add(childData);
            list_type.add(child);

            Intent intent = new Intent(this, OrderConFirmActivity.class);
            intent.putExtra("groups", (Serializable) groups);
            intent.putExtra("list_type", (Serializable) list_type);
            startActivity(intent);
        }
    }
    /**
     * The Handler is created on the UI thread, so handleMessage runs there.
     */
    private void showLoginDialog() {
        final LoginDialog loginDialog = new LoginDialog(GoodsDetailActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Other message codes are ignored.
                    case LoginDialog.SUCCESS:
                        // After a login the screen relaunches itself with the same goodsId and
                        // finishes, so the new onCreate reads the newly stored user.
                        Intent intent=new Intent(GoodsDetailActivity.this,GoodsDetailActivity.class);
                        intent.putExtra("goodsId", goodsId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                        finish();
                        break;
                    case LoginDialog.FAILURE:
                        ToastUtil.defaultToast(context, "登录失败，请稍后重试！");
                        break;
                }
            }
        });
        loginDialog.show();
    }
}
