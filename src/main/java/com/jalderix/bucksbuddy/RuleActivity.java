/*
 * Shows either the numbered game rules or the referral panel, chosen by the act extra. The
 * referral panel lets the user copy their refer code and share the app text with that code. It
 * also lets them enter someone else's code through ReferBox while their referby value is empty.
 * The user is read once from MainActivity.USER at creation, so every handler works on that
 * snapshot.
 */
package com.jalderix.bucksbuddy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.ReferBox;
import com.jalderix.bucksbuddy.model.User;

public class RuleActivity extends AppCompatActivity {


    /**
     * String resources shown in order; the adapter's item count and numbering come from this
     * array, so adding a rule needs only a new entry here.
     */
    private final int[] rules = new int[]{R.string.rule1, R.string.rule2, R.string.rule3, R.string.rule4, R.string.rule5, R.string.rule6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);

        RecyclerView ruleView = findViewById(R.id.rulesView);
        ScrollView referView = findViewById(R.id.refer_layout);

        User user = MainActivity.USER.getValue();

        if (user == null) throw new AssertionError();
        ((TextView) findViewById(R.id.rcode)).setText(user.getRefercode());
        findViewById(R.id.rcode).setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the code as plain text labelled ReferCode, replacing whatever was on the
            // clipboard.
            ClipData clipData = ClipData.newPlainText("ReferCode", user.getRefercode());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(RuleActivity.this, "Copied", Toast.LENGTH_SHORT).show();
        });

        findViewById(R.id.subrefer).setOnClickListener(v -> {
            // Only a user whose referby is the empty string may submit a code; anyone else gets
            // the Already submitted toast.
            if (user.getReferby().equals("")) {
                TextView tv = findViewById(R.id.subrefer);
                // ReferBox receives the subrefer TextView together with the activity.
                ReferBox refer = new ReferBox(this, tv);
                refer.show(getSupportFragmentManager(), "BucksBuddy");
            } else {
                Toast.makeText(RuleActivity.this, "Already submitted", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.rbutton).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share App");
            // Share text is the sharetxt resource, then Constant.LINK, then a line carrying the
            // user's own refer code.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetxt) + Constant.LINK + "\nUse my refer code- " + user.getRefercode() + " to get ₹10 bonus.");
            startActivity(Intent.createChooser(intent, "Share By"));
        });

        findViewById(R.id.ivMenu).setOnClickListener(v -> finish());

        ruleView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ruleView.setHasFixedSize(false);

        ruleView.setAdapter(new RulesAdapter());
        if (getIntent() != null) {
            // act equal to 1 shows the referral panel and its title. Any other value, including a
            // missing key, which getInt reads as 0, shows the rules.
            if (getIntent().getExtras().getInt("act") == 1) {
                ruleView.setVisibility(View.GONE);
                referView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.refer_earn), 6));
            } else {
                referView.setVisibility(View.GONE);
                ruleView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setText(Method.title(this, getString(R.string.game_rules), 5));
            }
        }

    }

    private class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleView> {

        @NonNull
        @Override
        public RuleView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rule, parent, false);
            return new RuleView(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RuleView holder, int position) {
            // Rules are numbered from 1, while positions start at 0.
            holder.count.setText(String.valueOf(position + 1));
            holder.rule.setText(getString(rules[position]));
        }

        @Override
        public int getItemCount() {
            return rules.length;
        }

        private class RuleView extends ViewHolder {

            private final TextView rule, count;


            public RuleView(View v) {
                super(v);
                rule = v.findViewById(R.id.rule);
                count = v.findViewById(R.id.count);
            }
        }
    }
}
