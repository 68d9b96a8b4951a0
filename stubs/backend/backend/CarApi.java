/*
 * The backend stand-in's paths for cars, car brands/series/models, the traffic-violation query
 * service, today's fuel prices and designated-driver orders (see Backend). Seed: car.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.array;
import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.insert;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.where;

final class CarApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** A plate: province character, a letter, then five letters or digits. */
    private static final String PLATE = "[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}";

    private CarApi() {
    }

    static void register() {
        route("/101.1/user/user_getUsercarInfo",
                req -> ok(array(where("cars", "uid", req.get("id", "0")))));
        route("/101.1/user/user_insertUserCar", CarApi::insertCar);
        route("/101.1/user/user_updateUserCar", CarApi::updateCar);
        route("/101.1/user/user_deleteCarByid", req -> {
            if (find("cars", "id", req.get("id", "")) == null) {
                return fail("0002", "车辆不存在");
            }
            Backend.delete("cars", row -> row.get("id").getAsString().equals(req.get("id")));
            return ok(null);
        });
        route("/101.1/user/user_getCarbrand", req -> ok(array(where("car_brands", row -> true))));
        route("/101.1/user/user_getCartypeId",
                req -> ok(array(where("car_series", "brand_id", req.get("id", "")))));
        route("/101.1/user/user_getCarstyleId", req -> {
            List<JsonObject> models = where("car_models", "type_id", req.get("id", ""));
            return models.isEmpty() ? fail("0002", "该车系暂无车型") : ok(array(models));
        });
        route("/cxqlappservice/SdWzcxInfoService", CarApi::violations);
        route("/101.1/youjia/youjia_getJRYJInfo", req -> fuelPrices());
        route("/101.1/daijia/daijia_selDjOrdersByUid", req -> ok(firstOrderDiscount(req.get("uid", "0"))));
        route("/101.1/daijia/daijia_insertDjOrder", CarApi::insertOrder);
        route("/101.1/daijia/daijia_selDjOrder", req -> {
            List<JsonObject> orders = where("dj_orders", "uid", req.get("uid", "0"));
            orders.sort(Comparator.comparing((JsonObject o) -> o.get("create_time").getAsString()).reversed());
            return ok(array(orders));
        });
    }

    private static Object insertCar(Backend.Request req) {
        if (req.get("uid", "0").equals("0")) {
            return fail("0002", "请先登录");
        }
        JsonObject car = new JsonObject();
        car.addProperty("uid", req.get("uid"));
        if (!fillCar(car, req)) {
            return fail("0003", "车辆信息不完整");
        }
        insert("cars", car);
        return ok(null);
    }

    private static Object updateCar(Backend.Request req) {
        JsonObject car = find("cars", "id", req.get("id", ""));
        if (car == null) {
            return fail("0002", "车辆不存在");
        }
        JsonObject changed = car.deepCopy();
        if (!fillCar(changed, req)) {
            return fail("0003", "车辆信息不完整");
        }
        changed.entrySet().forEach(e -> car.add(e.getKey(), e.getValue()));
        return ok(null);
    }

    /** Sets the car's fields from the form; the brand, series and model ids are looked up by name. */
    private static boolean fillCar(JsonObject car, Backend.Request req) {
        String number = req.get("memberCarNumber", "").trim();
        String vin = req.get("memberCarNum", "").trim();
        String brand = req.get("memberCarBrandType", "").trim();
        String series = req.get("memberCarT", "").trim();
        if (number.length() < 2 || vin.isEmpty() || brand.isEmpty() || series.isEmpty()) {
            return false;
        }
        String brandId = idOf(where("car_brands", "car_name", brand), "");
        String seriesId = idOf(where("car_series",
                row -> row.get("brand_id").getAsString().equals(brandId) && row.get("type_name").getAsString().equals(series)), "");
        String modelId = idOf(where("car_models",
                row -> row.get("type_id").getAsString().equals(seriesId) && row.get("car_name").getAsString().equals(req.get("memberCarS"))), "");
        car.addProperty("member_car_number", number);
        car.addProperty("member_car_num", vin);
        car.addProperty("member_car_s", req.get("memberCarS", " "));
        car.addProperty("member_car_brand_type", brand);
        car.addProperty("member_car_t", series);
        car.addProperty("member_car_brand_type_id", brandId);
        car.addProperty("member_car_t_id", seriesId);
        car.addProperty("member_car_s_id", modelId);
        return true;
    }

    private static String idOf(List<JsonObject> rows, String def) {
        return rows.isEmpty() ? def : rows.get(0).get("id").getAsString();
    }

    /**
     * The violation query: status 1001 for a malformed plate, 1003 for a frame number that is not
     * six letters or digits or not the last six of the plate's seeded frame, 1002 for a bad start
     * date; else the plate's violations dated from WFSJ on, oldest first. Seeded violations give
     * their age in days, so their dates follow today's.
     */
    private static Object violations(Backend.Request req) {
        JsonObject answer = new JsonObject();
        String plate = req.get("HPHM", "").toUpperCase();
        LocalDate from;
        try {
            from = LocalDate.parse(req.get("WFSJ", ""));
        } catch (DateTimeParseException e) {
            from = null;
        }
        String frame = req.get("CLSBDH", "").toUpperCase();
        List<JsonObject> rows = where("violations", "hphm", plate);
        boolean frameMatches = frame.matches("[A-Z0-9]{6}") && rows.stream().allMatch(row -> row.get("clsbdh").getAsString().endsWith(frame));
        int status = !plate.matches(PLATE) ? 1001 : !frameMatches ? 1003 : from == null ? 1002 : 0;
        answer.addProperty("status", status);
        if (status != 0) {
            answer.addProperty("desc", status == 1001 ? "号牌号码有误" : status == 1003 ? "车辆识别代号有误" : "查询时间有误");
            return answer;
        }
        JsonArray desc = new JsonArray();
        LocalDate today = LocalDate.now();
        rows.sort(Comparator.comparing((JsonObject o) -> -o.get("days_ago").getAsInt()));
        for (JsonObject row : rows) {
            LocalDateTime when = today.minusDays(row.get("days_ago").getAsInt()).atTime(8, 30);
            if (when.toLocalDate().isBefore(from)) {
                continue;
            }
            JsonObject v = new JsonObject();
            v.addProperty("CLBJ", row.get("CLBJ").getAsString());
            v.addProperty("WFSJ", when.format(TIME));
            v.addProperty("WFDZ", row.get("WFDZ").getAsString());
            v.addProperty("WFXW", row.get("WFXW").getAsString());
            v.addProperty("FKJE_MIN", row.get("FKJE_MIN").getAsString());
            v.addProperty("WFJFS", row.get("WFJFS").getAsString());
            LocalDateTime entered = when.plusDays(2);
            v.addProperty("IN_DATE", (entered.toLocalDate().isAfter(today) ? today.atTime(9, 0) : entered).format(TIME));
            desc.add(v);
        }
        answer.add("desc", desc);
        return answer;
    }

    /** The prices of the latest row dated today or earlier. */
    private static Object fuelPrices() {
        String today = LocalDate.now().toString();
        JsonObject latest = null;
        for (JsonObject row : where("fuel_prices", row -> row.get("date").getAsString().compareTo(today) <= 0)) {
            if (latest == null || row.get("date").getAsString().compareTo(latest.get("date").getAsString()) > 0) {
                latest = row;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", latest == null ? "1" : "0");
        JsonArray youjia = new JsonArray();
        if (latest != null) {
            youjia.add(latest);
        }
        answer.add("youjia", youjia);
        return answer;
    }

    /** A signed-in user's first order gets the seeded discount; later orders and guests get "0". */
    private static String firstOrderDiscount(String uid) {
        if (uid.equals("0") || !where("dj_orders", "uid", uid).isEmpty()) {
            return "0";
        }
        return Backend.table("dj_discount").get(0).getAsJsonObject().get("first_order").getAsString();
    }

    private static Object insertOrder(Backend.Request req) {
        String uid = req.get("uid", "0");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(req.get("addressLat", ""));
            lng = Double.parseDouble(req.get("addressLng", ""));
        } catch (NumberFormatException e) {
            return fail("0003", "位置有误");
        }
        if (req.get("name", "").trim().isEmpty() || !req.get("mobile", "").matches("1\\d{10}")
                || req.get("address", "").trim().isEmpty() || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return fail("0003", "订单信息有误");
        }
        JsonObject order = new JsonObject();
        String coupon = firstOrderDiscount(uid);
        String id = Backend.nextId("dj_orders");
        order.addProperty("id", id);
        order.addProperty("uid", uid);
        order.addProperty("order_id", "DJ" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", Integer.parseInt(id)));
        order.addProperty("order_state", "0");
        order.addProperty("create_time", LocalDateTime.now().format(TIME));
        order.addProperty("request_time", req.get("requestTime"));
        order.addProperty("name", req.get("name").trim());
        order.addProperty("mobile", req.get("mobile"));
        order.addProperty("address", req.get("address").trim());
        order.addProperty("address_lat", String.valueOf(lat));
        order.addProperty("address_lng", String.valueOf(lng));
        order.addProperty("amount_coupon", coupon);
        insert("dj_orders", order);
        return ok(order.get("order_id").getAsString());
    }
}
