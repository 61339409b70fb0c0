/*
 * Tests RuleActivity in its two modes, opened from the home screen's refer and rule items. In
 * refer mode it shows the user's code, copies and shares it, and opens a ReferBox sheet whose code
 * is checked first on the device (empty, own code) and then at the server (unknown code). An
 * applied code credits both users, survives a recreated screen and disables further submits. In
 * rules mode the refer layout is hidden and a list shows six numbered rules.
 */
package com.jalderix.bucksbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalderix.bucksbuddy.controls.ReferBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Refer and earn, and the game rules. */
public class ReferRulesTest extends AppTestBase {

    /**
     * Taps the submit row and returns the view of the ReferBox sheet it opens.
     */
    private static View referBox(RuleActivity rules) {
        click(rules, R.id.subrefer);
        return sheet(rules, ReferBox.class);
    }

    /**
     * Types the code and submits it; idle runs the main looper so the toast or server call that
     * follows gets going.
     */
    private static void submit(View box, String code) {
        ((EditText) box.findViewById(R.id.tt)).setText(code);
        box.findViewById(R.id.btn).performClick();
        idle();
    }

    @Test
    public void referAndEarn() {
        // The six-argument form seeds a second user under the id "other-device" who owns FRIEND12
        // with a deposit of 20; the next line seeds this device's user with a deposit of 5.
        user("other-device", "20", "0", "FRIEND12", "", "");
        user("5", "0", "ABCD1234", "");
        RuleActivity refer = fromHome(R.id.refer);
        assertEquals("Refer & Earn", text(refer, R.id.tvTitle));
        assertEquals(View.VISIBLE, refer.findViewById(R.id.refer_layout).getVisibility());
        assertEquals("ABCD1234", text(refer, R.id.rcode));

        click(refer, R.id.rcode);
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABCD1234", clip.getPrimaryClip().getItemAt(0).getText().toString());

        click(refer, R.id.rbutton);
        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is sharetxt, then the app link, then a line that names this user's code.
        assertEquals(refer.getString(R.string.sharetxt) + "https://app-site.example/app\nUse my refer code- ABCD1234 to get ₹10 bonus.",
                share.getStringExtra(Intent.EXTRA_TEXT));

        View box = referBox(refer);
        // Empty and own codes are refused on the device, so their toasts can be read at once; an
        // unknown code needs the server's answer, so untilToast waits for it.
        submit(box, "");
        assertEquals("Enter Referral Code", ShadowToast.getTextOfLatestToast());
        submit(box, "ABCD1234");
        assertEquals("You can't use your own referral code", ShadowToast.getTextOfLatestToast());
        submit(box, "NOBODY00");
        untilToast("Invalid refer code");

        // a turned screen brings the box back, and it acts on the new screen
        referBox(refer);
        // The box is open while the screen is recreated; the restored box is found on the new
        // screen and must act there.
        RuleActivity turned = recreate(refer);
        submit(sheet(turned, ReferBox.class), "FRIEND12");
        untilToast("Refer code applied: ₹10 added");
        // The referrer is stored only after the server answers, hence the wait; 5 + 10 gives the
        // deposit of 15, and the other user gets 20 + 10 = 30.
        until(() -> "FRIEND12".equals(MainActivity.USER.getValue().getReferby()));
        assertEquals("15", MainActivity.USER.getValue().getDeposit());
        assertEquals("30", saved("other-device").get("deposit"));
        assertFalse(turned.findViewById(R.id.subrefer).isEnabled());

        // a user with a referrer can't submit again
        RuleActivity again = fromHome(R.id.refer);
        // On a fresh screen, a user who has a referrer gets a toast instead of the box.
        click(again, R.id.subrefer);
        assertEquals("Already submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameRulesListsTheSixRules() {
        user("5", "0", "ABCD1234", "");
        RuleActivity rules = fromHome(R.id.rule);
        assertEquals("Game Rules", text(rules, R.id.tvTitle));
        assertEquals(View.GONE, rules.findViewById(R.id.refer_layout).getVisibility());
        RecyclerView list = rules.findViewById(R.id.rulesView);
        assertEquals(6, list.getAdapter().getItemCount());
        int[] texts = {R.string.rule1, R.string.rule2, R.string.rule3, R.string.rule4, R.string.rule5, R.string.rule6};
        // Only rows laid out as children are compared, in order; each shows its 1-based number and
        // the matching rule string.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.count)).getText().toString());
            assertEquals(rules.getString(texts[i]), ((TextView) list.getChildAt(i).findViewById(R.id.rule)).getText().toString());
        }
        // Makes sure the loop above compared at least one row rather than passing on an empty
        // list.
        assertTrue(list.getChildCount() > 0);
    }
}
