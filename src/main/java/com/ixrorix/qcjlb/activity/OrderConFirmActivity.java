/*
 * Shows the cart items handed over in the intent, loads the user's default shipping address, and
 * prices the order as a goods subtotal plus a postage rate picked by the address region. It then
 * lets the user choose an invoice type, creates the order on the server, confirms it and starts an
 * Alipay payment thread. When that thread reports success or failure, the selected cart entries
 * are deleted and a result dialog is shown. The fields list_type, address, fee, moneySum, ifPay
 * and orderSn64 carry state between these steps. getSelectedNumPrice must run before refresh,
 * because refresh reads the regional sums it fills.
 */
package com.ixrorix.qcjlb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyAdapter;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.bean.CartBean;
import com.ixrorix.qcjlb.bean.OrderBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.config.alipay.AliPayConfig;
import com.ixrorix.qcjlb.config.alipay.AlipayThread;
import com.ixrorix.qcjlb.config.alipay.PayResult;
import com.ixrorix.qcjlb.dialog.ConFirmAndCancelDialog;
import com.ixrorix.qcjlb.dialog.ListViewJustWithTextViewDialog;
import com.ixrorix.qcjlb.interfaces.ConFirmAndCancelListener;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;
import com.ixrorix.qcjlb.util.MobileUtil;
import com.ixrorix.qcjlb.util.ViewUtil;
import com.ixrorix.qcjlb.util.network.JsonBeanUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks, the activity receives the chosen invoice text from the invoice dialog
 * through data and Alipay outcomes through the pay callbacks. It also receives the add/cancel
 * answers of the no-address prompt through confirm and cancel.
 */
public class OrderConFirmActivity extends BaseActivity implements View.OnClickListener, SingleDataReturnListener<String>, AlipayThread.AliPayStatusListener, ConFirmAndCancelListener<AddressBean> {
    private MyAdapter adapter = null;
    /**
     * One inner list per group of the expandable list. Each child map holds its CartBean under the
     * key "child", and every loop in this class reads that key.
     */
    private List<List<Map<String, CartBean>>> list_type = new ArrayList<List<Map<String, CartBean>>>();
    private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    private ExpandableListView myExpandableListView = null;
    private LinearLayout layout_address;
    private TextView confirm_num_price, need_bill_tv, address_detail_tv,
            address_mobile_tv, address_name_tv, ems_fee_tv,
            count_money_with_ems_tv, address_detailer_tv;
    private LinearLayout bill_title_layout;
    /**
     * Amount passed to Alipay: the rounded goods subtotal plus the rounded postage. It is set only
     * in refresh, so it stays 0 until an address is shown.
     */
    private Double moneySum = 0.00;
    /**
     * Postage totals for the three regions, summed per selected item as quantity times that item's
     * regional price. getSelectedNumPrice resets them to zero before each pass.
     */
    private Double citySum = 0.00;
    private Double provinceSum = 0.00;
    private Double countrySum = 0.00;
    private int sign = 0;
    /**
     * Current shipping address. payNow refuses to submit while it is null, and getSubmitData reads
     * its id without a null check.
     */
    private AddressBean address;
    private EditText order_bill_title_et;
    private static final int SEL_ADDRESS = 777;// 选择地址
    /**
     * True until the server returns an order number. After that, payNow skips order creation and
     * pays the stored orderSn64 directly, so retrying a failed payment reuses the same order.
     */
    private Boolean ifPay = true;// 是否需要先从服务器获取订单号
    private String orderSn64 = "";// 回调之后的订单号
    /**
     * Rounds to at most two decimals and drops trailing zeros, e.g. 27.0 becomes "27" and 3.14159
     * becomes "3.14". The US symbols keep the decimal separator a dot, which Double.parseDouble
     * needs whatever the device locale is.
     */
    private DecimalFormat df = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Postage for the current address, chosen in refresh and sent as the "postage" parameter.
     */
    private Double fee = 0.0;
    private BitmapUtils bitmapUtils;
    /**
     * Both buffers are filled by getSubmitData and only ever appended to. They become the Alipay
     * subject and body text.
     */
    private StringBuffer goodsNames = new StringBuffer();// 支付宝商品标题
    private StringBuffer goodsDetail = new StringBuffer();// 支付宝商品描述

