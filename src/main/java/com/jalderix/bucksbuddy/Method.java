/*
 * Shared helpers for the screens: a single Volley queue, a network check guarded by the package
 * comparison, text formatting, and the server calls that read and save the user's wallet. Server
 * URLs are the decoded BASE_URL plus a Constant path plus a Base64 payload, so data travels in the
 * URL rather than a body. getUser and updateUser both work through MainActivity.USER: updateUser
 * reads refer and check-in fields from it and, on success, calls getUser, which posts a fresh User
 * for MainActivity's observer. calWallet and taxCal only do arithmetic on bet amounts.
 */
package com.jalderix.bucksbuddy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.MessageBox;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class Method {
    /**
     * Created on first use and reused for every later request.
     */
    private static RequestQueue QUEUE;

    /** The app's one request queue: its threads serve every call. */
    public static RequestQueue queue(Context ctx) {
        // Built from the application context so the queue, which outlives any one screen, does not
        // keep an activity alive.
        if (QUEUE == null) QUEUE = Volley.newRequestQueue(ctx.getApplicationContext());
        return QUEUE;
    }

    /**
     * Returns false without looking at the network whenever the decoded PACKAGE value differs from
     * the application id; otherwise true only when an active network exists and reports connected.
     */
    public static boolean isConnected(Context ctx) {
        String AUTH = new String(Base64.decode(BuildConfig.PACKAGE, Base64.DEFAULT));
        if (AUTH.equals(BuildConfig.APPLICATION_ID)) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        } else return false;
    }

    /**
     * Expects year-month-day, a space, then a time part; the month may have a leading zero or not.
     * For "Y-3-D T" the result is "D Mar Y T". Input without the space or two hyphens throws
     * ArrayIndexOutOfBoundsException, and a month outside 1 to 12 leaves the month text empty, so
     * day and year run together.
     */
    public static String formatedDate(String date) {
        String[] sDate = date.split(" ");
        String[] splitDate = sDate[0].split("-");
        String month = "";
        switch (splitDate[1]) {
            case "01":
            case "1":
                month = " Jan ";
                break;
            case "02":
            case "2":
                month = " Feb ";
                break;
            case "03":
            case "3":
                month = " Mar ";
                break;
            case "04":
            case "4":
                month = " Apr ";
                break;
            case "05":
            case "5":
                month = " May ";
                break;
            case "06":
            case "6":
                month = " Jun ";
                break;
            case "07":
            case "7":
                month = " Jul ";
                break;
            case "08":
            case "8":
                month = " Aug ";
                break;
            case "09":
            case "9":
                month = " Sep ";
                break;
            case "10":
                month = " Oct ";
                break;
            case "11":
                month = " Nov ";
                break;
            case "12":
                month = " Dec ";
                break;
        }
        return splitDate[2] + month + splitDate[0] + " " + sDate[1];
    }

    /**
     * Colours the first end characters blue_01 and the rest red_fd; e.g. with end 5 a seven-letter
     * title gets 5 blue and 2 red letters. The text is trimmed first, so end must not exceed the
     * trimmed length or setSpan throws.
     */
    public static SpannableString title(Context ctx, String text, int end) {
        SpannableString spanString = new SpannableString(text.trim());
        spanString.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue_01)), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.red_fd)), end, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanString;
    }

    /** Posts a transaction; the result slot holds the server's answer once it comes. */
    public static JSONObject[] processTxn(Activity ctx, int status, String txn) {
        final String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
        // The payload is user id, status and txn joined by "=", then Base64-encoded so it can sit
        // in the URL.
        String txnData = Constant.USER_ID + "=" + status + "=" + txn;
        // NO_WRAP: past 57 bytes DEFAULT breaks the text inside, and the URL with it
        String HASH = new String(Base64.encode(txnData.getBytes(), Base64.NO_WRAP));

        final String URL = BASE + Constant.POST_TXN + HASH;

        RequestQueue requestQueue = queue(ctx);

        // A one-element array lets the response lambda write the result back; it is still null
        // when this method returns, because the request finishes later and its callbacks run on
        // the main thread.
        final JSONObject[] obj = {null};

        JsonObjectRequest request = new JsonObjectRequest(URL, response -> {
            try {
                // Only the first entry of the result array is kept; a missing key or an empty
                // array lands in the catch.
                obj[0] = response.getJSONArray("result").getJSONObject(0);
            } catch (JSONException e) {
                MessageBox msg = new MessageBox(e.getMessage());
                // Showing the error dialog needs a FragmentManager, so ctx must be an
                // AppCompatActivity, not just any Activity, or the cast throws.
                msg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "BucksBuddy");
            }
        }, error -> {
            MessageBox msg = new MessageBox(error.getMessage());
            msg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "BucksBuddy");
        });

        requestQueue.add(request);
        return obj;
    }

    public static void getUser(Activity ctx) {
        final String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
        String HASH = new String(Base64.encode(Constant.USER_ID.getBytes(), Base64.DEFAULT));

        final String URL = BASE + Constant.GET_USER + HASH;

        RequestQueue requestQueue = queue(ctx);

        JsonObjectRequest objectRequest = new JsonObjectRequest(URL, response -> {
            try {
                JSONObject obj = response.getJSONArray("result").getJSONObject(0);
                // Only a success value of "1" updates USER; any other answer is ignored silently
                // and the old balance stays on screen.
                if (obj.getString("success").equals("1")) {
                    JSONObject pro = obj.getJSONObject("profile");
                    String deposit = pro.getString("deposit");
                    String withdraw = pro.getString("withdraw");
                    String refercode = pro.getString("refercode");
                    String checkin = pro.getString("mobile");
                    String referby = pro.getString("referby");

                    // Posting to USER triggers MainActivity's balance observer; setValue is
                    // allowed here because Volley delivers responses on the main thread.
                    MainActivity.USER.setValue(new User(deposit, withdraw, refercode, checkin, referby));
                }
            } catch (JSONException e) {
                MessageBox msg = new MessageBox(e.getMessage());
                msg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "BucksBuddy");
            }
        }, error -> {
            MessageBox msg = new MessageBox(error.getMessage());
            msg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "BucksBuddy");
        });

        requestQueue.add(objectRequest);
    }

    /** Saves the user on the server; the result slot holds the server's answer once it comes. */
    public static JSONObject[] updateUser(Activity ctx, String deposit, String withdraw, String win) {
        User user = MainActivity.USER.getValue();
        assert user != null;

        // The amount sent as withdraw is withdraw plus win, e.g. withdraw "40" and win "12.5" send
        // "52.5"; deposit is sent as given.
        BigDecimal wo = new BigDecimal(withdraw).add(new BigDecimal(win));

        final String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
        // Fields are joined with "@" in a fixed order: id, deposit, new withdraw, refer code,
        // refer-by, check-in.
        String userData = Constant.USER_ID + "@" + deposit + "@" + wo.toString() +
                "@" + user.getRefercode() + "@" + user.getReferby() + "@" + user.getCheckin();
        // NO_WRAP: past 57 bytes DEFAULT breaks the text inside, and the URL with it
        String HASH = new String(Base64.encode(userData.getBytes(), Base64.NO_WRAP));
        final String URL = BASE + Constant.USER_REGISTER + HASH;

        RequestQueue requestQueue = queue(ctx);
        final JSONObject[] obj = {null};

        JsonObjectRequest request = new JsonObjectRequest(URL, response -> {
            try {
                obj[0] = response.getJSONArray("result").getJSONObject(0);

                // Re-reading the user after a saved update makes USER reflect the server's stored
                // values rather than the local ones.
                getUser(ctx);

            } catch (JSONException e) {
                MessageBox msg = new MessageBox(e.getMessage());
                msg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "BucksBuddy");
            }
        }, error -> {
            MessageBox msg = new MessageBox(error.getMessage());
            msg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "BucksBuddy");
        });

        requestQueue.add(request);
        return obj;
    }

    /**
     * Takes a bet from deposit first and the remainder from withdraw, returning the new {deposit,
     * withdraw} as strings. The comparisons use intValue, so fractions are dropped there while the
     * subtractions keep them. When the total is below the bet, both returned values are "0".
     */
    public static String[] calWallet(int betAmt) {
        User user = MainActivity.USER.getValue();
        assert user != null;

        int DEPOSIT = new BigDecimal(user.getDeposit()).intValue();
        int WITHDRAW = new BigDecimal(user.getWithdraw()).intValue();
        BigDecimal restD = new BigDecimal(0), restW = new BigDecimal(0);

        final int TOTAL = DEPOSIT + WITHDRAW;

        if (TOTAL >= betAmt) {
            if (DEPOSIT != 0) {
                // Example: deposit 30, withdraw 50, bet 40: deposit is not above 40, so rest is
                // 10, withdraw becomes 40 and deposit 0. A deposit equal to the bet also takes the
                // else branch, giving deposit 0 and withdraw unchanged.
                if (DEPOSIT > betAmt) {
                    restD = new BigDecimal(user.getDeposit()).subtract(new BigDecimal(betAmt));
                    restW = new BigDecimal(user.getWithdraw());
                } else {
                    BigDecimal rest = new BigDecimal(betAmt).subtract(new BigDecimal(user.getDeposit()));

                    restW = new BigDecimal(user.getWithdraw()).subtract(rest);
                }
            } else {
                restW = new BigDecimal(user.getWithdraw()).subtract(new BigDecimal(betAmt));
            }
        }

        return new String[]{restD.toString(), restW.toString()};
    }

    public static double taxCal(int betAmt) {
        // Returns 64 percent of the bet, e.g. 50 gives 32.0; dividing by 100.0 keeps the fraction,
        // so 7 gives 4.48.
        return betAmt / 100.0 * 64;
    }
}
