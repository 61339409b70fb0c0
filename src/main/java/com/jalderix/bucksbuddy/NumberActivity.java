/*
 * Runs a guess-the-number round. Choosing a stake through the shared AmountNumber value deals four
 * random numbers, the player taps one, and tapping the card flips it to reveal a hidden pick from
 * among them. The observer on AmountNumber deals the numbers and secretly writes the winning one
 * into the after view. The container click checks the stake, the choice and the funds, then
 * showPrice flips the card and posts a runnable that compares the choice with that text and
 * settles through Method.updateUser. Number, isShow and runnable are shared between these
 * handlers, and leaving early settles any round still being revealed with zero winnings.
 */
package com.jalderix.bucksbuddy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.jalderix.bucksbuddy.adapter.AmountAdapter;
import com.jalderix.bucksbuddy.controls.FlipAnimator;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NumberActivity extends AppCompatActivity {

    /**
     * Current stake; 0 means none is chosen, which the observer ignores and the container click
     * rejects with a toast.
     */
    public static MutableLiveData<Integer> AmountNumber = new MutableLiveData<>();

    private Handler handler;
    /**
     * Pending settlement of the current reveal, kept so the menu and back handlers can cancel it
     * with removeCallbacks before finishing.
     */
    private Runnable runnable;

    private RecyclerView amtView;
    private RecyclerView numView;
    private LottieAnimationView anim;

    private MediaPlayer winMediaPlayer;
    private MediaPlayer looseMediaPlayer;

    /**
     * Number the player tapped in the list. 0 means none yet, and it works as that marker because
     * dealt numbers are always 10 to 90.
     */
    private int Number = 0;
    private FlipAnimator animator;
    /**
     * True from showPrice until the runnable settles the round, marking a reveal in progress; it
     * also stops a second tap on the container from starting another reveal.
     */
    private boolean isShow = false;

    private final List<Integer> rewardList = new ArrayList<>();


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_number);

        handler = new Handler();

        ((TextView) findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.guess_to_win), 6));
        findViewById(R.id.bal).setOnClickListener(view -> startActivity(new Intent(this, WalletActivity.class)));

        User user = MainActivity.USER.getValue();

        if (user == null) throw new AssertionError();
        // Shown balance is deposit plus withdraw, summed in BigDecimal so fractions stay exact,
        // e.g. 12.50 and 7.25 show as ₹ 19.75.
        BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        ((TextView) findViewById(R.id.tvBal)).setText("₹ " + bal);

        anim = findViewById(R.id.win);

        // Resets the shared stake and choice so a value left from an earlier visit does not start
        // a round; the observer registered below then receives 0 and does nothing.
        AmountNumber.setValue(0);
        Number = 0;
        winMediaPlayer = MediaPlayer.create(this, R.raw.win);
        looseMediaPlayer = MediaPlayer.create(this, R.raw.wrong);

        numView = findViewById(R.id.numView);
        amtView = findViewById(R.id.amountView);

        numView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        amtView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        AmountNumber.observe(this, integer -> {
            if (integer != 0) {
                rewardList.clear();
                Number = 0;
                // Deals four numbers, each in 10..90 inclusive since nextInt(81) gives 0..80;
                // duplicates are possible.
                for (int i = 0; i < 4; i++) {
                    int num = new Random().nextInt(81) + 10;
                    rewardList.add(num);
                }
                numView.setAdapter(new NumberAdapter(false));
                numView.setVisibility(View.VISIBLE);
                // Flips the card back face-down so the previous answer is hidden before the new
                // one is written.
                hidePrice();

                // The winning number is one of the four dealt, chosen uniformly, and lives only in
                // the after view's text, which the runnable parses back. With duplicates such as
                // 42, 17, 42, 60, choosing 42 wins whichever copy was drawn.
                int r = new Random().nextInt(rewardList.size());
                ((TextView) findViewById(R.id.after)).setText("" + rewardList.get(r));
            }
        });

        numView.setHasFixedSize(false);
        amtView.setHasFixedSize(false);

        amtView.setAdapter(new AmountAdapter(false, 5));

        findViewById(R.id.ivMenu).setOnClickListener(view -> {

            if (isShow) {

                if (AmountNumber.getValue() == null) throw new AssertionError();
                // Leaving while a reveal is pending settles the stake with zero winnings, because
                // the runnable is cancelled below and would otherwise never settle it.
                Method.updateUser(this, Method.calWallet(AmountNumber.getValue())[0], Method.calWallet(AmountNumber.getValue())[1], String.valueOf(0));
            }

            if (winMediaPlayer != null && winMediaPlayer.isPlaying()) {
                winMediaPlayer.stop();
            }
            if (looseMediaPlayer != null && looseMediaPlayer.isPlaying()) {
                looseMediaPlayer.stop();
            }
            if (handler != null && runnable != null) handler.removeCallbacks(runnable);
            finish();
        });

        findViewById(R.id.container).setOnClickListener(v -> {

            if (AmountNumber.getValue() == null) throw new AssertionError();
            int betAmt = AmountNumber.getValue();
            // intValue truncates balances to whole units, so a deposit of 9.99 counts as 9 against
            // the stake.
            int DEPOSIT = new BigDecimal(MainActivity.USER.getValue().getDeposit()).intValue();
            int WITHDRAW = new BigDecimal(MainActivity.USER.getValue().getWithdraw()).intValue();
            // TOTAL lets both balances cover a stake together: deposit 3 plus withdraw 4 allows a
            // stake of 5 though neither alone does.
            int TOTAL = DEPOSIT + WITHDRAW;

            if (AmountNumber.getValue() != null && AmountNumber.getValue() == 0) {
                Toast.makeText(NumberActivity.this, "Select bet amount", Toast.LENGTH_SHORT).show();

            } else if (Number == 0) {
                Toast.makeText(NumberActivity.this, "Choose number", Toast.LENGTH_SHORT).show();

            } else if (!(DEPOSIT >= betAmt || WITHDRAW >= betAmt || TOTAL >= betAmt)) {
                Toast.makeText(NumberActivity.this, "You have not enough money", Toast.LENGTH_SHORT).show();

            } else if (!isShow) {

                // betAmt is captured at tap time, so settlement uses that stake even though
                // AmountNumber is reset inside the runnable.
                runnable = () -> {
                    int win = 0;
                    // Reads back the winning number the observer wrote; the flip has finished by
                    // the time this runs.
                    int r = Integer.parseInt(((TextView) findViewById(R.id.after)).getText().toString());
                    if (r == Number) {
                        anim.setVisibility(View.VISIBLE);
                        anim.playAnimation();
                        // A correct guess pays twice the stake, e.g. 20 for a stake of 10, passed
                        // through Method.taxCal before settling; a wrong guess settles with 0.
                        win = betAmt * 2;
                        playSound(winMediaPlayer);
                    } else {
                        playSound(looseMediaPlayer);
                    }
                    Method.updateUser(NumberActivity.this, Method.calWallet(betAmt)[0], Method.calWallet(betAmt)[1], String.valueOf(Method.taxCal(win)));

                    // Setting 0 re-enters the observer, which ignores it, so no new numbers are
                    // dealt until a stake is chosen again.
                    AmountNumber.setValue(0);
                    rewardList.clear();
                    numView.setVisibility(View.GONE);
                    isShow = false;

                    // A fresh AmountAdapter clears the stake selection shown in the list.
                    amtView.setAdapter(new AmountAdapter(false, 5));
                };
                showPrice();
            }

        });

        if (!new String(Base64.decode("Y29tLmZyaWVuZHZpbGxhLmJ1Y2tzYnVkZHk=", 0)).equals("com.jalderix.bucksbuddy")) {
            finish();
        }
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
     * Lists rewardList as tappable numbers and highlights matches of Number once tick is set. It
     * reads the activity's fields directly, which is why a new adapter is set each time the list
     * is redealt.
     */
    private class NumberAdapter extends RecyclerView.Adapter<ViewHolder> {

        private boolean tick;

        public NumberAdapter(boolean select) {
            tick = select;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.num, viewGroup, false);
            return new CateView(v);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CateView cateView = (CateView) holder;

            cateView.title.setText("" + rewardList.get(position));

            // Every entry equal to Number is highlighted, so duplicate values light up together.
            if (tick && Number == rewardList.get(position)) {
                cateView.title.setBackground(AppCompatResources.getDrawable(NumberActivity.this, R.drawable.right));
            } else {
                cateView.title.setBackground(AppCompatResources.getDrawable(NumberActivity.this, R.drawable.hole));
            }

            cateView.itemView.setOnClickListener(v -> {
                tick = true;
                Number = rewardList.get(position);
                // Rebinds all rows so the old highlight is cleared and the new one drawn.
                notifyDataSetChanged();
            });

            cateView.itemView.setAnimation(AnimationUtils.loadAnimation(NumberActivity.this, R.anim.party));
        }

        @Override
        public int getItemCount() {
            return rewardList.size();
        }

        private class CateView extends ViewHolder {

            private final TextView title;

            public CateView(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.num);
            }
        }

    }

    /**
     * Flips the container from the before view to the after view over 800 ms around its centre. It
     * then schedules the settlement 1000 ms later, so the result applies just after the flip ends.
     */
    private void showPrice() {
        View before = findViewById(R.id.before);
        View after = findViewById(R.id.after);
        View container = findViewById(R.id.container);

        isShow = true;

        animator = new FlipAnimator(before, after,
                container.getWidth() / 2,
                container.getHeight() / 2);
        animator.setDuration(800);
        animator.setRotationDirection(2);
        container.startAnimation(animator);
        handler.postDelayed(runnable, 1000);

    }

    /**
     * Reverses showPrice's flip to hide the winning number; unlike showPrice it schedules nothing.
     */
    private void hidePrice() {
        View before = findViewById(R.id.before);
        View after = findViewById(R.id.after);
        View container = findViewById(R.id.container);

        animator = new FlipAnimator(after, before,
                container.getWidth() / 2,
                container.getHeight() / 2);
        animator.setDuration(800);
        animator.setRotationDirection(2);
        container.startAnimation(animator);

    }

    /**
     * Restarts a sound from the beginning if it is already playing; exceptions, such as a bad
     * player state, are printed and ignored so settlement still goes on.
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
        if (isShow) {

            if (AmountNumber.getValue() == null) throw new AssertionError();
            // Same early-exit settlement as the menu button: a pending round is settled with zero
            // winnings and its runnable is cancelled.
            Method.updateUser(this, Method.calWallet(AmountNumber.getValue())[0], Method.calWallet(AmountNumber.getValue())[1], String.valueOf(0));
        }

        if (winMediaPlayer != null && winMediaPlayer.isPlaying()) {
            winMediaPlayer.stop();
        }
        if (looseMediaPlayer != null && looseMediaPlayer.isPlaying()) {
            looseMediaPlayer.stop();
        }
        if (handler != null && runnable != null) handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Players are released only here; the menu and back handlers just stop them.
        if (winMediaPlayer != null) winMediaPlayer.release();
        if (looseMediaPlayer != null) looseMediaPlayer.release();
    }
}
