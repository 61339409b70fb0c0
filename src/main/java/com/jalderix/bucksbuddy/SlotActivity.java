/*
 * Runs the fruit slot game: stake and fruit are picked in two horizontal lists whose adapters
 * write Amnt and Nmbr, and the play button checks them, fills three reels at random and settles
 * the round through Method.updateUser. After each played round both picks are zeroed and the lists
 * rebuilt. The balance shown is deposit plus withdraw of MainActivity.USER, kept current by an
 * observer, and two MediaPlayers give the win and loss sounds until onDestroy releases them.
 */
package com.jalderix.bucksbuddy;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalderix.bucksbuddy.adapter.AmountAdapter;
import com.jalderix.bucksbuddy.adapter.BetAdapter;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;
import java.util.Random;

public class SlotActivity extends AppCompatActivity {
    /** the stake, and the chosen fruit's drawable id, written by AmountAdapter and BetAdapter type 2 */
    public static int Amnt = 0, Nmbr = 0;
    private MediaPlayer winMediaPlayer, looseMediaPlayer;

    /**
     * Each reel draws uniformly from these drawable ids, and a reel matches only when its id
     * equals Nmbr.
     */
    private final int[] fruits = new int[]{R.drawable.apple, R.drawable.pineapple, R.drawable.banana, R.drawable.grape, R.drawable.guava,
            R.drawable.lychee, R.drawable.orange, R.drawable.dates, R.drawable.watermelon, R.drawable.coconut,
            R.drawable.cherry, R.drawable.peach, R.drawable.strawberry, R.drawable.mango};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot);

        ((TextView) findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.slot), 5));
        findViewById(R.id.bal).setOnClickListener(view -> startActivity(new Intent(this, WalletActivity.class)));

        User user = MainActivity.USER.getValue();
        // MainActivity.USER must be loaded before this screen opens; without it the screen stops
        // at once.
        if (user == null) throw new AssertionError();
        // Deposit and withdraw are parsed from their strings and added: "100" and "7" show ₹ 107.
        BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        ((TextView) findViewById(R.id.tvBal)).setText("₹ " + bal);

        LottieAnimationView anim = findViewById(R.id.win);
        winMediaPlayer = MediaPlayer.create(this, R.raw.win);
        looseMediaPlayer = MediaPlayer.create(this, R.raw.wrong);

        RecyclerView betView = findViewById(R.id.betView);
        RecyclerView amtView = findViewById(R.id.amountView);
        betView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        amtView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        findViewById(R.id.ivMenu).setOnClickListener(view -> onBackPressed());

        ImageView[] reels = {findViewById(R.id.reel1), findViewById(R.id.reel2), findViewById(R.id.reel3)};
        findViewById(R.id.play).setOnClickListener(v -> {
            // The user is read again at each tap, since the balance may have changed since
            // onCreate.
            User now = MainActivity.USER.getValue();
            BigDecimal total = new BigDecimal(now.getDeposit()).add(new BigDecimal(now.getWithdraw()));
            // Checks run in order stake, fruit, balance; the first that fails shows its toast, and
            // then no reel turns and nothing is saved.
            if (Amnt == 0) {
                Toast.makeText(this, "Select bet amount", Toast.LENGTH_SHORT).show();
            } else if (Nmbr == 0) {
                Toast.makeText(this, "Choose fruit", Toast.LENGTH_SHORT).show();
            } else if (total.compareTo(new BigDecimal(Amnt)) < 0) {
                Toast.makeText(this, "You have not enough balance", Toast.LENGTH_SHORT).show();
            } else {
                int win = 0;
                for (ImageView reel : reels) {
                    int fruit = fruits[new Random().nextInt(fruits.length)];
                    reel.setImageResource(fruit);
                    // Each matching reel adds twice the stake: stake 3 with two reels on the
                    // chosen fruit gives win 12.
                    if (fruit == Nmbr) win += Amnt * 2;
                }
                // A lost round still goes through updateUser, with Method.taxCal(0) as the win;
                // both calWallet parts depend only on the stake.
                Method.updateUser(this, Method.calWallet(Amnt)[0],
                        Method.calWallet(Amnt)[1], String.valueOf(Method.taxCal(win)));
                if (win > 0) {
                    anim.setVisibility(View.VISIBLE);
                    anim.playAnimation();
                    playSound(winMediaPlayer);
                    Toast.makeText(this, "Yeh! You won ₹ " + Method.taxCal(win), Toast.LENGTH_SHORT).show();
                } else {
                    playSound(looseMediaPlayer);
                    Toast.makeText(this, "Opps! No match", Toast.LENGTH_SHORT).show();
                }
                // Zeroing the picks and giving both lists new adapters makes the next round start
                // with no stake and no fruit chosen.
                Amnt = 0;
                Nmbr = 0;
                betView.setAdapter(new BetAdapter(false, 2));
                amtView.setAdapter(new AmountAdapter(false, 2));
            }
        });

        betView.setAdapter(new BetAdapter(false, 2));
        amtView.setAdapter(new AmountAdapter(false, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shown balance in step with MainActivity.USER while this screen is at least
        // started.
        MainActivity.USER.observe(this, user -> {
            BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
            ((TextView) findViewById(R.id.tvBal)).setText("₹ " + bal);
        });
    }

    private void playSound(MediaPlayer mp) {
        // MediaPlayer.create returns null when it cannot make a player, so either sound may be
        // missing.
        if (mp != null) {
            // A sound still playing is rewound, so each round's sound starts from the beginning.
            if (mp.isPlaying()) {
                mp.pause();
                mp.seekTo(0);
            }
            mp.start();
        }
    }

    @Override
    public void onBackPressed() {
        if (winMediaPlayer != null && winMediaPlayer.isPlaying())
            winMediaPlayer.stop();
        if (looseMediaPlayer != null && looseMediaPlayer.isPlaying())
            looseMediaPlayer.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (winMediaPlayer != null) winMediaPlayer.release();
        if (looseMediaPlayer != null) looseMediaPlayer.release();
    }
}
