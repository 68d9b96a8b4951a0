/*
 * The backend stand-in's paths for accounts (see Backend): login, SMS codes, register, forgotten and
 * changed passwords, the profile and its avatar. Table "users" holds one row per account (id, phone,
 * password, user_nice, member_name, member_address, member_city, user_pic, userTui); table "sms"
 * keeps each text message sent (phone, content).
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.ok;
import static backend.Backend.route;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The host prefix that the app cuts off an avatar URL before sending it back (20 characters). */
    private static final String FILES_HOST = "http://files.example";

    private AccountApi() {
    }

    static void register() {
        route("/101.1/user/user_doLogin", req -> {
            String mobile = req.get("mobile", "");
            if (!isMobile(mobile)) {
                return fail("0007", "bad phone number");
            }
            JsonObject user = find("users", "phone", mobile);
            if (user == null) {
                return fail("0005", "phone not registered");
            }
            if (!user.get("password").getAsString().equals(req.get("password", ""))) {
                return fail("0006", "wrong password");
            }
            JsonObject data = new JsonObject();
            data.addProperty("user_id", user.get("id").getAsString());
            return ok(data);
        });
        route("/101.1/user/user_sendYZM", req -> {
            String mobile = req.get("mobile", "");
            if (!isMobile(mobile)) {
                return fail("0007", "bad phone number");
            }
            String code = digits();
            sms(mobile, code);
            JsonObject data = new JsonObject();
            data.addProperty("yanzhengma", code);
            data.addProperty("phone", mobile);
            return ok(data);
        });
        route("/101.1/user/user_register", req -> {
            String mobile = req.get("mobile", "");
            String nickname = req.get("nickname", "");
            String password = req.get("password", "");
            if (!isMobile(mobile) || nickname.length() < 2 || password.length() != 6) {
                return fail("0002", "bad parameters");
            }
            if (find("users", "phone", mobile) != null) {
                return fail("0007", "phone already registered");
            }
            JsonObject user = new JsonObject();
            user.addProperty("phone", mobile);
            user.addProperty("password", password);
            user.addProperty("user_nice", nickname);
            for (String field : new String[] {"member_name", "member_address", "member_city", "user_pic", "userTui"}) {
                user.addProperty(field, "");
            }
            Backend.insert("users", user);
            return ok(null);
        });
        // A forgotten password is replaced by a new one, sent to the phone by text message.
        route("/101.1/user/user_changePassword", req -> {
            JsonObject user = find("users", "phone", req.get("phone", ""));
            if (user == null) {
                return fail("0005", "phone not registered");
            }
            String password = digits();
            user.addProperty("password", password);
            sms(user.get("phone").getAsString(), password);
            return ok(null);
        });
        route("/101.1/user/user_changeUserpwd", req -> {
            JsonObject user = find("users", "id", req.get("id", ""));
            if (user == null) {
                return fail("0005", "no such user");
            }
            if (req.get("password", "").length() != 6) {
                return fail("0002", "bad password");
            }
            user.addProperty("password", req.get("password"));
            return ok(null);
        });
        route("/101.1/user/user_selUserById", req -> {
            JsonObject user = find("users", "id", req.get("uid", ""));
            if (user == null) {
                return fail("0005", "no such user");
            }
            JsonObject data = user.deepCopy();
            data.remove("password");
            return ok(data);
        });
        route("/101.1/user/user_updateUser", req -> {
            JsonObject user = find("users", "id", req.get("uid", ""));
            if (user == null) {
                return fail("0005", "no such user");
            }
            user.addProperty("user_nice", req.get("nickname", ""));
            user.addProperty("member_name", req.get("userName", ""));
            user.addProperty("member_address", req.get("address", ""));
            user.addProperty("member_city", req.get("city", ""));
            // "/defult" means no picture; a URL on the file host comes back without its first 20
            // characters.
            String pic = req.get("pic", "/defult");
            user.addProperty("user_pic", "/defult".equals(pic) ? "" : pic.startsWith("http") ? pic : FILES_HOST + pic);
            return ok(null);
        });
        route("/101.1/user/user_insertUserImg", req -> {
            byte[] avatar = req.files.get("avatar");
            if (avatar == null || avatar.length == 0 || find("users", "id", req.get("uid", "")) == null) {
                return fail("0002", "no picture");
            }
            return ok(Backend.saveUpload(avatar));
        });
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static String digits() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static void sms(String phone, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("phone", phone);
        row.addProperty("content", content);
        Backend.insert("sms", row);
    }
}
