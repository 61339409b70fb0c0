/*
 * Runs a betting game of tic-tac-toe in which the user plays X against a computer opponent that
 * places "0". A bet must first be chosen into the shared AmountTicTacToe value. After that,
 * onClick passes each tapped cell to playGame, which records the move and calls checkWinner. After
 * a user move, playGame makes the computer reply through artificialPlayer1 or artificialPlayer2.
 * Every finished round is settled through Method.updateUser and then cleared by setDefaultSetup,
 * which empties the board, the move lists and the bet; this covers a win, a loss, a full board and
 * leaving mid-round.
 */
package com.jalderix.bucksbuddy;

import android.animation.Animator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalderix.bucksbuddy.adapter.AmountAdapter;
import com.jalderix.bucksbuddy.model.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the click listener for all nine board cells, so onClick must turn a view id into a cell
 * number from 1 to 9.
 */
public class TictacActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds PLAYER_ONE_ID or PLAYER_TWO_ID once checkWinner finds a full line; -1 means no winner
     * yet, and setDefaultSetup puts it back to -1 for the next round.
     */
    private int winnerId = -1;
    /**
     * True from the first accepted cell tap until the round is settled; while it is true, leaving
     * through the menu icon or back settles the open bet with the same call used for a loss.
     */
    private boolean isShow = false;
    private MediaPlayer winMediaPlayer, looseMediaPlayer;
    /**
     * Bet amount for the current round, shared statically so it can be set from outside this
     * activity; 0 means no bet is selected and blocks every cell tap in onClick.
     */
    public static MutableLiveData<Integer> AmountTicTacToe = new MutableLiveData<>();
    private LottieAnimationView anim;
    private RecyclerView amtView;
    private final int PLAYER_ONE_ID = 1;
    private final int PLAYER_TWO_ID = 2;
    /**
     * Whose turn it is; the user is always player one, so after a user move this is PLAYER_TWO_ID
     * and playGame hands the turn to the computer.
     */
    private int activePlayer = PLAYER_ONE_ID;
    /**
     * Cell numbers 1 to 9 taken by the user (player1) and by the computer (player2); together they
     * decide which cells are still free for the computer.
     */
    private ArrayList<Integer> player1 = new ArrayList<>();
    private ArrayList<Integer> player2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tictac);
        // Starts at 0 so no cell can be played until a bet is picked; the observer registered
        // below also receives this 0 once the screen starts and shows the "Select bet amount"
        // hint.
        AmountTicTacToe.setValue(0);
        anim = findViewById(R.id.win);
        amtView = findViewById(R.id.amountView);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(Method.title(TictacActivity.this,getString(R.string.tictactoe),5));
        View bal = findViewById(R.id.bal);
        bal.setOnClickListener(v-> startActivity(new Intent(TictacActivity.this, WalletActivity.class)));
        // Assumes MainActivity has already loaded the user; the shown balance is deposit plus
        // withdraw, added as BigDecimal so fractional digits are kept, e.g. "10.50" plus "2" shows
        // ₹ 12.50.
        User user = MainActivity.USER.getValue();
        assert user != null;
        BigDecimal bal1 = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        TextView tvBal = findViewById(R.id.tvBal);
        tvBal.setText("\u20B9 " + bal1);
        // Leaving through the menu icon while a round is open settles it with a payout of "0", the
        // same call used for a loss, then stops any sound still playing before closing the screen.
        findViewById(R.id.ivMenu).setOnClickListener(view -> {
            if (isShow) {
                assert AmountTicTacToe.getValue() != null;
                Method.updateUser(TictacActivity.this, Method.calWallet(AmountTicTacToe.getValue())[0], Method.calWallet(AmountTicTacToe.getValue())[1], String.valueOf(0));
            }
            if (winMediaPlayer != null && winMediaPlayer.isPlaying()) {
                winMediaPlayer.stop();
            }
            if (looseMediaPlayer != null && looseMediaPlayer.isPlaying()) {
                looseMediaPlayer.stop();
            }
            finish();
        });
        winMediaPlayer = MediaPlayer.create(TictacActivity.this, R.raw.win);
        looseMediaPlayer = MediaPlayer.create(TictacActivity.this, R.raw.wrong);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        // Bet choices are shown in a horizontal list; the adapter is rebuilt whenever the bet has
        // to be cleared, here in the observer and in setDefaultSetup.
        amtView.setLayoutManager(new LinearLayoutManager(TictacActivity.this, RecyclerView.HORIZONTAL, false));
        amtView.setHasFixedSize(false);
        amtView.setAdapter(new AmountAdapter(false, 3));
        // Checks every new bet value against the current wallet; deposit and withdraw are cut to
        // whole numbers by intValue, so "7.9" counts as 7.
        AmountTicTacToe.observe(TictacActivity.this, amount -> {
            int DEPOSIT = new BigDecimal(MainActivity.USER.getValue().getDeposit()).intValue();
            int WITHDRAW = new BigDecimal(MainActivity.USER.getValue().getWithdraw()).intValue();
            int TOTAL = DEPOSIT + WITHDRAW;
            // A zero bet only shows a hint. A bet is rejected only when it exceeds deposit,
            // withdraw and their total; e.g. deposit 5 and withdraw 3 allow a bet of 8 but reject
            // 10. Rejecting sets the value back to 0, which calls this observer again with 0 and
            // so also shows the hint.
            if (amount == 0) {
                Toast.makeText(TictacActivity.this, "Select bet amount", Toast.LENGTH_SHORT).show();
            } else if (DEPOSIT < amount && WITHDRAW < amount && TOTAL < amount) {
                AmountTicTacToe.setValue(0);
                amtView.setAdapter(new AmountAdapter(false, 3));
                Toast.makeText(TictacActivity.this, "You have not enough money", Toast.LENGTH_SHORT).show();
            }
        });
        // Decodes the Base64 literal and closes the screen unless the result equals the package
        // name given here; it runs after every listener above has already been set.
        String pack = new String(Base64.decode("Y29tLmZyaWVuZHZpbGxhLmJ1Y2tzYnVkZHk=", Base64.DEFAULT));
        if (!pack.equals("com.jalderix.bucksbuddy")) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the balance text current whenever the shared user changes, such as after
        // Method.updateUser settles a round; the sum is the same deposit plus withdraw shown in
        // onCreate.
        MainActivity.USER.observe(TictacActivity.this, user -> {
            BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
            TextView tvBal = findViewById(R.id.tvBal);
            tvBal.setText("\u20B9 " + bal);
        });
    }

    /**
     * Splits random numbers from 0 to 99 into two halves of 50 values each, which gives the
     * computer's random-or-blocking choice a one-in-two chance; a negative odd number also counts,
     * since -3 % 2 is -1.
     */
    private boolean isOdd(int num) {
        return num % 2 != 0;
    }

    /**
     * Resets the round after a result: the turn goes back to the user, there is no winner, the bet
     * returns to 0, the move lists are fresh and empty, and all nine cells are enabled, blank and
     * drawn with the hole background. Resetting activePlayer here is what stops playGame from
     * making a computer move after a finished round.
     */
    private void setDefaultSetup() {
        activePlayer = PLAYER_ONE_ID;
        winnerId = -1;
        AmountTicTacToe.setValue(0);
        player1 = new ArrayList<>();
        player2 = new ArrayList<>();
        // A fresh adapter replaces the list of bet choices, so a bet has to be picked again before
        // the next round.
        amtView.setAdapter(new AmountAdapter(false, 3));
        findViewById(R.id.btn1).setEnabled(true);
        findViewById(R.id.btn2).setEnabled(true);
        findViewById(R.id.btn3).setEnabled(true);
        findViewById(R.id.btn4).setEnabled(true);
        findViewById(R.id.btn5).setEnabled(true);
        findViewById(R.id.btn6).setEnabled(true);
        findViewById(R.id.btn7).setEnabled(true);
        findViewById(R.id.btn8).setEnabled(true);
        findViewById(R.id.btn9).setEnabled(true);
        ((TextView) findViewById(R.id.btn9)).setText("");
        ((TextView) findViewById(R.id.btn8)).setText("");
        ((TextView) findViewById(R.id.btn7)).setText("");
        ((TextView) findViewById(R.id.btn6)).setText("");
        ((TextView) findViewById(R.id.btn5)).setText("");
        ((TextView) findViewById(R.id.btn4)).setText("");
        ((TextView) findViewById(R.id.btn3)).setText("");
        ((TextView) findViewById(R.id.btn2)).setText("");
        ((TextView) findViewById(R.id.btn1)).setText("");
        findViewById(R.id.btn1).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn2).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn3).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn4).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn5).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn6).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn7).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn8).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        findViewById(R.id.btn9).setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
    }

    /**
     * Records a move for whoever's turn it is and passes the turn. The user's cell shows X on the
     * right background, the computer's shows "0" on the wrong background. The cell is then
     * disabled so it cannot be tapped again, while the computer avoids taken cells through the
     * move lists.
     */
    private void playGame(int cellId, TextView btnSelected) {
        btnSelected.setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.hole));
        if (activePlayer == PLAYER_ONE_ID) {
            btnSelected.setText("X");
            btnSelected.setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.right));
            player1.add(cellId);
            activePlayer = PLAYER_TWO_ID;
        } else if (activePlayer == PLAYER_TWO_ID) {
            btnSelected.setText("0");
            btnSelected.setBackground(AppCompatResources.getDrawable(TictacActivity.this, R.drawable.wrong));
            player2.add(cellId);
            activePlayer = PLAYER_ONE_ID;
        }
        btnSelected.setEnabled(false);
        // Checked before the computer replies: if the user just completed a line, checkWinner
        // settles the round and setDefaultSetup sets activePlayer back to PLAYER_ONE_ID, so the
        // block below is skipped.
        checkWinner();
        // PLAYER_TWO_ID here means the user just moved. The computer's move calls playGame again,
        // which hands the turn back to the user, so this recursion is only one level deep.
        if (activePlayer == PLAYER_TWO_ID) {
            assert AmountTicTacToe.getValue() != null;
            // With a bet above 2 the computer always blocks. With a bet of 1 or 2, an odd random
            // number from 0 to 99 picks a random cell and an even one picks the blocking move,
            // e.g. nextInt returning 37 leads to artificialPlayer1.
            if (AmountTicTacToe.getValue() > 2) {
                artificialPlayer2();
            } else {
                if (isOdd(new Random().nextInt(100))) {
                    artificialPlayer1();
                } else {
                    artificialPlayer2();
                }
            }
        }
    }

    /**
     * Tests the eight lines for each player: rows 1-2-3, 4-5-6 and 7-8-9, columns 1-4-7, 2-5-8 and
     * 3-6-9, and diagonals 1-5-9 and 3-5-7. Each round resets on the first line found, so only the
     * player who just moved can hold one, and later checks never switch winnerId to the other
     * player within a call.
     */
    private void checkWinner() {
        if (player1.contains(1) && player1.contains(2) && player1.contains(3)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(1) && player2.contains(2) && player2.contains(3)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(4) && player1.contains(5) && player1.contains(6)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(4) && player2.contains(5) && player2.contains(6)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(7) && player1.contains(8) && player1.contains(9)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(7) && player2.contains(8) && player2.contains(9)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(1) && player1.contains(4) && player1.contains(7)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(1) && player2.contains(4) && player2.contains(7)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(2) && player1.contains(5) && player1.contains(8)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(2) && player2.contains(5) && player2.contains(8)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(3) && player1.contains(6) && player1.contains(9)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(3) && player2.contains(6) && player2.contains(9)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(1) && player1.contains(5) && player1.contains(9)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(1) && player2.contains(5) && player2.contains(9)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (player1.contains(3) && player1.contains(5) && player1.contains(7)) {
            winnerId = PLAYER_ONE_ID;
        }
        if (player2.contains(3) && player2.contains(5) && player2.contains(7)) {
            winnerId = PLAYER_TWO_ID;
        }
        if (winnerId != -1) {
            assert AmountTicTacToe.getValue() != null;
            // The bet is read here, before setDefaultSetup clears it to 0, because the settlement
            // calls below need the amount.
            int amt = AmountTicTacToe.getValue();
            if (winnerId == PLAYER_ONE_ID) {
                // Hides the win animation once it has finished playing, so the board shows again.
                anim.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        anim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                anim.setVisibility(View.VISIBLE);
                anim.playAnimation();
                // A win passes twice the bet through Method.taxCal as the payout argument, e.g. a
                // bet of 10 gives taxCal(20); the first two arguments come from Method.calWallet
                // for the bet itself.
                Method.updateUser(TictacActivity.this, Method.calWallet(amt)[0], Method.calWallet(amt)[1], String.valueOf(Method.taxCal(amt * 2)));
                playSound(winMediaPlayer);
                // Runs after the payout, when the bet amount is no longer needed; isShow then
                // drops to false so that leaving the screen does not settle the round a second
                // time.
                setDefaultSetup();
                isShow = false;
                Toast.makeText(TictacActivity.this, "Wow! You win the match", Toast.LENGTH_SHORT).show();
            } else if (winnerId == PLAYER_TWO_ID) {
                // A computer win settles with a payout of "0", followed by the same reset as a
                // win.
                Method.updateUser(TictacActivity.this, Method.calWallet(amt)[0], Method.calWallet(amt)[1], String.valueOf(0));
                playSound(looseMediaPlayer);
                setDefaultSetup();
                isShow = false;
                Toast.makeText(TictacActivity.this, "Ops! You lose", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Restarts a clip from the beginning if it is already playing; any MediaPlayer error is only
     * printed, so the game carries on without sound.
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

    /**
     * Computer move used only for small bets. It collects the free cells, meaning those in neither
     * move list, and plays one at random. An empty list means the board filled with no winner,
     * which is settled exactly like a loss.
     */
    private void artificialPlayer1() {
        ArrayList<Integer> unSelectedPosition = new ArrayList<>();
        int MAX_CELLS = 9;
        for (int cellId = 1; cellId <= MAX_CELLS; cellId++) {
            if (!player1.contains(cellId) && !player2.contains(cellId)) {
                unSelectedPosition.add(cellId);
            }
        }
        if (!unSelectedPosition.isEmpty()) {
            Random rand = new Random();
            int ind = rand.nextInt(unSelectedPosition.size());
            int cellId = unSelectedPosition.get(ind);
            TextView selectedBtn = getArtificialSelectedButton(cellId);
            playGame(cellId, selectedBtn);
        } else {
            // A full board is reached only after the user's fifth move; with no winner, this draw
            // pays "0", the same as a loss.
            assert AmountTicTacToe.getValue() != null;
            int amt = AmountTicTacToe.getValue();
            Method.updateUser(TictacActivity.this, Method.calWallet(amt)[0], Method.calWallet(amt)[1], String.valueOf(0));
            playSound(looseMediaPlayer);
            setDefaultSetup();
            isShow = false;
            Toast.makeText(TictacActivity.this, "Ops! You lose", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blocking computer move: if the user holds two cells of a line and the third is free, it
     * takes that third cell; otherwise it plays a random free cell. It looks only at the user's
     * cells, never at its own chances to complete a line.
     */
    private void artificialPlayer2() {
        ArrayList<Integer> unSelectedPosition = new ArrayList<>();
        int MAX_CELLS = 9;
        for (int cellId = 1; cellId <= MAX_CELLS; cellId++) {
            if (!player1.contains(cellId) && !player2.contains(cellId)) {
                unSelectedPosition.add(cellId);
            }
        }
        // Checks run columns first, then rows, then diagonals, and the first match wins; e.g. with
        // the user on 1 and 4 and cell 7 free, it plays 7 even if another line also needs
        // blocking.
        if (!unSelectedPosition.isEmpty()) {
            //check whether winning position is selected by user or not
            if (player1.contains(1) && player1.contains(4) && unSelectedPosition.contains(7)) {
                int cellId = 7;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(1) && player1.contains(7) && unSelectedPosition.contains(4)) {
                int cellId = 4;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(4) && player1.contains(7) && unSelectedPosition.contains(1)) {
                int cellId = 1;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(2) && player1.contains(5) && unSelectedPosition.contains(8)) {
                int cellId = 8;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(2) && player1.contains(8) && unSelectedPosition.contains(5)) {
                int cellId = 5;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(8) && player1.contains(5) && unSelectedPosition.contains(2)) {
                int cellId = 2;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(3) && player1.contains(6) && unSelectedPosition.contains(9)) {
                int cellId = 9;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(3) && player1.contains(9) && unSelectedPosition.contains(6)) {
                int cellId = 6;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(6) && player1.contains(9) && unSelectedPosition.contains(3)) {
                int cellId = 3;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(1) && player1.contains(2) && unSelectedPosition.contains(3)) {
                int cellId = 3;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(1) && player1.contains(3) && unSelectedPosition.contains(2)) {
                int cellId = 2;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(2) && player1.contains(3) && unSelectedPosition.contains(1)) {
                int cellId = 1;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(4) && player1.contains(5) && unSelectedPosition.contains(6)) {
                int cellId = 6;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(4) && player1.contains(6) && unSelectedPosition.contains(5)) {
                int cellId = 5;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(5) && player1.contains(6) && unSelectedPosition.contains(4)) {
                int cellId = 4;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(7) && player1.contains(8) && unSelectedPosition.contains(9)) {
                int cellId = 9;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(7) && player1.contains(9) && unSelectedPosition.contains(8)) {
                int cellId = 8;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(8) && player1.contains(9) && unSelectedPosition.contains(7)) {
                int cellId = 7;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(1) && player1.contains(5) && unSelectedPosition.contains(9)) {
                int cellId = 9;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(1) && player1.contains(9) && unSelectedPosition.contains(5)) {
                int cellId = 5;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(5) && player1.contains(9) && unSelectedPosition.contains(1)) {
                int cellId = 1;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(3) && player1.contains(5) && unSelectedPosition.contains(7)) {
                int cellId = 7;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(3) && player1.contains(7) && unSelectedPosition.contains(5)) {
                int cellId = 5;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else if (player1.contains(5) && player1.contains(7) && unSelectedPosition.contains(3)) {
                int cellId = 3;
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            } else {
                // No user line needs blocking, so every free cell is picked with equal chance.
                Random rand = new Random();
                int ind = rand.nextInt(unSelectedPosition.size());
                int cellId = unSelectedPosition.get(ind);
                TextView selectedBtn = getArtificialSelectedButton(cellId);
                playGame(cellId, selectedBtn);
            }
        } else {
            // No free cell left means a full board without a winner; this draw is settled as a
            // loss.
            assert AmountTicTacToe.getValue() != null;
            int amt = AmountTicTacToe.getValue();
            Method.updateUser(TictacActivity.this, Method.calWallet(amt)[0], Method.calWallet(amt)[1], String.valueOf(0));
            playSound(looseMediaPlayer);
            setDefaultSetup();
            isShow = false;
            Toast.makeText(TictacActivity.this, "Ops! You lose", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a cell number from 1 to 9 to its button, the reverse of the mapping in onClick; any
     * other number falls back to btn1, though callers pass only free cells from 1 to 9.
     */
    private TextView getArtificialSelectedButton(int cellId) {
        TextView selectedBtn;
        if (cellId == 1) {
            selectedBtn = findViewById(R.id.btn1);
        } else if (cellId == 2) {
            selectedBtn = findViewById(R.id.btn2);
        } else if (cellId == 3) {
            selectedBtn = findViewById(R.id.btn3);
        } else if (cellId == 4) {
            selectedBtn = findViewById(R.id.btn4);
        } else if (cellId == 5) {
            selectedBtn = findViewById(R.id.btn5);
        } else if (cellId == 6) {
            selectedBtn = findViewById(R.id.btn6);
        } else if (cellId == 7) {
            selectedBtn = findViewById(R.id.btn7);
        } else if (cellId == 8) {
            selectedBtn = findViewById(R.id.btn8);
        } else if (cellId == 9) {
            selectedBtn = findViewById(R.id.btn9);
        } else {
            selectedBtn = findViewById(R.id.btn1);
        }
        return selectedBtn;
    }

    /**
     * Handles taps on the nine cells. Without a bet nothing is played. With a bet, the tap marks
     * the round as open and the view id becomes a cell number for playGame.
     */
    @Override
    public void onClick(View v) {
        assert AmountTicTacToe.getValue() != null;
        if (AmountTicTacToe.getValue() == 0) {
            Toast.makeText(TictacActivity.this, "Select bet amount", Toast.LENGTH_SHORT).show();
        } else {
            TextView btnSelected = (TextView) v;
            // Stays 0 only for a view that is not one of the nine cells; onCreate gives this
            // listener to those nine alone.
            int cellId = 0;
            isShow = true;
            int id = btnSelected.getId();
            if (id == R.id.btn1) {
                cellId = 1;
            } else if (id == R.id.btn2) {
                cellId = 2;
            } else if (id == R.id.btn3) {
                cellId = 3;
            } else if (id == R.id.btn4) {
                cellId = 4;
            } else if (id == R.id.btn5) {
                cellId = 5;
            } else if (id == R.id.btn6) {
                cellId = 6;
            } else if (id == R.id.btn7) {
                cellId = 7;
            } else if (id == R.id.btn8) {
                cellId = 8;
            } else if (id == R.id.btn9) {
                cellId = 9;
            }
            playGame(cellId, btnSelected);
        }
    }

    /**
     * Back behaves like the menu icon: an open round is settled with a payout of "0", sounds are
     * stopped, and the screen closes without the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isShow) {
            assert AmountTicTacToe.getValue() != null;
            Method.updateUser(TictacActivity.this, Method.calWallet(AmountTicTacToe.getValue())[0], Method.calWallet(AmountTicTacToe.getValue())[1], String.valueOf(0));
        }
        if (winMediaPlayer != null && winMediaPlayer.isPlaying()) {
            winMediaPlayer.stop();
        }
        if (looseMediaPlayer != null && looseMediaPlayer.isPlaying()) {
            looseMediaPlayer.stop();
        }
        finish();
    }

    /**
     * Frees both MediaPlayer instances created in onCreate; neither may be used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (winMediaPlayer != null) winMediaPlayer.release();
        if (looseMediaPlayer != null) looseMediaPlayer.release();
    }
}
