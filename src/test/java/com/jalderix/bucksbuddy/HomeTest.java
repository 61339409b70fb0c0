/*
 * Robolectric tests drive the home screen through the AppTestBase helpers: user(...) seeds the
 * stored user, start launches the activity, and idle/until run the main looper until the stub
 * server's answers land. The first test checks the title, a balance that follows
 * MainActivity.USER, the drawer, the update box and the three exit-dialog buttons. The second
 * fires each navigation item and checks the intent or dialog it leads to. The third checks the
 * daily check-in: it is ignored while no user is loaded, credits once, and is refused for the rest
 * of the day.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.navigation.NavigationView;
import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.UpdateBox;
import com.jalderix.bucksbuddy.model.User;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, its drawer and the daily check-in. */
public class HomeTest extends AppTestBase {

    /**
     * The drawer slides open by animation, so its state changes only as frames pass: each pass
     * calls computeScroll and advances the main looper by one 16 ms frame, for at most 100 frames
     * (1.6 s of looper time), and stops as soon as the wanted state is reached. The final assert
     * fails the test if the drawer never gets there.
     */
    private static void settle(DrawerLayout drawer, boolean open) {
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void homeShowsTitleBalanceDrawerUpdateAndExit() {
        user("20", "5.5", "ABCD1234", "");
        // VERSION is set before the screen starts; with it at 2, the home screen is expected to
        // show the UpdateBox looked up below.
        Constant.VERSION = 2;
        MainActivity home = start(MainActivity.class);
        assertEquals("BucksBuddy", text(home, R.id.tvTitle));
        // The balance is deposit plus withdraw: 20 + 5.5 shows 25.5.
        assertEquals("₹ 25.5", text(home, R.id.tvBal));
        // A new value in the live data redraws the balance without restarting the screen: 30 + 5.5
        // shows 35.5.
        MainActivity.USER.setValue(new User("30", "5.5", "ABCD1234", "", ""));
        assertEquals("₹ 35.5", text(home, R.id.tvBal));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The same menu icon toggles the drawer: the first tap opens it and the second closes it,
        // and each needs settle before its state can be read.
        click(home, R.id.ivMenu);
        settle(drawer, true);
        click(home, R.id.ivMenu);
        settle(drawer, false);

        Fragment update = home.getSupportFragmentManager().findFragmentByTag("BucksBuddy");
        assertTrue(update instanceof UpdateBox);
        // The update box's button is expected to open Constant.LINK.
        update.getView().findViewById(R.id.btn).performClick();
        assertEquals(Constant.LINK, shadowOf(home).getNextStartedActivity().getDataString());

        // These are the expected data strings for the buttons below, in the same order; null marks
        // the later button, which only closes the dialog and starts nothing.
        String[] opened = {"https://play.google.com/store/apps/details?id=com.example.quotes",
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID", null};
        int[] buttons = {R.id.ads, R.id.txt_rate, R.id.txt_later};
        for (int i = 0; i < 3; i++) {
            // Every button closes the exit dialog, so each round presses back again to bring up a
            // fresh one.
            home.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            exit.findViewById(buttons[i]).performClick();
            assertFalse(exit.isShowing());
            // getNextStartedActivity removes the intent it returns, so each round sees only what
            // its own button started.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(opened[i], next == null ? null : next.getDataString());
        }
    }

    @Test
    public void drawerItemsAct() {
        user("20", "0", "ABCD1234", "");
        MainActivity home = start(MainActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The pages are in the same order as the menu ids below; performIdentifierAction runs the
        // item as a tap in the drawer would.
        String[] pages = {"https://play.google.com/store/apps/details?id=com.jalderix.bucksbuddy",
                "https://app-site.example/privacy.html", "https://app-site.example/refund.html",
                "https://app-site.example/disclaimer.html"};
        int[] items = {R.id.rate, R.id.policy, R.id.refund, R.id.disclaimer};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(pages[i], shadowOf(home).getNextStartedActivity().getDataString());
        }

        nav.getMenu().performIdentifierAction(R.id.share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser; the text is in the intent wrapped inside it, and is
        // sharetxt followed directly by the link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.sharetxt) + Constant.LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        nav.getMenu().performIdentifierAction(R.id.contact, 0);
        // The dialog is only shown once the main looper runs.
        idle();
        AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.cnt), ((android.widget.TextView) contact.findViewById(android.R.id.message)).getText().toString());
        contact.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(contact.isShowing());

        nav.getMenu().performIdentifierAction(R.id.exit, 0);
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
    }

    /** The saved user, with a referrer, passes 57 bytes: its Base64 passes one line. */
    @Test
    public void checkInOncePerDay() {
        // a home screen the system brought back, its user not loaded yet: a tap does nothing
        MainActivity.USER = new MutableLiveData<>();
        // With empty live data, the tap must open nothing: a null latest dialog proves that no
        // dialog was shown.
        click(start(MainActivity.class), R.id.check);
        assertNull(ShadowDialog.getLatestDialog());

        user("1020", "250.56", "ABCD1234", "FRIEND12");
        MainActivity home = start(MainActivity.class);
        click(home, R.id.check);
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming in the check-in dialog sends the check-in to the server.
        d.findViewById(R.id.btn).performClick();
        idle();
        assertFalse(d.isShowing());
        untilToast("Check in Successfully Done!");
        // The check-in adds 1 to the deposit: 1020 + 250.56 = 1270.56 before, 1271.56 after, while
        // the saved record below moves from 1020 to 1021 with the withdraw part unchanged.
        assertEquals("₹ 1271.56", text(home, R.id.tvBal));
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // The stored record's "mobile" field is expected to hold today's date in the dd-MMM-yyyy
        // pattern once the check-in is saved.
        until(() -> today.equals(saved(id).get("mobile")));
        untilSaved("1021", "250.56");

        // A second tap on the same day only shows a toast: the latest dialog is still the first
        // one.
        click(home, R.id.check);
        untilToast("Today you already Checked!");
        assertEquals(d, ShadowDialog.getLatestDialog());
    }
}
