/*
 * Shared setup and helpers for the Robolectric tests. A static initializer starts one Backend for
 * the whole JVM and puts its address in the obnovia.backend system property. Tests drive screens
 * through type, click, next and dialog, and keep pace with the app's background work through
 * waitFor, which advances the main looper. Activity starts are read from the application's shadow
 * queue: started only peeks, while next consumes the intent. The backend's data is shared by every
 * test, so newUser adds a fresh user instead of reusing one.
 */
package com.obnovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnovia.utils.SFStore;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, on a free port that Constants.base_url then names, and drives
 * the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTest {

    /**
     * Created once in the static block below; tests read and change its users and support data
     * directly.
     */
    static final Backend BACKEND;

    static {
        try {
            // Port 0 lets the system choose a free port, which is read back through port().
            BACKEND = Backend.start(0, "stubs/backend/seed.txt");
        } catch (IOException e) {
            // A checked IOException cannot escape a static initializer, so it is wrapped, and the
            // class then fails to load.
            throw new IllegalStateException(e);
        }
        // Set only after start, because the URL carries the port the backend chose.
        System.setProperty("obnovia.backend", "http://127.0.0.1:" + BACKEND.port() + "/");
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds, while web calls and
     * image loads finish on their threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 500 rounds of 20 ms looper time plus a 20 ms real sleep, at least 10
        // seconds of wall time.
        for (int i = 0; i < 500; i++) {
            // Advancing the looper's clock runs posted and delayed work; the real sleep gives
            // worker threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Skipped when the condition already holds, so a met condition returns after a single
            // idle.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static ControlTabActivity startApp() {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views exist on return.
        return Robolectric.buildActivity(ControlTabActivity.class).setup().get();
    }

    /**
     * The app, opened on its More tab.
     */
    static ControlTabActivity moreTab() throws Exception {
        final ControlTabActivity activity = startApp();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The tab's content may not exist yet when it is selected; once the sign-in row is found,
        // the tab is ready.
        waitFor(() -> activity.findViewById(R.id.rel_sign_in) != null);
        return activity;
    }

    /**
     * A new user on the backend; returns its u_id.
     */
    static String newUser() {
        // Locking on BACKEND keeps the size-based id unique when users are added concurrently; for
        // example, with three users stored, the new id is t3.
        synchronized (BACKEND) {
            String id = "t" + BACKEND.users.size();
            Map<String, String> user = new HashMap<>();
            user.put("u_id", id);
            user.put("f_name", "Test");
            user.put("l_name", "User");
            user.put("email_id", id + "@example.com");
            user.put("phone_no", "0400000000");
            user.put("password", "secret12");
            BACKEND.users.put(id, user);
            return id;
        }
    }

    /**
     * A new user, kept in SFStore as a sign-in keeps one; returns its u_id.
     */
    static String signIn() {
        // No request is made; the fields are copied into SFStore under the keys a sign-in stores,
        // so screens treat the user as signed in.
        String id = newUser();
        SFStore store = new SFStore(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"u_id", "f_name", "l_name", "email_id", "phone_no"}) {
            store.setString(key, BACKEND.users.get(id).get(key));
        }
        return id;
    }

    static boolean started() {
        // Only peeks, so a following next or getNextStartedActivity still sees the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /**
     * Opens the activity started last, as the system would.
     */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails with nothing started when no intent is queued, and on a class mismatch, before
        // anything is built.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the same intent, so any extras the app passed reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper but not work on other threads;
        // waitFor covers that.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Returns the most recently created dialog, whether it is still showing or already
        // dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The text of the latest dialog once it shows text (an alert on a web answer comes later).
     */
    static String waitForAlert() throws Exception {
        // An alert after a web answer shows only once the request returns, so both presence and
        // visibility are awaited; its text is in tv_subtext.
        waitFor(() -> dialog() != null && dialog().isShowing());
        return ((TextView) dialog().findViewById(R.id.tv_subtext)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app finds no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * The row at that position, once the list is laid out.
     */
    static View row(RecyclerView list, int position) {
        // A RecyclerView creates no rows until it is measured and laid out; rows falling outside
        // the 480 by 4000 area are not created, so findViewByPosition returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
