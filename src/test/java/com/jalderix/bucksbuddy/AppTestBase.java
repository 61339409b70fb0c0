/*
 * Shared setup and helpers for Robolectric tests that drive the app against AppServer. Each test
 * starts AppServer if no test has yet, runs as a new random device with fixed Constant values, and
 * afterwards ends every screen opened through start. Helpers seed users on AppServer and in
 * MainActivity.USER, read back saved rows, and poll the main looper until a condition holds, since
 * Volley answers arrive on other threads.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.MessageBox;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.AppServer;

/**
 * What the start sets up behind the package check: the server stand-in on the port that
 * surefire gives, the Constant settings, a fresh device id and its user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so AppServer starts once for all tests in the JVM; the class lock keeps two threads
     * from starting it twice.
     */
    private static boolean serverStarted;
    /**
     * Every controller made by start, so closeAll can take each screen through its end.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    protected String id;

    @Before
    public void setUpStart() throws Exception {
        synchronized (AppTestBase.class) {
            if (!serverStarted) AppServer.start(Integer.getInteger("stub.port"));
            serverStarted = true;
        }
        // Sixteen hex digits from a random long, so each test runs as a new device with its own
        // entry in AppServer.
        id = String.format("%016x", new Random().nextLong());
        Constant.USER_ID = id;
        // The same id goes into Constant.USER_ID and the secure ANDROID_ID setting, so either
        // source gives this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Constant.BONUS = 100;
        Constant.REFER = 10;
        Constant.REDEEM = 100;
        Constant.VERSION = 1;
        Constant.LINK = "https://app-site.example/app";
    }

    /** Leaves every screen started so far, as the system does once they finish. */
    @After
    public void closeAll() {
        // Pausing, stopping and destroying in that order runs each screen's own onPause, onStop
        // and onDestroy code.
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        started.clear();
        // answers still on their way land here, not in the next test
        landAnswers();
    }

    /** Runs the main looper for 300 ms of real time, long enough for the server stand-in to answer. */
    protected static void landAnswers() {
        // Real time is used because answers come from other threads; until moves the looper clock
        // in 20 ms steps meanwhile.
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The local user as the start leaves it, saved on the server too. */
    protected User user(String deposit, String withdraw, String code, String referby) {
        return user(id, deposit, withdraw, code, referby, "");
    }

    /**
     * The map goes into AppServer.users under AppServer's class lock, as every access here does;
     * the check-in value is kept under "mobile".
     */
    protected User user(String device, String deposit, String withdraw, String code, String referby, String checkin) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("deposit", deposit);
        p.put("withdraw", withdraw);
        p.put("refercode", code);
        p.put("mobile", checkin);
        p.put("referby", referby);
        synchronized (AppServer.class) {
            AppServer.users.put(device, p);
        }
        User u = new User(deposit, withdraw, code, checkin, referby);
        // Only this test's device becomes MainActivity.USER; other devices, such as a referrer,
        // exist only in AppServer.
        if (device.equals(id)) MainActivity.USER.setValue(u);
        return u;
    }

    protected static Map<String, String> saved(String device) {
        synchronized (AppServer.class) {
            // A copy taken under the lock, so later writes to AppServer.users don't show through
            // it.
            return new LinkedHashMap<>(AppServer.users.get(device));
        }
    }

    /** This device's transactions on the server, as "status:txn". */
    protected List<String> txns() {
        List<String> rows = new ArrayList<>();
        synchronized (AppServer.class) {
            for (Map<String, String> t : AppServer.txns)
                if (t.get("userid").equals(id)) rows.add(t.get("status") + ":" + t.get("txn"));
        }
        return rows;
    }

    /** Waits until the server has saved these balances, and the app has reloaded its user from there. */
    protected void untilSaved(String deposit, String withdraw) {
        // Two waits in order: the saved row, then the app's copy, since either can match before
        // the other does.
        until(() -> same(deposit, saved(id).get("deposit")) && same(withdraw, saved(id).get("withdraw")));
        until(() -> same(deposit, MainActivity.USER.getValue().getDeposit())
                && same(withdraw, MainActivity.USER.getValue().getWithdraw()));
    }

    protected static boolean same(String a, String b) {
        // Compares by value, so "5" and "5.00" count as the same.
        return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
    }

    protected static void idle() {
        // idle runs only what is due now; idleFor also moves the looper clock forward, which
        // delayed posts and animations need.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Volley answers on its own threads and posts to the main looper: run it, and its clock, until cond holds. */
    protected static void until(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass sleeps 20 ms of real time for other threads and moves the looper clock 20 ms;
        // after 10 s the final assert fails with "timed out".
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(20);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    protected static void untilToast(String text) {
        // Only the latest toast counts, so an earlier toast with this text does not satisfy it.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        idle();
    }

    protected static void clickRow(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // getChildAt counts laid-out children, which matches the adapter position only while the
        // list is not scrolled.
        list.getChildAt(position).performClick();
        idle();
    }

    protected static String text(Activity a, int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its component, as the ones from getNextStartedActivity do.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
            started.add(screen);
            // Another 100 ms of looper time lets work posted with a short delay at start run.
            idleFor(100);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns the screen: the system makes it anew, with the boxes it showed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> c : started)
            if (c.get() == screen) {
                c.recreate();
                idle();
                return (T) c.get();
            }
        throw new AssertionError("not started");
    }

    /** Volley's network threads now running. */
    protected static long dispatchers() {
        // Each Volley request queue starts its own NetworkDispatcher threads, so an unchanged
        // count means no new queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Opens the screen that a view of the home screen starts, as the app starts it. */
    protected static <T extends Activity> T fromHome(int buttonId) {
        MainActivity home = start(MainActivity.class);
        click(home, buttonId);
        // Robolectric only records the intent the click started; starting it here builds the
        // screen it names.
        return start(shadowOf(home).getNextStartedActivity());
    }

    /** The view of the shown box of that type. */
    protected static View sheet(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static MessageBox messageBox(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MessageBox) return (MessageBox) f;
        return null;
    }

    protected static String message(FragmentActivity a) {
        // Waits for the box and for its view, which exists only once the box has been shown.
        until(() -> messageBox(a) != null && messageBox(a).getView() != null);
        return ((TextView) messageBox(a).getView().findViewById(R.id.ttx)).getText().toString();
    }

    protected static void assertVisible(boolean visible, View v) {
        assertEquals(visible ? View.VISIBLE : View.GONE, v.getVisibility());
    }
}
