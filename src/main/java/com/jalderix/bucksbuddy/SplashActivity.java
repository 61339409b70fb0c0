/*
 * Starts the app by recording the device ID, downloading app settings into Constant and then
 * loading or creating the user record before opening MainActivity. The two requests run in order
 * because getUserData is called only from the settings response, and the new-user path reads
 * Constant.BONUS set there. Parse errors, network errors and a missing connection each show a
 * MessageBox and leave the splash screen open.
 */
package com.jalderix.bucksbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.MessageBox;
import com.jalderix.bucksbuddy.model.User;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The device ID doubles as the user key for the user lookup.
        Constant.USER_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if(Method.isConnected(this)) {
            // The server address is kept Base64-encoded in the build config and decoded before
            // each request.
            String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
            String URL = BASE + Constant.GET_SETTING;
            Method.queue(this).add(new JsonObjectRequest(URL, response -> {
                try {
                    Constant.BONUS = response.getInt("bonus");
                    Constant.REFER = response.getInt("refer");
                    Constant.REDEEM = response.getInt("redeem");
                    Constant.LINK = response.getString("link");
                    Constant.VERSION = response.getInt("version");
                    // Runs only after every setting parsed; a missing field throws before this
                    // line and the user is never loaded.
                    getUserData();
                }catch (JSONException e) {
                    MessageBox msg = new MessageBox(e.getMessage());
                    msg.show(getSupportFragmentManager(), "BucksBuddy");
                }
            }, error -> {
                MessageBox msg = new MessageBox(error.getMessage());
                msg.show(getSupportFragmentManager(), "BucksBuddy");
            }));
        }else {
            MessageBox message = new MessageBox("No internet connection found");
            message.show(getSupportFragmentManager(), "BucksBuddy");
        }
    }

    private void getUserData() {
        String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
        // The device ID is sent Base64-encoded and appended directly after the GET_USER path.
        String HASH = new String(Base64.encode(Constant.USER_ID.getBytes(), Base64.DEFAULT));
        String URL = BASE + Constant.GET_USER + HASH;
        Method.queue(this).add(new JsonObjectRequest(URL, response -> {
            try {
                JSONObject obj = response.getJSONArray("result").getJSONObject(0);
                // A success value of "0" is treated as no profile on the server, so a new user is
                // created locally.
                if (obj.getString("success").equals("0")) {
                    // The refer code is eight characters drawn at random, with repeats allowed,
                    // from the device ID.
                    final char[] TEMP_ID = Constant.USER_ID.toCharArray();
                    StringBuilder sb = new StringBuilder();
                    for(int o=0; o<8; o++) {
                        char x = TEMP_ID[new Random().nextInt(TEMP_ID.length)];
                        sb.append(x);
                    }
                    // Comma-separated text: description, bonus amount, then source, passed to
                    // Method.processTxn as a type 1 transaction.
                    String txn = "Joinning Bonus,"+Constant.BONUS+",BucksBuddy Pvt. Ltd.";
                    Method.processTxn(this, 1, txn);
                    // The new user starts with the bonus as deposit, zero withdraw and empty
                    // values for the last two fields.
                    MainActivity.USER.setValue(new User(String.valueOf(Constant.BONUS), "0",
                            sb.toString(), "", ""));
                }else {
                    JSONObject pro = obj.getJSONObject("profile");
                    String deposit = pro.getString("deposit");
                    String withdraw = pro.getString("withdraw");
                    String refercode = pro.getString("refercode");
                    // The profile's mobile value fills the User field named checkin, matching the
                    // argument order used for new users.
                    String checkin = pro.getString("mobile");
                    String referby = pro.getString("referby");
                    MainActivity.USER.setValue(new User(deposit, withdraw, refercode, checkin, referby));
                }
                // Reached only once the user value is set, so MainActivity always finds a user.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }catch (JSONException e) {
                MessageBox msg = new MessageBox(e.getMessage());
                msg.show(getSupportFragmentManager(), "BucksBuddy");
            }
        }, error -> {
            MessageBox msg = new MessageBox(error.getMessage());
            msg.show(getSupportFragmentManager(), "BucksBuddy");
        }));
    }
}
