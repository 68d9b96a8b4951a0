/*
 * The backend stand-in's paths for the start and home screens (see Backend): the splash image, the
 * live programme and the messages users send to it, the banner activities, and the push binding of
 * a device. Tables: "splash" (img), "jiemu" (startTime, endTime as HH:mm), "xiaoxi" (uid, content,
 * description, position, createTime), "activities" (title, phone_img, isGoods, goodsId, add_link,
 * place "home" or "small"), "push_bind" (uid, baiduUserId, baiduChannelId, deviceType).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static backend.Backend.array;
import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.insert;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.where;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        // The splash image: the newest row of "splash".
        route("/101.1/other/other_selHY", req -> {
            JsonArray rows = Backend.table("splash");
            if (rows.size() == 0) {
                return fail("0000", "no image");
            }
            JsonObject data = new JsonObject();
            data.add("img", rows.get(rows.size() - 1).getAsJsonObject().get("img"));
            return ok(data);
        });
        route("/101.1/xiaoxi/xiaoxi_selJiemu", req -> ok(Backend.table("jiemu")));
        // A text (content) or a position sent to the live programme.
        route("/101.1/xiaoxi/xiaoxi_insertXiaoxi", req -> {
            String uid = req.get("uid", "0");
            if (find("users", "id", uid) == null) {
                return fail("0005", "no such user");
            }
            String content = req.get("content", "");
            String position = req.get("position", "");
            if (content.isEmpty() && position.isEmpty()) {
                return fail("99", "nothing to send");
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("content", content);
            row.addProperty("description", req.get("description", ""));
            row.addProperty("position", position);
            row.addProperty("type", content.isEmpty() ? "2" : "1");
            row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return ok(insert("xiaoxi", row));
        });
        // The user's own live messages, newest first.
        route("/101.1/xiaoxi/xiaoxi_selXiaoxiByUid", req -> {
            List<JsonObject> rows = where("xiaoxi", "uid", req.get("uid", ""));
            Collections.reverse(rows);
            return ok(array(rows));
        });
        route("/101.1/other/other_selActivity", req -> ok(array(where("activities", "place", "home"))));
        route("/101.1/other/other_selSmallActivity", req -> ok(array(where("activities", "place", "small"))));
        // Binds a device's push ids to a user; a channel bound before is moved to the new user.
        route("/101.1/user/user_insertUser", req -> {
            String channelId = req.get("baiduChannelId", "");
            if (channelId.isEmpty() || req.get("baiduUserId", "").isEmpty()) {
                return fail("99", "missing push ids");
            }
            Backend.delete("push_bind", row -> channelId.equals(row.get("baiduChannelId").getAsString()));
            JsonObject row = new JsonObject();
            row.addProperty("uid", req.get("uid", "0"));
            row.addProperty("baiduUserId", req.get("baiduUserId"));
            row.addProperty("baiduChannelId", channelId);
            row.addProperty("deviceType", req.get("deviceType", ""));
            return ok(insert("push_bind", row));
        });
    }
}