    /**
     * Invoice type sent to the server: "0" means none, "2" personal, "1" company. Any value other
     * than "0" makes the invoice title mandatory in payNow.
     */
    private String bill = "0";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm_activity);
        getSupportActionBar().hide();
        getMyActionBar(context, "订单确认");

        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_loading);

        // initView must run first: it loads the cart extras and computes the regional postage sums
        // that refresh later reads.
        this.initView();

        this.getAddress();

    }

    // 获取地址
    private void getAddress() {
        // Asks the server for the user's default address. The progress dialog is dismissed in both
        // callbacks, and a JSON parse error is only printed, leaving the screen unchanged.
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("versionCode",
                AppInfo.getVersionCode(context) + "");
        params.addBodyParameter("biaoshi", "android");
        params.addBodyParameter("uid", UserBean.getUserInfo(context).id);
        pd.show();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://shop.example:8080/101.1/address_selUserDefaultAddress", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        showToast("获取收货地址失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> data) {
                        pd.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(data.result);
                            // "0001" is the success code checked for every server reply in this
                            // class. Any other code shows the server's data_info text as the
                            // message.
                            if ("0001".equals(jsonObject.getString("result"))) {// 成功状态
                                // data_info is turned into a string before the check, so a JSON
                                // null arrives as text. When it fails the check, address stays
                                // null and the screen keeps its layout defaults.
                                if (MobileUtil.isNotNull("" + jsonObject.get("data_info"))) {
                                    JSONObject dataObject = jsonObject
                                            .getJSONObject("data_info");
                                    address = (AddressBean) JsonBeanUtil.bean4Json(
                                            dataObject, AddressBean.class);
                                    refresh(address);
                                }
                            } else {// 失败状态
                                showToast(jsonObject.getString("data_info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 刷新数据
    private void refresh(AddressBean address) {
        // A null address shows placeholders everywhere and leaves fee and moneySum unchanged;
        // cancel relies on this to clear the display.
        if (address == null) {
            address_detail_tv.setText("暂无");// 地址信息
            address_detailer_tv.setText("暂无");
            address_mobile_tv.setText("暂无");// 手机号
            address_name_tv.setText("姓名:暂无");// 收货人姓名
            confirm_num_price.setText("暂无");
        } else {
            // Copies the address id into the id field, so both hold the same value before the bean
            // is used.
            address.setId(address.getAdressId());
            // 地址base
            address_detail_tv.setText(address.getProvinceName() + "\t"
                    + address.getCityName()
                    + "\t"
                    + ("null".equals(address.getCountyName())
                    || address.getCountyName() == null
                    || address.getCountyName().isEmpty() ? "" : address
                    .getCountyName()));
            // 详细地址
            address_detailer_tv.setText(address.getAddress());
            // 手机号
            address_mobile_tv.setText(address.getMobile());// 手机号
            // 收货人姓名
            address_name_tv.setText("收货人：" + address.getName());
            // The postage tier is picked by substring match: a city-name match gives the city
            // rate, otherwise a province-name match gives the province rate, otherwise the
            // nationwide rate applies. The sums used here were computed by the last
            // getSelectedNumPrice call, not by the call below.
            if (address.getCityName().contains("济南")) {// 如果是市区
                ems_fee_tv.setText(df.format(citySum) + "元");
                fee = citySum;
            } else if (address.getProvinceName().contains("山东")) {
                ems_fee_tv.setText(df.format(provinceSum) + "元");
                fee = provinceSum;
            } else {
                ems_fee_tv.setText(df.format(countrySum) + "元");// ems邮费
                fee = countrySum;
            }
            // Example: two selected items at 10.5 with a city price of 3 each give a subtotal of
            // 21 and a fee of 6, so the screen shows "27元". Formatting the fee first keeps the
            // total at two decimals.
            this.moneySum = this.getSelectedNumPrice()
                    + Double.parseDouble(df.format(fee));
            count_money_with_ems_tv.setText("总额（含运费）：" + df.format(moneySum)
                    + "元");// 设置购物总额（含运费）
        }
    }

    /**
     * Runs on create and again after every RESULT_OK from a child screen. It re-reads the intent
     * extras, rebuilds the adapter and recomputes the subtotal and regional sums, so later price
     * math always uses fresh values.
     */
    private void initView() {
        img_setting_return = (ImageView) findViewById(R.id.img_setting_return);
        img_setting_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 101 tells the caller the user backed out of confirmation.
                OrderConFirmActivity.this.setResult(101);
                finish();
            }
        });
        myExpandableListView = (ExpandableListView) this
                .findViewById(R.id.expandable_list);
        myExpandableListView.setGroupIndicator(null);
        layout_address = (LinearLayout) this
                .findViewById(R.id.layout_address);
        this.layout_address.setOnClickListener(this);
        this.confirm_num_price = (TextView) this
                .findViewById(R.id.confirm_num_price);
        this.need_bill_tv = (TextView) this.findViewById(R.id.need_bill_tv);
        bill_title_layout = (LinearLayout) findViewById(R.id.bill_title_layout);
        address_detail_tv = (TextView) this
                .findViewById(R.id.address_detail_tv);
        address_mobile_tv = (TextView) this
                .findViewById(R.id.address_mobile_tv);
        address_name_tv = (TextView) this.findViewById(R.id.address_name_tv);
        ems_fee_tv = (TextView) this.findViewById(R.id.ems_fee_tv);
        count_money_with_ems_tv = (TextView) this
                .findViewById(R.id.count_money_with_ems_tv);
        // 详细的地址信息
        address_detailer_tv = (TextView) this
                .findViewById(R.id.address_detailer_tv);
        // 发票抬头
        order_bill_title_et = (EditText) this
                .findViewById(R.id.order_bill_title_et);
        // These casts are unchecked: the extras must hold exactly these nested list/map shapes. If
        // an extra is absent, groups becomes null and the size check below fails.
        groups = (List<Map<String, String>>) getIntent().getSerializableExtra(
                "groups");
        this.sign = 0;
        // 取出子数据
        list_type = (List<List<Map<String, CartBean>>>) getIntent()
                .getSerializableExtra("list_type");
        adapter = new MyAdapter(getApplicationContext(), groups, list_type);
        myExpandableListView.setAdapter(adapter);
        if (adapter != null && groups.size() != 0) {
            // Expands every group, so all items are visible before ViewUtil.setListViewHeight
            // runs.
            for (int ii = 0; ii < groups.size(); ii++) {
                myExpandableListView.expandGroup(ii);
            }
        }
        ViewUtil.setListViewHeight(myExpandableListView);
        // Shows only the goods subtotal; the total including postage goes to
        // count_money_with_ems_tv in refresh.
        this.confirm_num_price.setText(this.getSelectedNumPrice() + "元");// 设置价钱
    }

    /**
     * 选择是否需要发票
     */
    public void selIfNeedBill(View view) {
        // The three options come from string resources. data() compares the chosen text against
        // these same resources, so the two must stay in step.
        List<String> data = new ArrayList<String>();
        data.add(getString(R.string.bill_no_need));
        data.add(getString(R.string.bill_need_person));
        data.add(getString(R.string.bill_need_company));
        // The activity itself is passed as the listener, and the chosen string comes back through
        // data(String).
        ListViewJustWithTextViewDialog<String> dialog = //
                new ListViewJustWithTextViewDialog<String>(context, this, "是否需要发票", data) {

                    @Override
                    public DialogAdapter getAdapter() {
                        return new DialogAdapter() {

                            @Override
                            public View getView(int position,
                                                View convertView, ViewGroup parent) {
                                UI ui;
                                // Recycles rows: a row view is inflated once and its TextView is
                                // cached in the tag for later reuse.
                                if (convertView == null) {
                                    ui = new UI();
                                    convertView = LayoutInflater
                                            .from(OrderConFirmActivity.this.context)
                                            .inflate(
                                                    R.layout.dialog_list_view_just_with_text_view_item,
                                                    null);
                                    ui.content = (TextView) convertView
                                            .findViewById(R.id.content);
                                    convertView.setTag(ui);
                                } else {
                                    ui = (UI) convertView.getTag();
                                }

                                ui.content.setText(data.get(position));

                                return convertView;
                            }

                            class UI {
                                TextView content;
                            }
                        };
                    }

                };
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address:// 选择地址
                Intent intent = new Intent(this, AddressActivity.class);
                // The current address is sent along only when one exists. The reply arrives in
                // onActivityResult under SEL_ADDRESS.
                if (address != null) {
                    intent.putExtra("entity", address);
                }
                startActivityForResult(intent, SEL_ADDRESS);
                break;
            default:
                break;
        }
    }

    // 提交订单
    public void payNow(View view) {
        // Checks run in order: an address must exist, then an invoice title is required when an
        // invoice was chosen. Only then does payment proceed.
        if (this.address == null) {
            // Offers to add an address. Choosing "add" reaches confirm(), and choosing "cancel"
            // reaches cancel(), through this activity as the listener.
            new ConFirmAndCancelDialog<AddressBean>(context, this, "提示", "您还没有收货地址呢，\n赶紧去添加一个吧。", "添加", "取消",
                    null).show();
        } else if (!"0".equals(bill) && order_bill_title_et.getText().toString().trim().length() == 0) {
            showToast("请填写您的发票抬头。");
        } else {
            // The first successful call creates the order on the server. Later calls, such as the
            // retry button in payFail, skip straight to Alipay with the saved number.
            if (ifPay) {// 从服务器获得订单号
                String data = null;
                try {
                    data = this.getSubmitData().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // data stays null only when building the JSON threw, in which case nothing is
                // sent.
                if (data == null) {
                    showToast("对不起，发生错误啦。");
                } else {
                    HttpUtils httpUtils = new HttpUtils();
                    final RequestParams params = new RequestParams();
                    params.addBodyParameter("data", data);
                    params.addBodyParameter("versionCode",
                            AppInfo.getVersionCode(context) + "");
                    params.addBodyParameter("biaoshi", "android");
                    params.addBodyParameter("uid",
                            UserBean.getUserInfo(context).id);
                    // The postage sent is the fee chosen by the last refresh. It is 0 if no
                    // address was ever shown, but payNow already requires an address.
                    params.addBodyParameter("bill", bill);
                    params.addBodyParameter("postage", this.fee + "");
                    if (!"0".equals(bill)) {
                        params.addBodyParameter("invoiceTitle", order_bill_title_et.getText().toString().trim());
                    }
                    this.pd.show();
                    httpUtils.send(HttpRequest.HttpMethod.POST,
                            "http://shop.example:8080/101.1/order_insertOrderByCart", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    pd.dismiss();
                                    showToast("支付失败");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    pd.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                responseInfo.result);
                                        // On success, data_info holds the new order number. It is
                                        // stored and ifPay is cleared before the confirmation
                                        // step, so a later tap cannot create a second order.
                                        if (jsonObject.getString("result")
                                                .equals("0001")) {
                                            String orderSn = (String) jsonObject
                                                    .get("data_info");
                                            ifPay = false;
                                            orderSn64 = orderSn;
                                            orderConfirm(orderSn64);
                                        } else {
                                            if (jsonObject.has("data_info")) {
                                                showToast(jsonObject.getString("data_info"));
                                            } else {
                                                showToast("支付异常，请稍后重试");
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            } else {
                // Reuses the stored order number and the current moneySum, so the amount paid
                // follows the latest address and postage.
                String orderInfo = AliPayConfig.getOrderInfo(
                        goodsNames.toString(), goodsDetail.toString(), df.format(moneySum), orderSn64);
                // The thread reports back through paySuccess, payFail or payWaiting2Confirm on
                // this activity.
                AlipayThread thread = new AlipayThread(orderInfo, this,
                        OrderConFirmActivity.this);
                thread.start();
            }
        }
    }

    // 订单确认
    private void orderConfirm(final String orderSn) {
        // Confirms the created order on the server, and starts the payment only when that
        // succeeds. On failure the server's data_info message is shown and ifPay stays false, so
        // the next tap pays the same order directly.
        OrderBean.orderConfirm(context, new MyAsyncTask.IAsyncListener() {
            @Override
            public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
                try {
                    showToast(jsonObject.getString("data_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {

            }

            @Override
            public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
                String orderInfo = AliPayConfig.getOrderInfo(goodsNames.toString(), goodsDetail.toString(), df.format(moneySum),
                        orderSn);
                AlipayThread thread = new AlipayThread(orderInfo, OrderConFirmActivity.this, OrderConFirmActivity.this);
                thread.start();
            }

            @Override
            public void onAsyncPerExecute() {

            }

            @Override
            public void onAsyncNetworkDisconnect() {

            }
        }, orderSn);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, the screen is rebuilt first. A SEL_ADDRESS result carries the picked address as a
        // Serializable "entity". Any other request code, such as 10011 from the add-address
        // screen, reloads the default address from the server.
        if (resultCode == RESULT_OK) {
            this.initView();
            if (requestCode == SEL_ADDRESS) {
                this.address = (AddressBean) data.getSerializableExtra("entity");
                // A null entity leaves the previous address on screen, since the rebuild above
                // does not touch the address views.
                if (this.address != null) {
                    this.refresh(address);
                }
            } else {
                this.getAddress();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel, the same "entity" key carries a boolean flag instead. When it is true,
            // the default address is fetched again. If none is found, the prompt to add one is
            // shown.
            if (requestCode == SEL_ADDRESS && data != null) {
                if (data.getBooleanExtra("entity", false)) {
                    HttpUtils httpUtils = new HttpUtils();
                    final RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("versionCode",
                            AppInfo.getVersionCode(context) + "");
                    params.addBodyParameter("biaoshi", "android");
                    params.addBodyParameter("uid",
                            UserBean.getUserInfo(context).id);
                    pd.show();
                    httpUtils.send(HttpRequest.HttpMethod.POST,
                            "http://shop.example:8080/101.1/address_selUserDefaultAddress", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error,
                                                      String msg) {
                                    pd.dismiss();
                                    showToast("请求失败，请稍后重试。");
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> data) {
                                    pd.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                data.result);
                                        if ("0001".equals(jsonObject
                                                .getString("result"))) {// 成功状态
                                            if (MobileUtil.isNotNull(""
                                                    + jsonObject.get("data_info"))) {
                                                JSONObject dataObject = jsonObject
                                                        .getJSONObject("data_info");
                                                address = (AddressBean) JsonBeanUtil.bean4Json(dataObject, AddressBean.class);
                                                refresh(address);
                                            } else {
                                                new ConFirmAndCancelDialog<AddressBean>(OrderConFirmActivity.this.context, OrderConFirmActivity.this, //
                                                        "提示", "您还没有收货地址呢，\n赶紧去添加一个吧。", "添加", "取消", null).show();
                                            }
                                        } else {// 失败状态
                                            showToast(jsonObject
                                                    .getString("data_info"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        }
    }

    // 购物车选中得商品的金额小计
    private Double getSelectedNumPrice() {
        // Resets the regional sums so repeated calls do not add up. Only items flagged selected
        // count. A null quantity counts as 0, and a non-numeric quantity would make
        // Integer.valueOf throw.
        this.citySum = 0.00;
        this.provinceSum = 0.00;
        this.countrySum = 0.00;
        Double sum = 0.00;
        for (int i = 0; i < list_type.size(); i++) {
            List<Map<String, CartBean>> childs = list_type.get(i);
            for (int ii = 0; ii < childs.size(); ii++) {
                CartBean cart = childs.get(ii).get("child");
                if (cart.isSelected()) {
                    String num = cart.getNums();
                    Double price = cart.getPrice();
                    Double cityprice = cart.getCityPrice();
                    Double proprice = cart.getProvincePrice();
                    Double countryprice = cart.getCountryPrice();
                    // Example: a quantity of "3" at price 2.5 adds 7.5 to the subtotal, and 3
                    // times each regional price to that region's sum.
                    sum += Integer.valueOf(num == null ? "0" : num) * price;
                    this.citySum += Integer.valueOf(num == null ? "0" : num)
                            * cityprice;
                    this.provinceSum += Integer.valueOf(num == null ? "0" : num)
                            * proprice;
                    this.countrySum += Integer.valueOf(num == null ? "0" : num)
                            * countryprice;
                }
            }
        }
        // Formatting and parsing rounds the subtotal to two decimals, e.g. 7.499999 becomes 7.5.
        return Double.parseDouble(df.format(sum));
    }

    // 获取提交订单时需要的数据
    private JSONArray getSubmitData() throws JSONException {
        // Builds one JSON object per group, holding shopId, addressId and a shopGoods array of
        // goodsId/goodsNum pairs. Example:
        // [{"shopId":"s1","addressId":..,"shopGoods":[{"goodsId":"g1","goodsNum":"2"}]}].
        JSONArray jsonAry = new JSONArray();
        for (int i = 0; i < list_type.size(); i++) {
            JSONObject shopObject = new JSONObject();
            List<Map<String, CartBean>> childs = list_type.get(i);
            JSONArray shopGoodsAry = new JSONArray();
            String shopId = null;
            for (int ii = 0; ii < childs.size(); ii++) {
                CartBean cart = childs.get(ii).get("child");
                JSONObject shopGoodsObject = new JSONObject();
                shopGoodsObject.put("goodsId", cart.getGoodsId());
                shopGoodsObject.put("goodsNum", cart.getNums());
                // A group's shopId is the last non-null shopId among its children, and stays null
                // if none has one.
                if (cart.getShopId() != null) {
                    shopId = cart.getShopId();
                }
                shopGoodsAry.put(shopGoodsObject);
                // 拼接商品的名称和描述
                this.goodsNames.append(cart.getPartname() + " ");
                this.goodsDetail.append(cart.getPartname() + " "
                        + cart.getPrice() + " 。");

            }
            shopObject.put("shopId", shopId);
            // Needs a non-null address; payNow checks this before calling.
            shopObject.put("addressId", address.getAdressId());// 收货地址
            shopObject.put("shopGoods", shopGoodsAry);
            jsonAry.put(shopObject);
        }
        return jsonAry;
    }

    /**
     * Receives the text chosen in the selIfNeedBill dialog. Any text that matches neither the "no
     * invoice" nor the "personal" resource is treated as a company invoice ("1").
     */
    public void data(String selected) {// 是否需要发票的列表中被点击之后回调
        this.need_bill_tv.setText("发票：" + selected);// 确定点之后，改变显示的状态
        if (getString(R.string.bill_no_need).equals(selected)) {// 不需要
            bill_title_layout.setVisibility(View.GONE);
            bill = "0";
        } else if (getString(R.string.bill_need_person).equals(selected)) {// 需要个人
            bill_title_layout.setVisibility(View.VISIBLE);
            bill = "2";
        } else {// 公司
            bill_title_layout.setVisibility(View.VISIBLE);
            bill = "1";
        }
    }

    @Override
    public void paySuccess(PayResult payResult) {
        // The selected cart entries are deleted before the dialog appears, on success and on
        // failure alike.
        this.removeShopping();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        View view = OrderConFirmActivity.this.getLayoutInflater().inflate(
                R.layout.pay_succeed, null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.show();
        Button lookOrderBtn = (Button) view.findViewById(R.id.btn_lookOrder);
        lookOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConFirmActivity.this,
                        MyOrderActivity.class);
                // The "pager" extra picks which page the order list opens on: 2 here after
                // success, and 1 from the failure dialog.
                intent.putExtra("pager", 2);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void payFail(PayResult payResult) {
        // The cart entries are removed even though payment failed, since the order already exists
        // on the server and can be paid again later.
        this.removeShopping();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        View view = OrderConFirmActivity.this.getLayoutInflater().inflate(
                R.layout.pay_failed, null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.show();
        Button checkOrderBtn = (Button) view.findViewById(R.id.btn_checkOrder);
        Button payReBtn = (Button) view.findViewById(R.id.btn_payre);
        checkOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConFirmActivity.this,
                        MyOrderActivity.class);
                intent.putExtra("pager", 1);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        payReBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries payment. Because ifPay is false by now, payNow goes straight to Alipay
                // with the saved order number.
                payNow(v);
                dialog.dismiss();
            }
        });
    }

    // 删除购物车中的数据
    private void removeShopping() {
        // Joins the ids of the selected items with a trailing comma, e.g. "12,15,". Nothing is
        // sent when no item is selected.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list_type.size(); i++) {
            List<Map<String, CartBean>> childs = list_type.get(i);
            for (int ii = 0; ii < childs.size(); ii++) {
                CartBean cart = childs.get(ii).get("child");
                if (cart.isSelected()) {
                    sb.append(cart.getId() + ",");
                }
            }
        }
        if (sb.length() != 0) {
            // Every listener method is empty, so the delete result, including any failure, is
            // ignored.
            CartBean.delCart(context, new MyAsyncTask.IAsyncListener() {
                @Override
                public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
                }

                @Override
                public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
                }

                @Override
                public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
                }

                @Override
                public void onAsyncPerExecute() {
                }

                @Override
                public void onAsyncNetworkDisconnect() {
                }
            }, sb.toString(), UserBean.getUserInfo(context).id);
        }
    }

    @Override
    public void payWaiting2Confirm(PayResult payResult) {

    }

    @Override
    public void confirm(AddressBean item) {
        // Opens the add-address screen under request code 10011. On RESULT_OK, onActivityResult
        // then reloads the default address from the server.
        startActivityForResult(new Intent(this, AddAddressActivity.class), 10011);
    }

    @Override
    public void cancel(AddressBean item) {
        // Clearing the address and refreshing shows the placeholders, and payNow will prompt again
        // on the next tap.
        this.address = null;
        this.refresh(address);
    }

}
