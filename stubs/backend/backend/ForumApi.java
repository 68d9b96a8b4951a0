/*
 * The backend stand-in's paths for the community (see Backend): topics, recommended topics, replies,
 * their pictures, follows, user search and messages. Tables: "topics" (id, createUid, title, content,
 * address, subClass, tuijian, imgs, createTime), "replies" (id, subjectId, createUid, content, imgs,
 * replyId = the reply answered or "", createTime), "attentions" (uid follows attentionedId),
 * "user_messages" (uid, content, createTime, xiangqing), "system_messages" (title, createTime in epoch
 * seconds, jianjie). Users are AccountApi's "users". Pages are counted from 0 in "startIndex".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static backend.Backend.array;
import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.insert;
import static backend.Backend.newest;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.refuse;
import static backend.Backend.route;
import static backend.Backend.where;

final class ForumApi {
    private ForumApi() {
    }

    static void register() {
        route("/101.1/circus_selCircusSubject", req -> {
            String uid = req.get("uid", "0");
            if (req.get("id") != null) {
                JsonObject topic = find("topics", "id", req.get("id"));
                return topic == null ? fail("0005", "no such topic") : ok(one(topicJson(topic, uid)));
            }
            List<JsonObject> topics = newest(where("topics", t -> true));
            topics.sort(Comparator.comparing(t -> !has(t, "subClass", "3")));
            return ok(topics(page(topics, req.getInt("startIndex", 0) + 1, 10), uid));
        });
        route("/101.1/circus_selTuijianSubject", req -> {
            List<JsonObject> topics = newest(where("topics", "tuijian", "1"));
            topics.sort(Comparator.comparing(t -> !has(t, "subClass", "5")));
            return ok(topics(page(topics, req.getInt("startIndex", 0) + 1, 6), "0"));
        });
        route("/101.1/circus_selFriendSubject", req -> {
            String uid = req.get("uid", "0");
            List<JsonObject> topics = newest(where("topics", t -> follows(uid, str(t, "createUid"))));
            return ok(topics(page(topics, req.getInt("startIndex", 0) + 1, 10), uid));
        });
        route("/101.1/circus_selCircusSubjectByUid", req ->
                ok(topics(array(newest(where("topics", "createUid", req.get("uid", "0")))), req.get("uid", "0"))));
        route("/101.1/circus_insertCircusSubject", req -> {
            String title = req.get("title", "").trim();
            String content = req.get("content", "").trim();
            if (user(req.get("uid", "0")) == null) {
                return fail("0002", "请先登录");
            }
            if (title.isEmpty() || title.length() > 20 || content.isEmpty() || content.length() > 240) {
                return fail("0003", "标题或内容不合要求");
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("createUid", req.get("uid"));
            topic.addProperty("title", title);
            topic.addProperty("content", content);
            topic.addProperty("address", req.get("address", ""));
            // label 0 is no label; 1 (急问) and 2 (晒图) are subClass codes
            String label = req.get("subClass", "0");
            topic.addProperty("subClass", "1".equals(label) || "2".equals(label) ? label : "");
            topic.addProperty("tuijian", "0");
            topic.addProperty("imgs", "");
            topic.addProperty("createTime", now());
            return ok(idOf(insert("topics", topic)));
        });
        route("/101.1/circus_insertCircusSubjectImg", req -> {
            JsonObject topic = find("topics", "id", req.get("subjectId", ""));
            byte[] file = req.files.get("subjectFile");
            if (topic == null || !str(topic, "createUid").equals(req.get("uid")) || file == null || file.length == 0) {
                return fail("0002", "上传失败");
            }
            String url = Backend.saveUpload(file);
            String imgs = str(topic, "imgs");
            topic.addProperty("imgs", imgs.isEmpty() ? url : imgs + "," + url);
            return ok(url);
        });
        route("/101.1/circus_delCircusSubject", req -> {
            String id = req.get("id", "");
            JsonObject topic = find("topics", "id", id);
            if (topic == null || !str(topic, "createUid").equals(req.get("uid"))) {
                return fail("0002", "删除失败");
            }
            Backend.delete("topics", t -> t == topic);
            Backend.delete("replies", r -> str(r, "subjectId").equals(id));
            return ok(null);
        });
        route("/101.1/circus_selCircusReply", req -> {
            List<JsonObject> replies = where("replies", "subjectId", req.get("subjectId", ""));
            replies.sort(Comparator.comparingInt(r -> Integer.parseInt(str(r, "id"))));
            JsonArray out = new JsonArray();
            for (JsonElement r : page(replies, req.getInt("startIndex", 0) + 1, 10)) {
                out.add(replyJson(r.getAsJsonObject()));
            }
            return ok(out);
        });
        route("/101.1/circus_insertCircusReply", req -> reply(req.get("uid", "0"), req.get("subjectId", ""), req.get("content", ""), ""));
        route("/101.1/circus_insertCircusReplyCommit", req -> {
            JsonObject answered = find("replies", "id", req.get("replyId", ""));
            if (answered == null || !str(answered, "subjectId").equals(req.get("subjectId"))) {
                return fail("0005", "回复已删除");
            }
            return reply(req.get("uid", "0"), req.get("subjectId", ""), req.get("content", ""), str(answered, "id"));
        });
        route("/101.1/circus_insertCircusReplyImg", req -> {
            JsonObject reply = find("replies", "id", req.get("replyId", ""));
            byte[] file = req.files.get("replyFile");
            if (reply == null || !str(reply, "createUid").equals(req.get("uid")) || file == null || file.length == 0) {
                return fail("0002", "上传失败");
            }
            String url = Backend.saveUpload(file);
            reply.addProperty("imgs", url);
            return ok(url);
        });
        route("/101.1/circus_selCircusReplyByUid", req -> {
            JsonObject me = user(req.get("uid", "0"));
            List<JsonObject> replies = newest(where("replies", "createUid", req.get("uid", "0")));
            JsonArray out = new JsonArray();
            for (JsonElement e : page(replies, req.getInt("startIndex", 0) + 1, 10)) {
                JsonObject r = e.getAsJsonObject();
                JsonObject topic = find("topics", "id", str(r, "subjectId"));
                JsonObject row = new JsonObject();
                row.addProperty("id", str(r, "id"));
                row.addProperty("subjectId", str(r, "subjectId"));
                row.addProperty("content", str(r, "content"));
                row.addProperty("imgs", str(r, "imgs"));
                row.addProperty("createTime", str(r, "createTime"));
                row.addProperty("username", me == null ? "" : str(me, "user_nice"));
                row.addProperty("avatar", me == null ? "" : str(me, "user_pic"));
                row.addProperty("title", topic == null ? "" : str(topic, "title"));
                out.add(row);
            }
            return ok(out);
        });
        route("/101.1/circus_delCircusReply", req -> {
            JsonObject reply = find("replies", "id", req.get("id", ""));
            if (reply == null || !str(reply, "createUid").equals(req.get("uid")) || !str(reply, "subjectId").equals(req.get("subjectId"))) {
                return fail("0002", "删除失败");
            }
            Backend.delete("replies", r -> r == reply);
            return ok(null);
        });
        route("/101.1/attention_insertAttention", req -> {
            String uid = req.get("uid", "0");
            String target = req.get("attentionedId", "");
            if (user(uid) == null) {
                return refuse("0002", "请先登录");
            }
            if (user(target) == null) {
                return refuse("0005", "该用户不存在");
            }
            if (uid.equals(target)) {
                return refuse("0003", "不能关注自己");
            }
            if (follows(uid, target)) {
                return refuse("0004", "已关注该用户");
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("attentionedId", target);
            insert("attentions", row);
            return ok(null);
        });
        route("/101.1/attention_delAttention", req -> {
            String uid = req.get("uid", "0");
            String target = req.get("attentionedId", "");
            if (!follows(uid, target)) {
                return refuse("0005", "未关注该用户");
            }
            Backend.delete("attentions", a -> str(a, "uid").equals(uid) && str(a, "attentionedId").equals(target));
            return ok(null);
        });
        route("/101.1/attention_selMyAttention", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : where("attentions", "uid", req.get("uid", "0"))) {
                JsonObject row = person(str(a, "attentionedId"));
                if (row != null) {
                    row.addProperty("attentionedId", str(a, "attentionedId"));
                    out.add(row);
                }
            }
            return ok(out);
        });
        route("/101.1/attention_selAttentionMy", req -> {
            String uid = req.get("uid", "0");
            JsonArray out = new JsonArray();
            for (JsonObject a : where("attentions", "attentionedId", uid)) {
                JsonObject row = person(str(a, "uid"));
                if (row != null) {
                    row.addProperty("attentionId", str(a, "uid"));
                    row.addProperty("state", follows(uid, str(a, "uid")) ? "1" : "0");
                    out.add(row);
                }
            }
            return ok(out);
        });
        route("/101.1/attention_selUserByName", req -> {
            String uid = req.get("uid", "0");
            String name = req.get("name", "").trim();
            JsonArray out = new JsonArray();
            for (JsonObject u : where("users", u -> !name.isEmpty()
                    && (str(u, "user_nice").contains(name) || str(u, "phone").equals(name)))) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", str(u, "id"));
                row.addProperty("user_nice", str(u, "user_nice"));
                row.addProperty("user_pic", str(u, "user_pic"));
                row.addProperty("state", follows(uid, str(u, "id")) ? "1" : "0");
                out.add(row);
            }
            return ok(out);
        });
        route("/101.1/user/user_selXiaoxiByUid", req -> ok(array(newest(where("user_messages", "uid", req.get("uid", "0"))))));
        route("/101.1/xiaoxi/xiaoxi_selxitong", req -> ok(array(newest(where("system_messages", m -> true)))));
    }

    /** A reply to the topic, or to the reply answered when it is not "". */
    private static Object reply(String uid, String subjectId, String content, String answered) {
        if (user(uid) == null) {
            return fail("0002", "请先登录");
        }
        if (find("topics", "id", subjectId) == null) {
            return fail("0005", "话题已删除");
        }
        if (content.isEmpty() || content.trim().length() >= 200) {
            return fail("0003", "回复内容不合要求");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("subjectId", subjectId);
        reply.addProperty("createUid", uid);
        reply.addProperty("content", content);
        reply.addProperty("imgs", "");
        reply.addProperty("replyId", answered);
        reply.addProperty("createTime", now());
        return ok(idOf(insert("replies", reply)));
    }

    private static JsonObject topicJson(JsonObject t, String uid) {
        JsonObject row = t.deepCopy();
        JsonObject author = user(str(t, "createUid"));
        row.remove("tuijian");
        row.addProperty("name", author == null ? "" : str(author, "user_nice"));
        row.addProperty("userPic", author == null ? "" : str(author, "user_pic"));
        row.addProperty("replyCount", where("replies", "subjectId", str(t, "id")).size());
        row.addProperty("state", follows(uid, str(t, "createUid")) ? "1" : "0");
        return row;
    }

    private static JsonArray topics(JsonArray rows, String uid) {
        JsonArray out = new JsonArray();
        rows.forEach(t -> out.add(topicJson(t.getAsJsonObject(), uid)));
        return out;
    }

    private static JsonObject replyJson(JsonObject r) {
        JsonObject row = new JsonObject();
        JsonObject author = user(str(r, "createUid"));
        JsonObject answered = find("replies", "id", str(r, "replyId"));
        JsonObject quoted = answered == null ? null : user(str(answered, "createUid"));
        for (String field : new String[] {"id", "createUid", "content", "imgs", "createTime"}) {
            row.addProperty(field, str(r, field));
        }
        row.addProperty("nickname", author == null ? "" : str(author, "user_nice"));
        row.addProperty("userPic", author == null ? "" : str(author, "user_pic"));
        row.addProperty("name", quoted == null ? "" : str(quoted, "user_nice"));
        row.addProperty("replyContent", answered == null ? "" : str(answered, "content"));
        return row;
    }

    /** nickname and userpic of a user, or null. */
    private static JsonObject person(String id) {
        JsonObject u = user(id);
        if (u == null) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.addProperty("nickname", str(u, "user_nice"));
        row.addProperty("userpic", str(u, "user_pic"));
        return row;
    }

    private static JsonObject user(String id) {
        return find("users", "id", id);
    }

    private static boolean follows(String uid, String target) {
        return !where("attentions", a -> str(a, "uid").equals(uid) && str(a, "attentionedId").equals(target)).isEmpty();
    }

    private static boolean has(JsonObject row, String field, String code) {
        return List.of(str(row, field).split(",")).contains(code);
    }

    private static String str(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    private static JsonArray one(JsonObject row) {
        JsonArray out = new JsonArray();
        out.add(row);
        return out;
    }

    private static JsonObject idOf(JsonObject row) {
        JsonObject data = new JsonObject();
        data.addProperty("id", str(row, "id"));
        return data;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
