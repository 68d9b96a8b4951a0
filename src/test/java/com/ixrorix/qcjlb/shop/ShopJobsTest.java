/*
 * Drives each shop job through the app's real activities under Robolectric, against the local
 * Backend that Shop.post reaches over HTTP. Shop's helpers log in, seed addresses, cart lines and
 * orders, and waitUntil polls until asynchronous loads have landed. Each test then checks both
 * what the screens show and the rows in Backend's tables. Shop.login stores a new uid for every
 * test, so queries filtered by uid see only that test's rows. Toasts and dialogs are read through
 * Robolectric's latest-shown trackers.
 */
package com.ixrorix.qcjlb.shop;

import static com.ixrorix.qcjlb.TestSupport.follow;
import static com.ixrorix.qcjlb.TestSupport.open;
import static com.ixrorix.qcjlb.TestSupport.rows;
import static com.ixrorix.qcjlb.TestSupport.pullDown;
import static com.ixrorix.qcjlb.TestSupport.text;
import static com.ixrorix.qcjlb.TestSupport.waitUntil;
import static com.ixrorix.qcjlb.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.AddressActivity;
import com.ixrorix.qcjlb.activity.CommitActivity;
import com.ixrorix.qcjlb.activity.EditAddressActivity;
import com.ixrorix.qcjlb.activity.GetCityActivity;
import com.ixrorix.qcjlb.activity.GoodsDetailActivity;
import com.ixrorix.qcjlb.activity.GoodsDetailImgActivity;
import com.ixrorix.qcjlb.activity.MyOrderActivity;
import com.ixrorix.qcjlb.activity.MyServiceActivity;
import com.ixrorix.qcjlb.activity.PictureActivity;
import com.ixrorix.qcjlb.activity.ReviewActivity;
import com.ixrorix.qcjlb.activity.ReviewOrderContentActivity;
import com.ixrorix.qcjlb.activity.ShoppingCartActivity;
import com.ixrorix.qcjlb.activity.WebViewActivity;
import com.ixrorix.qcjlb.bean.AddressBean;
import com.ixrorix.qcjlb.bean.MessageVO;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.dialog.LoginDialog;
import com.ixrorix.qcjlb.fragment.ShoppingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The shop jobs P1-P17, each from where the user reaches it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * shopTab logs in, taps the second home tab and waits for the first 10 rows. A second page
     * adds three more. Sorting, filtering, opening goods and reopening the tab all run on the same
     * fragment.
     */
    @Test
    public void p1GoodsListSortsFiltersAndPages() {
        ShoppingFragment shop = shopTab();
        Activity home = shop.getActivity();
        ListView list = (ListView) shop.getView().findViewById(R.id.list_shopping);
        // Paging is triggered directly rather than by scrolling. The wait for 13 rows is the
        // 10-row first page plus the next page.
        shop.onLoadMore();
        waitUntil(() -> rows(list) == 13);

        // sortByPriceDown picks the second entry of the price popup and waits until the top row
        // costs 899. The tab label then takes that entry's text.
        sortByPriceDown(shop);
        assertEquals("价格从高到低", text(home, R.id.tv_type2));

        // The type popup holds a category list and a grid of subtypes. Clicking the third category
        // (index 2) and then grid position 0 applies a filter.
        click(shop.getView().findViewById(R.id.tv_type1));
        View types = ShoppingFragment.popupwindow.getContentView();
        click(((ListView) types.findViewById(R.id.listview)).getChildAt(2));
        ((GridView) types.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The filter reloads from page one and yields just two rows.
        waitUntil(() -> rows(list) == 2);
        assertEquals("行车记录仪", text(home, R.id.tv_type1));
        // The buy count reaches the bean as an already formatted sentence, not a number.
        assertEquals("已有96人购买", goodsAt(list, 0).getBuyNumber());

        // The adapter position is shifted by the header count, so this is the same row
        // goodsAt(list, 0) reads. Tapping it starts the detail screen with that goods id.
        click(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertEquals(goodsAt(list, 0).getGoodsId(), shadowOf(home).getNextStartedActivity().getStringExtra("goodsId"));

        // the tab opened again starts over with all goods, and pages on
        click(home.findViewById(R.id.iv_tab1));
        // Returning to the shop tab must drop both the filter and the sort, which the 10-row first
        // page below shows.
        click(home.findViewById(R.id.iv_tab2));
        // The list is looked up again instead of reusing the earlier reference, so the checks read
        // whatever list the fragment now shows.
        ListView again = (ListView) shop.getView().findViewById(R.id.list_shopping);
        waitUntil(() -> rows(again) == 10);
        shop.onLoadMore();
        waitUntil(() -> rows(again) == 13);
    }

    @Test
    public void p2GoodsDetailWithCommentsAndRichPage() {
        // goods() waits until the name is filled and the progress dialog pd is hidden, so the
        // price, stock and buyer texts are final.
        login();
        GoodsDetailActivity detail = goods("101");
        assertEquals("299元", text(detail, R.id.tv_price));
        assertEquals("库存：50件", text(detail, R.id.tv_goodsNumber));
        assertEquals("已有120人购买", text(detail, R.id.tv_buyNumber));
        ListView list = (ListView) detail.findViewById(R.id.list_goodsdetail);
        // Goods 101 has two comment rows, and the first one's text is checked through a view built
        // at the header offset.
        assertEquals(2, rows(list));
        assertEquals("物流有点慢", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_content));
        click(detail.findViewById(R.id.tv_goodsdetail_url));
        assertEquals(WebViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // a pull-down on goods without reviews ends its refresh too
        ListView none = (ListView) goods("102").findViewById(R.id.list_goodsdetail);
        // Goods 102 has no reviews. The pull-down must still end its refresh even when no rows
        // come back.
        pullDown(none);
        // The header is adapter position 0, and its first child is the refresh label. The test
        // waits for it to be hidden again.
        View header = ((ViewGroup) none.getAdapter().getView(0, null, none)).getChildAt(0);
        assertEquals("正在刷新...", ((TextView) header).getText().toString());
        waitUntil(() -> header.getVisibility() == View.GONE);
    }

    @Test
    public void p3GalleryFromTheBanner() throws Exception {
        login();
        GoodsDetailActivity detail = goods("101");
        // views() collects only shown banner images, and tapping the first opens the gallery.
        click(views(detail.findViewById(R.id.fragment_banner_layout), R.id.img_id).get(0));
        Activity gallery = follow(detail);
        assertTrue(gallery instanceof GoodsDetailImgActivity);
        // tv_goods1 holds the current page and tv_goods2 the page count, so 1 and 2 mean the first
        // of two images.
        assertEquals("1", text(gallery, R.id.tv_goods1));
        assertEquals("2", text(gallery, R.id.tv_goods2));
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2", text(gallery, R.id.tv_goods1));
        assertTrue(withText(gallery.getWindow().getDecorView(), "全合成机油 4L 包装") != null);
    }

    @Test
    public void p17PictureFromACommentImage() throws Exception {
        login();
        GoodsDetailActivity detail = goods("101");
        ListView list = (ListView) detail.findViewById(R.id.list_goodsdetail);
        // Header count plus one is the second comment, the one carrying images. Its grid holds
        // two.
        GridView images = (GridView) list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.gv_image);
        assertEquals(2, images.getAdapter().getCount());
        click(images.getAdapter().getView(1, null, images).findViewById(R.id.img_view));
        Activity picture = follow(detail);
        assertTrue(picture instanceof PictureActivity);
        ImageView shown = (ImageView) picture.findViewById(R.id.img_picture);
        // The picture screen loads asynchronously, so the test waits until a decoded
        // BitmapDrawable 64 pixels wide is shown.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64);
        // The url extra must equal what Backend.image returns for that key, so the tapped second
        // image is the one opened.
        assertEquals(Backend.image("ffcc80"), picture.getIntent().getStringExtra("url"));
    }

    @Test
    public void p4AddToCartAsUserAndAsGuest() {
        String uid = login();
        GoodsDetailActivity detail = goods("105");
        // Adding as a logged-in user shows the success toast and leaves exactly one cart row for
        // this uid in Backend.
        click(detail.findViewById(R.id.btn_addgwc));
        waitUntil(() -> "您已成功添加到购物车！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.where("carts", row -> row.get("uid").getAsString().equals(uid)).size());

        // Clearing the stored user logs out. A second add from a fresh detail screen must then ask
        // for login with a LoginDialog instead of adding.
        UserBean.clearUserInfo(RuntimeEnvironment.getApplication());
        click(goods("105").findViewById(R.id.btn_addgwc));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void p5CartTicksChangesDeletesAndPays() throws Exception {
        String uid = login();
        // cart() posts one cart insert per goods id, then waits until both lines show a checkbox.
        // Nothing is ticked yet.
        ShoppingCartActivity cart = cart(uid, "103", "106");
        View list = cart.findViewById(R.id.expandable_list);
        // Ticking only the first line gives 59.0, that line's price times its quantity of 1.
        click(views(list, R.id.checkbox).get(0));
        assertEquals("59.0", text(cart, R.id.tv_sumprice));
        // The plus button raises the quantity to 2, and the total becomes 59 × 2 = 118.0.
        click(views(list, R.id.img_addnum).get(0));
        waitUntil(() -> "118.0".equals(text(cart, R.id.tv_sumprice)));
        assertEquals("2", ((EditText) views(list, R.id.tv_nums).get(0)).getText().toString());
        // a row recycled for the other line leaves the ticked line ticked
        ExpandableListView lines = (ExpandableListView) list;
        ExpandableListAdapter adapter = lines.getExpandableListAdapter();
        // A row view built for group 0 is passed in as the recycled view for group 1. Binding it
        // to the unticked line must not change the ticked one, so the total stays 118.0.
        adapter.getChildView(1, 0, false, adapter.getChildView(0, 0, false, null, lines), lines);
        assertEquals("118.0", text(cart, R.id.tv_sumprice));

        // Paying sends only ticked lines, so list_type holds one entry.
        click(cart.findViewById(R.id.btn_pay));
        Intent pay = shadowOf(cart).getNextStartedActivity();
        assertEquals(1, ((List<?>) pay.getSerializableExtra("list_type")).size());

        // Deleting through the confirm dialog leaves one line. It is the unticked one, so the
        // total drops to 0.0 and Backend keeps one cart row.
        click(cart.findViewById(R.id.btn_del));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil(() -> views(list, R.id.checkbox).size() == 1);
        assertEquals("0.0", text(cart, R.id.tv_sumprice));
        assertEquals(1, Backend.where("carts", "uid", uid).size());
    }

    @Test
    public void p6OrderFromCartPaysThroughAlipayStandInUnpaid() throws Exception {
        String uid = login();
        // A default address is added first so the confirm screen can fill in the receiver.
        Shop.address(uid);
        ShoppingCartActivity cart = cart(uid, "103", "106");
        // Ticking every checkbox orders both cart lines.
        for (View box : views(cart.findViewById(R.id.expandable_list), R.id.checkbox)) {
            click(box);
        }
        click(cart.findViewById(R.id.btn_pay));
        Activity confirm = follow(cart);
        // The total line is filled last, so waiting for it means the rest of the confirm screen
        // has loaded. Goods of 388.0 plus a 5 fee give 393.
        waitUntil(() -> text(confirm, R.id.count_money_with_ems_tv).length() > 0);
        assertEquals("收货人：张三", text(confirm, R.id.address_name_tv));
        assertEquals("388.0元", text(confirm, R.id.confirm_num_price));
        assertEquals("5元", text(confirm, R.id.ems_fee_tv));
        assertEquals("总额（含运费）：393元", text(confirm, R.id.count_money_with_ems_tv));

        click(confirm.findViewById(R.id.need_bill_tv));
        Dialog bills = ShadowDialog.getLatestDialog();
        ((ListView) bills.findViewById(R.id.listview)).performItemClick(null, 2, 2);
        assertEquals("发票：公司", text(confirm, R.id.need_bill_tv));
        ((EditText) confirm.findViewById(R.id.order_bill_title_et)).setText("某某公司");
        // The submit button is found by its visible text.
        click(withText(confirm.getWindow().getDecorView(), "提交订单"));

        // payDialog waits for a shown alert dialog that is not a ProgressDialog. The order row
        // already holds status 0, the invoice title and the amount including the fee.
        AlertDialog failed = payDialog();
        JsonObject line = Backend.find("orders", "uid", uid);
        assertEquals("0", line.get("orderStatus").getAsString());
        assertEquals("某某公司", line.get("invoice_title").getAsString());
        assertEquals("393.0", line.get("goodsAmount").getAsString());
        // The cart is emptied asynchronously after ordering, hence the wait.
        waitUntil(() -> Backend.where("carts", "uid", uid).isEmpty());
        // The check-order button opens My orders on tab 1.
        click(failed.findViewById(R.id.btn_checkOrder));
        assertEquals(1, shadowOf(confirm).getNextStartedActivity().getIntExtra("pager", -1));
    }

    @Test
    public void p6BuyNowOrdersOneItem() throws Exception {
        String uid = login();
        Shop.address(uid);
        GoodsDetailActivity detail = goods("108");
        click(detail.findViewById(R.id.btn_nowbuy));
        Activity confirm = follow(detail);
        // Buy-now skips the cart and goes straight to the confirm screen for this single goods.
        // The test waits for its total.
        waitUntil(() -> "总额（含运费）：44元".equals(text(confirm, R.id.count_money_with_ems_tv)));
        click(withText(confirm.getWindow().getDecorView(), "提交订单"));
        payDialog();
        // The order row records a quantity of 1.
        assertEquals("1", Backend.find("orders", "uid", uid).get("number").getAsString());
    }

    @Test
    public void p7MyOrdersInFourTabs() throws Exception {
        String uid = login();
        // Five orders are created with statuses 3, 2, 1, 0 and 0.
        for (String status : new String[] {"3", "2", "1", "0", "0"}) {
            order(uid, "103", 1, status);
        }
        MyOrderActivity mine = myOrders(0);
        int[] lists = {R.id.lv_order_a, R.id.lv_order_b, R.id.lv_order_c, R.id.lv_order_d};
        // Tab 0 shows all five orders. Tabs 1 to 3 show only statuses 0, 1 and 2 respectively,
        // giving 2, 1 and 1. Status 3 appears only on the first tab.
        int[] groups = {5, 2, 1, 1};
        int[] tabs = {R.id.tv_order1, R.id.tv_order2, R.id.tv_order3, R.id.tv_order4};
        for (int i = 0; i < 4; i++) {
            click(mine.findViewById(tabs[i]));
            assertEquals(i, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
            ExpandableListView list = (ExpandableListView) mine.findViewById(lists[i]);
            assertEquals(groups[i], list.getExpandableListAdapter().getGroupCount());
            if (i == 0) {
                // On the all-orders tab, the first group is an unpaid order.
                assertEquals("订单状态：待支付", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.tv_order_static));
            }
        }
    }

    @Test
    public void p8OrderDetailPaysAnUnpaidOrder() throws Exception {
        String uid = login();
        // Two units of goods 103 make the 118 total checked on the detail screen.
        String orderSn = order(uid, "103", 2, "0");
        MyOrderActivity mine = myOrders(1);
        // Tab 1 lists unpaid orders, and their btn_save button opens the order detail.
        click(views(mine.findViewById(R.id.lv_order_b), R.id.btn_save).get(0));
        Activity detail = follow(mine);
        waitUntil(() -> text(detail, R.id.count_money_with_ems_tv).length() > 0);
        assertEquals("总额（含运费）：118元", text(detail, R.id.count_money_with_ems_tv));
        assertEquals("去付款", text(detail, R.id.btn_nowpay));
        click(detail.findViewById(R.id.btn_nowpay));
        payDialog();
        // Going through the pay dialog leaves the order unpaid, status 0.
        assertEquals("0", status(orderSn));
    }

    @Test
    public void p9ConfirmReceipt() throws Exception {
        String uid = login();
        // A status-1 order appears on tab 2 with a confirm-receipt button.
        String orderSn = order(uid, "103", 1, "1");
        MyOrderActivity mine = myOrders(2);
        click(views(mine.findViewById(R.id.lv_order_c), R.id.btn_confirm).get(0));
        Activity receipt = follow(mine);
        click(receipt.findViewById(R.id.btn_creceipt));
        // Confirming receipt moves the order to status 2. The dialog's review button then opens My
        // orders on tab 3.
        AlertDialog done = payDialog();
        assertEquals("2", status(orderSn));
        click(done.findViewById(R.id.btn_tocommit));
        assertEquals(3, shadowOf(receipt).getNextStartedActivity().getIntExtra("pager", -1));

        // from the order's detail the receipt's answer reaches the order list, which moves it on
        String other = order(uid, "104", 1, "1");
        MyOrderActivity list = myOrders(2);
        click(views(list.findViewById(R.id.lv_order_c), R.id.tv_order_c_xiangqing).get(0));
        // peek keeps the intent in the queue, so follow can still open the detail screen. The same
        // intent is reused later to deliver the result.
        Intent toDetail = shadowOf(list).peekNextStartedActivity();
        Activity detail = follow(list);
        waitUntil(() -> text(detail, R.id.count_money_with_ems_tv).length() > 0);
        click(detail.findViewById(R.id.btn_nowpay));
        // The detail screen starts the receipt screen with FLAG_ACTIVITY_FORWARD_RESULT, so the
        // receipt's result belongs to the order list, not the detail screen.
        assertTrue((shadowOf(detail).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity confirm = follow(detail);
        click(confirm.findViewById(R.id.btn_creceipt));
        click(payDialog().findViewById(R.id.btn_exit));
        assertEquals("2", status(other));
        // The test delivers that result to the list by hand, using the list's original intent, and
        // the list must then reload without any confirm button.
        shadowOf(list).receiveResult(toDetail, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitUntil(() -> views(list.findViewById(R.id.lv_order_c), R.id.btn_confirm).isEmpty());
    }

    @Test
    public void p10ReviewWithAPhoto() throws Exception {
        String uid = login();
        // A status-2 order is listed on tab 3 for review.
        String orderSn = order(uid, "105", 1, "2");
        MyOrderActivity mine = myOrders(3);
        click(views(mine.findViewById(R.id.lv_order_d), R.id.btn_order_d_pingjia).get(0));
        CommitActivity commit = (CommitActivity) follow(mine);
        // The fourth star sets the score, which Backend later stores as 4.
        click(commit.findViewById(R.id.img_lv4));
        ((EditText) commit.findViewById(R.id.et_content)).setText("滤清器好用");

        // A resolver for the capture intent is registered so the photo option finds a camera
        // activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(commit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        for (int take = 0; take < 2; take++) { // a photo taken again for the same slot replaces the first
            click(commit.findViewById(R.id.img_commit_img1));
            click(popup().findViewById(R.id.tv_paizhao));
            // The capture intent names an output file in EXTRA_OUTPUT. The test writes a PNG from
            // Backend there before returning RESULT_OK.
            Intent shot = shadowOf(commit).getNextStartedActivityForResult().intent;
            Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream png = new FileOutputStream(new File(out.getPath()))) {
                png.write(get("/img/4caf50.png"));
            }
            shadowOf(commit).receiveResult(shot, Activity.RESULT_OK, new Intent());
        }
        // Submitting finishes the screen with result code 101 and moves the order to status 3.
        click(commit.findViewById(R.id.btn_commit));

        waitUntil(commit::isFinishing);
        assertEquals(101, shadowOf(commit).getResultCode());
        assertEquals("3", status(orderSn));
        JsonObject comment = Backend.find("comments", "uid", uid);
        assertEquals("4", comment.get("score").getAsString());
        // The image path is filled once the upload is done. The half-second sleep gives a second
        // upload time to show up before checking that only one path, with no comma, was stored.
        waitUntil(() -> comment.get("image").getAsString().startsWith(Backend.FILES + "/files/"));
        Thread.sleep(500);
        assertFalse(comment.get("image").getAsString().contains(","));
    }

    @Test
    public void p11AddressBookPicksDeletesAndShowsTheCache() throws Exception {
        String uid = login();
        // Two addresses are listed. Deleting the second through the confirm dialog leaves one row,
        // both on screen and in Backend.
        Shop.address(uid);
        Shop.address(uid);
        AddressActivity book = open(AddressActivity.class);
        ListView list = (ListView) book.findViewById(R.id.list_address);
        waitUntil(() -> rows(list) == 2);
        click(views(list, R.id.layout_del_address).get(1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil(() -> rows(list) == 1);
        assertEquals(1, Backend.where("addresses", "uid", uid).size());

        // Picking an address finishes with RESULT_OK and the AddressBean under "entity". Its city
        // name is the name of region 370100.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        AddressBean picked = (AddressBean) shadowOf(book).getResultIntent().getSerializableExtra("entity");
        assertEquals("济南市", picked.getCityName());

        // After logging out, the book still shows the one address, read from the cache.
        UserBean.clearUserInfo(RuntimeEnvironment.getApplication());
        AddressActivity cached = open(AddressActivity.class);
        ListView shown = (ListView) cached.findViewById(R.id.list_address);
        waitUntil(() -> rows(shown) == 1);
        assertEquals("经十路1号", text(shown, R.id.tv_address));

        // a failed request shows the cache as well
        Map<String, Backend.Handler> routes = ReflectionHelpers.getStaticField(Backend.class, "ROUTES");
        Backend.Handler addresses = routes.put("/101.1/address_seladdress", req -> {
            throw new IllegalStateException("down");
        });
        try {
            ListView offline = (ListView) open(AddressActivity.class).findViewById(R.id.list_address);
            waitUntil(() -> rows(offline) == 1);
        } finally {
            routes.put("/101.1/address_seladdress", addresses);
        }
    }

    @Test
    public void p12AddAddressWithTheRegionPicker() throws Exception {
        String uid = login();
        AddressActivity book = open(AddressActivity.class);
        // Opening the book with no addresses shows a dialog first, and the test waits for it
        // before going on.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        click(book.findViewById(R.id.btn_topic));
        Activity add = follow(book);
        ((EditText) add.findViewById(R.id.et_name)).setText("李四");
        ((EditText) add.findViewById(R.id.et_tel)).setText("13700001111");
        ((EditText) add.findViewById(R.id.et_address)).setText("香港中路8号");
        ((EditText) add.findViewById(R.id.et_zipno)).setText("266000");
        click(add.findViewById(R.id.tv_paddress));
        // The region picker is started for a result. The test opens it with that intent, then
        // feeds its result back by hand.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        GetCityActivity city = open(GetCityActivity.class, pick);
        for (String name : new String[] {"山东省", "青岛市", "市南区"}) {
            // Each level's list loads asynchronously, so every name is awaited before it is
            // tapped.
            waitUntil(() -> withText(city.findViewById(R.id.listview), name) != null);
            click(withText(city.findViewById(R.id.listview), name));
        }
        shadowOf(add).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        click(add.findViewById(R.id.btn_submit));
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject row = Backend.find("addresses", "uid", uid);
        // The county from the picker is stored. isDefault 0 marks the user's first address as the
        // default.
        assertEquals("370202", row.get("countyId").getAsString());
        assertEquals("0", row.get("isDefault").getAsString());
    }

    @Test
    public void p13EditAddressMakesItTheDefault() throws Exception {
        String uid = login();
        Shop.address(uid);
        // The second address is added with isDefault 1, so it is not the default and its checkbox
        // starts unticked.
        String other = Shop.address(uid, "110000", "110100", "110102", "1");
        AddressActivity book = open(AddressActivity.class);
        waitUntil(() -> views(book.findViewById(R.id.list_address), R.id.checkbox).size() == 2);
        assertFalse(((CheckBox) views(book.findViewById(R.id.list_address), R.id.checkbox).get(1)).isChecked());
        click(views(book.findViewById(R.id.list_address), R.id.layout_edit_address).get(1));
        Intent editing = shadowOf(book).getNextStartedActivityForResult().intent;
        Activity edit = open(EditAddressActivity.class, editing);
        ((EditText) edit.findViewById(R.id.et_name)).setText("王五");
        // Ticking the checkbox on the edit screen makes this address the default when it is
        // submitted.
        click(edit.findViewById(R.id.checkbox));
        click(edit.findViewById(R.id.btn_submit));
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王五", Backend.find("addresses", "id", other).get("name").getAsString());

        // Returning the edit result makes the book reload. The default mark moves to the second
        // row and leaves the first.
        shadowOf(book).receiveResult(editing, shadowOf(edit).getResultCode(), new Intent());
        waitUntil(() -> ((CheckBox) views(book.findViewById(R.id.list_address), R.id.checkbox).get(1)).isChecked());
        assertFalse(((CheckBox) views(book.findViewById(R.id.list_address), R.id.checkbox).get(0)).isChecked());
    }

    @Test
    public void p14InspectionServicesByCity() {
        login();
        ReviewActivity review = open(ReviewActivity.class);
        ListView list = (ListView) review.findViewById(R.id.listview_review);
        waitUntil(() -> rows(list) == 2);
        // The city menu positions 2 and 4 are picked in turn, each awaited until the progress
        // dialog closes. The second city has no services, so the empty view shows.
        for (int city = 2; city < 5; city += 2) {
            click(review.findViewById(R.id.btn_select_city));
            ((ListView) popup().findViewById(R.id.menulist)).performItemClick(null, city, city);
            waitUntil(() -> !review.pd.isShowing());
        }
        assertEquals("广州", text(review, R.id.btn_select_city));
        assertTrue(review.findViewById(R.id.tv_null).isShown());
        click(review.findViewById(R.id.btn_select_city));
        ((ListView) popup().findViewById(R.id.menulist)).performItemClick(null, 2, 2);
        waitUntil(() -> rows(list) == 1 && list.isShown());
        assertEquals("服务名称:小型汽车年审", text(list.getAdapter().getView(0, null, list), R.id.review_list_title));
    }

    @Test
    public void p15BookAnInspection() throws Exception {
        String uid = login();
        ReviewActivity review = open(ReviewActivity.class);
        ListView list = (ListView) review.findViewById(R.id.listview_review);
        waitUntil(() -> rows(list) == 2);
        // Booking the second service opens a form prefilled with the city and the user's phone.
        click(views(list, R.id.btn_review_submit).get(1));
        Activity book = follow(review);
        assertEquals("济南", text(book, R.id.tv_review_address));
        assertEquals("13912345678", text(book, R.id.tv_review_tel));
        click(book.findViewById(R.id.btn_review_submit));
        waitUntil(book::isFinishing);
        follow(book);
        // A booking sets the stored user's isSign to 1, raises MessageVO.REDSIGN and stores an
        // inspection order priced 80.
        assertEquals("1", UserBean.getUserInfo(review).isSign);
        assertTrue(MessageVO.REDSIGN);
        assertEquals("80", Backend.find("inspection_orders", "uid", uid).get("price").getAsString());
    }

    @Test
    public void p16BookingDetail() throws Exception {
        String uid = login();
        // The booking time is in Unix seconds, one day (86400 s) after now.
        String tomorrow = String.valueOf(System.currentTimeMillis() / 1000 + 86400);
        String orderNo = post("/101.1/nianshen/nianshen_insertOrder", "uid", uid, "sid", "3", "cid", "110100", "time", tomorrow,
                "name", "张三", "mobile", "13912345678").get("data_info").getAsString();
        MyServiceActivity services = open(MyServiceActivity.class);
        ListView bookings = (ListView) services.findViewById(R.id.lv_service_sec);
        waitUntil(() -> rows(bookings) == 1);
        // The first booking row sits after the list's headers. Opening it shows that order number
        // and a price of 200.
        click(bookings.getChildAt(bookings.getHeaderViewsCount()));
        Activity content = follow(services);
        assertTrue(content instanceof ReviewOrderContentActivity);
        assertEquals(orderNo, text(content, R.id.tv_orderNo));
        assertEquals("200元", text(content, R.id.tv_order_price));
    }
}
