/*
 * Tests WalletActivity against the stub AppServer: the balances, the transaction list, the
 * add-money sheet that pays through Checkout, and the withdraw sheet. Each sheet checks its fields
 * in a fixed order and shows the first problem as a toast, and both return after the screen is
 * recreated. Server failures are produced by pointing a Constant URL at the settings call, whose
 * answer lacks the expected key; the URL is restored in finally because it is shared static state.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.DepositBox;
import com.jalderix.bucksbuddy.controls.WithdrawBox;
import com.razorpay.Checkout;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.AppServer;

/** The wallet, add money and withdraw. */
public class WalletTest extends AppTestBase {

    /**
     * Adds a transaction straight to the stub server's list while holding the AppServer.class
     * lock; ids follow insertion order, 1, 2, 3.
     */
    private void txn(String status, String txn, String date) {
        synchronized (AppServer.class) {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("id", String.valueOf(AppServer.txns.size() + 1));
            t.put("userid", id);
            t.put("status", status);
            t.put("txn", txn);
            t.put("date", date);
            AppServer.txns.add(t);
        }
    }

    /** The rows, newest first: type, date, amount, status word and its colour. */
    @Test
    public void walletShowsBalancesAndRecentTransactions() {
        user("40", "12.5", "ABCD1234", "");
        txn("2", "Joinning Bonus,10,BucksBuddy Pvt. Ltd.", "2026-01-05 08:00:00");
        txn("1", "Deposit,50,pay_1", "2026-03-09 10:15:00");
        txn("0", "Withdraw,100,me@upi", "2026-12-16 23:59:59");
        WalletActivity wallet = fromHome(R.id.bal);
        // The total is deposit plus withdraw: 40 + 12.5 = 52.5.
        assertEquals("₹ 52.5", text(wallet, R.id.totalbal));
        assertEquals("₹ 40", text(wallet, R.id.dbal));
        assertEquals("₹ 12.5", text(wallet, R.id.wbal));

        RecyclerView list = wallet.findViewById(R.id.transactionView);
        until(() -> list.getChildCount() == 3);
        // Rows come newest first, so the last inserted transaction is row 0; status 0, 1 and 2
        // show as Pending, Success and Reject.
        String[][] rows = {
                {"Withdraw Money", "16 Dec 2026 23:59:59", "100 INR", "Pending"},
                {"Deposit Money", "09 Mar 2026 10:15:00", "50 INR", "Success"},
                {"Joinning Bonus", "05 Jan 2026 08:00:00", "10 INR", "Reject"}};
        int[] colours = {Color.DKGRAY, Color.GREEN, Color.RED};
        int[] ids = {R.id.type, R.id.date, R.id.amnt, R.id.stats};
        for (int r = 0; r < 3; r++) {
            View row = list.getChildAt(r);
            for (int c = 0; c < 4; c++)
                assertEquals(rows[r][c], ((TextView) row.findViewById(ids[c])).getText().toString());
            assertEquals(colours[r], ((TextView) row.findViewById(R.id.stats)).getCurrentTextColor());
            // Only the withdraw row has its icon turned by 180 degrees.
            assertEquals(r == 0 ? 180f : 0f, row.findViewById(R.id.icon).getRotation(), 0f);
        }
        // the app's one request queue: another wallet starts no more threads
        long threads = dispatchers();
        start(WalletActivity.class);
        assertEquals(threads, dispatchers());

        // a malformed answer shows in the message box, which a turned screen keeps; landing on a
        // closed wallet (the server held until then), it shows nowhere
        String getTxn = Constant.GET_TXN;
        try {
            Constant.GET_TXN = Constant.GET_SETTING + "?hash=";
            WalletActivity failed = start(WalletActivity.class);
            assertEquals("No value for posts", message(failed));
            // The URL is restored before recreating, so the message on the new screen has to come
            // from the saved box, not from a new failed request.
            Constant.GET_TXN = getTxn;
            assertEquals("No value for posts", message(recreate(failed)));
            Constant.GET_TXN = Constant.GET_SETTING + "?hash=";
            // Holding the AppServer.class lock keeps the server from answering until the wallet is
            // closed; landAnswers then delivers the held answer.
            synchronized (AppServer.class) {
                start(WalletActivity.class);
                closeAll();
            }
            landAnswers();
        } finally {
            Constant.GET_TXN = getTxn;
        }
    }

    /**
     * The withdraw button opens a WithdrawBox; any other button is taken to open a DepositBox.
     */
    private View box(WalletActivity wallet, int button) {
        click(wallet, button);
        return sheet(wallet, button == R.id.withdraw ? WithdrawBox.class : DepositBox.class);
    }

