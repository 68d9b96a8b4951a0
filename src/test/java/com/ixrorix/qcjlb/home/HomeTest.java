/*
 * Robolectric tests drive the app's launch screens, home shell, home and mine tabs, browser, map
 * picker, region picker and live chat against the in-process Backend, whose tables the tests read
 * and edit directly. signIn creates a server account and stores its id locally, so a test starts
 * as a signed-in user; tests that skip it run as a guest. Rows a test changes in shared tables
 * (the splash list, the first programme) are put back in finally blocks, so later tests see the
 * original data. shown settles pending fragment work before reading the visible fragment, so each
 * tab check follows its tap.
 */
package com.ixrorix.qcjlb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.BMFWActivity;
import com.ixrorix.qcjlb.activity.GetCityActivity;
import com.ixrorix.qcjlb.activity.GoodsDetailActivity;
import com.ixrorix.qcjlb.activity.HomeActivity;
import com.ixrorix.qcjlb.activity.JPFWActivity;
import com.ixrorix.qcjlb.activity.LeadActivity;
import com.ixrorix.qcjlb.activity.LiveActivity;
import com.ixrorix.qcjlb.activity.LocationMapActivity;
import com.ixrorix.qcjlb.activity.LoginActivity;
import com.ixrorix.qcjlb.activity.MessageActivity;
import com.ixrorix.qcjlb.activity.MyOrderActivity;
import com.ixrorix.qcjlb.activity.SettingActivity;
import com.ixrorix.qcjlb.activity.TopicDetailActivity;
import com.ixrorix.qcjlb.activity.UserInfoActivity;
import com.ixrorix.qcjlb.activity.WZinfoSelectActivity;
import com.ixrorix.qcjlb.activity.WebViewActivity;
import com.ixrorix.qcjlb.activity.WelcomeActivity;
import com.ixrorix.qcjlb.bean.MessageVO;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.fragment.FriendFragment;
import com.ixrorix.qcjlb.fragment.MineFragment;
import com.ixrorix.qcjlb.fragment.ShoppingFragment;
import com.ixrorix.qcjlb.service.PushBindService;
import com.ixrorix.qcjlb.widget.XListView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The start and home jobs S1 and S9-S15. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {
    /**
     * Static because JUnit builds a fresh instance for each test; the counter keeps rising over
     * the whole run, so each signIn starts from a number no earlier call has used.
     */
    private static int last;
    private final Context app = RuntimeEnvironment.getApplication();

    /** A new account on the server, signed in on this device. */
    private JsonObject signIn() {
        // The format gives an 11-digit number: with last at 0, the first pass makes "13900000001".
        // The loop skips any number already in the users table.
        String phone;
        do {
            phone = String.format("1390%07d", ++last);
        } while (Backend.find("users", "phone", phone) != null);
        // The password and nickname here are the values that later tests type into the login
        // dialog and expect on the profile screens.
        JsonObject user = newUser(phone, "123456", "首页车友");
        // Only the id is put on the local bean; the tests then wait for the profile fields, such
        // as the nickname, to come from the server.
        UserBean bean = new UserBean();
        bean.id = user.get("id").getAsString();
        UserBean.saveUserToDb(app, bean);
        return user;
    }

    /**
     * Fragment transactions from a tab tap are committed asynchronously on the main looper, so
     * idling first makes the lookup see the new fragment, not the previous one.
     */
    private static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void launchShowsSplashThenGuideOnceThenLogin() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        ImageView splash = welcome.findViewById(R.id.img_welcome);
        // Waits for the splash image to load before the 3-second advance, so the delayed move to
        // the guide is measured from a loaded splash.
        waitUntil(() -> splash.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent guide = started(welcome, LeadActivity.class);
        // The default is true, so this passes only if the extra is present and explicitly false.
        assertFalse(guide.getBooleanExtra("fromSetting", true));

        LeadActivity lead = open(LeadActivity.class, guide);
        ViewPager pager = lead.findViewById(R.id.vp_lead);
        // Jumps straight to the third guide page with no smooth scroll, so one idle is enough to
        // settle it.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps neighbouring pages as children too, so the loop picks the page whose
        // start button is visible; if none is, start stays null and the click below fails the
        // test.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_start);
            start = button.getVisibility() == View.VISIBLE ? button : start;
        }
        start.performClick();
        assertTrue(started(lead, LoginActivity.class).getBooleanExtra("verSign", false));

        // the guide shows once a version: the next launch goes to login
        WelcomeActivity again = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(again, LoginActivity.class);
    }

    @Test
    public void splashWithoutImageReportsFailure() {
        // The live table is emptied in place so the Backend serves no splash rows; the deep copy
        // lets the finally block restore them.
        JsonArray splash = Backend.table("splash");
        JsonArray saved = splash.deepCopy();
        while (splash.size() > 0) {
            splash.remove(0);
        }
        try {
            WelcomeActivity welcome = open(WelcomeActivity.class);
            waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(((ImageView) welcome.findViewById(R.id.img_welcome)).getDrawable() instanceof BitmapDrawable);
        } finally {
            splash.addAll(saved);
        }
    }

    @Test
    public void splashAnswerThatIsNotJsonReportsFailure() {
        // For the length of the lambda the splash endpoint answers with HTML. The expected toast
        // "请求异常" differs from the empty-table case's "请求失败", telling a bad answer apart from an
        // empty one.
        serving("/101.1/other/other_selHY", req -> "<html>busy</html>", () -> {
            open(WelcomeActivity.class);
            waitUntil(() -> "请求异常".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void launchWithAutoLoginOpensHomeOrReportsFailure() {
        JsonObject user = signIn();
        // Saving the current version code under first_in marks the guide as seen, so the launch
        // skips the guide as the second launch in the first test did.
        app.getSharedPreferences("first_in", 0).edit().putString("first_in", "" + AppInfo.getVersionCode(app)).commit();
        app.getSharedPreferences("userInfo", 0).edit().putBoolean("isAutoLogin", true)
                .putString("userName", user.get("phone").getAsString()).putString("password", "123456").commit();
        WelcomeActivity welcome = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(welcome, HomeActivity.class);

        // Same account with a wrong password: auto login must now fail, land on login and show the
        // failure toast.
        app.getSharedPreferences("userInfo", 0).edit().putString("password", "000000").commit();
        welcome = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(welcome, LoginActivity.class);
        assertEquals("登录失败，请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShellSwitchesTabsRefreshesProfileAndBindsPush() {
        String uid = signIn().get("id").getAsString();
        // A simulated GPS fix; the assertion below checks that its latitude is saved as the string
        // "36.66".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.66);
        fix.setLongitude(117.02);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The first programme is stretched to the whole day, so the live tab animates whatever the
        // current time. It is restored only after the animation has been seen.
        JsonObject programme = Backend.table("jiemu").get(0).getAsJsonObject();
        String start = programme.get("startTime").getAsString();
        String end = programme.get("endTime").getAsString();
        programme.addProperty("startTime", "00:00");
        programme.addProperty("endTime", "23:59");
        HomeActivity home;
        try {
            home = open(HomeActivity.class);
            View live = home.findViewById(R.id.iv_tab3);
            // the live tab spins while the programme is on air
            waitUntil(() -> live.getAnimation() != null);
        } finally {
            programme.addProperty("startTime", start);
            programme.addProperty("endTime", end);
        }
        waitUntil(() -> "首页车友".equals(UserBean.getUserInfo(app).nickname));
        assertEquals("36.66", app.getSharedPreferences("LocationData", 0).getString("latitude", ""));

        // the push service's bind reaches PushBindService, which tells the server
        Intent bind = shadowOf(home).getNextStartedService();
        assertEquals(PushBindService.class.getName(), bind.getComponent().getClassName());
        Robolectric.buildIntentService(PushBindService.class, bind).create().startCommand(0, 1);
        waitUntil(() -> !Backend.where("push_bind", "uid", uid).isEmpty());
        assertEquals(bind.getStringExtra("baiduChannelId"),
                Backend.find("push_bind", "uid", uid).get("baiduChannelId").getAsString());

        // Each tab tap is followed by shown, which settles the fragment switch before the type
        // check.
        home.findViewById(R.id.iv_tab2).performClick();
        assertTrue(shown(home) instanceof ShoppingFragment);
        home.findViewById(R.id.iv_tab4).performClick();
        assertTrue(shown(home) instanceof FriendFragment);
        home.findViewById(R.id.iv_tab5).performClick();
        assertTrue(shown(home) instanceof MineFragment);
        home.findViewById(R.id.ll_tab3).performClick();
        started(home, LiveActivity.class);
    }

    @Test
    public void liveTimerKeepsTickingBeforeTheWindowAndHomeReleasesItsTimersOnExit() {
        JsonObject programme = Backend.table("jiemu").get(0).getAsJsonObject();
        String start = programme.get("startTime").getAsString();
        String end = programme.get("endTime").getAsString();
        // The window is set two hours ahead, wrapping past midnight: at 23:xx the hour is (23 + 2)
        // % 24 = 1, giving 01:00 to 01:59, so the first tick always falls before it.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        programme.addProperty("startTime", String.format("%02d:00", hour));
        programme.addProperty("endTime", String.format("%02d:59", hour));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        try {
            // The task field is set once the live timer is scheduled, so after this the programme
            // can be restored without affecting the test.
            waitUntil(() -> ReflectionHelpers.getField(home, "task") != null);
        } finally {
            programme.addProperty("startTime", start);
            programme.addProperty("endTime", end);
        }
        // the first tick, after 1 s, comes before the window: the timer goes on to look again
        long tick = System.nanoTime() + 1_500_000_000L;
        waitUntil(() -> System.nanoTime() > tick);
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this no-op
        // succeeding shows the tick before the window left the timer running.
        Timer timer = ReflectionHelpers.getField(home, "timer");
        timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0);

        // two back presses leave the app: the profile reload and the timer end with the screen
        Handler handler = ReflectionHelpers.getField(home, "timehandler");
        Runnable reload = ReflectionHelpers.getField(home, "runnable");
        assertTrue(handler.hasCallbacks(reload));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // Driving the lifecycle to destroy must both remove the pending profile reload and cancel
        // the timer, which the final schedule attempt checks by expecting the exception.
        controller.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(reload));
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void homeTabShowsBannersTilesAndPagedTopics() {
        HomeActivity home = open(HomeActivity.class);
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp_home);
        // Three banner rows are expected from the backend. The idle then lets the pager lay out
        // its children before they are tapped.
        waitUntil(() -> banner.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        banner.getChildAt(0).findViewById(R.id.img_id).performClick();
        assertEquals("http://wx.service.example/Topservice/app/baoyang.htm",
                started(home, WebViewActivity.class).getStringExtra("url"));
        banner.getChildAt(1).findViewById(R.id.img_id).performClick();
        assertEquals("101", started(home, GoodsDetailActivity.class).getStringExtra("goodsId"));

        home.findViewById(R.id.tv_bxcs).performClick();
        assertEquals("金牌保险", started(home, WebViewActivity.class).getStringExtra("title"));
        home.findViewById(R.id.tv_bmfw).performClick();
        started(home, BMFWActivity.class);
        home.findViewById(R.id.tv_jpfw).performClick();
        started(home, JPFWActivity.class);
        home.findViewById(R.id.tv_wzcx).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        // six recommended topics a page; the list footer asks for the next page
        XListView list = (XListView) home.findViewById(R.id.list_home);
        // The adapter is a HeaderViewListAdapter (see clickFooter), whose count includes the
        // header and footer views. Eight is therefore reached only once topic rows are in.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 8);
        // The first page's count is kept so the pull-down below can be checked to reset the list
        // to exactly one page.
        int first = list.getAdapter().getCount();
        shadowOf(Looper.getMainLooper()).idle();
        clickFooter(list);
        waitUntil(() -> list.getAdapter().getCount() > first);
        // pulling the top of the list down starts again from the first page
        pullDown(list);
        waitUntil(() -> list.getAdapter().getCount() == first);

        // a guest's mine tab asks for login first
        Dialog wzcx = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.iv_tab5).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog() != wzcx);
        assertFalse(shown(home) instanceof MineFragment);

        // a guest who logs in on a topic's dialog reaches the topic as from a tap, and 违章查询 at once
        String phone = signIn().get("phone").getAsString();
        UserBean.clearUserInfo(app);
        row(list, 0).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.dialog_username)).setText(phone);
        ((TextView) login.findViewById(R.id.dialog_password)).setText("123456");
        login.findViewById(R.id.dialog_submit).performClick();
        // The topic opens with homeSign "5" after login, as from a plain tap by a signed-in user.
        assertEquals("5", started(home, TopicDetailActivity.class).getStringExtra("homeSign"));
        home.findViewById(R.id.tv_wzcx).performClick();
        started(home, WZinfoSelectActivity.class);
    }

    /** The list's last row is its load-more footer. */
    private static void clickFooter(XListView list) {
        // getView returns the footer view itself for the last position of a header-wrapped
        // adapter, so clicking its first child acts on the list's own footer.
        android.widget.HeaderViewListAdapter adapter = (android.widget.HeaderViewListAdapter) list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
    }

    @Test
    public void mineTabShowsProfileAndClearsNewMessageDot() {
        // The name is added to the returned account object. The wait below expects the profile
        // reload to carry it into UserBean as username.
        signIn().addProperty("member_name", "赵六");
        // REDSIGN is a static flag, so setting it before opening home makes the mine tab show its
        // red dot. Opening messages must clear the flag, hide the dot and set isSign to "0".
        MessageVO.REDSIGN = true;
        HomeActivity home = open(HomeActivity.class);
        waitUntil(() -> "赵六".equals(UserBean.getUserInfo(app).username));
        home.findViewById(R.id.iv_tab5).performClick();
        MineFragment mine = (MineFragment) shown(home);
        View view = mine.getView();
        assertEquals("首页车友", text(view, R.id.tv_mine_mobile));
        assertEquals("车友赵六，欢迎您!", text(view, R.id.tv_carNum));
        assertEquals(View.VISIBLE, view.findViewById(R.id.red_mine).getVisibility());

        view.findViewById(R.id.layout_mymessage).performClick();
        started(home, MessageActivity.class);
        assertFalse(MessageVO.REDSIGN);
        assertEquals(View.GONE, view.findViewById(R.id.red_mine).getVisibility());
        assertEquals("0", UserBean.getUserInfo(app).isSign);
        view.findViewById(R.id.layout_myorder).performClick();
        started(home, MyOrderActivity.class);
        view.findViewById(R.id.img_setting).performClick();
        started(home, SettingActivity.class);
    }

    @Test
    public void aShortAvatarShowsTheMineTabAndTheProfile() {
        // A short avatar value must still reach UserBean and leave the mine tab and profile screen
        // working.
        signIn().addProperty("user_pic", "a.png");
        HomeActivity home = open(HomeActivity.class);
        waitUntil(() -> "a.png".equals(UserBean.getUserInfo(app).avatar));
        home.findViewById(R.id.iv_tab5).performClick();
        MineFragment mine = (MineFragment) shown(home);
        assertEquals("首页车友", text(mine.getView(), R.id.tv_mine_mobile));
        mine.getView().findViewById(R.id.img_userpic).performClick();
        UserInfoActivity info = follow(home);
        assertEquals("首页车友", text(info, R.id.tv_userinfo_pname));
    }

    @Test
    public void browserAddsUserAndVersionToTheAddress() {
        String uid = signIn().get("id").getAsString();
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://wx.service.example/a.htm?x=1");
        WebViewActivity web = open(WebViewActivity.class, intent);
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The page address already has a query, so uid and versionCode are joined with "&". With
        // no title extra, the bar shows "金牌车服".
        assertEquals("http://wx.service.example/a.htm?x=1&uid=" + uid + "&versionCode=" + AppInfo.getVersionCode(app),
                shadowOf(view).getLastLoadedUrl());
        assertEquals("金牌车服", text(web, R.id.webview_title));

        UserBean.clearUserInfo(app);
        intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://wx.service.example/b.htm").putExtra("title", "金牌保险");
        web = open(WebViewActivity.class, intent);
        // With no query the parameters start with "?", and a guest is sent as uid=0.
        assertEquals("http://wx.service.example/b.htm?uid=0&versionCode=" + AppInfo.getVersionCode(app),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("金牌保险", text(web, R.id.webview_title));

        // a page given as text reaches the browser whole, with its '#' and '%'
        String page = "<p style=\"color:#f60\">满100%减20</p>";
        web = open(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("content", page));
        // The check compares the data passed to loadDataWithBaseURL, so any change to '#' or '%'
        // on the way would fail it.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void mapTapPicksThePointAndItsAddress() {
        LocationMapActivity map = open(LocationMapActivity.class);
        Address address = new Address(Locale.CHINA);
        address.setLocality("济南市");
        address.setSubLocality("历下区");
        address.setThoroughfare("泉城路");
        address.setSubThoroughfare("1号");
        // the device's geocoder answers the map's reverse geocoding
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mGeocoder"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        View mapView = map.findViewById(R.id.bmapView);
        // A down and an up at the same point (50, 60) with no time between form a tap on the map
        // view.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is "确定选择", a tab, then locality, sub-locality, thoroughfare and
        // sub-thoroughfare joined with no spaces.
        assertEquals("确定选择\t济南市历下区泉城路1号", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertTrue(result.hasExtra("lat") && result.hasExtra("lng"));
        assertEquals("济南市历下区泉城路1号", result.getStringExtra("address"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void regionPickerReturnsNamesAndIds() {
        GetCityActivity city = open(GetCityActivity.class);
        ListView list = (ListView) city.findViewById(R.id.listview);
        pick(list, "山东省");
        pick(list, "济南市");
        pick(list, "历下区");
        // The picker answers with result code 100 rather than RESULT_OK. The address is the three
        // names joined by spaces, plus one id per level.
        assertEquals(100, shadowOf(city).getResultCode());
        Intent result = shadowOf(city).getResultIntent();
        assertEquals("山东省 济南市 历下区", result.getStringExtra("address"));
        assertEquals("370000", result.getStringExtra("pro"));
        assertEquals("370100", result.getStringExtra("city"));
        assertEquals("370102", result.getStringExtra("zone"));
    }

    /** Waits for the region's row and taps it. */
    private static void pick(ListView list, String name) {
        int[] at = {-1};
        // Each poll rescans the adapter from scratch, since after a pick the list may be empty or
        // refilled. Returning true on the first matching row stops the wait right after its tap.
        waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(text(row, R.id.tv_city))) {
                    at[0] = i;
                    row.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void liveScreenSendsTextAndPositionAndListsThem() {
        String uid = signIn().get("id").getAsString();
        // The saved address is what the position button sends, prefixed with "我的位置：".
        app.getSharedPreferences("LocationData", 0).edit().putString("address", "济南市历下区泉城路1号").commit();
        LiveActivity live = open(LiveActivity.class);
        ListView list = (ListView) live.findViewById(R.id.lv_live);
        type(live, R.id.et_live_content, "路上堵车了");
        live.findViewById(R.id.btn_live_send).performClick();
        // Counts of 1 then 2 show that each send adds one row once the server has answered.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        live.findViewById(R.id.btn_live_position).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The position message, sent last, is at index 0, so the newest message is listed first.
        assertEquals("我的位置：济南市历下区泉城路1号",
                text(list.getAdapter().getView(0, null, list), R.id.tv_live_content));
        // The text message is stored in the xiaoxi table under the signed-in uid.
        assertEquals("路上堵车了", Backend.where("xiaoxi", "uid", uid).get(0).get("content").getAsString());
    }
}
