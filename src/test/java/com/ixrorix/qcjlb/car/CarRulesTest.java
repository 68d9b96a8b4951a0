/*
 * Robolectric tests drive the car screens through their checks and failure paths: the home banner,
 * the add and edit forms, violation details, driver orders and my services. Each test logs in or
 * opens an activity with an Intent, acts on its views, and polls with waitUntil until the
 * asynchronous answers reach the screen. Helpers come from TestSupport (open, type, text,
 * waitUntil, serving, failing) and from CarJobsTest (login, addCar, pick, today). serving and
 * failing change how one server path answers while their block runs, and they nest, so two paths
 * can be changed at once.
 */
package com.ixrorix.qcjlb.car;

import static com.ixrorix.qcjlb.car.CarJobsTest.addCar;
import static com.ixrorix.qcjlb.car.CarJobsTest.login;
import static com.ixrorix.qcjlb.car.CarJobsTest.pick;
import static com.ixrorix.qcjlb.car.CarJobsTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.BMFWActivity;
import com.ixrorix.qcjlb.activity.CarBrandActivity;
import com.ixrorix.qcjlb.activity.CarInfoActivity;
import com.ixrorix.qcjlb.activity.CarModelActivity;
import com.ixrorix.qcjlb.activity.CarSeriesActivity;
import com.ixrorix.qcjlb.activity.DriveActivity;
import com.ixrorix.qcjlb.activity.EditCarInfo;
import com.ixrorix.qcjlb.activity.MyServiceActivity;
import com.ixrorix.qcjlb.activity.WZInfoActivity;
import com.ixrorix.qcjlb.bean.CarInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The rules and error paths under the car and driver jobs. */
@RunWith(RobolectricTestRunner.class)
public class CarRulesTest extends TestSupport {

    @Before
    public void noCachedCars() {
        // carInfoBeans is static and so outlives a test. Resetting it to null before each test
        // keeps cars listed by an earlier test off the banner.
        CarInfoBean.carInfoBeans = null;
    }

    /** The banner page whose plate is plate, once its violation query has answered. */
    static View bannerPage(ViewPager pager, String plate) {
        // The lambda can only capture effectively final locals, so a one-element array carries the
        // match out. Every poll scans all children, and waitUntil repeats the scan until the pager
        // has built a page showing that plate.
        View[] found = {null};
        waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (text(page, R.id.tv_carinfo).equals(plate)) {
                    found[0] = page;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void bannerWithoutCarsOffersAddingOneAndShowsItAfterwards() {
        login();
        BMFWActivity home = open(BMFWActivity.class, null);
        View empty = home.findViewById(R.id.tv_null);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Two taps in a row each start a form for a result. Both requests are taken from the
        // shadow's queue in order below, so the second can be answered later.
        empty.performClick();
        empty.performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        IntentForResult second = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CarInfoActivity.class.getName(), request.intent.getComponent().getClassName());
        addCar("鲁B66666", "654321");
        // The car is added before the result arrives, so the banner's reload finds it; the data
        // Intent is null because only RESULT_OK is read.
        shadowOf(home).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.car_home);
        View page = bannerPage(pager, "鲁B66666");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("截止到" + today("yyyy/MM/dd") + "暂无新增违章", text(page, R.id.tv_xinzeng));
        assertEquals("总计1次违章", text(page, R.id.tv_sumCount));
        // the second form of a double tap adds another car: two pages, none left from before
        addCar("鲁B77777", "765432");
        shadowOf(home).callOnActivityResult(second.requestCode, Activity.RESULT_OK, null);
        bannerPage(pager, "鲁B77777");
        // Two children means the reload replaced the pages rather than appending to them.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void bannerNamesTheWrongPlateOrFrameNumber() {
        login();
        addCar("鲁A1234", "123456");
        addCar("鲁A12345", "654321");
        ViewPager pager = (ViewPager) open(BMFWActivity.class, null).findViewById(R.id.car_home);
        // "A1234" is five characters after the province sign, the length the edit form below
        // rejects as a plate.
        assertEquals("车牌号有误，无法查询违章", text(bannerPage(pager, "鲁A1234"), R.id.tv_xinzeng));
        assertEquals("车架号有误，无法查询违章", text(bannerPage(pager, "鲁A12345"), R.id.tv_xinzeng));
    }

