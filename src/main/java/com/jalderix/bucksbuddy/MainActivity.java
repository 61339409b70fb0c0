/*
 * Sets up the home screen: a drawer menu, a balance header fed by the shared USER live data, a
 * daily check-in dialog, and buttons that open the game, wallet and rule screens. USER is static
 * and is written elsewhere (Method.getUser and the check-in handler), so the balance text
 * refreshes whenever a new User is posted while this activity is started. The check-in path
 * updates USER before calling Method.updateUser, because updateUser reads the refer and check-in
 * fields from USER. Back presses are replaced by an exit dialog whose every button closes the
 * activity.
 */
package com.jalderix.bucksbuddy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.UpdateBox;
import com.jalderix.bucksbuddy.model.User;
import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Shared by this screen and by Method; it stays null until a User is posted, so any reader
     * must handle an empty value.
     */
    public static MutableLiveData<User> USER = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigation = findViewById(R.id.nav_view);

        ((TextView) findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.app_name), 5));

        // The toggle is tied to the drawer's open and close events and synced once so its state
        // matches the drawer at start.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Switches the drawer from its current state: a tap while open closes it, otherwise it
        // opens.
        findViewById(R.id.ivMenu).setOnClickListener(view -> {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // The update dialog appears whenever Constant.VERSION differs from 1; it is shown over
        // this screen and the rest of setup still continues.
        if (Constant.VERSION != 1) {
            UpdateBox updateBox = new UpdateBox();
            updateBox.show(getSupportFragmentManager(), "BucksBuddy");
        }

        // Close the app if the encoded package id doesn't match the application id
        String AUTH = new String(Base64.decode(BuildConfig.PACKAGE, Base64.DEFAULT));
        // finish() only asks the system to close the activity, so the setup below still runs;
        // Method.isConnected makes the same comparison and reports no network when it fails.
        if (!(AUTH.equals(BuildConfig.APPLICATION_ID))) finish();

        // The balance is deposit plus withdraw, added as BigDecimal so decimal text stays exact;
        // e.g. deposit "10.50" and withdraw "4" display as ₹ 14.50. The observer runs only while
        // this activity is started, and a non-numeric amount string throws NumberFormatException.
        USER.observe(this, p -> {
            BigDecimal bal = new BigDecimal(p.getDeposit()).add(new BigDecimal(p.getWithdraw()));
            ((TextView) findViewById(R.id.tvBal)).setText("\u20B9 " + bal);
        });

        findViewById(R.id.bal).setOnClickListener(view -> startActivity(new Intent(this, WalletActivity.class)));

        findViewById(R.id.check).setOnClickListener(view -> {
            // a screen the system brought back before the user is loaded
            if (USER.getValue() == null) return;
            // Today's date in dd-MMM-yyyy with the device locale; the stored check-in text must
            // use the same format and locale for the same-day test below to match.
            Date c = Calendar.getInstance().getTime();
            String check = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(c);

            // A check-in adds 1 to deposit; the new amounts are computed when the check button is
            // tapped, not when the dialog's button is pressed.
            BigDecimal p = new BigDecimal(USER.getValue().getDeposit()).add(new BigDecimal("1"));
            String dpst = p.toString();
            String wtdrl = USER.getValue().getWithdraw();

            Dialog d = new Dialog(this);
            d.setContentView(R.layout.checkin);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.findViewById(R.id.btn).setOnClickListener(v -> {
                // USER must be updated first: Method.updateUser builds its request from USER's
                // refer code, refer-by and check-in, so this order sends today's date. Passing "0"
                // as win leaves withdraw unchanged, since updateUser adds win to it.
                USER.setValue(new User(dpst, wtdrl, USER.getValue().getRefercode(),
                        check, USER.getValue().getReferby()));
                Method.updateUser(this, dpst, wtdrl, "0");
                d.dismiss();
                Toast.makeText(this, "Check in Successfully Done!", Toast.LENGTH_SHORT).show();
            });

            assert USER.getValue() != null;
            // A same-day tap only shows a toast; any other stored date, including an empty one,
            // opens the dialog.
            if (USER.getValue().getCheckin().equals(check))
                Toast.makeText(this, "Today you already Checked!", Toast.LENGTH_SHORT).show();

            else d.show();
        });

        findViewById(R.id.spin).setOnClickListener(view -> startActivity(new Intent(this, SpinActivity.class)));

        findViewById(R.id.slot).setOnClickListener(view -> startActivity(new Intent(this, SlotActivity.class)));

        findViewById(R.id.scratch).setOnClickListener(view -> startActivity(new Intent(this, ScratchActivity.class)));

        findViewById(R.id.guess).setOnClickListener(view -> startActivity(new Intent(this, NumberActivity.class)));

        findViewById(R.id.tictac).setOnClickListener(view -> startActivity(new Intent(this, TictacActivity.class)));

        findViewById(R.id.refer).setOnClickListener(view -> startActivity(new Intent(this, RuleActivity.class).putExtra("act", 1)));

        findViewById(R.id.rule).setOnClickListener(view -> startActivity(new Intent(this, RuleActivity.class).putExtra("act", 2)));

        // The drawer closes before any action so it is already shut when the user returns;
        // returning true marks the item handled for every id, even ones with no branch.
        navigation.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            drawer.closeDrawer(GravityCompat.START);
            if (id == R.id.rate) {
                // Builds the store page from the running package name rather than a fixed id.
                Uri ruri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rate = new Intent(Intent.ACTION_VIEW, ruri);
                startActivity(rate);
            } else if (id == R.id.contact) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.cnt))
                        .setPositiveButton("OK", (d, i) -> d.dismiss())
                        .create().show();
            } else if (id == R.id.policy) {
                Uri puri = Uri.parse("https://app-site.example/privacy.html");
                Intent policy = new Intent(Intent.ACTION_VIEW).setData(puri);
                startActivity(policy);
            } else if (id == R.id.refund) {
                Uri ruri = Uri.parse("https://app-site.example/refund.html");
                Intent refund = new Intent(Intent.ACTION_VIEW).setData(ruri);
                startActivity(refund);
            } else if (id == R.id.disclaimer) {
                Uri duri = Uri.parse("https://app-site.example/disclaimer.html");
                Intent disclaimer = new Intent(Intent.ACTION_VIEW).setData(duri);
                startActivity(disclaimer);
            } else if (id == R.id.share) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Share App");
                // The share text is the sharetxt string followed directly by Constant.LINK, so any
                // separating space has to be part of the string resource.
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetxt) + Constant.LINK);
                startActivity(Intent.createChooser(i, "Share By"));
            } else if (id == R.id.exit) {
                // Not cancelable, so only Yes or No dismisses it; Yes also closes the activity.
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, i) -> {
                            dialog.dismiss();
                            finish();
                        }).setNegativeButton("No", (d, i) -> d.dismiss())
                        .show();
            }
            return true;
        });
    }

    /**
     * Replaces the default back behaviour: the back key itself no longer closes the activity, the
     * button chosen in the exit dialog does.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        // Tapping outside or pressing back again dismisses the dialog and keeps the activity open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Each of the three buttons ends in finish(); the first two open a store page first, so
        // leaving and opening the link happen together.
        dialog.findViewById(R.id.ads).setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.quotes")));
            dialog.dismiss();
            finish();
        });
        dialog.findViewById(R.id.txt_rate).setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            dialog.dismiss();
            finish();
        });
        dialog.findViewById(R.id.txt_later).setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }
}
