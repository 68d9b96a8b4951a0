/*
 * The backend stand-in's paths for the shop (see Backend): goods, categories, cart, orders, comments,
 * addresses, regions and annual-inspection bookings. Tables: "categories" (categoryId, categoryName,
 * parentId), "goods" (goodsId, catId, color of its image, names, prices, stock goodsNumber, sales
 * buyNumber, sId, shopName, shippingFee*), "goods_images" (goodsId, color, description), "comments"
 * (id, goodsId, uid, nickname, content, score, createTime, image), "carts" (id, uid, goodsId, number),
 * "orders" (one row per line: id = orderId, orderSn, uid, goodsId, number, shopPrice, goodsAmount,
 * orderStatus 0 unpaid, 1 paid, 2 received, 3 reviewed, addTime in epoch seconds, and a copy of the
 * address and invoice), "addresses" (id, uid, name, mobile, provinceId, cityId, countyId, address,
 * zipcode, isDefault "0" = default: a user's first one, and the next one when it is deleted), "regions" (regionId, regionName, parentId "0" for provinces),
 * "inspection_services" (id, cid, cityName, name, mark, price), "inspection_orders". Failures carry
 * their text in data_info, where the app reads it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.array;
import static backend.Backend.find;
import static backend.Backend.image;
import static backend.Backend.insert;
import static backend.Backend.newest;
import static backend.Backend.ok;
import static backend.Backend.refuse;
import static backend.Backend.route;
import static backend.Backend.where;

final class ShopApi {
    private static final int PAGE = 10;

    private ShopApi() {
    }

    static void register() {
        route("/101.1/goods_selGoodsIndex", ShopApi::goodsList);
        route("/101.1/goods/goods_selgoods", req -> {
            JsonObject goods = find("goods", "goodsId", req.get("goodsId", ""));
            if (goods == null) {
                return refuse("0002", "商品不存在");
            }
            JsonObject data = new JsonObject();
            data.add("info", goodsJson(goods));
            List<JsonObject> comments = where("comments", "goodsId", goods.get("goodsId").getAsString());
            data.add("commit", array(newest(comments)));
            return ok(data);
        });
        route("/101.1/goods/goods_selorderimg", req -> {
            JsonArray images = new JsonArray();
            for (JsonObject row : where("goods_images", "goodsId", req.get("goodsId", ""))) {
                JsonObject img = new JsonObject();
                img.addProperty("description", row.get("description").getAsString());
                img.addProperty("goodsImg", image(row.get("color").getAsString()));
                images.add(img);
            }
            return ok(images);
        });
        route("/101.1/shoppingcart_insertShoppingCart", ShopApi::addToCart);
        route("/101.1/shoppingcart_selShoppingCart", req -> ok(cart(req.get("uid", ""))));
        route("/101.1/shoppingcart_updateShoppingCart", ShopApi::updateCart);
        route("/101.1/shoppingcart_delShoppingCart", req -> {
            String uid = req.get("uid", "");
            List<String> ids = List.of(req.get("ids", "").split(","));
            Backend.delete("carts", line -> line.get("uid").getAsString().equals(uid) && ids.contains(line.get("id").getAsString()));
            return ok(cart(uid));
        });
        route("/101.1/address_selUserDefaultAddress", req -> {
            for (JsonObject row : where("addresses", "uid", req.get("uid", ""))) {
                if ("0".equals(row.get("isDefault").getAsString())) {
                    return ok(addressJson(row));
                }
            }
            return ok("");
        });
        route("/101.1/address_seladdress", req -> {
            String uid = req.get("userId", "0");
            if ("0".equals(uid)) {
                return refuse("0002", "请先登录");
            }
            JsonArray list = new JsonArray();
            where("addresses", "uid", uid).forEach(row -> list.add(addressJson(row)));
            return ok(list);
        });
        route("/101.1/address_insertaddress", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("uid", req.get("uid", "0"));
            if (!fillAddress(row, req)) {
                return refuse("0002", "收货地址不完整");
            }
            insert("addresses", row);
            return ok(addressJson(row));
        });
        route("/101.1/address_updateaddress", req -> {
            JsonObject row = address(req.get("uid", ""), req.get("adressId", ""));
            if (row == null) {
                return refuse("0002", "收货地址不存在");
            }
            JsonObject changed = row.deepCopy();
            if (!fillAddress(changed, req)) {
                return refuse("0002", "收货地址不完整");
            }
            changed.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            return ok(addressJson(row));
        });
        route("/101.1/address_updateAddressByUidAndAdrsId", req -> {
            JsonObject row = address(req.get("uid", ""), req.get("addressId", ""));
            if (row == null) {
                return refuse("0002", "收货地址不存在");
            }
            Backend.delete("addresses", a -> a == row);
            List<JsonObject> rest = where("addresses", "uid", row.get("uid").getAsString());
            if ("0".equals(row.get("isDefault").getAsString()) && !rest.isEmpty()) {
                rest.get(0).addProperty("isDefault", "0");
            }
            return ok(null);
        });
        route("/101.1/region_selProvince", req -> ok(regions("0")));
        route("/101.1/region_selCity", req -> ok(regions(req.get("regionId", ""))));
        route("/101.1/region_selCounty", req -> ok(regions(req.get("regionId", ""))));
        route("/101.1/order_insertOrderByCart", ShopApi::createOrder);
        route("/101.1/order_selOrderByUid", req -> {
            JsonArray lines = new JsonArray();
            for (JsonObject line : where("orders", "uid", req.get("uid", ""))) {
                JsonObject out = new JsonObject();
                for (String key : new String[] {"orderSn", "orderStatus", "goodsName", "shopPrice", "goodsId", "shopId",
                        "addTime", "goodsAmount", "goodsThumb", "number"}) {
                    out.add(key, line.get(key));
                }
                out.add("orderId", line.get("id"));
                lines.add(out);
            }
            return ok(lines);
        });
        route("/101.1/order_confirmOrder", req -> {
            List<JsonObject> lines = order(req);
            if (lines.isEmpty()) {
                return refuse("0002", "订单不存在");
            }
            return "0".equals(lines.get(0).get("orderStatus").getAsString()) ? ok(req.get("orderSn")) : refuse("0002", "订单已支付");
        });
        route("/101.1/order_selOrderDetail", req -> {
            List<JsonObject> lines = order(req);
            if (lines.isEmpty()) {
                return refuse("0002", "订单不存在");
            }
            JsonObject first = lines.get(0);
            JsonObject data = new JsonObject();
            for (String key : new String[] {"provinceName", "cityName", "countyName", "adressId", "orderSn", "bill",
                    "invoice_title", "address", "mobile", "name"}) {
                data.add(key, first.get(key));
            }
            double[] fees = fees(lines);
            data.addProperty("shippingFeeCitypostage", String.valueOf(fees[0]));
            data.addProperty("shippingFeeProvincepostage", String.valueOf(fees[1]));
            data.addProperty("shippingFeeCountrypostage", String.valueOf(fees[2]));
            return ok(data);
        });
        route("/101.1/order_confirmReceipt", req -> {
            List<JsonObject> lines = order(req);
            if (lines.isEmpty() || !"1".equals(lines.get(0).get("orderStatus").getAsString())) {
                return refuse("0002", "该订单不能确认收货");
            }
            lines.forEach(line -> line.addProperty("orderStatus", "2"));
            return ok(null);
        });
        route("/101.1/evaluate_insertEvaluate", ShopApi::comment);
        route("/101.1/evaluate_insertEvaluateImg", req -> {
            JsonObject comment = find("comments", "id", req.get("evaluateId", ""));
            byte[] file = req.files.get("addFile");
            if (comment == null || file == null || file.length == 0) {
                return refuse("0002", "上传失败");
            }
            String url = Backend.saveUpload(file);
            String images = comment.get("image").getAsString();
            comment.addProperty("image", images.isEmpty() ? url : images + "," + url);
            return ok(url);
        });
        route("/101.1/nianshen/nianshen_selServiceByCity", req -> {
            JsonArray services = new JsonArray();
            for (JsonObject row : where("inspection_services", "cityName", req.get("cityName", ""))) {
                JsonObject service = row.deepCopy();
                service.remove("cityName");
                services.add(service);
            }
            return ok(services);
        });
        route("/101.1/nianshen/nianshen_insertOrder", ShopApi::book);
        route("/101.1/nianshen/nianshen_selOrdersByUid", req -> {
            List<JsonObject> bookings = where("inspection_orders", "uid", req.get("uid", ""));
            return ok(array(newest(bookings)));
        });
    }

    /**
     * One page of goods, 10 a page, pages counted from 0 in startIndex; catId keeps a category and the
     * categories under it; sort 1/2 orders by price up/down, 3/4 by sales up/down.
     */
    private static Object goodsList(Backend.Request req) {
        String catId = req.get("catId");
        List<JsonObject> goods = where("goods", g -> catId == null || catId.equals(g.get("catId").getAsString())
                || catId.equals(parentOf(g.get("catId").getAsString())));
        String sort = req.get("sort", "");
        Comparator<JsonObject> order = Comparator.comparing(g -> Integer.parseInt(g.get("goodsId").getAsString()));
        if (sort.equals("1") || sort.equals("2")) {
            order = Comparator.comparing((JsonObject g) -> Double.parseDouble(g.get("shopPrice").getAsString()));
        } else if (sort.equals("3") || sort.equals("4")) {
            order = Comparator.comparing((JsonObject g) -> Integer.parseInt(g.get("buyNumber").getAsString()));
        }
        goods.sort(sort.equals("2") || sort.equals("4") ? order.reversed() : order);
        JsonArray page = new JsonArray();
        for (JsonElement g : Backend.page(goods, req.getInt("startIndex", 0) + 1, PAGE)) {
            JsonObject row = g.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String key : new String[] {"goodsId", "marketPrice", "shopPrice", "goodsName", "buyNumber"}) {
                out.add(key, row.get(key));
            }
            out.addProperty("goodsThumb", image(row.get("color").getAsString()));
            page.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("cats", array(where("categories", c -> true)));
        data.add("goods", page);
        return ok(data);
    }

    private static String parentOf(String categoryId) {
        JsonObject category = find("categories", "categoryId", categoryId);
        return category == null ? null : category.get("parentId").getAsString();
    }

    private static JsonObject goodsJson(JsonObject goods) {
        JsonObject info = goods.deepCopy();
        info.remove("color");
        info.remove("catId");
        info.addProperty("goodsThumb", image(goods.get("color").getAsString()));
        info.addProperty("goodsXdescUrl", image(goods.get("color").getAsString()));
        return info;
    }

    private static int stock(JsonObject goods) {
        return Integer.parseInt(goods.get("goodsNumber").getAsString());
    }

    private static Object addToCart(Backend.Request req) {
        String uid = req.get("uid", "0");
        JsonObject goods = find("goods", "goodsId", req.get("goodsId", ""));
        if (goods == null || "0".equals(uid)) {
            return refuse("0002", "添加失败");
        }
        List<JsonObject> lines = where("carts", line -> line.get("uid").getAsString().equals(uid)
                && line.get("goodsId").equals(goods.get("goodsId")));
        int number = lines.isEmpty() ? 1 : lines.get(0).get("number").getAsInt() + 1;
        if (number > stock(goods)) {
            return refuse("0002", "库存不足");
        }
        if (lines.isEmpty()) {
            JsonObject line = new JsonObject();
            line.addProperty("uid", uid);
            line.add("goodsId", goods.get("goodsId"));
            line.addProperty("number", 1);
            insert("carts", line);
        } else {
            lines.get(0).addProperty("number", number);
        }
        return ok(null);
    }

    /** A quantity from 1 up to the stock; the answer is the whole cart. */
    private static Object updateCart(Backend.Request req) {
        String uid = req.get("uid", "");
        JsonObject line = find("carts", "id", req.get("id", ""));
        if (line == null || !line.get("uid").getAsString().equals(uid)) {
            return refuse("0002", "购物车中没有该商品");
        }
        int number = req.getInt("number", 0);
        if (number < 1) {
            return refuse("0002", "数量至少为1");
        }
        if (number > stock(find("goods", "goodsId", line.get("goodsId").getAsString()))) {
            return refuse("0002", "库存不足");
        }
        line.addProperty("number", number);
        return ok(cart(uid));
    }

    /** The user's cart grouped by shop, in the order the lines were added. */
    private static JsonArray cart(String uid) {
        Map<String, JsonObject> shops = new LinkedHashMap<>();
        for (JsonObject line : where("carts", "uid", uid)) {
            JsonObject goods = find("goods", "goodsId", line.get("goodsId").getAsString());
            JsonObject shop = shops.computeIfAbsent(goods.get("sId").getAsString(), id -> {
                JsonObject s = new JsonObject();
                s.add("shopName", goods.get("shopName"));
                s.add("shoppingCarts", new JsonArray());
                return s;
            });
            JsonObject out = new JsonObject();
            out.addProperty("shoppingCartId", line.get("id").getAsInt());
            out.addProperty("goodsImg", image(goods.get("color").getAsString()));
            out.addProperty("number", line.get("number").getAsString());
            for (String key : new String[] {"goodsName", "shippingFeeCity", "shippingFeeProvince", "shippingFeeCountry", "goodsId", "shopName"}) {
                out.add(key, goods.get(key));
            }
            out.add("goodsPrice", goods.get("shopPrice"));
            out.add("shopId", goods.get("sId"));
            shop.getAsJsonArray("shoppingCarts").add(out);
        }
        JsonArray answer = new JsonArray();
        shops.values().forEach(answer::add);
        return answer;
    }

    private static JsonObject address(String uid, String id) {
        JsonObject row = find("addresses", "id", id);
        return row != null && row.get("uid").getAsString().equals(uid) ? row : null;
    }

    /**
     * Sets the address from the form; the regions must exist (a county of "-1" means none). The first
     * address of a user is the default, and a new default clears the user's others.
     */
    private static boolean fillAddress(JsonObject row, Backend.Request req) {
        String province = req.get("provinceId", "");
        String city = req.get("cityId", "");
        String county = req.get("countyId", "-1");
        if (req.get("name", "").isEmpty() || req.get("mobile", "").isEmpty() || req.get("address", "").isEmpty()
                || !province.equals(regionParent(city)) || !(county.equals("-1") || city.equals(regionParent(county)))) {
            return false;
        }
        String uid = row.get("uid").getAsString();
        List<JsonObject> others = where("addresses", a -> a.get("uid").getAsString().equals(uid) && !a.get("id").equals(row.get("id")));
        String isDefault = others.isEmpty() ? "0" : req.get("isDefault", "1");
        if ("0".equals(isDefault)) {
            others.forEach(a -> a.addProperty("isDefault", "1"));
        }
        for (String key : new String[] {"name", "mobile", "address", "zipcode"}) {
            row.addProperty(key, req.get(key, ""));
        }
        row.addProperty("provinceId", province);
        row.addProperty("cityId", city);
        row.addProperty("countyId", county);
        row.addProperty("isDefault", isDefault);
        return true;
    }

    private static String regionParent(String regionId) {
        JsonObject region = find("regions", "regionId", regionId);
        return region == null ? null : region.get("parentId").getAsString();
    }

    private static String regionName(String regionId) {
        JsonObject region = find("regions", "regionId", regionId);
        return region == null ? "" : region.get("regionName").getAsString();
    }

    private static JsonObject addressJson(JsonObject row) {
        JsonObject out = row.deepCopy();
        out.remove("id");
        out.remove("uid");
        out.add("adressId", row.get("id"));
        out.addProperty("provinceName", regionName(row.get("provinceId").getAsString()));
        out.addProperty("cityName", regionName(row.get("cityId").getAsString()));
        out.addProperty("countyName", regionName(row.get("countyId").getAsString()));
        return out;
    }

    private static JsonArray regions(String parentId) {
        JsonArray out = new JsonArray();
        for (JsonObject row : where("regions", "parentId", parentId)) {
            JsonObject region = new JsonObject();
            region.add("regionId", row.get("regionId"));
            region.add("regionName", row.get("regionName"));
            out.add(region);
        }
        return out;
    }

    /** The lines of the user's order orderSn. */
    private static List<JsonObject> order(Backend.Request req) {
        String uid = req.get("uid", "");
        return where("orders", line -> line.get("orderSn").getAsString().equals(req.get("orderSn", ""))
                && line.get("uid").getAsString().equals(uid));
    }

    /** The order's shipping fee within the city, within the province and elsewhere: quantity times the per-item fee. */
    private static double[] fees(List<JsonObject> lines) {
        double[] fees = new double[3];
        String[] keys = {"shippingFeeCity", "shippingFeeProvince", "shippingFeeCountry"};
        for (JsonObject line : lines) {
            JsonObject goods = find("goods", "goodsId", line.get("goodsId").getAsString());
            for (int i = 0; i < 3; i++) {
                fees[i] += line.get("number").getAsInt() * Double.parseDouble(goods.get(keys[i]).getAsString());
            }
        }
        return fees;
    }

    /**
     * One unpaid order from the posted data (per shop: shopId, addressId, shopGoods of goodsId and
     * goodsNum). The stock goes down and the sales up; the amount is the goods plus the shipping fee of
     * the address's region (Jinan, Shandong, elsewhere). The answer is the order number.
     */
    private static Object createOrder(Backend.Request req) {
        String uid = req.get("uid", "0");
        List<JsonObject> lines = new ArrayList<>();
        JsonObject to = null;
        for (JsonElement shop : JsonParser.parseString(req.get("data", "[]")).getAsJsonArray()) {
            to = address(uid, shop.getAsJsonObject().get("addressId").getAsString());
            if (to == null) {
                return refuse("0002", "收货地址不存在");
            }
            for (JsonElement item : shop.getAsJsonObject().getAsJsonArray("shopGoods")) {
                JsonObject goods = find("goods", "goodsId", item.getAsJsonObject().get("goodsId").getAsString());
                int number = Integer.parseInt(item.getAsJsonObject().get("goodsNum").getAsString());
                if (goods == null || number < 1) {
                    return refuse("0002", "商品信息有误");
                }
                if (number > stock(goods)) {
                    return refuse("0002", goods.get("goodsName").getAsString() + "库存不足");
                }
                JsonObject line = new JsonObject();
                line.add("goodsId", goods.get("goodsId"));
                line.addProperty("number", String.valueOf(number));
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return refuse("0002", "订单中没有商品");
        }
        JsonObject dest = addressJson(to);
        double[] fees = fees(lines);
        double postage = dest.get("cityName").getAsString().contains("济南") ? fees[0]
                : dest.get("provinceName").getAsString().contains("山东") ? fees[1] : fees[2];
        double amount = postage;
        for (JsonObject line : lines) {
            JsonObject goods = find("goods", "goodsId", line.get("goodsId").getAsString());
            int number = line.get("number").getAsInt();
            amount += number * Double.parseDouble(goods.get("shopPrice").getAsString());
            goods.addProperty("goodsNumber", String.valueOf(stock(goods) - number));
            goods.addProperty("buyNumber", String.valueOf(goods.get("buyNumber").getAsInt() + number));
        }
        long now = System.currentTimeMillis();
        String orderSn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + Backend.nextId("order_sn");
        for (JsonObject line : lines) {
            JsonObject goods = find("goods", "goodsId", line.get("goodsId").getAsString());
            line.addProperty("orderSn", orderSn);
            line.addProperty("uid", uid);
            line.addProperty("orderStatus", "0");
            line.addProperty("addTime", String.valueOf(now / 1000));
            line.add("goodsName", goods.get("goodsName"));
            line.add("shopPrice", goods.get("shopPrice"));
            line.addProperty("goodsThumb", image(goods.get("color").getAsString()));
            line.add("shopId", goods.get("sId"));
            line.addProperty("goodsAmount", String.valueOf(Math.round(amount * 100) / 100.0));
            line.addProperty("postage", String.valueOf(postage));
            line.addProperty("bill", req.get("bill", "0"));
            line.addProperty("invoice_title", "0".equals(req.get("bill", "0")) ? "" : req.get("invoiceTitle", ""));
            for (String key : new String[] {"adressId", "name", "mobile", "address", "provinceName", "cityName", "countyName"}) {
                line.add(key, dest.get(key));
            }
            insert("orders", line);
        }
        return ok(orderSn);
    }

    /** A received order line may be reviewed once; the review finishes the line. */
    private static Object comment(Backend.Request req) {
        String uid = req.get("uid", "");
        JsonObject line = find("orders", "id", req.get("orderId", ""));
        if (line == null || !line.get("uid").getAsString().equals(uid) || !"2".equals(line.get("orderStatus").getAsString())) {
            return refuse("0002", "该商品不能评价");
        }
        int score = req.getInt("score", 0);
        if (score < 1 || score > 5 || req.get("content", "").trim().isEmpty()) {
            return refuse("0002", "请填写评价");
        }
        JsonObject user = find("users", "id", uid);
        JsonObject comment = new JsonObject();
        comment.add("goodsId", line.get("goodsId"));
        comment.addProperty("uid", uid);
        comment.addProperty("nickname", user == null ? "车友" + uid : user.get("user_nice").getAsString());
        comment.addProperty("content", req.get("content"));
        comment.addProperty("score", String.valueOf(score));
        comment.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        comment.addProperty("image", "");
        insert("comments", comment);
        line.addProperty("orderStatus", "3");
        JsonObject data = new JsonObject();
        data.add("id", comment.get("id"));
        return ok(data);
    }

    /** A booking of a service for a day from tomorrow on (time in epoch seconds). */
    private static Object book(Backend.Request req) {
        JsonObject service = find("inspection_services", "id", req.get("sid", ""));
        long time;
        try {
            time = Long.parseLong(req.get("time", ""));
        } catch (NumberFormatException e) {
            return refuse("0002", "请选择预约日期");
        }
        if (service == null || !service.get("cid").getAsString().equals(req.get("cid"))) {
            return refuse("0002", "该服务不存在");
        }
        if (time * 1000 < System.currentTimeMillis() || req.get("name", "").isEmpty() || req.get("mobile", "").isEmpty()) {
            return refuse("0002", "预约信息有误");
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("uid", req.get("uid", "0"));
        booking.add("sid", service.get("id"));
        booking.addProperty("name", req.get("name"));
        booking.addProperty("mobile", req.get("mobile"));
        booking.addProperty("yuyuetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000)));
        booking.add("price", service.get("price"));
        insert("inspection_orders", booking);
        booking.addProperty("orderNo", "NS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + booking.get("id").getAsString());
        return ok(booking.get("orderNo").getAsString());
    }
}
