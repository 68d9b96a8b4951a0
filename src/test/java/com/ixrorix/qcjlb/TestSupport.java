package com.ixrorix.qcjlb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrorix.qcjlb.bean.UserBean;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** Shared by the tests: the backend stand-in, screens, texts and waiting for the app's background work. */
public class TestSupport {
    protected TestSupport() {
    }

    /** Starts the backend stand-in once before the tests of a class that extends this one. */
    @BeforeClass
    public static void backend() {
        startBackend();
    }

    public static void startBackend() {
        Backend.start();
    }

    /** Runs the step while the backend answers the path with a server error (500), then serves it again. */
    public static void failing(String path, Runnable step) {
        serving(path, req -> {
            throw new IllegalStateException("down for the test");
        }, step);
    }

    /** Runs the step while the backend answers the path through handler, then serves it as before. */
    public static void serving(String path, Backend.Handler handler, Runnable step) {
        Backend.Handler real = Backend.route(path, handler);
        try {
            step.run();
        } finally {
            Backend.route(path, real);
        }
    }

    /** Runs the main looper until done holds (the app's requests run on real threads); fails after 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the activity with the intent. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates, starts and resumes the activity with a plain intent for it. */
    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the activity started last, as the user lands on it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return (T) open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one and checks which. */
    public static Intent started(Activity activity, Class<?> type) {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The number of the list's own rows, without its header and footer rows. */
    public static int rows(View list) {
        ListView l = (ListView) list;
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The view of the list's own row i. */
    public static View row(View list, int i) {
        ListView l = (ListView) list;
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the top of the list down and lets go, as a user asks for a refresh. */
    public static void pullDown(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Types text into the activity's EditText with the id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A new account in the backend stand-in with the phone, password and nickname, its other fields empty. */
    public static JsonObject newUser(String phone, String password, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("user_nice", nickname);
        for (String field : new String[] {"member_name", "member_address", "member_city", "user_pic", "userTui"}) {
            user.addProperty(field, "");
        }
        synchronized (Backend.class) {
            return Backend.insert("users", user);
        }
    }

    /** Stores a signed-in user with the uid, the name and mobile 13912345678, as the login does. */
    public static UserBean storeUser(String uid, String username) {
        UserBean user = new UserBean();
        user.id = uid;
        user.username = username;
        user.mobile = "13912345678";
        UserBean.saveUserToDb(RuntimeEnvironment.getApplication(), user);
        return user;
    }
}
