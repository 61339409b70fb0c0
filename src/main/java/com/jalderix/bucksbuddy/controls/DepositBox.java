/*
 * Bottom sheet that collects a deposit amount, an email and a mobile number. It checks them in
 * order and passes the valid values to WalletActivity.startPayment. The activity comes from the
 * constructor or, when the framework recreated the box with the empty constructor, from
 * requireActivity in onCreateView.
 */
package com.jalderix.bucksbuddy.controls;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalderix.bucksbuddy.R;
import com.jalderix.bucksbuddy.WalletActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DepositBox extends BottomSheetDialogFragment {
    private Activity ctx;

    /** The FragmentManager's: it brings a shown box back this way, after a rotation. */
    public DepositBox() {
    }

    public DepositBox(Activity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.deposit, container, false);
        // After recreation ctx is null, so the host activity supplies the context for the toasts
        // and the payment call.
        if (ctx == null) ctx = requireActivity();

        EditText amount = v.findViewById(R.id.am);
        EditText email = v.findViewById(R.id.em);
        EditText phone = v.findViewById(R.id.ph);

        // Checks stop at the first failure and show a single toast. For example, amount "5" stops
        // at the minimum check even when the email is still empty.
        v.findViewById(R.id.btn).setOnClickListener(view -> {
            String amnt = amount.getText().toString();
            String mail = email.getText().toString();
            String phn = phone.getText().toString();

            if (amnt.equals("")) {
                Toast.makeText(ctx, "Fill Amount", Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(amnt) < 10) {
                Toast.makeText(ctx, "Min Amount Rs.10", Toast.LENGTH_SHORT).show();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                Toast.makeText(ctx, "Invalid email", Toast.LENGTH_SHORT).show();
            } else if (!Patterns.PHONE.matcher(phn).matches()) {
                Toast.makeText(ctx, "Invalid mobile", Toast.LENGTH_SHORT).show();
            } else {
                int amt = Integer.parseInt(amnt);
                // The sheet is dismissed first. startPayment then gets the activity held in ctx,
                // not this fragment.
                dismiss();

                WalletActivity.startPayment(ctx, amt, mail, phn);
            }

        });

        setCancelable(true);
        return v;
    }

}
