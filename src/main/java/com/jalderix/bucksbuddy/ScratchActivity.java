/*
 * Runs a scratch-card round. Choosing a stake through the shared AmountCard value checks the
 * balance, then deals one of three card layouts whose hidden reward is drawn from a table for that
 * stake. Scratching past 30 percent reveals the card, plays a win or lose sound and settles
 * through Method.updateUser. AmountCard then drops to 0 and the revealed card stays until the next
 * stake. isShow marks a dealt but unscratched card; leaving through the menu or back while it is
 * set settles the stake with zero winnings.
 */
package com.jalderix.bucksbuddy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalderix.bucksbuddy.adapter.AmountAdapter;
import com.jalderix.bucksbuddy.controls.ScratchCard;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ScratchActivity extends AppCompatActivity {

    /**
     * Current stake; 0 means none. Card indexes the reward tables with it, so a non-zero value
     * must be 1 to 10.
     */
    public static MutableLiveData<Integer> AmountCard = new MutableLiveData<>();

    private RecyclerView amtView;
    private FrameLayout container;

    private MediaPlayer winMediaPlayer, looseMediaPlayer;
    /**
     * Reward of the card currently dealt, read by the scratch listener when the card is revealed.
     */
    private int Reward = 0;
    /**
     * True while a dealt card is still unscratched.
     */
    private boolean isShow = false;

    /**
     * Layout numbers understood by Card: 1 and 2 pick sc1 and sc2, anything else sc3.
     */
    private final int[] cardTypes = new int[]{1, 2, 3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scratch);

        ((TextView) findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.scratch_win), 7));

        findViewById(R.id.bal).setOnClickListener(view -> startActivity(new Intent(this, WalletActivity.class)));

        User user = MainActivity.USER.getValue();

        if (user == null) throw new AssertionError();
        BigDecimal balance = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        ((TextView) findViewById(R.id.tvBal)).setText("₹ " + balance);


        amtView = findViewById(R.id.amountView);

        AmountCard.setValue(0);

        amtView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        amtView.setHasFixedSize(false);

        container = findViewById(R.id.frameView);

        winMediaPlayer = MediaPlayer.create(this, R.raw.win);
        looseMediaPlayer = MediaPlayer.create(this, R.raw.wrong);

        AmountCard.observe(this, integer -> {
            // Balances are read on every change, including the reset to 0, and truncated to whole
            // units by intValue.
            int DEPOSIT = new BigDecimal(MainActivity.USER.getValue().getDeposit()).intValue();
            int WITHDRAW = new BigDecimal(MainActivity.USER.getValue().getWithdraw()).intValue();
            int TOTAL = DEPOSIT + WITHDRAW;

            if (integer != 0) {
                int betAmt = integer;
                // A stake is allowed if deposit, withdraw or their sum covers it, e.g. deposit 2
                // and withdraw 3 allow a stake of 4 through the total.
                if (DEPOSIT >= betAmt || WITHDRAW >= betAmt || TOTAL >= betAmt) {
                    container.removeAllViews();

                    Card(cardTypes[num(cardTypes.length)]);

                } else {
                    // Resetting to 0 re-enters this observer, which does nothing for 0, and the
                    // new adapter clears the stake selection in the list.
                    AmountCard.setValue(0);
                    amtView.setAdapter(new AmountAdapter(false, 4));

                    Toast.makeText(ScratchActivity.this, "You have not enough money", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.ivMenu).setOnClickListener(view -> {
            if (isShow) {

                if (AmountCard.getValue() == null) throw new AssertionError();
                Method.updateUser(this, Method.calWallet(AmountCard.getValue())[0], Method.calWallet(AmountCard.getValue())[1], String.valueOf(0));
            }

            if (winMediaPlayer != null && winMediaPlayer.isPlaying()) {
                winMediaPlayer.stop();
            }
            if (looseMediaPlayer != null && looseMediaPlayer.isPlaying()) {
                looseMediaPlayer.stop();
            }
            finish();
        });
        setDefaultView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.USER.observe(this, user -> {
            BigDecimal balance = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
            ((TextView) findViewById(R.id.tvBal)).setText("₹ " + balance);
        });
    }

    /**
     * Builds and shows one card of layout cNo for the current stake: it draws the reward, dresses
     * the result text and installs the listener that settles the round. isShow is set before the
     * card is added, so leaving before scratching counts as an unsettled round.
     */
    private void Card(final int cNo) {
        final List<int[]> rewardTables = new ArrayList<>();
        // AtomicInteger is a mutable holder the lambda can write, since captured locals must be
        // effectively final; it stays 0 for a blank card.
        AtomicInteger win = new AtomicInteger();

        container.removeAllViews();
        int[] blankDrawables = new int[]{R.drawable.btr, R.drawable.luck};
        int[] wonDrawables = new int[]{R.drawable.won1, R.drawable.won2};

        // one reward table per bet amount step
        rewardTables.add(new int[]{0, 1, 0, 0, 3, 0, 1, 0, 0, 2});
        rewardTables.add(new int[]{1, 2, 0, 2, 5, 0, 3, 1, 0, 2});
        rewardTables.add(new int[]{2, 1, 3, 6, 3, 0, 3, 0, 5, 2});
        rewardTables.add(new int[]{3, 8, 7, 3, 3, 4, 4, 5, 0, 2});
        rewardTables.add(new int[]{4, 10, 0, 8, 3, 5, 5, 0, 4, 6});
        rewardTables.add(new int[]{5, 10, 5, 0, 6, 9, 8, 6, 0, 6});
        rewardTables.add(new int[]{6, 7, 0, 10, 3, 7, 7, 15, 0, 8});
        rewardTables.add(new int[]{7, 10, 8, 7, 8, 0, 8, 12, 8, 7});
        rewardTables.add(new int[]{8, 15, 0, 8, 9, 9, 12, 8, 7, 9});
        rewardTables.add(new int[]{9, 20, 0, 9, 8, 10, 15, 8, 11, 10});

        if (AmountCard.getValue() == null) throw new AssertionError();

        // Stake n uses table n-1, and each of its ten entries is equally likely. For a stake of 3
        // the table is {2,1,3,6,3,0,3,0,5,2}, so a blank comes up 2 times in 10 and a reward of 3
        // comes up 3 times in 10.
        int[] rewards = rewardTables.get(AmountCard.getValue() - 1);
        Reward = rewards[new Random().nextInt(rewards.length)];

        View cardView;
        LayoutInflater inflater = LayoutInflater.from(this);
        if (cNo == 1) {
            cardView = inflater.inflate(R.layout.sc1, null);
        } else if (cNo == 2) {
            cardView = inflater.inflate(R.layout.sc2, null);
        } else {
            cardView = inflater.inflate(R.layout.sc3, null);
        }

        ScratchCard scratchView = cardView.findViewById(R.id.card);
        TextView text = cardView.findViewById(R.id.txt);

        LottieAnimationView anim = cardView.findViewById(R.id.win);

        // A blank card shows a random consolation drawable with no text; a winning card shows the
        // amount over a random win drawable.
        if (Reward == 0) {
            text.setBackground(drawable(blankDrawables));
        } else {
            text.setText("₹ " + Reward);
            text.setBackground(drawable(wonDrawables));
        }

        scratchView.setOnScratchListener((scratchCard, visiblePercent) -> {

            // The card settles only once: the listener removes itself as soon as more than 30
            // percent is visible, so later scratch events cannot update the user again.
            if (visiblePercent > 0.3) {
                scratchCard.setOnScratchListener(null);
                scratchCard.setVisibility(View.INVISIBLE);
                if (Reward != 0) {
                    anim.setVisibility(View.VISIBLE);
                    anim.playAnimation();

                    win.set(Reward);
                    playSound(winMediaPlayer);
                } else {

                    playSound(looseMediaPlayer);
                }

                // The stake is read here, before AmountCard is reset just below; swapping that
                // order would settle with a stake of 0.
                Method.updateUser(this, Method.calWallet(AmountCard.getValue())[0], Method.calWallet(AmountCard.getValue())[1], String.valueOf(win.get()));

                // the revealed card stays until the next stake
                AmountCard.setValue(0);
                amtView.setAdapter(new AmountAdapter(false, 4));
                isShow = false;
            }
        });

        cardView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.party));
        isShow = true;
        container.addView(cardView);
    }

    /**
     * Shows the placeholder card sc0 and clears the stake and round state. It runs at creation
     * after the observer is registered, so the observer ignores its reset to 0.
     */
    private void setDefaultView() {
        container.removeAllViews();
        View cardView = LayoutInflater.from(this).inflate(R.layout.sc0, null);
        container.addView(cardView);

        AmountCard.setValue(0);
        isShow = false;
        amtView.setAdapter(new AmountAdapter(false, 4));
    }

    /**
     * Returns a uniform index in 0..n-1; n must be positive.
     */
    private int num(int n) {
        return new Random().nextInt(n);
    }

    /**
     * Picks one of the given drawable ids at random.
     */
    private Drawable drawable(int[] ids) {
        return AppCompatResources.getDrawable(this, ids[num(ids.length)]);
    }

    /**
     * Restarts the sound from the start if it is already playing; exceptions are printed and
     * ignored so the settlement after it still runs.
     */
    private void playSound(MediaPlayer mp) {
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(0);
                }
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // There is no delayed runnable here, so a card still unscratched is settled directly with
        // zero winnings before finishing.
        if (isShow) {

            if (AmountCard.getValue() == null) throw new AssertionError();
            Method.updateUser(this, Method.calWallet(AmountCard.getValue())[0], Method.calWallet(AmountCard.getValue())[1], String.valueOf(0));
        }

        if (winMediaPlayer != null && winMediaPlayer.isPlaying()) {
            winMediaPlayer.stop();
        }
        if (looseMediaPlayer != null && looseMediaPlayer.isPlaying()) {
            looseMediaPlayer.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players are released here and nowhere else; the menu and back handlers only stop
        // them.
        if (winMediaPlayer != null) winMediaPlayer.release();
        if (looseMediaPlayer != null) looseMediaPlayer.release();
    }
}
