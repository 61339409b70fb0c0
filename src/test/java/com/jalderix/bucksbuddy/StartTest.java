/*
 * Tests SplashActivity, the launcher screen. Started normally, it shows a "No internet connection
 * found" message box. The other tests dismiss that box and call its private getUserData by
 * reflection to reach the stub server: an unknown device gets a new user with the joining bonus, a
 * known one loads its stored user, and failed or malformed answers end in the message box.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start, and server errors in the message box. */
public class StartTest extends AppTestBase {

    /** The README's start: the manifest's launcher, and what its screen then shows. */
    @Test
    public void launcherShowsTheRefusal() {
        // The launch intent comes from the package manager, so the test starts whatever the
        // manifest marks as launcher rather than naming the class.
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = message(splash);
        System.out.println("SplashActivity's message box: " + shown);
        assertEquals("No internet connection found", shown);
    }

    /**
     * Starts the screen, dismisses the message box it shows at start and runs the looper so the
     * dismissal completes, then calls the private getUserData directly.
     */
    private SplashActivity getUserData() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        messageBox(splash).dismiss();
        idle();
        java.lang.reflect.Method m = SplashActivity.class.getDeclaredMethod("getUserData");
        m.setAccessible(true);
        m.invoke(splash);
        return splash;
    }

    @Test
    public void newDeviceGetsTheJoiningBonus() throws Exception {
        SplashActivity splash = getUserData();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line can still read it.
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        User u = MainActivity.USER.getValue();
        assertEquals("100", u.getDeposit());
        assertEquals("0", u.getWithdraw());
        // The new referral code has 8 characters, each taken from the device id.
        assertEquals(8, u.getRefercode().length());
        for (char c : u.getRefercode().toCharArray()) assertTrue(id.indexOf(c) >= 0);
        // 58 bytes of transaction text: a wrapped hash broke the URL
        until(() -> txns().contains("1:Joinning Bonus,100,BucksBuddy Pvt. Ltd."));
    }

    @Test
    public void knownDeviceTakesTheServersProfile() throws Exception {
        // The stored record is keyed by this device's id; USER is cleared so the values read below
        // can only come from the server's answer.
        user(id, "55", "12.8", "ABCD1234", "WXYZ9876", "15-Dec-2026");
        MainActivity.USER.setValue(null);
        SplashActivity splash = getUserData();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        User u = MainActivity.USER.getValue();
        assertEquals("55 12.8 ABCD1234 15-Dec-2026 WXYZ9876", u.getDeposit() + " " + u.getWithdraw() + " "
                + u.getRefercode() + " " + u.getCheckin() + " " + u.getReferby());
        // Loading an existing user adds no transaction.
        assertTrue(txns().isEmpty());
    }

    /** A failed answer (no such call) and a malformed one (no "result") end in the message box. */
    @Test
    public void serverErrorsShowInTheMessageBox() throws Exception {
        String getUser = Constant.GET_USER;
        try {
            // A call the server doesn't know makes the request fail; message waits for the box,
            // and no next screen may be started.
            Constant.GET_USER = "api/no_such_call?hash=";
            SplashActivity failed = getUserData();
            message(failed);
            assertNull(shadowOf(failed).peekNextStartedActivity());

            // The settings call answers without a "result" key, so the JSON error text becomes the
            // message.
            Constant.GET_USER = Constant.GET_SETTING + "?hash=";
            SplashActivity malformed = getUserData();
            assertEquals("No value for result", message(malformed));
            // The box's button closes it, after which no message box is found.
            messageBox(malformed).getView().findViewById(R.id.btn).performClick();
            idle();
            assertNull(messageBox(malformed));
        } finally {
            // The URL is a shared static, so it is restored even when an assert fails, keeping
            // other tests unaffected.
            Constant.GET_USER = getUser;
        }
    }
}
