/*
 * Robolectric tests run the community screens, each from where the user reaches it, and check both
 * what the screens show and the rows left in Backend. setUp starts the backend through
 * TestSupport, creates a fresh user and saves it as the signed-in UserBean, so every test acts as
 * the user whose id is in me. Static helpers add rows (insert, topic, reply) under a lock on
 * Backend.class, read follow state (follows), and read screens (icon, dialog, open, detail, head).
 * Screens load on other threads, so tests poll with waitUntil; failing makes one request path fail
 * while its block runs.
 */
package com.ixrorix.qcjlb.forum;

import static com.ixrorix.qcjlb.TestSupport.failing;
import static com.ixrorix.qcjlb.TestSupport.pullDown;
import static com.ixrorix.qcjlb.TestSupport.row;
import static com.ixrorix.qcjlb.TestSupport.rows;
import static com.ixrorix.qcjlb.TestSupport.text;
import static com.ixrorix.qcjlb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.FriendInfoActivity;
import com.ixrorix.qcjlb.activity.FriendSearchActivity;
import com.ixrorix.qcjlb.activity.HomeActivity;
import com.ixrorix.qcjlb.activity.MessageActivity;
import com.ixrorix.qcjlb.activity.MyAttentionActivity;
import com.ixrorix.qcjlb.activity.MyInfoActivity;
import com.ixrorix.qcjlb.activity.MyTopicActivity;
import com.ixrorix.qcjlb.activity.TopicDetailActivity;
import com.ixrorix.qcjlb.activity.TopicDetailImgActivity;
import com.ixrorix.qcjlb.activity.TopicFaBuActivity;
import com.ixrorix.qcjlb.activity.WebViewActivity;
import com.ixrorix.qcjlb.bean.UserBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The community jobs F1-F11, each from where the user reaches it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * Id of the user created for this test; the app acts as this user.
     */
    private String me;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        me = newUser("测试车友");
        UserBean user = new UserBean();
        user.id = me;
        // The saved nickname is the nick followed by the id, matching the user_nice that newUser
        // gives the backend row.
        user.nickname = "测试车友" + me;
        UserBean.saveUserToDb(RuntimeEnvironment.getApplication(), user);
    }

    // ---- backend rows for a test of its own

    static String newUser(String nick) {
        // The user is created with an empty phone and password. Its user_nice becomes nick plus
        // id, so a user "好友" with id 7 shows as "好友7", which is why tests compare names as nick +
        // id.
        JsonObject user = TestSupport.newUser("", "", nick);
        user.addProperty("user_nice", nick + user.get("id").getAsString());
        return user.get("id").getAsString();
    }

    /**
     * fields alternate name and value: insert("attentions", "uid", "5", "attentionedId", "7")
     * builds {uid:5, attentionedId:7}. An odd count throws at fields[i + 1].
     */
    static String insert(String table, String... fields) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        // Locking Backend.class keeps this insert from interleaving with other code that locks the
        // same class.
        synchronized (Backend.class) {
            return Backend.insert(table, row).get("id").getAsString();
        }
    }

    static String topic(String uid, String title) {
        // Every topic gets the same fixed createTime, so tests that expect newest first rely on
        // the order of insertion, not on the time.
        return insert("topics", "createUid", uid, "title", title, "content", "内容", "address", "", "subClass", "",
                "tuijian", "0", "imgs", "", "createTime", "2026-12-01 08:00");
    }

    static String reply(String uid, String topic, String content) {
        return insert("replies", "subjectId", topic, "createUid", uid, "content", content, "imgs", "", "replyId", "",
                "createTime", "2026-12-01 09:00");
    }

    static boolean follows(String uid, String target) {
        synchronized (Backend.class) {
            // True when any attention row has uid as follower and target as the followed id.
            return !Backend.where("attentions", a -> a.get("uid").getAsString().equals(uid)
                    && a.get("attentionedId").getAsString().equals(target)).isEmpty();
        }
    }

    static Uri picture() throws Exception {
        // An 8x8 black PNG in a temp file; its file Uri stands as the picked image in the pick
        // results.
        File file = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    // ---- reading the screens

    static int icon(View view, int id) {
        // Resource id the row's drawable was created from, per Robolectric's shadow. Tests compare
        // it with R.drawable.attention and R.drawable.cancle to tell the follow state.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come in key/value pairs, all strings.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return TestSupport.open(type, intent);
    }

    static TopicDetailActivity detail(String topic) {
        return open(TopicDetailActivity.class, "sign", "1", "id", topic);
    }

    /** The topic header, the list's second header row after its own pull header. */
    static View head(TopicDetailActivity detail) {
        View list = detail.findViewById(R.id.list_topic_detail);
        waitUntil(() -> ((ListView) list).getAdapter() != null);
        // A ListView with header views wraps its adapter, and that wrapper returns the header view
        // itself for header positions. The returned head is therefore the live view, which is why
        // tests can wait on its text changing.
        return ((ListView) list).getAdapter().getView(1, null, (ListView) list);
    }

    // ---- one test a job

    /** F1: the community tab lists the topics, pinned first, ten a page; a row opens the topic. */
    @Test
    public void topicList() {
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.iv_tab4).performClick();
        // The tab's list is created only after the tab is chosen, so the wait checks that it
        // exists before counting rows.
        waitUntil(() -> home.findViewById(R.id.list_friend) != null && rows(home.findViewById(R.id.list_friend)) > 0);
        View list = home.findViewById(R.id.list_friend);
        // Ten is one full page.
        assertEquals(10, rows(list));
        View first = row(list, 0);
        assertEquals("车友会版规", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_zhiding).getVisibility());
        first.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        // Id 3 is the pinned rules topic already in the backend data.
        assertEquals("3", next.getStringExtra("id"));
    }

    /** F2: the list icon's menu opens its five screens. */
    @Test
    public void forumMenu() {
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.iv_tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.img_button) != null);
        Class<?>[] screens = {TopicFaBuActivity.class, MyTopicActivity.class, FriendSearchActivity.class,
                FriendInfoActivity.class, MyInfoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is reopened each round, and its list is read from the latest popup window.
            home.findViewById(R.id.img_button).performClick();
            ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.menulist);
            assertEquals(5, menu.getAdapter().getCount());
            // Item i must start screens[i]; the order of the array is the order of the menu.
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** F3: a nickname search finds the user; the row's icon follows, then unfollows. */
    @Test
    public void searchFollowUnfollow() {
        FriendSearchActivity search = open(FriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search_content)).setText("车友小李");
        search.findViewById(R.id.img_search_submit).performClick();
        View list = search.findViewById(R.id.list_friend_search);
        waitUntil(() -> rows(list) == 1);
        assertEquals("车友小李", text(row(list, 0), R.id.tv_name));
        // Before following, the icon is attention; after the click it becomes cancle, and the
        // backend row appears. A second click reverses both.
        assertEquals(R.drawable.attention, icon(row(list, 0), R.id.img_atten));
        row(list, 0).findViewById(R.id.img_atten).performClick();
        waitUntil(() -> icon(row(list, 0), R.id.img_atten) == R.drawable.cancle);
        // "2" is the id behind 车友小李 in the backend data.
        assertTrue(follows(me, "2"));
        row(list, 0).findViewById(R.id.img_atten).performClick();
        waitUntil(() -> icon(row(list, 0), R.id.img_atten) == R.drawable.attention);
        assertFalse(follows(me, "2"));
    }

    /** F4: the friends' feed holds the topics of the users followed, newest first. */
    @Test
    public void friendsFeed() {
        String friend = newUser("好友");
        insert("attentions", "uid", me, "attentionedId", friend);
        // Two topics with the same time: the one inserted later must come first.
        topic(friend, "好友的旧话题");
        String newest = topic(friend, "好友的新话题");
        FriendInfoActivity feed = open(FriendInfoActivity.class);
        View list = feed.findViewById(R.id.list_friend_info);
        waitUntil(() -> rows(list) > 0);
        assertEquals(2, rows(list));
        assertEquals("好友的新话题", text(row(list, 0), R.id.tv_title));
        // The row's name is the friend's nick plus id, as set by newUser.
        assertEquals("好友" + friend, text(row(list, 0), R.id.tv_name));
        row(list, 0).performClick();
        assertEquals(newest, shadowOf(feed).getNextStartedActivity().getStringExtra("id"));
    }

    /** F5: the topic, following its author, its replies; a reply typed with a face, then a picture reply. */
    @Test
    public void topicDetailReplies() throws Exception {
        String topic = topic("2", "求助话题");
        TopicDetailActivity detail = detail(topic);
        View head = head(detail);
        waitUntil(() -> text(head, R.id.tv_title).equals("求助话题"));
        assertEquals("车友小李", text(head, R.id.tv_user_name));
        View list = detail.findViewById(R.id.list_topic_detail);
        // A new topic has no replies, so the list shows only its headers.
        assertEquals(0, rows(list));
        head.findViewById(R.id.img_attention).performClick();
        waitUntil(() -> follows(me, "2") && icon(head, R.id.img_attention) == R.drawable.cancle);

        // with no camera app no photo is kept, so the text reply goes out alone
        detail.findViewById(R.id.img_take_photo).performClick();
        assertEquals("检测不到相机", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.img_face).performClick();
        // Running the main looper lets the face pager lay out its grids before the first page is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) detail.findViewById(R.id.et_content);
        input.setText("好帖");
        ((GridView) ((ViewPager) detail.findViewById(R.id.view_pager)).getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals("好帖[smile]", input.getText().toString());
        detail.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows(list) == 1);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The first reply is labelled 沙发; the second, below, is 2楼.
        assertEquals("沙发", text(row(list, 0), R.id.tv_shafa));
        assertEquals("好帖[smile]", text(row(list, 0), R.id.tv_content));

        // The switch shows the picture input, whose picker result is handed back with the temp
        // PNG's Uri.
        detail.findViewById(R.id.img_switch).performClick();
        detail.findViewById(R.id.img_select_img).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture()));
        detail.findViewById(R.id.btn_send).performClick();
        // The wait also covers the upload, since the image view appears only once the reply
        // carries a picture.
        waitUntil(() -> rows(list) == 2 && row(list, 1).findViewById(R.id.img_reply).getVisibility() == View.VISIBLE);
        assertEquals("2楼", text(row(list, 1), R.id.tv_shafa));
        row(list, 1).findViewById(R.id.img_reply).performClick();
        // The image opens through an Intent whose url points at the uploaded file under
        // Backend.FILES.
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").startsWith(Backend.FILES + "/files/"));
    }

    /** The face keyboard's delete key takes the whole face just before the cursor, also mid-text. */
    @Test
    public void faceDeleteTakesTheFaceBeforeTheCursor() {
        TopicDetailActivity detail = detail(topic("2", "表情"));
        detail.findViewById(R.id.img_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) detail.findViewById(R.id.et_content);
        input.setText("好[smile]帖[cry]");
        // Offset 8 is just after "[smile]", since "好" is 1 character and "[smile]" is 7 (1 + 7 =
        // 8).
        input.setSelection(8);
        GridView faces = (GridView) ((ViewPager) detail.findViewById(R.id.view_pager)).getChildAt(0);
        // The grid's last item is the delete key. It removes the whole "[smile]" before the cursor
        // and leaves the text after it untouched.
        faces.performItemClick(null, faces.getCount() - 1, 0);
        assertEquals("好帖[cry]", input.getText().toString());
    }

    /** F6: a topic's image opens the pager at that image, with its place shown. */
    @Test
    public void topicImagePager() {
        TopicDetailActivity detail = detail("2");
        View head = head(detail);
        GridView grid = (GridView) head.findViewById(R.id.gv_image);
        waitUntil(() -> grid.getAdapter() != null);
        // Topic 2 holds four images; the second, index 1, is clicked.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_view).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        TopicDetailImgActivity pager = TestSupport.open(TopicDetailImgActivity.class, intent);
        ViewPager images = (ViewPager) pager.findViewById(R.id.viewpager);
        assertEquals(4, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());
        // tv_goods1 shows the 1-based position and tv_goods2 the count: index 1 of 4 reads "2" and
        // "4", and index 3 reads "4".
        assertEquals("2", text(pager.getWindow().getDecorView(), R.id.tv_goods1));
        assertEquals("4", text(pager.getWindow().getDecorView(), R.id.tv_goods2));
        images.setCurrentItem(3);
        assertEquals("4", text(pager.getWindow().getDecorView(), R.id.tv_goods1));
        pager.findViewById(R.id.layout_back).performClick();
        assertTrue(pager.isFinishing());
    }

    /** F7: a topic with the label 急问 and a picture (picked twice) is published and opens. */
    @Test
    public void publishTopic() throws Exception {
        // A stored address in LocationData gives the sign-in option a place to attach.
        RuntimeEnvironment.getApplication().getSharedPreferences("LocationData", 0).edit().putString("address", "济南市历下区").commit();
        TopicFaBuActivity fabu = open(TopicFaBuActivity.class);
        ((EditText) fabu.findViewById(R.id.et_title)).setText("刚提的新车");
        // a refused try with 签到 leaves no place on the topic published without it
        fabu.findViewById(R.id.cb_sign).performClick();
        ((EditText) fabu.findViewById(R.id.et_content)).setText("长".repeat(241));
        fabu.findViewById(R.id.btn_topic).performClick();
        assertEquals("内容应少于240个汉字", ShadowToast.getTextOfLatestToast());
        // Unchecking the sign-in box again must leave no address on the published topic.
        fabu.findViewById(R.id.cb_sign).performClick();
        ((EditText) fabu.findViewById(R.id.et_content)).setText("有图有真相");
        fabu.findViewById(R.id.fabu_layout).performClick();
        // The label 急问 is stored as subClass "1", as checked below.
        dialog().findViewById(R.id.tv_type_jiwen).performClick();
        assertEquals("急问", text(fabu.getWindow().getDecorView(), R.id.tv_topic_label));
        for (int pick = 0; pick < 2; pick++) { // the second picture replaces the first
            fabu.findViewById(R.id.img_fabu_img1).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_xiangce).performClick();
            // Each pick returns a fresh temp PNG. Only one image may remain, which the comma-free
            // pattern on imgs checks.
            shadowOf(fabu).receiveResult(shadowOf(fabu).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(picture()));
        }
        fabu.findViewById(R.id.btn_topic).performClick();
        waitUntil(() -> dialog().findViewById(R.id.btn_tocommit) != null);
        dialog().findViewById(R.id.btn_tocommit).performClick();
        // Confirming the publish dialog opens the new topic with its id and closes the form.
        String id = shadowOf(fabu).getNextStartedActivity().getStringExtra("id");
        assertTrue(fabu.isFinishing());
        JsonObject topic = Backend.find("topics", "id", id);
        assertEquals(me, topic.get("createUid").getAsString());
        assertEquals("1", topic.get("subClass").getAsString());
        assertTrue(topic.get("imgs").getAsString().matches("http://files\\.example:8080/files/[^,]+"));
        assertEquals("", topic.get("address").getAsString());
    }

    /** F8: my topics and my replies, each deleted after a confirmation. */
    @Test
    public void myTopicsAndReplies() {
        String topic = topic(me, "我的话题一");
        reply(me, topic, "我的回复一");
        MyTopicActivity mine = open(MyTopicActivity.class);
        View topics = mine.findViewById(R.id.list_topic1);
        View replies = mine.findViewById(R.id.list_topic2);
        waitUntil(() -> rows(topics) == 1 && rows(replies) == 1);
        assertEquals("我的话题一", text(row(topics, 0), R.id.tv_title));
        assertEquals("原帖：我的话题一", text(row(replies, 0), R.id.tv_title));

        row(replies, 0).findViewById(R.id.tv_deldata).performClick();
        dialog().findViewById(R.id.confirm).performClick();
        // Each list's empty notice is a sibling in the list's parent, found from there.
        View noReplies = ((View) replies.getParent()).findViewById(R.id.tv_empty);
        waitUntil(() -> noReplies.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(topics));
        row(topics, 0).findViewById(R.id.tv_delTopic).performClick();
        dialog().findViewById(R.id.confirm).performClick();
        View noTopics = ((View) topics.getParent()).findViewById(R.id.tv_empty);
        waitUntil(() -> noTopics.getVisibility() == View.VISIBLE);
        // The confirmed delete must also remove the topic row from the backend.
        assertEquals(null, Backend.find("topics", "id", topic));
    }

    /** F9: my activity lists my replies with the original title; one is deleted. */
    @Test
    public void myActivity() {
        String topic = topic("3", "别人的话题");
        String mine = reply(me, topic, "我来回复");
        MyInfoActivity info = open(MyInfoActivity.class);
        View list = info.findViewById(R.id.list_my_info);
        waitUntil(() -> rows(list) == 1);
        // My activity prefixes the original title with 原文：, while my replies use 原帖：.
        assertEquals("原文：别人的话题", text(row(list, 0), R.id.tv_title));
        assertEquals("我来回复", text(row(list, 0), R.id.tv_content));
        row(list, 0).findViewById(R.id.tv_deldata).performClick();
        dialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> info.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(null, Backend.find("replies", "id", mine));
    }

    /** F10: the people I follow and my followers; following one back, unfollowing another. */
    @Test
    public void followingAndFollowers() {
        String followed = newUser("关注");
        String fan = newUser("粉丝");
        insert("attentions", "uid", me, "attentionedId", followed);
        insert("attentions", "uid", fan, "attentionedId", me);
        MyAttentionActivity attention = open(MyAttentionActivity.class);
        View following = attention.findViewById(R.id.lv_attention_fir);
        View followers = attention.findViewById(R.id.lv_attention_sec);
        waitUntil(() -> rows(following) == 1 && rows(followers) == 1);
        assertEquals("关注" + followed, text(row(following, 0), R.id.tv_name));
        assertEquals(R.drawable.cancle, icon(row(following, 0), R.id.img_atten));
        assertEquals("粉丝" + fan, text(row(followers, 0), R.id.tv_name));
        assertEquals(R.drawable.attention, icon(row(followers, 0), R.id.img_atten));

        // Following the fan back adds him to my following list, so it grows to two and his
        // follower icon turns to cancle.
        row(followers, 0).findViewById(R.id.img_atten).performClick();
        waitUntil(() -> rows(following) == 2 && icon(row(followers, 0), R.id.img_atten) == R.drawable.cancle);
        // Row 0 is the user followed from the start; unfollowing him leaves only the fan.
        row(following, 0).findViewById(R.id.img_atten).performClick();
        waitUntil(() -> !follows(me, followed) && rows(following) == 1);
        assertEquals("粉丝" + fan, text(row(following, 0), R.id.tv_name));
        // unfollowing the last one shows the notice, and following again brings the list back
        row(following, 0).findViewById(R.id.img_atten).performClick();
        // With the last follow gone, the following list is hidden and the follower row's icon
        // reverts to attention.
        waitUntil(() -> following.getVisibility() == View.GONE && icon(row(followers, 0), R.id.img_atten) == R.drawable.attention);
        row(followers, 0).findViewById(R.id.img_atten).performClick();
        waitUntil(() -> follows(me, fan) && following.getVisibility() == View.VISIBLE);
    }

    /** F11: personal and system messages; a row opens its page. */
    @Test
    public void messages() {
        insert("user_messages", "uid", me, "content", "您关注的车友发表了新话题", "createTime", "2026-12-02 10:00",
                "xiangqing", "http://wx.service.example/Topservice/app/xiaoxi.htm");
        MessageActivity messages = open(MessageActivity.class);
        View personal = messages.findViewById(R.id.lv_message_fir);
        View system = messages.findViewById(R.id.lv_message_sec);
        waitUntil(() -> rows(personal) == 1 && rows(system) > 0);
        // The content is cut to its first 11 characters plus "...": "您关注的车友发表了新话题" shows as
        // "您关注的车友发表了新话...".
        assertEquals("您关注的车友发表了新话...", text(row(personal, 0), R.id.tv_NoticeContent));
        assertEquals("冬季用车安全提示", text(row(system, 0), R.id.tv_NoticeContent));
        // The system message time is a millisecond timestamp formatted as yyyy-MM-dd HH:mm in the
        // local zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1794500000000L)),
                text(row(system, 0), R.id.tv_noticeTime));
        row(personal, 0).performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://wx.service.example/Topservice/app/xiaoxi.htm", page.getStringExtra("url"));
    }

    // ---- rules the jobs rest on

    /** A full page of ten turns load-more on; the next, shorter page is appended and turns it off. */
    @Test
    public void friendsFeedPages() {
        String friend = newUser("多产");
        insert("attentions", "uid", me, "attentionedId", friend);
        // Twelve topics make one full page of ten and a second page of two.
        for (int i = 0; i < 12; i++) {
            topic(friend, "话题" + i);
        }
        FriendInfoActivity feed = open(FriendInfoActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.list_friend_info);
        waitUntil(() -> rows(list) == 10);
        // The footer is the adapter's last position, and its first child is the load-more control.
        View more = ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitUntil(() -> rows(list) == 12);
        // The appended page holds the two oldest, so "话题0", the first inserted, is the last row.
        assertEquals("话题0", text(row(list, 11), R.id.tv_title));
        // Two rows is less than a page, so load-more turns off.
        assertEquals(View.GONE, more.getVisibility());
    }

    /** A refresh that finds the feed emptied shows the notice and stops the pull indicator. */
    @Test
    public void friendsFeedEmptiedByRefresh() {
        String friend = newUser("旧友");
        insert("attentions", "uid", me, "attentionedId", friend);
        String gone = topic(friend, "旧友的话题");
        FriendInfoActivity feed = open(FriendInfoActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.list_friend_info);
        waitUntil(() -> rows(list) == 1);
        Backend.delete("topics", t -> t.get("id").getAsString().equals(gone));
        pullDown(list);
        waitUntil(() -> feed.findViewById(R.id.tv_info_null).getVisibility() == View.VISIBLE);
        // Position 0 is the pull header, and its first child, the pull indicator, must be hidden
        // once the refresh ends.
        assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());
    }

    /** A follow the server refuses shows the server's reason. */
    @Test
    public void refusedFollowShowsReason() {
        FriendSearchActivity search = open(FriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search_content)).setText("王师傅");
        search.findViewById(R.id.img_search_submit).performClick();
        View list = search.findViewById(R.id.list_friend_search);
        waitUntil(() -> rows(list) == 1);
        // The follow row for user 3 is added after the search result is shown, so the icon still
        // offers to follow and the server refuses with its reason.
        insert("attentions", "uid", me, "attentionedId", "3");
        row(list, 0).findViewById(R.id.img_atten).performClick();
        waitUntil(() -> "已关注该用户".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A reply to a floor quotes it, marks the poster's floor, and leaves the topic's author shown. */
    @Test
    public void floorReplyQuotes() {
        String topic = topic("2", "楼层话题");
        // A reply by the topic's author, user 2, gets the poster's floor marker.
        reply("2", topic, "一楼内容");
        TopicDetailActivity detail = detail(topic);
        View head = head(detail);
        View list = detail.findViewById(R.id.list_topic_detail);
        waitUntil(() -> rows(list) == 1 && text(head, R.id.tv_user_name).equals("车友小李"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_if_louzhu).getVisibility());
        row(list, 0).findViewById(R.id.tv_huifu_num).performClick();
        EditText input = (EditText) detail.findViewById(R.id.et_content);
        // Tapping a floor's reply count fills the input with "@" plus that floor's name and "// ".
        assertEquals("@车友小李// ", input.getText().toString());
        input.append("同意");
        detail.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows(list) == 2);
        // The sent reply quotes the floor's content after the prefix, and its own text holds only
        // what was typed after it.
        assertEquals("@车友小李// 一楼内容", text(row(list, 1), R.id.tv_huifu));
        assertEquals("同意", text(row(list, 1), R.id.tv_content).trim());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_if_louzhu).getVisibility());
        assertEquals(View.VISIBLE, head.findViewById(R.id.tv_user_name).getVisibility());
        // a partly erased prefix is sent as typed
        row(list, 0).findViewById(R.id.tv_huifu_num).performClick();
        // With the prefix partly erased, nothing is quoted and the whole text is sent as content.
        input.setText("@车友同意");
        detail.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows(list) == 3);
        assertEquals("@车友同意", text(row(list, 2), R.id.tv_content).trim());
    }

    /** Opening my topics clears the topics dot and leaves the messages dot. */
    @Test
    public void myTopicsClearTopicDotOnly() {
        UserBean user = UserBean.getUserInfo(RuntimeEnvironment.getApplication());
        // Both dots are set before opening my topics. Only isTopic must be reset to "0", and
        // isSign must stay "1".
        user.isTopic = "1";
        user.isSign = "1";
        UserBean.saveUserToDb(RuntimeEnvironment.getApplication(), user);
        open(MyTopicActivity.class);
        user = UserBean.getUserInfo(RuntimeEnvironment.getApplication());
        assertEquals("0", user.isTopic);
        assertEquals("1", user.isSign);
    }

    /** More replies keep the topics as they are; after a refresh the next page is the second one. */
    @Test
    public void myRepliesPageAfterRefresh() {
        String topic = topic(me, "很多回复");
        // Twenty-one replies fill two pages of ten and leave one over.
        for (int i = 0; i < 21; i++) {
            reply(me, topic, "回复" + i);
        }
        MyTopicActivity mine = open(MyTopicActivity.class);
        ListView topics = (ListView) mine.findViewById(R.id.list_topic1);
        ListView replies = (ListView) mine.findViewById(R.id.list_topic2);
        waitUntil(() -> rows(topics) == 1 && rows(replies) == 10);
        View more = ((android.view.ViewGroup) replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies)).getChildAt(0);
        more.performClick();
        waitUntil(() -> rows(replies) == 20);
        assertEquals(1, rows(topics));
        // Deleting a reply reloads the first page: ten rows again, with twenty replies left in the
        // backend.
        row(replies, 0).findViewById(R.id.tv_deldata).performClick();
        dialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> rows(replies) == 10 && Backend.where("replies", "subjectId", topic).size() == 20);
        // The next load-more must fetch page two again and give 20 rows, so the refresh reset the
        // page counter.
        more.performClick();
        waitUntil(() -> rows(replies) == 20);
    }

    /** A recycled topic row drops the images of the row before; a refresh shows the replies list that was
     *  empty; a failed load-more stops its indicator and the next one asks for the same page. */
    @Test
    public void myTopicsRowsAndReloads() {
        String plain = topic(me, "无图话题");
        // The second topic is given one image, so the two rows differ in having images.
        Backend.find("topics", "id", topic(me, "有图话题")).addProperty("imgs", Backend.FILES + "/img/4caf50.png");
        MyTopicActivity mine = open(MyTopicActivity.class);
        ListView topics = (ListView) mine.findViewById(R.id.list_topic1);
        ListView replies = (ListView) mine.findViewById(R.id.list_topic2);
        waitUntil(() -> rows(topics) == 2 && replies.getVisibility() == View.GONE);
        // Passing the first row as convertView reuses it for position 2, the row without images.
        // Its image grid must be hidden, not left from before.
        View recycled = topics.getAdapter().getView(2, row(topics, 0), topics);
        assertEquals(View.GONE, recycled.findViewById(R.id.gv_image).getVisibility());

        for (int i = 0; i < 11; i++) {
            reply(me, plain, "回复" + i);
        }
        // The replies list was hidden because it was empty; refreshing the topics also reloads the
        // replies and shows them.
        pullDown(topics);
        waitUntil(() -> rows(replies) == 10);
        assertEquals(View.VISIBLE, replies.getVisibility());
        View more = ((ViewGroup) replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies)).getChildAt(0);
        // While the replies path fails, load-more shows the error toast and stops its indicator.
        failing("/101.1/circus_selCircusReplyByUid", () -> {
            more.performClick();
            waitUntil(() -> "请求失败，请稍候重试！".equals(ShadowToast.getTextOfLatestToast()));
        });
        more.performClick();
        // The retry asks for the same second page, which adds the one remaining reply: 11 rows.
        waitUntil(() -> rows(replies) == 11);
    }

    /** Attention lists that fail to load take the progress dialog down and say so. */
    @Test
    public void attentionListsFailToLoad() {
        MyAttentionActivity[] attention = new MyAttentionActivity[1];
        // Both list paths fail at once, so each load gives up.
        failing("/101.1/attention_selMyAttention", () -> failing("/101.1/attention_selAttentionMy", () -> {
            attention[0] = open(MyAttentionActivity.class);
            waitUntil(() -> "请求失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        }));
        // pd is read directly to check that the progress dialog is down after both failures.
        assertFalse(attention[0].pd.isShowing());
    }

    /** A guest logs in from the menu's dialog once; the next screen opens without asking again. */
    @Test
    public void guestLogsInOnce() {
        String id = newUser("游客");
        // The phone is 139 plus the id padded to eight digits: id "12" gives "13900000012".
        String phone = String.format("139%08d", Integer.parseInt(id));
        JsonObject user = Backend.find("users", "id", id);
        user.addProperty("phone", phone);
        user.addProperty("password", "123456");
        UserBean guest = new UserBean();
        // An empty UserBean is saved, so the app starts with a guest rather than a signed-in user.
        UserBean.saveUserToDb(RuntimeEnvironment.getApplication(), guest);
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.iv_tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.img_button) != null);
        home.findViewById(R.id.img_button).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menulist);
        // Item 2, the search, needs a signed-in user, so for a guest it raises the login dialog
        // first.
        menu.performItemClick(null, 2, 2);
        Dialog login = dialog();
        ((EditText) login.findViewById(R.id.dialog_username)).setText(phone);
        ((EditText) login.findViewById(R.id.dialog_password)).setText("123456");
        login.findViewById(R.id.dialog_submit).performClick();
        // A successful login goes straight on to the search screen.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(FriendSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.img_button).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menulist)).performItemClick(null, 3, 3);
        assertEquals(FriendInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
