/*
 * Runs the car, violation, convenience and driver screens under Robolectric against the server's
 * seeded data, checking shown texts, started intents and results. Each test signs in by storing a
 * local user and may add a car through CarInfoBean's own request. It then opens a screen and waits
 * for its asynchronous reply before reading views. Picker screens go through pick, which taps an
 * entry by name and passes the picker's result back to the form by hand. The static
 * CarInfoBean.carInfoBeans is cleared before every test, so no car list carries over between
 * tests.
 */
package com.ixrorix.qcjlb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.BMFWActivity;
import com.ixrorix.qcjlb.activity.CarBrandActivity;
import com.ixrorix.qcjlb.activity.CarInfoActivity;
import com.ixrorix.qcjlb.activity.CarModelActivity;
import com.ixrorix.qcjlb.activity.CarSeriesActivity;
import com.ixrorix.qcjlb.activity.DjOrderContentActivity;
import com.ixrorix.qcjlb.activity.DriveActivity;
import com.ixrorix.qcjlb.activity.DriveSucceedActivity;
import com.ixrorix.qcjlb.activity.EditCarInfo;
import com.ixrorix.qcjlb.activity.JPFWActivity;
import com.ixrorix.qcjlb.activity.MyCarsActivity;
import com.ixrorix.qcjlb.activity.MyServiceActivity;
import com.ixrorix.qcjlb.activity.ReviewActivity;
import com.ixrorix.qcjlb.activity.WZInfoActivity;
import com.ixrorix.qcjlb.activity.WZinfoSelectActivity;
import com.ixrorix.qcjlb.activity.WebViewActivity;
import com.ixrorix.qcjlb.bean.CarInfoBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1-C12: cars, violations, convenience and driver services, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest extends TestSupport {

    @Before
    public void noCachedCars() {
        // The field is static, so without this reset it would keep the value a previous test left.
        CarInfoBean.carInfoBeans = null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a fresh signed-in user as the login does. */
    static UserBean login(String uid) {
        // Every signed-in user here has this name, which c9 expects pre-filled in the driver form.
        return storeUser(uid, "李四");
    }

    static UserBean login() {
        // nanoTime as the id gives each test its own user, so cars added by other tests are not
        // listed for it.
        return login(String.valueOf(System.nanoTime()));
    }

    /** Adds a car for the signed-in user through the app's own request. */
    static void addCar(String plate, String vin) {
        CarInfoBean car = new CarInfoBean();
        // Brand, series and model are fixed. c4 expects the series 朗逸 to stay after only the plate
        // is edited.
        car.memberCarNumber = plate;
        car.memberCarNum = vin;
        car.memberCarBrandType = "大众";
        car.memberCarT = "朗逸";
        car.memberCarS = "1.6L 自动舒适版";
        // A one-element array lets the anonymous callback set a flag the wait below reads. Only
        // success sets it, so a failed request never ends the wait with true.
        boolean[] done = {false};
        CarInfoBean.SubCarInfo(app(), new MyAsyncTask.AsyncAdapter(app()) {
            @Override
            public void onAsyncSucceed(int requestCode, JSONObject json) {
                done[0] = true;
            }
        }, car);
        waitUntil(() -> done[0]);
    }


    /** Opens the picker of the form's row, taps the entry called name and hands its answer back. */
    static <T extends Activity> T pick(Activity form, int row, Class<T> cls, String name) {
        form.findViewById(row).performClick();
        // The intent the form started is used both to open the picker and to address the result
        // sent back to the form.
        Intent request = shadowOf(form).getNextStartedActivity();
        T picker = open(cls, request);
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // Waits until the list has an adapter, or until the picker has finished on its own.
        waitUntil(() -> picker.isFinishing() || list.getAdapter() != null);
        // Only entries whose tv_carBrandName text equals name are tapped. The loop stops as soon
        // as a tap finishes the picker, so a later row is never touched.
        for (int i = 0; !picker.isFinishing() && i < list.getAdapter().getCount(); i++) {
            TextView entry = row(list, i).findViewById(R.id.tv_carBrandName);
            if (entry.getText().toString().equals(name)) {
                entry.performClick();
            }
        }
        // Fails when no entry matched name.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    static String today(String pattern) {
        // Formats the current date with the default locale and time zone, so date expectations
        // follow the day of the run.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void c1_carBannerSummarisesViolationsAndOpensDetails() {
        login();
        addCar("鲁A12345", "123456");
        BMFWActivity home = open(BMFWActivity.class, null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.car_home);
        // The banner page and its totals are filled asynchronously, so both the page and its total
        // text must exist before reading.
        waitUntil(() -> pager.getChildCount() > 0 && text(pager.getChildAt(0), R.id.tv_sumCount).length() > 0);
        View page = pager.getChildAt(0);
        assertEquals("鲁A12345", text(page, R.id.tv_carinfo));
        // The counts (3 in total, 2 unhandled, 1 new today) come from the server's violation data
        // for this plate.
        assertEquals("总计3次违章", text(page, R.id.tv_sumCount));
        assertEquals("未处理2个违章", text(page, R.id.tv_weizhuli));
        assertEquals("截止到" + today("yyyy/MM/dd") + "新增违章1次", text(page, R.id.tv_xinzeng));
        // Tapping the page must open WZInfoActivity with the plate and frame number as extras.
        page.performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(WZInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("鲁A12345", details.getStringExtra("chepai"));
        assertEquals("123456", details.getStringExtra("chejia"));
    }

    @Test
    public void c2_addCarFromMyCars() {
        login();
        MyCarsActivity cars = open(MyCarsActivity.class, null);
        // The empty view shows once the fresh user's empty car list has loaded.
        waitUntil(() -> cars.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        cars.findViewById(R.id.btn_topic).performClick();
        Intent request = shadowOf(cars).getNextStartedActivity();
        CarInfoActivity form = open(CarInfoActivity.class, request);
        form.findViewById(R.id.tv_carinfo_chepaihao).performClick();
        GridView provinces = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridView2);
        // The typed lower-case b54321 is expected back upper-cased after the province chosen at
        // grid position 1, giving 京B54321 in the list.
        provinces.performItemClick(null, 1, 1);
        type(form, R.id.et_cardNum, "b54321");
        pick(form, R.id.ll_cardBrand, CarBrandActivity.class, "现代");
        pick(form, R.id.ll_carSeries, CarSeriesActivity.class, "悦动");
        pick(form, R.id.ll_carModel, CarModelActivity.class, "1.6L 手动舒适型");
        type(form, R.id.et_carVIN, "a1b2c3");
        form.findViewById(R.id.bt_carInfoSub).performClick();
        waitUntil(form::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // The form's result code is passed back to MyCarsActivity by hand, so it reloads its list.
        shadowOf(cars).receiveResult(request, shadowOf(form).getResultCode(), null);
        ListView list = (ListView) cars.findViewById(R.id.lv_carInfos2);
        waitUntil(() -> rows(list) > 0);
        View car = row(list, 0);
        assertEquals("京B54321", text(car, R.id.tv_carNum));
        assertEquals("悦动", text(car, R.id.tv_carBrandAndSeries));
        assertEquals("1.6L 手动舒适型", text(car, R.id.tv_carModel));
    }

    @Test
    public void c3_pickersListOnlyTheChosenParentsChildren() {
        login();
        CarInfoActivity form = open(CarInfoActivity.class, null);
        // Opening the series picker before any brand is refused with a toast.
        form.findViewById(R.id.ll_carSeries).performClick();
        assertEquals("请先选择汽车品牌", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.ll_cardBrand, CarBrandActivity.class, "大众");
        CarSeriesActivity series = pick(form, R.id.ll_carSeries, CarSeriesActivity.class, "帕萨特");
        ListView seriesList = (ListView) series.findViewById(R.id.listView);
        // The brand 大众 is expected to list exactly two series.
        assertEquals(2, seriesList.getAdapter().getCount());
        pick(form, R.id.ll_carModel, CarModelActivity.class, "1.8T 自动尊荣版");
        assertEquals("1.8T 自动尊荣版", text(form.getWindow().getDecorView(), R.id.tv_carModel));
        // Choosing another brand afterwards must clear the chosen series and model.
        pick(form, R.id.ll_cardBrand, CarBrandActivity.class, "丰田");
        assertEquals("丰田", text(form.getWindow().getDecorView(), R.id.tv_cardBrand));
        assertEquals("", text(form.getWindow().getDecorView(), R.id.tv_carSeries));
        assertEquals("", text(form.getWindow().getDecorView(), R.id.tv_carModel));
    }

    @Test
    public void c4_editCarFromMyCars() {
        login();
        addCar("鲁A12345", "123456");
        MyCarsActivity cars = open(MyCarsActivity.class, null);
        ListView list = (ListView) cars.findViewById(R.id.lv_carInfos2);
        waitUntil(() -> rows(list) > 0);
        row(list, 0).findViewById(R.id.bt_edit).performClick();
        Intent request = shadowOf(cars).getNextStartedActivity();
        EditCarInfo form = open(EditCarInfo.class, request);
        // The edit form shows the plate without its province character, which stays 鲁 after the
        // edit.
        assertEquals("A12345", ((EditText) form.findViewById(R.id.et_cardNum)).getText().toString());
        type(form, R.id.et_cardNum, "c67890");
        form.findViewById(R.id.bt_carInfoSub).performClick();
        waitUntil(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(cars).receiveResult(request, shadowOf(form).getResultCode(), null);
        // The list reloads after the result, so the wait runs until the first row shows the new
        // plate.
        waitUntil(() -> text(row(list, 0), R.id.tv_carNum).equals("鲁C67890"));
        assertEquals("朗逸", text(row(list, 0), R.id.tv_carBrandAndSeries));
    }

    @Test
    public void c5_deleteCarFromMyCars() {
        login();
        addCar("鲁A12345", "123456");
        MyCarsActivity cars = open(MyCarsActivity.class, null);
        ListView list = (ListView) cars.findViewById(R.id.lv_carInfos2);
        waitUntil(() -> rows(list) > 0);
        row(list, 0).findViewById(R.id.bt_del).performClick();
        // Deleting asks for confirmation in a dialog first.
        assertEquals("删除车辆", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> cars.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("删除车辆信息成功！", ShadowToast.getTextOfLatestToast());
        // the violation query then has no car to offer
        View none = open(WZinfoSelectActivity.class, null).findViewById(R.id.lv_carInfoEmpty);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void c6_chooseCarForViolationQuery() {
        login();
        addCar("鲁A12345", "123456");
        WZinfoSelectActivity select = open(WZinfoSelectActivity.class, null);
        ListView list = (ListView) select.findViewById(R.id.lv_carInfos);
        waitUntil(() -> rows(list) > 0);
        row(list, 0).findViewById(R.id.bt_look).performClick();
        Intent details = shadowOf(select).getNextStartedActivity();
        assertEquals(WZInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("鲁A12345", details.getStringExtra("chepai"));
        assertEquals("123456", details.getStringExtra("chejia"));
    }

    @Test
    public void c7_violationDetailsSplitIntoTabsWithTotals() {
        WZInfoActivity wz = open(WZInfoActivity.class,
                new Intent().putExtra("chepai", "鲁a12345").putExtra("chejia", "123456"));
        View root = wz.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tv_wz_count).length() > 0);
        assertEquals("3", text(root, R.id.tv_wz_count));
        assertEquals("350", text(root, R.id.tv_wz_countmoney));
        assertEquals("3", text(root, R.id.tv_wz_countjifen));
        // The update time is expected three days before now (3 × 86,400,000 ms) at 08:30:00, dated
        // in the default time zone.
        String entered = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        assertEquals("数据更新时间:" + entered + " 08:30:00", text(root, R.id.tv_update_time));
        // The three adapters split the 3 violations into 3, 2 and 1 entries.
        assertEquals(3, wz.adapter1.getCount());
        assertEquals(2, wz.adapter2.getCount());
        assertEquals(1, wz.adapter3.getCount());
        // Tapping text3 moves the pager to index 2.
        root.findViewById(R.id.text3).performClick();
        assertEquals(2, ((ViewPager) wz.findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void c8_convenienceServicesShowFuelPricesAndOpenServices() {
        login();
        BMFWActivity home = open(BMFWActivity.class, null);
        View root = home.getWindow().getDecorView();
        // Waits until the price views are filled, then checks all four values from the server's
        // data.
        waitUntil(() -> text(root, R.id.tv_93).length() > 0);
        assertEquals("7.18", text(root, R.id.tv_0));
        assertEquals("7.61", text(root, R.id.tv_10));
        assertEquals("7.45", text(root, R.id.tv_93));
        assertEquals("7.93", text(root, R.id.tv_97));
        root.findViewById(R.id.tv_clns).performClick();
        assertEquals(ReviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.tv_djfw).performClick();
        assertEquals(DriveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Books a driver from the convenience page; the address comes back from the map screen. */
    static DriveActivity bookDriver() {
        BMFWActivity home = open(BMFWActivity.class, null);
        home.findViewById(R.id.tv_djfw).performClick();
        DriveActivity drive = follow(home);
        drive.findViewById(R.id.drive_tv_address).performClick();
        // Returns the map screen's result by hand: a latitude, a longitude and an address.
        shadowOf(drive).receiveResult(shadowOf(drive).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("lat", 36.65).putExtra("lng", 117.12).putExtra("address", "济南市历下区经十路"));
        return drive;
    }

    @Test
    public void c9_bookDesignatedDriver() {
        login();
        DriveActivity drive = bookDriver();
        TextView discount = (TextView) drive.findViewById(R.id.tv_frist_youhui);
        // Waits for the first-booking discount, expected for this fresh user.
        waitUntil(() -> discount.getVisibility() == View.VISIBLE);
        assertEquals("首次预约优惠10元", discount.getText().toString());
        // The name is pre-filled from the stored user.
        assertEquals("李四", ((EditText) drive.findViewById(R.id.drive_et_name)).getText().toString());
        drive.findViewById(R.id.btn_drive_submit).performClick();
        // peek leaves the intent in the queue, so the next line can still take it.
        waitUntil(() -> shadowOf(drive).peekNextStartedActivity() != null);
        Intent request = shadowOf(drive).getNextStartedActivity();
        DriveSucceedActivity done = open(DriveSucceedActivity.class, request);
        // After a booking, the stored user's isSign is expected to be 1.
        assertEquals("1", UserBean.getUserInfo(app()).isSign);
        done.findViewById(R.id.driving_result).performClick();
        // Passing the success screen's result back must finish the booking screen.
        shadowOf(drive).receiveResult(request, shadowOf(done).getResultCode(), null);
        assertTrue(drive.isFinishing());
    }

    /** The seeded user 1 has one finished driver order. */
    static ListView driverOrders(MyServiceActivity services) {
        ListView list = (ListView) services.findViewById(R.id.lv_service_fir);
        // The seeded order arrives asynchronously, so the list is read only after it has a row.
        waitUntil(() -> rows(list) > 0);
        return list;
    }

    @Test
    public void c10_myServicesListDriverOrders() {
        login("1");
        MyServiceActivity services = open(MyServiceActivity.class, null);
        View order = row(driverOrders(services), 0);
        assertEquals("订单号：DJ201606010001", text(order, R.id.tv_order_no));
        assertEquals("2016-06-01 21:05:00", text(order, R.id.tv_order_time));
        services.findViewById(R.id.tv_nianshen).performClick();
        // Tapping the second tab moves the pager to index 1.
        assertEquals(1, ((ViewPager) services.findViewById(R.id.viewpager)).getCurrentItem());
        // user 1 has booked no inspection, so that page shows its empty text
        waitUntil(() -> services.findViewById(R.id.lv_service_sec).getVisibility() == View.GONE);
    }

    @Test
    public void c11_driverOrderDetail() {
        login("1");
        MyServiceActivity services = open(MyServiceActivity.class, null);
        // Tapping the order row opens its detail screen, filled from the seeded order.
        row(driverOrders(services), 0).performClick();
        DjOrderContentActivity content = follow(services);
        View detail = content.getWindow().getDecorView();
        assertEquals("DJ201606010001", text(detail, R.id.tv_orderNo));
        assertEquals("张三", text(detail, R.id.tv_order_name));
        assertEquals("13800000001", text(detail, R.id.tv_order_mobile));
        assertEquals("济南市历下区经十路100号", text(detail, R.id.tv_order_address));
        assertEquals("58元", text(detail, R.id.tv_order_price));
    }

    @Test
    public void c12_carCarePageShowsBannerAndOpensPages() {
        // This page is opened without signing in.
        JPFWActivity care = open(JPFWActivity.class, null);
        ViewPager banner = (ViewPager) care.findViewById(R.id.vp_home);
        // Waits until the banner adapter has at least one page.
        waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        care.findViewById(R.id.tv_qcby).performClick();
        Intent web = shadowOf(care).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The car-care entry must open WebViewActivity with the fixed care page passed in the url
        // extra.
        assertEquals("http://wx.autoclub.example/Topservice/app/baoyang.htm", web.getStringExtra("url"));
    }
}
