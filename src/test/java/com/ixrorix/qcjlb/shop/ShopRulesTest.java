package com.ixrorix.qcjlb.shop;

import static com.ixrorix.qcjlb.TestSupport.failing;
import static com.ixrorix.qcjlb.TestSupport.follow;
import static com.ixrorix.qcjlb.TestSupport.open;
import static com.ixrorix.qcjlb.TestSupport.pullDown;
import static com.ixrorix.qcjlb.TestSupport.rows;
import static com.ixrorix.qcjlb.TestSupport.text;
import static com.ixrorix.qcjlb.TestSupport.waitUntil;
import static com.ixrorix.qcjlb.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.AddAddressActivity;
import com.ixrorix.qcjlb.activity.AddressActivity;
import com.ixrorix.qcjlb.activity.CommitActivity;
import com.ixrorix.qcjlb.activity.GoodsDetailActivity;
import com.ixrorix.qcjlb.activity.MyOrderActivity;
import com.ixrorix.qcjlb.activity.OrderConFirmActivity;
import com.ixrorix.qcjlb.activity.ReviewOrderActivity;
import com.ixrorix.qcjlb.activity.ShoppingCartActivity;
import com.ixrorix.qcjlb.fragment.ShoppingFragment;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The rules, branches and error paths the shop jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @Test
    public void allGoodsStartsTheListOverUnsorted() {
        ShoppingFragment shop = shopTab();
        ListView list = (ListView) shop.getView().findViewById(R.id.list_shopping);
        sortByPriceDown(shop);
        shop.onLoadMore();
        waitUntil(() -> rows(list) == 13);
        click(shop.getView().findViewById(R.id.tv_type1));
        click(ShoppingFragment.popupwindow.getContentView().findViewById(R.id.tv_allGoods));
        waitUntil(() -> rows(list) == 10 && "101".equals(goodsAt(list, 0).getGoodsId()));
        shop.onLoadMore();
        waitUntil(() -> rows(list) == 13);
        assertEquals("113", goodsAt(list, 12).getGoodsId());
    }

    private static String buyNowTotal(String provinceId, String cityId, String countyId) throws Exception {
        address(login(), provinceId, cityId, countyId, "0");
        Activity detail = goods("106");
        click(detail.findViewById(R.id.btn_nowbuy));
        Activity confirm = follow(detail);
        waitUntil(() -> text(confirm, R.id.count_money_with_ems_tv).length() > 0);
        return text(confirm, R.id.ems_fee_tv) + " " + text(confirm, R.id.count_money_with_ems_tv);
    }

    @Test
    public void shippingFeeFollowsTheAddressRegion() throws Exception {
        assertEquals("5元 总额（含运费）：334元", buyNowTotal("370000", "370100", "370103"));
        assertEquals("10元 总额（含运费）：339元", buyNowTotal("370000", "370200", "370202"));
        assertEquals("20元 总额（含运费）：349元", buyNowTotal("110000", "110100", "110101"));
        // a fee with a fraction on a device that writes decimals with a comma
        Locale locale = Locale.getDefault();
        JsonObject goods = Backend.find("goods", "goodsId", "106");
        try {
            Locale.setDefault(Locale.GERMANY);
            goods.addProperty("shippingFeeCity", "4.5");
            assertEquals("4.5元 总额（含运费）：333.5元", buyNowTotal("370000", "370100", "370103"));
        } finally {
            Locale.setDefault(locale);
            goods.addProperty("shippingFeeCity", "5");
        }
    }

    @Test
    public void payNowNeedsAnAddressAndAnInvoiceTitle() throws Exception {
        String uid = login();
        Activity detail = goods("107");
        click(detail.findViewById(R.id.btn_nowbuy));
        Intent buy = shadowOf(detail).getNextStartedActivity();
        Activity confirm = open(OrderConFirmActivity.class, buy);
        click(withText(confirm.getWindow().getDecorView(), "提交订单"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals(AddAddressActivity.class.getName(), shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());

        address(uid);
        Activity again = open(OrderConFirmActivity.class, buy);
        waitUntil(() -> text(again, R.id.address_name_tv).startsWith("收货人"));
        click(again.findViewById(R.id.need_bill_tv));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        click(withText(again.getWindow().getDecorView(), "提交订单"));
        assertEquals("请填写您的发票抬头。", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.where("orders", "uid", uid).isEmpty());
    }

    @Test
    public void aPaidAnswerShowsTheSuccessDialog() throws Exception {
        String uid = login();
        address(uid);
        ShoppingCartActivity cart = cart(uid, "103");
        click(views(cart.findViewById(R.id.expandable_list), R.id.checkbox).get(0));
        click(cart.findViewById(R.id.btn_pay));
        Activity paid = follow(cart);
        try {
            PayTask.resultForTests = "resultStatus={9000};memo={};result={}";
            waitUntil(() -> text(paid, R.id.count_money_with_ems_tv).length() > 0);
            click(withText(paid.getWindow().getDecorView(), "提交订单"));
            click(payDialog().findViewById(R.id.btn_lookOrder));
            assertEquals(2, shadowOf(paid).getNextStartedActivity().getIntExtra("pager", -1));
            waitUntil(() -> Backend.where("carts", "uid", uid).isEmpty());
        } finally {
            PayTask.resultForTests = null;
        }
    }

    private static String orderAt(String uid, String status, long addTime) throws Exception {
        String orderSn = order(uid, "103", 1, status);
        Backend.where("orders", "orderSn", orderSn).forEach(line -> line.addProperty("addTime", String.valueOf(addTime)));
        return orderSn;
    }

    private static String orderNo(ExpandableListView list, int group) {
        return text(list.getExpandableListAdapter().getGroupView(group, true, null, list), R.id.tv_orderno);
    }

    @Test
    public void ordersSortByStatusThenNewestFirst() throws Exception {
        String uid = login();
        String oldUnpaid = orderAt(uid, "0", 1_700_000_000L);
        String received = orderAt(uid, "2", 1_700_000_300L);
        String newUnpaid = orderAt(uid, "0", 1_700_000_200L);
        String paid = orderAt(uid, "1", 1_700_000_100L);
        MyOrderActivity mine = myOrders(0);
        ExpandableListView all = (ExpandableListView) mine.findViewById(R.id.lv_order_a);
        String[] expected = {newUnpaid, oldUnpaid, paid, received};
        for (int i = 0; i < 4; i++) {
            assertEquals("订单号：" + expected[i], orderNo(all, i));
            assertEquals(expected[i], ((Map<?, ?>) all.getExpandableListAdapter().getGroup(i)).get("group"));
        }
        click(mine.findViewById(R.id.tv_order2));
        ExpandableListView unpaid = (ExpandableListView) mine.findViewById(R.id.lv_order_b);
        assertEquals("订单号：" + newUnpaid, orderNo(unpaid, 0));
        assertEquals("订单号：" + oldUnpaid, orderNo(unpaid, 1));
    }

    private static List<View> defaults(Activity book) {
        return views(book.findViewById(R.id.list_address), R.id.checkbox);
    }


    @Test
    public void deletingTheChosenAddressBringsBackTheNextDefault() throws Exception {
        String uid = login();
        address(uid);
        address(uid, "110000", "110100", "110101", "1");
        Activity detail = goods("106");
        click(detail.findViewById(R.id.btn_nowbuy));
        Activity confirm = follow(detail);
        waitUntil(() -> "5元".equals(text(confirm, R.id.ems_fee_tv)));
        click(confirm.findViewById(R.id.layout_address));
        Intent choosing = shadowOf(confirm).getNextStartedActivityForResult().intent;
        AddressActivity book = open(AddressActivity.class, choosing);
        waitUntil(() -> defaults(book).size() == 2);
        click(views(book.findViewById(R.id.list_address), R.id.layout_del_address).get(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil(() -> defaults(book).size() == 1);
        click(book.findViewById(R.id.img_setting_return));
        shadowOf(confirm).receiveResult(choosing, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        waitUntil(() -> "20元".equals(text(confirm, R.id.ems_fee_tv)));
        assertTrue(text(confirm, R.id.address_detail_tv).startsWith("北京市"));
    }

    @Test
    public void formsRefuseMissingOrBadInput() throws Exception {
        String uid = login();
        CommitActivity commit = open(CommitActivity.class);
        click(commit.findViewById(R.id.btn_commit));
        assertEquals("请设置评价等级", ShadowToast.getTextOfLatestToast());
        click(commit.findViewById(R.id.img_lv2));
        click(commit.findViewById(R.id.btn_commit));
        assertEquals("请填写描述内容", ShadowToast.getTextOfLatestToast());
        assertFalse(commit.isFinishing());

        AddAddressActivity add = open(AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("李四");
        ((EditText) add.findViewById(R.id.et_tel)).setText("1234");
        click(add.findViewById(R.id.btn_submit));
        assertNotNull(((EditText) add.findViewById(R.id.et_tel)).getError());

        Activity book = open(ReviewOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewOrderActivity.class)
                .putExtra("sid", "1").putExtra("cid", "370100").putExtra("city", "济南"));
        ((EditText) book.findViewById(R.id.tv_review_tel)).setText("5550100");
        click(book.findViewById(R.id.btn_review_submit));
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.where("inspection_orders", "uid", uid).isEmpty());
        assertTrue(Backend.where("comments", "uid", uid).isEmpty());
    }

    @Test
    public void anOrderIsReceivedOnlyOnce() throws Exception {
        String uid = login();
        String orderSn = order(uid, "103", 1, "1");
        MyOrderActivity mine = myOrders(2);
        click(views(mine.findViewById(R.id.lv_order_c), R.id.btn_confirm).get(0));
        Activity receipt = follow(mine);
        Backend.where("orders", "orderSn", orderSn).forEach(line -> line.addProperty("orderStatus", "2"));
        click(receipt.findViewById(R.id.btn_creceipt));
        waitUntil(receipt::isFinishing);
        assertEquals("确认收货失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(202, shadowOf(receipt).getResultCode());
    }

    @Test
    public void aFailedGoodsRequestEndsTheWaitAndTheRefresh() {
        login();
        GoodsDetailActivity detail = goods("101");
        ListView list = (ListView) detail.findViewById(R.id.list_goodsdetail);
        View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        failing("/101.1/goods/goods_selgoods", () -> {
            pullDown(list);
            waitUntil(() -> header.getVisibility() == View.GONE && !detail.pd.isShowing());
        });
        failing("/101.1/goods/goods_selorderimg", () -> {
            pullDown(list);
            waitUntil(() -> !detail.pd.isShowing());
        });
    }

    @Test
    public void aRefreshedBannerLeavesNoOldPage() {
        login();
        JsonObject third = new JsonObject();
        third.addProperty("goodsId", "109");
        third.addProperty("color", "3f51b5");
        third.addProperty("description", "香水 礼盒");
        Backend.insert("goods_images", third);
        try {
            GoodsDetailActivity detail = goods("109");
            ViewPager banner = (ViewPager) detail.findViewById(R.id.vp_home);
            assertEquals(3, banner.getAdapter().getCount());
            pullDown((ListView) detail.findViewById(R.id.list_goodsdetail));
            waitUntil(() -> !detail.pd.isShowing());
            banner.setCurrentItem(2, false);
            assertEquals(2, banner.getChildCount());
        } finally {
            Backend.delete("goods_images", row -> row == third);
        }
    }

    @Test
    public void aLongCategoryListAndAnEmptyNextPage() {
        for (int i = 0; i < 20; i++) {
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", "90" + i);
            category.addProperty("categoryName", "类目" + i);
            category.addProperty("parentId", "0");
            Backend.insert("categories", category);
        }
        for (int i = 0; i < 8; i++) {
            JsonObject goods = Backend.find("goods", "goodsId", "110").deepCopy();
            goods.remove("id");
            goods.addProperty("goodsId", "90" + i);
            Backend.insert("goods", goods);
        }
        try {
            ShoppingFragment shop = shopTab();
            ListView list = (ListView) shop.getView().findViewById(R.id.list_shopping);
            click(shop.getView().findViewById(R.id.tv_type1));
            View types = ShoppingFragment.popupwindow.getContentView();
            click(((ListView) types.findViewById(R.id.listview)).getChildAt(2));
            ((GridView) types.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
            waitUntil(() -> rows(list) == 10 && "110".equals(goodsAt(list, 0).getGoodsId()));
            TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
            click(more);
            waitUntil(() -> "查看更多".equals(more.getText().toString()));
            assertEquals(10, rows(list));
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            Backend.delete("categories", row -> row.get("categoryId").getAsString().startsWith("90"));
            Backend.delete("goods", row -> row.get("goodsId").getAsString().startsWith("90"));
        }
    }

    @Test
    public void aPickedPictureWithoutAFileLeavesTheSlotEmpty() {
        login();
        CommitActivity commit = open(CommitActivity.class);
        click(commit.findViewById(R.id.img_commit_img1));
        click(popup().findViewById(R.id.tv_xiangce));
        Intent pick = shadowOf(commit).getNextStartedActivityForResult().intent;
        shadowOf(commit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/pictures/1")));
        assertFalse(commit.findViewById(R.id.img_commit_img2).isShown());
    }

    @Test
    public void theCartKeepsItsRowsUntilTheReloadAnswers() throws Exception {
        String uid = login();
        ShoppingCartActivity cart = cart(uid, "103", "106");
        ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.expandable_list);
        click(views(list, R.id.checkbox).get(0));
        click(cart.findViewById(R.id.btn_pay));
        Intent order = shadowOf(cart).getNextStartedActivityForResult().intent;
        shadowOf(cart).receiveResult(order, 101, new Intent());
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        waitUntil(() -> !cart.pd.isShowing());
        assertEquals(2, views(list, R.id.checkbox).size());
    }

    @Test
    public void ordersReloadWithoutLeftoversAndTotalEachWholeOrder() throws Exception {
        String uid = login();
        String data = "[{\"shopId\":\"1\",\"addressId\":\"" + address(uid) + "\",\"shopGoods\":[{\"goodsId\":\"103\",\"goodsNum\":\"2\"},"
                + "{\"goodsId\":\"108\",\"goodsNum\":\"3\"}]}]";
        post("/101.1/order_insertOrderByCart", "uid", uid, "data", data, "bill", "0");
        order(uid, "105", 1, "1");
        MyOrderActivity mine = myOrders(2);
        ExpandableListView unpaid = (ExpandableListView) mine.findViewById(R.id.lv_order_b);
        // the last row of an order bound on its own, as when the list scrolls back up
        View last = unpaid.getExpandableListAdapter().getChildView(0, 1, true, null, unpaid);
        assertEquals("共5件商品", text(last, R.id.tv_sumnums));

        click(views(mine.findViewById(R.id.lv_order_c), R.id.btn_confirm).get(0));
        Intent receipt = shadowOf(mine).getNextStartedActivityForResult().intent;
        Backend.delete("orders", row -> row.get("uid").getAsString().equals(uid));
        ViewPager pages = (ViewPager) mine.findViewById(R.id.viewpager);
        PagerAdapter before = pages.getAdapter();
        shadowOf(mine).receiveResult(receipt, 202, new Intent());
        waitUntil(() -> pages.getAdapter() != before);
        assertEquals(View.GONE, mine.findViewById(R.id.lv_order_c).getVisibility());
    }
}
