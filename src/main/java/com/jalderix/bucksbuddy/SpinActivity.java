/*
 * Runs one round of a number wheel game: the player picks a bet amount and a number, which are
 * held in the static Amount and Number, then taps the wheel to spin it to a random slot. The
 * landed slot is compared with Number, the wallet is updated through Method.updateUser, a sound
 * and toast report the outcome, and both choices reset to zero. A Handler flashes a row of 24
 * lights while the wheel turns; the runnable field keeps the pending step so every exit path and
 * the result callback can stop it.
 */
package com.jalderix.bucksbuddy;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalderix.bucksbuddy.adapter.AmountAdapter;
import com.jalderix.bucksbuddy.adapter.BetAdapter;
import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpinActivity extends AppCompatActivity {
    /**
     * Shared static selections that this activity reads and resets after every spin; zero means
     * nothing has been chosen yet, and the click handler refuses to spin in that case.
     */
    public static int Number = 0, Amount = 0;
    /**
     * True only from the start of a spin until its result arrives, so leaving mid-spin still
     * settles the stake with zero winnings.
     */
    private boolean isShow = false;
    private MediaPlayer winMediaPlayer, looseMediaPlayer, wheelSpinMediaPlayer;
    private LottieAnimationView anim;
    private final List<LuckyItem> data = new ArrayList<>();
    private LuckyWheelView luckyWheelView;
    private Handler handler;
    private Runnable runnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);

        ((TextView)findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.spin_win), 7));
        findViewById(R.id.bal).setOnClickListener(view -> startActivity(new Intent(this, WalletActivity.class)));

        User user = MainActivity.USER.getValue();
        // Stops here if no user is loaded, because the balance and the wheel click handler both
        // read the user.
        if(user == null) throw new AssertionError();
        BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        ((TextView)findViewById(R.id.tvBal)).setText("₹ " + bal);

        anim = findViewById(R.id.win);
        handler = new Handler();
        luckyWheelView = findViewById(R.id.luckyWheel);

        winMediaPlayer = MediaPlayer.create(this, R.raw.win);
        looseMediaPlayer = MediaPlayer.create(this, R.raw.wrong);
        wheelSpinMediaPlayer = MediaPlayer.create(this, R.raw.music);

        RecyclerView betView = findViewById(R.id.betView);
        RecyclerView amtView = findViewById(R.id.amountView);
        betView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        amtView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        betView.setHasFixedSize(false);
        amtView.setHasFixedSize(false);

        findViewById(R.id.ivMenu).setOnClickListener(view -> {
            if(isShow) {
                // Exiting mid-spin charges the stake with a win of zero, the same as a loss.
                Method.updateUser(this, Method.calWallet(Amount)[0],
                        Method.calWallet(Amount)[1], String.valueOf(0));
            }
            if (winMediaPlayer!=null && winMediaPlayer.isPlaying())
                winMediaPlayer.stop();
            if (looseMediaPlayer!=null && looseMediaPlayer.isPlaying())
                looseMediaPlayer.stop();

            if (handler!=null && runnable!=null)
                handler.removeCallbacks(runnable);
            finish();
        });

        /** Fill the wheel items */
        fillWheel();

        /** Number of full rounds the wheel turns per spin */
        luckyWheelView.setRound(12);

        /** Handle clicks on the wheel */
        luckyWheelView.setOnClickListener(v -> {
            // Recomputed on each tap from the current user rather than cached, so the check uses
            // balances refreshed by earlier rounds.
            int DEPOSIT = new BigDecimal(MainActivity.USER.getValue().getDeposit()).intValue();
            int WITHDRAW = new BigDecimal(MainActivity.USER.getValue().getWithdraw()).intValue();
            int TOTAL = DEPOSIT + WITHDRAW;
            if (Amount == 0) {
                Toast.makeText(SpinActivity.this, "Select bet amount", Toast.LENGTH_SHORT).show();
            }else if (Number == 0) {
                Toast.makeText(SpinActivity.this, "Choose number", Toast.LENGTH_SHORT).show();
            }else if (!(DEPOSIT >= Amount || WITHDRAW >= Amount || TOTAL >= Amount)) {
                Toast.makeText(SpinActivity.this, "You have not enough balance", Toast.LENGTH_SHORT).show();
            }else {
                // Starts the blinking lights, which keep rescheduling themselves until the result
                // callback removes the runnable.
                LightOnOff(true);
                isShow = true;
                playSound(wheelSpinMediaPlayer);
                // Blocks further taps until the result listener makes the wheel clickable again.
                luckyWheelView.setClickable(false);
                // The landing slot is drawn uniformly from all wheel items, so each number is
                // equally likely.
                int index = new Random().nextInt(data.size());
                luckyWheelView.startLuckyWheelWithTargetIndex(index);
            }
        });

        /** Set LuckyItem selected listener */
        luckyWheelView.setLuckyRoundItemSelectedListener(index -> {
            // Cancels the pending blink step first; otherwise the lights would keep toggling after
            // LightOff clears them.
            handler.removeCallbacks(runnable);
            LightOff();
            // The reported index is shifted down by one before reading spinList, except 0, so both
            // 0 and 1 map to the first entry and 5 maps to entry 4.
            if (index != 0)
                index = index - 1;

            luckyWheelView.setClickable(true);

            if (Constant.spinList[index] == Number) {
                anim.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        anim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                playSound(winMediaPlayer);
                // The payout is the chosen number times the stake, so number 5 with bet 10 gives
                // 50, which goes through Method.taxCal before being credited.
                int win = Number * Amount;
                Method.updateUser(this, Method.calWallet(Amount)[0],
                        Method.calWallet(Amount)[1], String.valueOf(Method.taxCal(win)));
                anim.setVisibility(View.VISIBLE);
                anim.playAnimation();
                Toast.makeText(SpinActivity.this, "Yeh! its "+Constant.spinList[index],
                        Toast.LENGTH_SHORT).show();
            } else {
                playSound(looseMediaPlayer);
                Toast.makeText(SpinActivity.this, "Opps! its "+Constant.spinList[index],
                        Toast.LENGTH_SHORT).show();
                Method.updateUser(this, Method.calWallet(Amount)[0],
                        Method.calWallet(Amount)[1], String.valueOf(0));
            }
            // Clearing the selections and recreating both adapters forces the player to choose
            // again before the next spin.
            Number  = 0;
            Amount = 0;
            isShow = false;
            betView.setAdapter(new BetAdapter(false, 1));
            amtView.setAdapter(new AmountAdapter(false, 1));
        });

        betView.setAdapter(new BetAdapter(false, 1));
        amtView.setAdapter(new AmountAdapter(false, 1));

        // Closes the activity unless the decoded constant equals the package name given on the
        // next line.
        String PACK = new String(Base64.decode("Y29tLmZyaWVuZHZpbGxhLmJ1Y2tzYnVkZHk=", Base64.DEFAULT));
        if (!PACK.equals("com.jalderix.bucksbuddy"))
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the balance label in step with later changes to the shared user value, such as the
        // result of a round.
        MainActivity.USER.observe(this, user -> {
            BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
            ((TextView)findViewById(R.id.tvBal)).setText("₹ " + bal);
        });
    }

    /**
     * Builds one wheel item per spinList entry, labelled with its number and given a random
     * colour.
     */
    private void fillWheel() {
        Random r = new Random();
        for (int i : Constant.spinList) {
            // Each of the six hex digits is between 0 and 8, so a colour such as #305812 is built
            // and parsed.
            int number = Color.parseColor("#"+r.nextInt(9)+r.nextInt(9)+r.nextInt(9)+r
                    .nextInt(9)+r.nextInt(9)+r.nextInt(9));
            data.add(new LuckyItem(""+i, R.drawable.coins, number));
        }
        luckyWheelView.setData(data);
    }

    /**
     * Tints the 24 lights alternately green and red, starting with green when on is true, then
     * schedules itself 600 ms later with the opposite phase so the pattern swaps every step.
     */
    private void LightOnOff(boolean on) {
        boolean isON = on;
        int[] list = {R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5, R.id.d6, R.id.d7, R.id.d8,
                R.id.d9, R.id.d10, R.id.d11, R.id.d12, R.id.d13, R.id.d14, R.id.d15, R.id.d16,
                R.id.d17, R.id.d18, R.id.d19, R.id.d20, R.id.d21, R.id.d22, R.id.d23, R.id.d24};
        for (int j : list) {
            if (isON) {
                findViewById(j).setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                isON = false;
            }else {
                findViewById(j).setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                isON = true;
            }
        }
        // The latest runnable is stored so removeCallbacks can cancel the chain; only the one
        // pending step needs removing.
        runnable = () -> LightOnOff(!on);
        handler.postDelayed(runnable, 600);
    }

    /**
     * Clears the tint on all 24 lights, returning them to their layout background.
     */
    private void LightOff() {
        int[] list = {R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5, R.id.d6, R.id.d7, R.id.d8,
                R.id.d9, R.id.d10, R.id.d11, R.id.d12, R.id.d13, R.id.d14, R.id.d15, R.id.d16,
                R.id.d17, R.id.d18, R.id.d19, R.id.d20, R.id.d21, R.id.d22, R.id.d23, R.id.d24};
        for (int j : list) {
            findViewById(j).setBackgroundTintList(null);
        }
    }

    private void playSound(MediaPlayer mp) {
        try {
            if (mp != null) {
                // A sound already playing is paused and rewound so a new call restarts it from the
                // beginning instead of being ignored.
                if(mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(0);
                }
                mp.start();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Same settlement as the menu button: an unfinished spin costs the stake with no winnings.
        if(isShow) {
            Method.updateUser(this, Method.calWallet(Amount)[0],
                    Method.calWallet(Amount)[1], String.valueOf(0));
        }
        if (winMediaPlayer!=null && winMediaPlayer.isPlaying())
            winMediaPlayer.stop();
        if (looseMediaPlayer!=null && looseMediaPlayer.isPlaying())
            looseMediaPlayer.stop();
        if (wheelSpinMediaPlayer!=null && wheelSpinMediaPlayer.isPlaying())
            wheelSpinMediaPlayer.stop();

        if (handler!=null && runnable!=null)
            handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players are released only here, since the exit handlers just stop them.
        if (winMediaPlayer != null) winMediaPlayer.release();
        if (looseMediaPlayer != null) looseMediaPlayer.release();
        if (wheelSpinMediaPlayer != null) wheelSpinMediaPlayer.release();
    }
}
