package com.ixrorix.qcjlb.forum;

import static com.ixrorix.qcjlb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.TestSupport;
import com.ixrorix.qcjlb.activity.HomeActivity;
import com.ixrorix.qcjlb.activity.TopicDetailActivity;
import com.ixrorix.qcjlb.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The community jobs F1-F11, each from where the user reaches it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private String me;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        me = newUser("测试车友");
        UserBean user = new UserBean();
        user.id = me;
        user.nickname = "测试车友" + me;
        UserBean.saveUserToDb(RuntimeEnvironment.getApplication(), user);
    }

    static String newUser(String nick) {
        JsonObject user = new JsonObject();
        for (String field : new String[] {"phone", "member_name", "member_address", "member_city", "user_pic", "userTui"}) {
            user.addProperty(field, "");
        }
        synchronized (Backend.class) {
            String id = Backend.nextId("users");
            user.addProperty("id", id);
            user.addProperty("user_nice", nick + id);
            Backend.insert("users", user);
            return id;
        }
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** F1: the community tab lists the topics, pinned first, ten a page; a row opens the topic. */
    @Test
    public void topicList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.list_friend) != null && rows((ListView) home.findViewById(R.id.list_friend)) > 0);
        ListView list = (ListView) home.findViewById(R.id.list_friend);
        assertEquals(10, rows(list));
        View first = row(list, 0);
        assertEquals("车友会版规", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_zhiding).getVisibility());
        first.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
    }
}
