package com.ixrorix.qcjlb.shop;

import static com.ixrorix.qcjlb.TestSupport.open;
import static com.ixrorix.qcjlb.TestSupport.rows;
import static com.ixrorix.qcjlb.TestSupport.text;
import static com.ixrorix.qcjlb.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.GoodsDetailActivity;
import com.ixrorix.qcjlb.activity.HomeActivity;
import com.ixrorix.qcjlb.activity.MyOrderActivity;
import com.ixrorix.qcjlb.activity.ShoppingCartActivity;
import com.ixrorix.qcjlb.bean.GoodsBean;
import com.ixrorix.qcjlb.fragment.ShoppingFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** What the shop tests share: a logged-in user, screens, texts, and orders and addresses made through the stand-in. */
final class Shop {
    private static final AtomicLong UID = new AtomicLong(9_000_000);

    private Shop() {
    }

    /** Stores a fresh user as LoginActivity does after a login; returns the uid. */
    static String login() {
        TestSupport.startBackend();
        return TestSupport.storeUser(String.valueOf(UID.incrementAndGet()), "张三").id;
    }

    static void click(View view) {
        view.performClick();
        waitUntil(() -> true);
    }

    /** The first visible view under root whose text is text. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views under root with the given id, in order. */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Posts a form to the stand-in as the app does. */
    static JsonObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Adds an address in Jinan as the user's default; returns its id. */
    static String address(String uid) throws Exception {
        return address(uid, "370000", "370100", "370102", "0");
    }

    /** Adds an address in the given regions (isDefault "0" makes it the default; a user's first one always is). */
    static String address(String uid, String provinceId, String cityId, String countyId, String isDefault) throws Exception {
        return post("/101.1/address_insertaddress", "uid", uid, "name", "张三", "mobile", "13912345678", "provinceId", provinceId,
                "cityId", cityId, "countyId", countyId, "address", "经十路1号", "zipcode", "250000", "isDefault", isDefault)
                .getAsJsonObject("data_info").get("adressId").getAsString();
    }

    /** Orders number of goodsId to the user's address; the order gets the given status (paid ones through the stand-in's table). */
    static String order(String uid, String goodsId, int number, String status) throws Exception {
        String data = "[{\"shopId\":\"1\",\"addressId\":\"" + address(uid) + "\",\"shopGoods\":[{\"goodsId\":\"" + goodsId
                + "\",\"goodsNum\":\"" + number + "\"}]}]";
        String orderSn = post("/101.1/order_insertOrderByCart", "uid", uid, "data", data, "bill", "0").get("data_info").getAsString();
        Backend.where("orders", "orderSn", orderSn).forEach(line -> line.addProperty("orderStatus", status));
        return orderSn;
    }

    /** The goods of the list's row i. */
    static GoodsBean goodsAt(ListView list, int i) {
        return (GoodsBean) list.getAdapter().getItem(i + list.getHeaderViewsCount());
    }

    static GoodsDetailActivity goods(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodsId", goodsId);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        waitUntil(() -> !text(detail, R.id.tv_goodsName).isEmpty() && !detail.pd.isShowing());
        return detail;
    }

    /** My orders on the given tab, once the orders have loaded. */
    static MyOrderActivity myOrders(int pager) {
        MyOrderActivity mine = open(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("pager", pager));
        waitUntil(() -> ((ViewPager) mine.findViewById(R.id.viewpager)).getAdapter() != null);
        return mine;
    }

    /** The pay dialog that AlipayThread's answer opens. */
    static AlertDialog payDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String status(String orderSn) {
        return Backend.find("orders", "orderSn", orderSn).get("orderStatus").getAsString();
    }

    /** The cart screen holding the goods, put in the cart through the stand-in. */
    static ShoppingCartActivity cart(String uid, String... goodsIds) throws Exception {
        for (String goodsId : goodsIds) {
            post("/101.1/shoppingcart_insertShoppingCart", "uid", uid, "goodsId", goodsId);
        }
        ShoppingCartActivity cart = open(ShoppingCartActivity.class);
        waitUntil(() -> views(cart.findViewById(R.id.expandable_list), R.id.checkbox).size() == goodsIds.length);
        return cart;
    }

    static byte[] get(String path) throws Exception {
        return new URL("http://127.0.0.1:" + Backend.PORT + path).openStream().readAllBytes();
    }

    /** The shop tab as the user opens it from the home screen, its first page loaded. */
    static ShoppingFragment shopTab() {
        login();
        HomeActivity home = open(HomeActivity.class);
        click(home.findViewById(R.id.iv_tab2));
        ShoppingFragment shop = (ShoppingFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        waitUntil(() -> rows((ListView) shop.getView().findViewById(R.id.list_shopping)) == 10);
        return shop;
    }

    static void sortByPriceDown(ShoppingFragment shop) {
        click(shop.getView().findViewById(R.id.tv_type2));
        ListView prices = (ListView) ShoppingFragment.popupwindow_price.getContentView().findViewById(R.id.listview_type3);
        click(prices.getAdapter().getView(1, null, prices));
        ListView list = (ListView) shop.getView().findViewById(R.id.list_shopping);
        waitUntil(() -> rows(list) == 10 && "899".equals(goodsAt(list, 0).getShopPrice()));
    }
}
