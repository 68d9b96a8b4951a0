package com.ixrorix.qcjlb.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.bean.UserBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** What the shop tests share: a logged-in user, screens, texts, and orders and addresses made through the stand-in. */
final class Shop {
    private static final AtomicLong UID = new AtomicLong(System.currentTimeMillis() % 1_000_000 * 1000);

    private Shop() {
    }

    /** Stores a fresh user as LoginActivity does after a login; returns the uid. */
    static String login() {
        TestSupport.startBackend();
        UserBean user = new UserBean();
        user.id = String.valueOf(UID.incrementAndGet());
        user.mobile = "13912345678";
        user.username = "张三";
        UserBean.saveUserToDb(RuntimeEnvironment.getApplication(), user);
        return user.id;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that activity started last, as the user lands on it. */
    static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        TestSupport.waitUntil(() -> true);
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

    /** Adds an address in Jinan (the default when it is the user's first); returns its id. */
    static String address(String uid) throws Exception {
        return post("/101.1/address_insertaddress", "uid", uid, "name", "张三", "mobile", "13912345678", "provinceId", "370000",
                "cityId", "370100", "countyId", "370102", "address", "经十路1号", "zipcode", "250000", "isDefault", "0")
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
}
