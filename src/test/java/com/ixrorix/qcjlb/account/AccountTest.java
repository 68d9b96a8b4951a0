/*
 * Drives the account screens end to end under Robolectric. Each test opens real activities, types
 * into fields and clicks, then checks the screen (field errors, toasts, started intents) and the
 * server rows kept by Backend. The helpers create a fresh account row, write the local state a
 * finished login leaves (the UserBean store plus the userInfo preferences), and read the server's
 * users and sms tables while holding the Backend class lock. SMS codes are never guessed:
 * fetchCode waits until the screen has recorded the phone, then reads the newest message sent to
 * it. Asynchronous replies are awaited by waiting on conditions, and the welcome screen's delay is
 * run off the main looper.
 */
package com.ixrorix.qcjlb.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.AddressActivity;
import com.ixrorix.qcjlb.activity.ChangePasswordActivity;
import com.ixrorix.qcjlb.activity.ForgetPasswordActivity;
import com.ixrorix.qcjlb.activity.HomeActivity;
import com.ixrorix.qcjlb.activity.LoginActivity;
import com.ixrorix.qcjlb.activity.RegistActivity;
import com.ixrorix.qcjlb.activity.SettingActivity;
import com.ixrorix.qcjlb.activity.UserInfoActivity;
import com.ixrorix.qcjlb.activity.WelcomeActivity;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.dialog.OneButtonDialog;
import com.ixrorix.qcjlb.fragment.MineFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The account jobs S2-S8: login, login dialog, register, forgotten and changed password, settings, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    /**
     * Counter shared by every test in the run. It only grows, so each freshPhone call starts past
     * the numbers tried before.
     */
    private static int last;
    private final Context app = RuntimeEnvironment.getApplication();

    /** A phone number that has no account yet. */
    private static String freshPhone() {
        String phone;
        do {
            // The number is the prefix 1370 plus the counter padded to seven digits, so last 42
            // gives 13700000042. The loop skips any number the server already holds, so seeded or
            // earlier accounts are never reused.
            phone = String.format("1370%07d", ++last);
        } while (account(phone) != null);
        return phone;
    }

    /** The server's row of the phone's account; the server's tables are read under its lock. */
    private static JsonObject account(String phone) {
        synchronized (Backend.class) {
            // Yields null when no row matches, and freshPhone's loop relies on that.
            return Backend.find("users", "phone", phone);
        }
    }

    private static JsonObject newUser(String password) {
        // Every helper-made user gets the same nickname, which the dialog login test later expects
        // back from the server.
        return newUser(freshPhone(), password, "测试车友");
    }

    private static String get(JsonObject row, String field) {
        // A missing field makes row.get return null, so getAsString throws and a wrong field name
        // fails the test at once.
        return row.get(field).getAsString();
    }

    /** The state that LoginActivity leaves after a login. */
    private void signIn(JsonObject user) {
        // Only id and mobile are filled. The other UserBean fields keep their defaults, and the
        // profile test fills the address itself.
        UserBean bean = new UserBean();
        bean.id = get(user, "id");
        bean.mobile = get(user, "phone");
        UserBean.saveUserToDb(app, bean);
        // commit writes synchronously, unlike apply, so the activity opened next already reads the
        // saved user name and password.
        prefs().edit().putString("userName", bean.mobile).putString("password", get(user, "password")).commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** The last text message the server sent to the phone. */
    private static String lastSms(String phone) {
        synchronized (Backend.class) {
            // With no message for the phone the list is empty and get(-1) throws
            // IndexOutOfBoundsException. Otherwise the final entry is taken as the latest message.
            List<JsonObject> sent = Backend.where("sms", "phone", phone);
            return get(sent.get(sent.size() - 1), "content");
        }
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so the wait ends when the wanted text is the newest
        // toast, not when it has merely appeared once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for an SMS code on the screen and waits until it is stored. */
    private static String fetchCode(Activity activity, int phoneField, int button, String phone) {
        type(activity, phoneField, phone);
        click(activity, button);
        // GetCodeOrMobile is read for the register and the forget screens alike. Waiting until it
        // reports this phone orders the SMS read after the screen has stored the request.
        waitUntil(() -> phone.equals(RegistActivity.GetCodeOrMobile(activity, RegistActivity.MOBILE)));
        return lastSms(phone);
    }

    @Test
    public void welcomeLeadsToLoginAndTheRememberedLoginGoesHomeByItself() {
        JsonObject user = newUser("123456");
        // Marks the current version code as already launched. This is the state in which the
        // welcome screen is expected to start LoginActivity.
        app.getSharedPreferences("first_in", 0).edit()
                .putString("first_in", String.valueOf(AppInfo.getVersionCode(app))).commit();
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // Moves the main looper three seconds ahead, so the welcome screen's delayed step fires
        // without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = open(LoginActivity.class, started(welcome, LoginActivity.class));
        type(login, R.id.tv_username, get(user, "phone"));
        type(login, R.id.tv_password, "123456");
        click(login, R.id.btn_login);
        // A correct phone and password must lead straight to HomeActivity and store the server's
        // id locally.
        started(login, HomeActivity.class);
        assertEquals(get(user, "id"), UserBean.getUserInfo(app).id);

        // This second LoginActivity gets no input. It must go Home by itself, using the name and
        // password the first login saved, and show the remembered phone.
        LoginActivity again = open(LoginActivity.class, null);
        started(again, HomeActivity.class);
        assertEquals(get(user, "phone"), text(again, R.id.tv_username));
    }

    @Test
    public void guestEntersWithoutAccountAndTheLinksOpenRegisterAndForgetUnlessTheVersionIsRefused() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_login_end);
        started(login, RegistActivity.class);
        click(login, R.id.tv_forget_password);
        started(login, ForgetPasswordActivity.class);
        click(login, R.id.btn_guest_login);
        started(login, HomeActivity.class);
        // A guest entry stores user id "0" and turns auto-login off.
        assertEquals("0", UserBean.getUserInfo(app).id);
        assertFalse(prefs().getBoolean("isAutoLogin", true));

        // With verSign false, neither the register link nor the guest button may start an
        // activity, so the started-activity queue stays empty.
        LoginActivity refused = open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("verSign", false));
        click(refused, R.id.tv_login_end);
        click(refused, R.id.btn_guest_login);
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void loginRefusesUnknownPhoneWrongPasswordAndBadNumbers() {
        JsonObject user = newUser("123456");
        LoginActivity login = open(LoginActivity.class, null);
        // An unknown phone gives the not-found toast. The known phone with another password gives
        // the wrong-password toast.
        type(login, R.id.tv_username, freshPhone());
        type(login, R.id.tv_password, "123456");
        click(login, R.id.btn_login);
        waitForToast("登录失败，手机号不存在!");
        type(login, R.id.tv_username, get(user, "phone"));
        type(login, R.id.tv_password, "654321");
        click(login, R.id.btn_login);
        waitForToast("登录失败，密码不正确!");
        // The field errors are read right after the click, without waiting, so both refusals
        // happen synchronously on the field and not through a toast. One case is a rejected
        // eleven-digit number, the other a five-digit password.
        type(login, R.id.tv_username, "12345678901");
        click(login, R.id.btn_login);
        assertEquals("请检查手机号!", String.valueOf(((TextView) login.findViewById(R.id.tv_username)).getError()));
        type(login, R.id.tv_username, get(user, "phone"));
        type(login, R.id.tv_password, "12345");
        click(login, R.id.btn_login);
        assertEquals("请检查密码!", String.valueOf(((TextView) login.findViewById(R.id.tv_password)).getError()));
        // None of the four refused attempts may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void guestLogsInThroughTheDialogOfTheMineTab() {
        JsonObject user = newUser("123456");
        // An empty UserBean makes the app see a guest, so tapping the Mine tab shows LoginDialog
        // first.
        UserBean.saveUserToDb(app, new UserBean());
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.iv_tab5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        ((TextView) dialog.findViewById(R.id.dialog_username)).setText(get(user, "phone"));
        ((TextView) dialog.findViewById(R.id.dialog_password)).setText("123456");
        dialog.findViewById(R.id.dialog_submit).performClick();
        // The dialog closes after its login reply is handled. Then the server's nickname,
        // auto-login on and MineFragment in the layout are all expected.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("测试车友", UserBean.getUserInfo(app).nickname);
        assertTrue(prefs().getBoolean("isAutoLogin", false));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof MineFragment);
    }

    @Test
    public void registerWithTheSmsCode() {
        String phone = freshPhone();
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_login_end);
        RegistActivity regist = open(RegistActivity.class, started(login, RegistActivity.class));
        // The code comes from the server's SMS table, so the submit is checked against the code
        // actually sent.
        String code = fetchCode(regist, R.id.tv_regist_tel, R.id.btn_getcode, phone);
        type(regist, R.id.tv_regist_username, "新车友");
        type(regist, R.id.tv_regist_password, "246810");
        type(regist, R.id.tv_regist_repassword, "246810");
        type(regist, R.id.tv_regist_code, code);
        click(regist, R.id.btn_regist_submit);
        // Success returns to LoginActivity. The new server row keeps the typed password and stores
        // the nickname under user_nice.
        started(regist, LoginActivity.class);
        JsonObject user = account(phone);
        assertEquals("246810", get(user, "password"));
        assertEquals("新车友", get(user, "user_nice"));
    }

    @Test
    public void registerChecksTheCodeAndRefusesATakenPhone() {
        String taken = get(newUser("123456"), "phone");
        RegistActivity regist = open(RegistActivity.class, null);
        // A code can be fetched for a phone that already has an account. The taken phone is
        // refused only on submit.
        String code = fetchCode(regist, R.id.tv_regist_tel, R.id.btn_getcode, taken);
        type(regist, R.id.tv_regist_username, "重名车友");
        type(regist, R.id.tv_regist_password, "111111");
        // The checks surface in order: the mismatched repeat first, then the wrong code (the real
        // one with a 0 appended), then the server's refusal as a toast.
        type(regist, R.id.tv_regist_repassword, "111112");
        click(regist, R.id.btn_regist_submit);
        assertEquals("密码不一致!", String.valueOf(((TextView) regist.findViewById(R.id.tv_regist_repassword)).getError()));
        type(regist, R.id.tv_regist_repassword, "111111");
        type(regist, R.id.tv_regist_code, code + "0");
        click(regist, R.id.btn_regist_submit);
        assertEquals("验证码有误!", String.valueOf(((TextView) regist.findViewById(R.id.tv_regist_code)).getError()));
        type(regist, R.id.tv_regist_code, code);
        click(regist, R.id.btn_regist_submit);
        waitForToast("手机号已存在！");
        // The refused register must leave the existing account's password unchanged.
        assertEquals("123456", get(account(taken), "password"));
    }

    @Test
    public void forgottenPasswordIsReplacedByATextedOne() {
        JsonObject user = newUser("123456");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, started(login, ForgetPasswordActivity.class));
        String code = fetchCode(forget, R.id.tv_forget_tel, R.id.btn_getcode_forget, get(user, "phone"));
        type(forget, R.id.tv_forget_code, code);
        click(forget, R.id.btn_forget_submit);
        // Waits for the one-button dialog that follows a finished reset.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog);
        // These reads go to the row object held since newUser. They expect the server to have
        // changed that same object: the password is no longer 123456 and equals the last SMS sent
        // to the phone.
        assertNotEquals("123456", get(user, "password"));
        assertEquals(lastSms(get(user, "phone")), get(user, "password"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming the dialog finishes the screen.
        assertTrue(forget.isFinishing());
    }

    @Test
    public void forgetRefusesAnUnknownPhoneAndAnotherPhoneThanTheCodes() {
        String phone = freshPhone();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        // A code is sent even for a phone without an account. The missing account shows only on
        // submit, as a toast.
        String code = fetchCode(forget, R.id.tv_forget_tel, R.id.btn_getcode_forget, phone);
        type(forget, R.id.tv_forget_code, code);
        click(forget, R.id.btn_forget_submit);
        waitForToast("手机号不存在！");
        // Typing another phone after the code was sent is caught as an error on the phone field,
        // read synchronously after the click.
        type(forget, R.id.tv_forget_tel, freshPhone());
        click(forget, R.id.btn_forget_submit);
        assertEquals("和发送验证码手机号不一致!", String.valueOf(((TextView) forget.findViewById(R.id.tv_forget_tel)).getError()));
    }

    @Test
    public void changePasswordFromSettingsChecksTheOldOne() {
        JsonObject user = newUser("123456");
        // signIn saves 123456 as the password in the preferences. A wrong old password gives an
        // immediate field error. After the right one the screen finishes, and both the preference
        // and the server row hold the new password.
        signIn(user);
        SettingActivity settings = open(SettingActivity.class, null);
        click(settings, R.id.ll_loginInfo);
        ChangePasswordActivity change = open(ChangePasswordActivity.class, started(settings, ChangePasswordActivity.class));
        type(change, R.id.et_oldPwd, "111111");
        type(change, R.id.et_newPwd, "654321");
        type(change, R.id.et_repeatNewPwd, "654321");
        click(change, R.id.bt_changePwd_commit);
        assertEquals("原密码不正确", String.valueOf(((TextView) change.findViewById(R.id.et_oldPwd)).getError()));
        type(change, R.id.et_oldPwd, "123456");
        click(change, R.id.bt_changePwd_commit);
        waitUntil(change::isFinishing);
        assertEquals("654321", prefs().getString("password", ""));
        assertEquals("654321", get(user, "password"));
    }

    @Test
    public void settingsSwitchAutoLoginAndPushCheckForUpdatesAndLogOut() {
        signIn(newUser("123456"));
        SettingActivity settings = open(SettingActivity.class, null);
        // Each checkbox click flips its setting. After these two clicks both preferences are
        // stored as false.
        click(settings, R.id.cb_login_remember);
        click(settings, R.id.cb_receivePush);
        assertFalse(prefs().getBoolean("isAutoLogin", true));
        assertFalse(prefs().getBoolean("isReceivePushMessage", true));
        // push switched off stays off when Home opens again
        open(HomeActivity.class, null);
        // Idling lets the posts queued by Home's startup run before the service queue is checked.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(settings).getNextStartedService());
        // Turning auto-login back on here is what the welcome check at the end depends on.
        click(settings, R.id.cb_login_remember);
        click(settings, R.id.layout_update);
        waitForToast("您安装的已是最新版本");
        // Logging out goes through a confirm dialog. It must start LoginActivity with a cleared
        // task, blank the saved password, reset the local user to guest id 0 and finish settings.
        click(settings, R.id.btn_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent login = started(settings, LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs().getString("password", null));
        assertEquals("0", UserBean.getUserInfo(app).id);
        assertTrue(settings.isFinishing());
        // with auto-login on, the next launch after logout goes to login without a failed attempt
        app.getSharedPreferences("first_in", 0).edit()
                .putString("first_in", String.valueOf(AppInfo.getVersionCode(app))).commit();
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(welcome, LoginActivity.class);
        // The update check's toast must still be the latest, so the welcome launch with a blank
        // password raised no toast of its own.
        assertEquals("您安装的已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileWithCityAndAvatar() throws Exception {
        JsonObject user = newUser("123456");
        signIn(user);
        // the stored address, as the home screen's profile refresh keeps it, goes back unchanged
        user.addProperty("member_address", "泉城路1号");
        // The local copy carries the same address as the server row. The submit is therefore
        // expected to send it back, and the row to keep it.
        UserBean stored = UserBean.getUserInfo(app);
        stored.address = "泉城路1号";
        UserBean.saveUserToDb(app, stored);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        type(info, R.id.tv_userinfo_pname, "新昵称");
        type(info, R.id.tv_userinfo_name, "赵六");
        click(info, R.id.tv_userinfo_city);
        // The city picker is the application's latest PopupWindow. Grid item 3 is expected to be
        // the city the assertion below reads.
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) cities.getContentView().findViewById(R.id.gridView2)).performItemClick(null, 3, 3);
        assertEquals("上海", text(info, R.id.tv_userinfo_city));

        pickPicture(info);
        click(info, R.id.bt_userInfoSub);
        waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("新昵称", shadowOf(info).getResultIntent().getStringExtra("nickname"));
        // The server row must carry every edited field. The avatar URL must lie under
        // Backend.FILES and equal the picUrl extra returned to the caller.
        assertEquals("新昵称", get(user, "user_nice"));
        assertEquals("赵六", get(user, "member_name"));
        assertEquals("上海", get(user, "member_city"));
        assertEquals("泉城路1号", get(user, "member_address"));
        assertTrue(get(user, "user_pic").startsWith(Backend.FILES + "/files/"));
        assertEquals(get(user, "user_pic"), shadowOf(info).getResultIntent().getStringExtra("picUrl"));
    }

    /** Picks a new picture from the gallery for the avatar. */
    private void pickPicture(UserInfoActivity info) throws Exception {
        // Opens the avatar popup and picks the gallery entry, which starts an activity for result.
        click(info, R.id.img_userpic_cont);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_xiangce).performClick();
        // Writes a real 8x8 PNG to the cache directory, so the returned Uri points at a readable
        // image file.
        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file Uri back as the result of the exact intent the screen started.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aFailedAvatarUploadIsTriedAgainOnTheNextSubmit() throws Exception {
        JsonObject user = newUser("123456");
        signIn(user);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        type(info, R.id.tv_userinfo_pname, "测试车友");
        type(info, R.id.tv_userinfo_name, "赵六");
        ((TextView) info.findViewById(R.id.tv_userinfo_city)).setText("济南");
        pickPicture(info);
        // While the upload path fails, the first submit shows the upload-failed toast and the
        // screen stays open. The later submit must upload the same picked picture and finish
        // without picking it again.
        failing("/101.1/user/user_insertUserImg", () -> {
            click(info, R.id.bt_userInfoSub);
            waitForToast("图像上传失败");
        });
        click(info, R.id.bt_userInfoSub);
        waitUntil(info::isFinishing);
        assertTrue(get(user, "user_pic").startsWith(Backend.FILES + "/files/"));
    }

    @Test
    public void profileWantsAChineseNameAndOpensTheAddressBook() {
        signIn(newUser("123456"));
        UserInfoActivity info = open(UserInfoActivity.class, null);
        type(info, R.id.tv_userinfo_pname, "车友");
        // A Latin name breaks the screen's Chinese-name rule. The error lands on the name field
        // and the screen stays open.
        type(info, R.id.tv_userinfo_name, "Tom");
        click(info, R.id.bt_userInfoSub);
        assertEquals("请输入两个或两个字以上中文姓名",
                String.valueOf(((TextView) info.findViewById(R.id.tv_userinfo_name)).getError()));
        assertFalse(info.isFinishing());
        click(info, R.id.layout_managerAddress);
        assertEquals("UserInfo", started(info, AddressActivity.class).getStringExtra("sign"));
    }
}