    /**
     * Fields and values are paired by index, then the form is submitted and the looper run.
     */
    private static void submit(View box, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) ((EditText) box.findViewById(fields[i])).setText(values[i]);
        box.findViewById(R.id.btn).performClick();
        idle();
    }

    @Test
    public void addMoneyChecksTheBoxThenPaysThroughTheCheckout() {
        user("5", "0", "ABCD1234", "");
        WalletActivity wallet = fromHome(R.id.bal);
        int[] fields = {R.id.am, R.id.em, R.id.ph};
        View box = box(wallet, R.id.addmoney);
        // Amount, email and mobile are checked in that order: empty, under 10, a bad email, a bad
        // mobile number.
        String[][] refused = {{"", "a@b.in", "9876543210", "Fill Amount"}, {"9", "a@b.in", "9876543210", "Min Amount Rs.10"},
                {"50", "not mail", "9876543210", "Invalid email"}, {"50", "a@b.in", "call me", "Invalid mobile"}};
        for (String[] r : refused) {
            submit(box, fields, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // a turned screen brings the box back; an amount takes at most 7 digits
        wallet = recreate(wallet);
        // The 11-digit input passes the amount checks and reaches the checkout, which makes no
        // payment here, so no transaction is recorded.
        submit(sheet(wallet, DepositBox.class), fields, "12345678901", "a@b.in", "9876543210");
        assertEquals("Payment not made: this build has no checkout", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), txns());

        // The next checkout succeeds with this payment id, which then appears in the recorded
        // transaction.
        Checkout.payNextWith("pay_T35T");
        submit(box(wallet, R.id.addmoney), fields, "50", "a@b.in", "9876543210");
        untilToast("Money Added Successfully!");
        // The deposit becomes 5 + 50 = 55, with withdraw unchanged.
        untilSaved("55", "0");
        until(() -> txns().contains("1:Deposit,50,pay_T35T"));
        // back on the screen, the balances are the user's as the server reloaded it
        until(() -> "55".equals(MainActivity.USER.getValue().getDeposit()));
        // Resuming the screen redraws the balances from the reloaded USER.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wallet);
        assertEquals("₹ 55", text(wallet, R.id.dbal));
        // A new wallet loads the list again and shows only the new deposit.
        RecyclerView list = start(WalletActivity.class).findViewById(R.id.transactionView);
        until(() -> list.getChildCount() == 1);
        assertEquals("Deposit Money", ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void withdrawChecksAmountAndUpiThenRequests() {
        user("5", "150", "ABCD1234", "");
        WalletActivity wallet = fromHome(R.id.bal);
        int[] fields = {R.id.nn, R.id.tt};
        View box = box(wallet, R.id.withdraw);
        // The withdraw balance is 150, so 151 and the 11-digit amount are both over it, while 99
        // and 99.5 are under the minimum of 100.
        String[][] refused = {{"", "me@upi", "Fill Amount"}, {"99", "me@upi", "Min Amount Rs.100"},
                {"151", "me@upi", "You have not enough withdraw balance"}, {"120", "", "Fill UPI Id"},
                {"120", "me.upi", "Invalid UPI"}, {"99.5", "me@upi", "Min Amount Rs.100"},
                {"12345678901", "me@upi", "You have not enough withdraw balance"}};
        for (String[] r : refused) {
            submit(box, fields, r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // a turned screen brings the box back; a request the server fails lowers no balance
        WalletActivity turned = recreate(wallet);
        String postTxn = Constant.POST_TXN;
        try {
            // The settings call answers without "result", so the request fails with that message
            // and the stored withdraw stays 150.
            Constant.POST_TXN = Constant.GET_SETTING + "?hash=";
            submit(sheet(turned, WithdrawBox.class), fields, "120", "me@upi");
            untilToast("No value for result");
            landAnswers();
            assertEquals("150", saved(id).get("withdraw"));
        } finally {
            Constant.POST_TXN = postTxn;
        }
        box = box(turned, R.id.withdraw);
        // past 57 bytes of transaction text, a wrapped hash broke the URL
        ((EditText) box.findViewById(R.id.nn)).setText("120");
        ((EditText) box.findViewById(R.id.tt)).setText("ravi.kumar.sharma@okhdfcbank");
        box.findViewById(R.id.btn).performClick();
        // before the main looper runs, the server's answer can't have hidden it yet
        assertEquals(View.VISIBLE, box.findViewById(R.id.load).getVisibility());
        untilToast("Request Successful!");
        // 150 - 120 leaves a withdraw balance of 30, with the deposit of 5 untouched.
        untilSaved("5", "30");
        assertEquals(Arrays.asList("0:Withdraw,120,ravi.kumar.sharma@okhdfcbank"), txns());
        // A successful request closes the sheet, so no fragment is left under its tag.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("BucksBuddy"));
    }
}
