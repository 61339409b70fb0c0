/*
 * Plays each game screen through its real views against AppServer and checks toasts, views and
 * saved balances. Most tests first seed a balance of 3 to see play refused, end those screens,
 * then seed deposit 100 and withdraw 7 and play one round, reading its random outcome back from
 * the screen to work out the expected payout. The last test leaves rounds part way and checks that
 * only stakes are charged and that no extra Volley queue appears.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.ScratchCard;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The five games, and leaving a round open. */
public class GamesTest extends AppTestBase {

    /** The balances saved once a round charged stake and paid win (before tax), both from deposit 100, withdraw 7. */
    private void untilPaid(int stake, int win) {
        // Deposit loses the whole stake and withdraw gains Method.taxCal of the win: stake 5, win
        // 10 expects deposit "95" and withdraw 7 plus taxCal(10).
        untilSaved(String.valueOf(100 - stake), new BigDecimal("7").add(BigDecimal.valueOf(Method.taxCal(win))).toString());
    }

    /** With a balance of 3, play is refused: no stake, a stake of 5 and no pick, then both. */
    private static void assertRefused(Activity game, int play, String noPick) {
        click(game, play);
        assertEquals("Select bet amount", ShadowToast.getTextOfLatestToast());
        // Row 4 of the amounts is a stake of 5 and row 1 of the picks a valid pick, so only the
        // balance of 3 is left to refuse the last tap.
        clickRow(game, R.id.amountView, 4);
        click(game, play);
        assertEquals(noPick, ShadowToast.getTextOfLatestToast());
        clickRow(game, R.id.betView, 1);
        click(game, play);
        assertEquals("You have not enough balance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinAndWin() {
        user("3", "0", "ABCD1234", "");
        // The picks are static, so values left by an earlier test are cleared first.
        SpinActivity.Amount = 0;
        SpinActivity.Number = 0;
        assertRefused(fromHome(R.id.spin), R.id.luckyWheel, "Choose number");

        // Ends the refused screen before the user is seeded again with a playable balance.
        closeAll();
        user("100", "7", "ABCD1234", "");
        SpinActivity spin = fromHome(R.id.spin);
        clickRow(spin, R.id.betView, 1);
        clickRow(spin, R.id.amountView, 4);
        assertEquals(2, SpinActivity.Number);
        assertEquals(5, SpinActivity.Amount);
        click(spin, R.id.luckyWheel);
        // Amount back at 0 marks the round settled; until also moves the looper clock, which lets
        // the spin animation finish.
        until(() -> SpinActivity.Amount == 0);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names the slice, so stripping non-digits yields it: "Opps! its 7" gives 7.
        int slice = Integer.parseInt(toast.replaceAll("\\D", ""));
        assertEquals(slice == 2 ? "Yeh! its 2" : "Opps! its " + slice, toast);
        // the wheel stopped with that slice under the pointer at the top
        float sweep = 360f / Constant.spinList.length;
        // Rotation r turns the wheel clockwise, so the top shows the unrotated angle 360 - r mod
        // 360: with sweep 45 and r 607.5 that is 112.5, and 112.5 / 45 gives index 2 of
        // Constant.spinList.
        int under = (int) (((360 - spin.findViewById(R.id.luckyWheel).getRotation() % 360) % 360) / sweep);
        assertEquals(slice, Constant.spinList[under]);
        // Only slice 2, the pick, pays twice the stake of 5.
        untilPaid(5, slice == 2 ? 10 : 0);
    }

    @Test
    public void slot() {
        user("3", "0", "ABCD1234", "");
        SlotActivity.Amnt = 0;
        SlotActivity.Nmbr = 0;
        assertRefused(fromHome(R.id.slot), R.id.play, "Choose fruit");

        closeAll();
        user("100", "7", "ABCD1234", "");
        SlotActivity slot = fromHome(R.id.slot);
        clickRow(slot, R.id.betView, 2);
        assertEquals(R.drawable.banana, SlotActivity.Nmbr);
        // Row 2 of the amounts is a stake of 3, as untilPaid(3, …) below expects.
        clickRow(slot, R.id.amountView, 2);
        click(slot, R.id.play);
        int matches = 0;
        for (int reel : new int[]{R.id.reel1, R.id.reel2, R.id.reel3}) {
            // Reads the drawable id each reel was set from; 0 would mean no image was set.
            int fruit = shadowOf(((ImageView) slot.findViewById(reel)).getDrawable()).getCreatedFromResId();
            assertNotEquals(0, fruit);
            if (fruit == R.drawable.banana) matches++;
        }
        assertEquals(0, SlotActivity.Amnt);
        // Each banana pays 3 × 2: two bananas expect win 12.
        untilPaid(3, matches * 3 * 2);
    }

    private static void scratch(ScratchCard card) {
        float w = card.getWidth(), h = card.getHeight();
        long t = SystemClock.uptimeMillis();
        // Five strokes across the card, at one tenth, three tenths and so on of its height, each
        // stopping once the card hides.
        for (float y = h / 10; y < h && card.getVisibility() == View.VISIBLE; y += h / 5) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            for (float x = 0; x <= w && card.getVisibility() == View.VISIBLE; x += w / 10)
                card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
    }

    @Test
    public void scratchCard() {
        user("3", "0", "ABCD1234", "");
        ScratchActivity low = fromHome(R.id.scratch);
        clickRow(low, R.id.amountView, 4);
        // Scratch refuses as soon as the stake is picked, with its own wording.
        assertEquals("You have not enough money", ShadowToast.getTextOfLatestToast());

        closeAll();
        user("100", "7", "ABCD1234", "");
        ScratchActivity game = fromHome(R.id.scratch);
        clickRow(game, R.id.amountView, 4);
        // Gives the card for the stake of 5 time to be built before it is read and scratched.
        idleFor(100);
        FrameLayout frame = game.findViewById(R.id.frameView);
        ScratchCard card = frame.findViewById(R.id.card);
        String reward = ((TextView) frame.findViewById(R.id.txt)).getText().toString().replace("₹ ", "");
        scratch(card);
        assertEquals(View.INVISIBLE, card.getVisibility());
        // the revealed card stays, with its win animation
        assertVisible(!reward.isEmpty(), frame.findViewById(R.id.win));
        String withdraw = String.valueOf(7 + (reward.isEmpty() ? 0 : Integer.parseInt(reward)));
        untilSaved("95", withdraw);
        // scratching on pays nothing more
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), card.getHeight(), 0));
        // Lets any save caused by the extra stroke land before the balances are checked again.
        landAnswers();
        untilSaved("95", withdraw);
    }

    @Test
    public void guessTheNumber() {
        user("100", "7", "ABCD1234", "");
        NumberActivity game = fromHome(R.id.guess);
        click(game, R.id.container);
        assertEquals("Select bet amount", ShadowToast.getTextOfLatestToast());
        clickRow(game, R.id.amountView, 3);
        idleFor(1000);
        RecyclerView numbers = game.findViewById(R.id.numView);
        assertEquals(4, numbers.getChildCount());
        // another stake before playing draws four new numbers, not four more
        clickRow(game, R.id.amountView, 2);
        // Row 2 and then row 3 again: getItemCount checks the adapter, not the laid-out rows, and
        // still finds four.
        clickRow(game, R.id.amountView, 3);
        idleFor(1000);
        assertEquals(4, numbers.getAdapter().getItemCount());
        click(game, R.id.container);
        assertEquals("Choose number", ShadowToast.getTextOfLatestToast());

        String hidden = text(game, R.id.after);
        int pick = 0;
        while (!((TextView) numbers.getChildAt(pick)).getText().toString().equals(hidden)) pick++;
        // The label in after holds the hidden number, so this pick is the winning one.
        clickRow(game, R.id.numView, pick);
        click(game, R.id.container);
        idleFor(1000);
        assertVisible(true, game.findViewById(R.id.after));
        assertVisible(false, game.findViewById(R.id.before));
        // Row 3 of the amounts is a stake of 4, and a right guess pays 8.
        untilPaid(4, 8);
        // the next stake's numbers are new: none is picked
        clickRow(game, R.id.amountView, 3);
        idleFor(1000);
        // Clearing toasts makes sure the check sees a new refusal, not the earlier one.
        ShadowToast.reset();
        click(game, R.id.container);
        assertEquals("Choose number", ShadowToast.getTextOfLatestToast());

        // a lost round spends the whole balance; the next one checks the balance the server saved
        closeAll();
        user("3", "0", "ABCD1234", "");
        game = fromHome(R.id.guess);
        clickRow(game, R.id.amountView, 2);
        idleFor(1000);
        String shown = text(game, R.id.after);
        numbers = game.findViewById(R.id.numView);
        pick = 0;
        while (((TextView) numbers.getChildAt(pick)).getText().toString().equals(shown)) pick++;
        // The pick is a row not showing the hidden number, so this round is lost.
        clickRow(game, R.id.numView, pick);
        click(game, R.id.container);
        idleFor(1000);
        // The stake of 3 from row 2 spends the whole balance of 3.
        untilSaved("0", "0");
        clickRow(game, R.id.amountView, 1);
        idleFor(1000);
        clickRow(game, R.id.numView, 0);
        click(game, R.id.container);
        // The refusal comes from the balance of 0 that the server saved for this device, and the
        // check below shows nothing more was saved.
        assertEquals("You have not enough money", ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        untilSaved("0", "0");
    }

    @Test
    public void ticTacToe() {
        user("100", "7", "ABCD1234", "");
        TictacActivity game = fromHome(R.id.tictac);
        click(game, R.id.btn5);
        assertEquals("Select bet amount", ShadowToast.getTextOfLatestToast());
        clickRow(game, R.id.amountView, 2);
        int[] cells = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        // X takes the first free cell until the round ends
        while (TictacActivity.AmountTicTacToe.getValue() != 0) {
            // The loop ends once TictacActivity.AmountTicTacToe is back at 0, which marks the
            // round settled.
            for (int cell : cells) {
                if (game.findViewById(cell).isEnabled()) {
                    click(game, cell);
                    break;
                }
            }
        }
        boolean won = "Wow! You win the match".equals(ShadowToast.getTextOfLatestToast());
        if (!won) assertEquals("Ops! You lose", ShadowToast.getTextOfLatestToast());
        // Once settled, the board is emptied and every cell enabled again.
        for (int cell : cells) {
            assertEquals("", text(game, cell));
            assertTrue(game.findViewById(cell).isEnabled());
        }
        untilPaid(3, won ? 6 : 0);
    }

    /** Back or the menu button with a round open charges its stake. */
    @Test
    public void leavingARoundChargesItsStake() {
        user("100", "7", "ABCD1234", "");
        SpinActivity spin = fromHome(R.id.spin);
        clickRow(spin, R.id.betView, 0);
        clickRow(spin, R.id.amountView, 1);
        // Starting the spin and leaving at once with back charges the stake of 2 from row 1.
        spin.findViewById(R.id.luckyWheel).performClick();
        spin.onBackPressed();
        closeAll();
        untilPaid(2, 0);
        // the wheel stopped unreported: nothing more is charged or paid
        idleFor(5000);
        // After 5 s more of looper time the balances are unchanged, since the cancelled spin never
        // reports its slice.
        untilPaid(2, 0);
        long threads = dispatchers();

        user("100", "7", "ABCD1234", "");
        ScratchActivity scratch = fromHome(R.id.scratch);
        clickRow(scratch, R.id.amountView, 2);
        click(scratch, R.id.ivMenu);
        untilPaid(3, 0);

        user("100", "7", "ABCD1234", "");
        NumberActivity number = fromHome(R.id.guess);
        clickRow(number, R.id.amountView, 3);
        clickRow(number, R.id.numView, 0);
        click(number, R.id.container);
        // a second tap while the card turns settles nothing, once left
        number.findViewById(R.id.container).performClick();
        number.onBackPressed();
        untilPaid(4, 0);
        idleFor(1000);
        // Another second of looper time leaves NumberActivity.AmountNumber at 4.
        assertEquals(4, (int) NumberActivity.AmountNumber.getValue());

        user("100", "7", "ABCD1234", "");
        TictacActivity tictac = fromHome(R.id.tictac);
        clickRow(tictac, R.id.amountView, 4);
        click(tictac, R.id.btn1);
        click(tictac, R.id.ivMenu);
        untilPaid(5, 0);
        assertTrue(tictac.isFinishing());
        // every save went through the app's one request queue
        assertEquals(threads, dispatchers());
    }
}
