/*
 * Tests the rules the game screens rest on: Method's wallet, tax and date helpers, the stake and
 * bet adapters, and the tic-tac-toe logic of TictacActivity. Each adapter is put in a bare
 * RecyclerView that is laid out at a fixed size so that all its rows exist as children, and tap
 * clicks a row and lays the list out again so the single tick can be found. The tic-tac-toe tests
 * use reflection to fill the private player lists and to call checkWinner, artificialPlayer2 and
 * setDefaultSetup directly.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalderix.bucksbuddy.adapter.AmountAdapter;
import com.jalderix.bucksbuddy.adapter.BetAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules that the screens rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void stakeIsTakenFromDepositFirstThenWithdraw() {
        // Example from the third case: deposit 3 covers 3 of a stake of 5, and the remaining 2
        // comes from withdraw 5, leaving {0, 3}; in the last case, 2.5 from deposit plus 0.5 from
        // withdraw pays a stake of 3 and leaves 0.75.
        String[][] cases = { // deposit, withdraw, stake -> deposit, withdraw
                {"10", "5", "3", "7", "5"}, {"3", "5", "3", "0", "5"}, {"3", "5", "5", "0", "3"},
                {"0", "5", "2", "0", "3"}, {"2.5", "1.25", "3", "0", "0.75"}};
        for (String[] c : cases) {
            // The user is seeded before each call because calWallet works on the stored balances
            // and returns the new deposit and withdraw as strings.
            user(c[0], c[1], "ABCD1234", "");
            assertArrayEquals(c[0] + "/" + c[1] + " - " + c[2], new String[]{c[3], c[4]},
                    Method.calWallet(Integer.parseInt(c[2])));
        }
    }

    @Test
    public void taxAndDates() {
        // A delta is needed because taxCal returns a double.
        assertEquals(6.4, Method.taxCal(10), 1e-9);
        assertEquals(0.0, Method.taxCal(0), 0);
        assertEquals("16 Dec 2026 09:05:00", Method.formatedDate("2026-12-16 09:05:00"));
        // A one-digit month and day are accepted; the month becomes its short name and the day
        // stays one digit.
        assertEquals("5 Jan 2026 08:00:00", Method.formatedDate("2026-1-5 08:00:00"));
    }

    private static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        // Built on the application context, so the adapters can be tested without an activity.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // An exact 200 by 2000 size is tall enough for every row, up to the 14 of the fruit list,
        // to be a laid-out child, so child i is adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 2000);
    }

    /** Taps a row; the one row that shows the tick afterwards. */
    private static int tap(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        // Laying the list out again lets the rows that were changed after the click rebind before
        // the ticks are read.
        layout(list);
        int ticked = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.tick).getVisibility() == View.VISIBLE) {
                // A second visible tick fails here, so the result is the one ticked row, or -1 if
                // none is ticked.
                assertEquals(-1, ticked);
                ticked = i;
            }
        return ticked;
    }

    @Test
    public void stakeAndBetListsWriteTheChosenGameAndMoveTheTick() {
        // Readers for the stake that game types 1 to 5 take from the adapter: plain static fields
        // for the first two, live data for the rest.
        IntSupplier[] games = {() -> SpinActivity.Amount, () -> SlotActivity.Amnt,
                TictacActivity.AmountTicTacToe::getValue, ScratchActivity.AmountCard::getValue,
                NumberActivity.AmountNumber::getValue};
        for (int type = 1; type <= 5; type++) {
            RecyclerView stakes = list(new AmountAdapter(false, type));
            assertEquals(10, stakes.getChildCount());
            for (int i = 0; i < 10; i++) assertEquals(View.GONE, stakes.getChildAt(i).findViewById(R.id.tick).getVisibility());
            // The stake stored is position plus one: row 3 stores 4 and row 7 stores 8, and the
            // tick moves to the newly tapped row.
            assertEquals(3, tap(stakes, 3));
            assertEquals(4, games[type - 1].getAsInt());
            assertEquals(7, tap(stakes, 7));
            assertEquals(8, games[type - 1].getAsInt());
        }

        // For type 1 the six rows store multipliers, with the last row giving 10 and the first
        // giving 1; type 2 has 14 fruit rows, the last storing the mango drawable, and type 3 has
        // no rows.
        RecyclerView multipliers = list(new BetAdapter(false, 1));
        assertEquals(6, multipliers.getChildCount());
        assertEquals(5, tap(multipliers, 5));
        assertEquals(10, SpinActivity.Number);
        assertEquals(0, tap(multipliers, 0));
        assertEquals(1, SpinActivity.Number);

        RecyclerView fruits = list(new BetAdapter(false, 2));
        assertEquals(14, fruits.getChildCount());
        assertEquals(13, tap(fruits, 13));
        assertEquals(R.drawable.mango, SlotActivity.Nmbr);
        assertEquals(0, list(new BetAdapter(false, 3)).getChildCount());
    }

    /**
     * Reads a private field of TictacActivity by name; call below invokes a private no-argument
     * method the same way.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = TictacActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void call(Object o, String name) throws Exception {
        java.lang.reflect.Method m = TictacActivity.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    /**
     * Appends cell numbers to the named player's private list, player1 for X and player2 for 0, as
     * if those cells had been played.
     */
    @SuppressWarnings("unchecked")
    private static void board(TictacActivity game, String owner, Integer... cells) throws Exception {
        ((ArrayList<Integer>) field(game, owner)).addAll(Arrays.asList(cells));
    }

    /**
     * The eight winning lines on cells numbered 1 to 9 row by row: three rows, three columns and
     * two diagonals.
     */
    private static final int[][] LINES = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {1, 4, 7}, {2, 5, 8}, {3, 6, 9}, {1, 5, 9}, {3, 5, 7}};

    /** Every line wins, for X and for 0, and the board resets; no line, no result. */
    @Test
    public void ticTacToeWinningLines() throws Exception {
        user("100", "7", "ABCD1234", "");
        TictacActivity game = start(TictacActivity.class);
        for (int[] line : LINES) {
            for (String owner : new String[]{"player1", "player2"}) {
                // A decided game resets the stake to 0 and empties the owner's list, so each round
                // starts from a stake of 1 on an empty board.
                TictacActivity.AmountTicTacToe.setValue(1);
                // Clearing the toasts makes the next latest toast come from this round only.
                ShadowToast.reset();
                board(game, owner, line[0], line[1], line[2]);
                call(game, "checkWinner");
                assertEquals(owner.equals("player1") ? "Wow! You win the match" : "Ops! You lose",
                        ShadowToast.getTextOfLatestToast());
                assertEquals(0, (int) TictacActivity.AmountTicTacToe.getValue());
                assertEquals(new ArrayList<>(), field(game, owner));
            }
        }
        TictacActivity.AmountTicTacToe.setValue(1);
        ShadowToast.reset();
        // Neither set holds a line, e.g. player1 lacks 3 for 1-2-3 and player2 lacks 7 for 3-5-7,
        // so no toast follows and the stake stays 1.
        board(game, "player1", 1, 2, 4, 9);
        board(game, "player2", 3, 5, 6, 8);
        call(game, "checkWinner");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) TictacActivity.AmountTicTacToe.getValue());
    }

    /** The phone's blocking player always takes the cell that completes two Xs of a line. */
    @Test
    public void ticTacToePhoneBlocksEveryLine() throws Exception {
        user("100", "7", "ABCD1234", "");
        TictacActivity game = start(TictacActivity.class);
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (int[] line : LINES) {
            for (int open = 0; open < 3; open++) {
                TictacActivity.AmountTicTacToe.setValue(3);
                // The cell at index open is left empty and the other two are X's: for line {1, 2,
                // 3} and open 0, X holds 2 and 3 and the phone must play 1.
                int a = line[(open + 1) % 3], b = line[(open + 2) % 3];
                board(game, "player1", a, b);
                Field active = TictacActivity.class.getDeclaredField("activePlayer");
                active.setAccessible(true);
                // artificialPlayer2 is called directly, so the private turn marker is set to 2
                // first to make it the phone's move.
                active.set(game, 2);
                call(game, "artificialPlayer2");
                assertEquals("X at " + a + "," + b, "0", text(game, buttons[line[open] - 1]));
                // Clears the board and buttons before the next X pair is placed.
                call(game, "setDefaultSetup");
            }
        }
    }
}