    @Test
    public void editNeedsSixCharacterPlateAndFrameNumber() {
        CarInfoBean car = new CarInfoBean("1", "鲁A12345", "123456", "1.6L 自动舒适版", "大众", "朗逸", "1", "1", "1");
        EditCarInfo form = open(EditCarInfo.class, new Intent().putExtra("carInfoBean", car));
        EditText plate = (EditText) form.findViewById(R.id.et_cardNum);
        EditText frame = (EditText) form.findViewById(R.id.et_carVIN);
        // Only the part after the province sign is typed: five characters raise the plate error,
        // and six pass on to the frame check.
        type(form, R.id.et_cardNum, "A1234");
        form.findViewById(R.id.bt_carInfoSub).performClick();
        assertEquals("车牌号不正确", plate.getError().toString());
        type(form, R.id.et_cardNum, "A12345");
        type(form, R.id.et_carVIN, "12345");
        form.findViewById(R.id.bt_carInfoSub).performClick();
        assertEquals("车架号后6位不正确", frame.getError().toString());
        // A rejected submit leaves the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void addNeedsBrandButASeriesWithoutModelsIsAccepted() {
        login();
        CarInfoActivity form = open(CarInfoActivity.class, null);
        type(form, R.id.et_cardNum, "A54321");
        // With no brand picked, the brand toast comes first, even though the frame number is still
        // empty.
        form.findViewById(R.id.bt_carInfoSub).performClick();
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.ll_cardBrand, CarBrandActivity.class, "现代");
        pick(form, R.id.ll_carSeries, CarSeriesActivity.class, "名图");
        // A null choice finishes the model picker with nothing picked, which 名图 needs because it
        // has no models; the form then shows that notice in place of a model.
        pick(form, R.id.ll_carModel, CarModelActivity.class, null);
        assertEquals("该车系暂无车型", text(form.getWindow().getDecorView(), R.id.tv_carModel));
        // another series clears that text, so a model is asked for again
        pick(form, R.id.ll_carSeries, CarSeriesActivity.class, "悦动");
        assertEquals("", text(form.getWindow().getDecorView(), R.id.tv_carModel));
        pick(form, R.id.ll_carSeries, CarSeriesActivity.class, "名图");
        pick(form, R.id.ll_carModel, CarModelActivity.class, null);
        type(form, R.id.et_carVIN, "654321");
        form.findViewById(R.id.bt_carInfoSub).performClick();
        // The submit answers asynchronously, so the test waits for the form to close before
        // reading the toast.
        waitUntil(form::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void violationDetailsWithoutRecordsOrWithAWrongFrameNumber() {
        // This plate has no records: the update line shows today's date in yyyy-MM-dd, and the
        // count stays empty.
        WZInfoActivity none = open(WZInfoActivity.class, new Intent().putExtra("chepai", "鲁C00000").putExtra("chejia", "123456"));
        View root = none.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tv_update_time).length() > 0);
        assertEquals("数据更新时间:" + today("yyyy-MM-dd"), text(root, R.id.tv_update_time));
        assertEquals("", text(root, R.id.tv_wz_count));

        // A two-character frame number gets no records, and every tab, not just the first, shows
        // its empty text in place of its list.
        WZInfoActivity wrong = open(WZInfoActivity.class, new Intent().putExtra("chepai", "鲁A12345").putExtra("chejia", "12"));
        ViewPager tabs = (ViewPager) wrong.findViewById(R.id.vPager);
        waitUntil(() -> tabs.getChildCount() > 0 && tabs.getChildAt(0).findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(View.VISIBLE, tabs.getChildAt(i).findViewById(R.id.tv_null).getVisibility());
            assertEquals(View.GONE, tabs.getChildAt(i).findViewById(R.id.lv_list).getVisibility());
        }
    }

    @Test
    public void violationAnswerWithoutAStatusShowsTheEmptyTexts() {
        // The handler answers with a desc field only and no status. The screen must still reach
        // its empty texts and close the progress dialog.
        serving("/cxqlappservice/SdWzcxInfoService", req -> "{\"desc\":\"系统维护中\"}", () -> {
            WZInfoActivity wz = open(WZInfoActivity.class, new Intent().putExtra("chepai", "鲁A12345").putExtra("chejia", "123456"));
            ViewPager tabs = (ViewPager) wz.findViewById(R.id.vPager);
            waitUntil(() -> tabs.getChildCount() > 0 && tabs.getChildAt(0).findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void driverOrderNeedsAMobileNumberAndAnAddress() {
        login();
        DriveActivity drive = open(DriveActivity.class, null);
        // Seven digits fail the mobile check. The eleven-digit number below passes it and stops at
        // the address check, since no location was fetched.
        type(drive, R.id.drive_et_tel, "1391234");
        drive.findViewById(R.id.btn_drive_submit).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(drive, R.id.drive_et_tel, "13912345678");
        drive.findViewById(R.id.btn_drive_submit).performClick();
        assertEquals("获取位置失败，请重新获取。", ShadowToast.getTextOfLatestToast());
        // Neither failed submit starts another screen.
        assertTrue(shadowOf(drive).peekNextStartedActivity() == null);
    }

    @Test
    public void failedLoadsCloseTheirSpinners() {
        login();
        // Each block makes one list request fail. The test passes only if the spinner opened for
        // that request is dismissed.
        failing("/101.1/daijia/daijia_selDjOrdersByUid", () -> {
            open(DriveActivity.class, null);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        failing("/101.1/user/user_getCarbrand", () -> {
            CarInfoActivity form = open(CarInfoActivity.class, null);
            form.findViewById(R.id.ll_cardBrand).performClick();
            follow(form);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /** The driver orders fail at once, the inspection orders a second later. */
    @Test
    public void myServicesCloseTheSpinnerAndShowTheEmptyTextsWhenBothListsFail() {
        login("1");
        // The handler waits one second before throwing, so the inspection list fails well after
        // the driver list has already failed.
        serving("/101.1/nianshen/nianshen_selOrdersByUid", req -> {
            Thread.sleep(1000);
            throw new IllegalStateException("down for the test");
        }, () -> failing("/101.1/daijia/daijia_selDjOrder", () -> {
            MyServiceActivity services = open(MyServiceActivity.class, null);
            // The spinner must be down as soon as the first list gives up, while the second
            // request is still pending; the second list is then hidden in turn.
            waitUntil(() -> services.findViewById(R.id.lv_service_fir).getVisibility() == View.GONE);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            waitUntil(() -> services.findViewById(R.id.lv_service_sec).getVisibility() == View.GONE);
        }));
    }
}
