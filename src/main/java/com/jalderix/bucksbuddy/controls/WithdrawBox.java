/*
 * Bottom sheet for a withdrawal request. It checks the amount against a minimum of 100 and against
 * the user's withdraw balance, and requires a UPI id that contains '@'. It then sends the request
 * as a Base64 hash to the user_txn path. The remaining balance is worked out before the call but
 * is written through Method.updateUser only when the server answers success "1". Every reply or
 * error closes the sheet and shows a toast.
 */
package com.jalderix.bucksbuddy.controls;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.jalderix.bucksbuddy.BuildConfig;
import com.jalderix.bucksbuddy.MainActivity;
import com.jalderix.bucksbuddy.Method;
import com.jalderix.bucksbuddy.R;
import com.jalderix.bucksbuddy.model.User;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawBox extends BottomSheetDialogFragment {
    private Activity ctx;
    private ProgressBar pb;

    /** The FragmentManager's: it brings a shown box back this way, after a rotation. */
    public WithdrawBox() {
    }

    public WithdrawBox(Activity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.withdraw, container, false);
        // This is the same fallback as in the other boxes, used when the framework rebuilt this
        // sheet through the empty constructor.
        if (ctx == null) ctx = requireActivity();

        pb = v.findViewById(R.id.load);
        EditText amount = v.findViewById(R.id.nn);
        EditText upiid = v.findViewById(R.id.tt);

        v.findViewById(R.id.btn).setOnClickListener(view -> {
            User user = MainActivity.USER.getValue();
            // The balance check below needs a loaded user.
            if (user == null) throw new AssertionError();

            String amnt = amount.getText().toString();
            String upi = upiid.getText().toString();

            if (amnt.equals("")) {
                Toast.makeText(ctx, "Fill Amount", Toast.LENGTH_SHORT).show();
            } else if (new BigDecimal(amnt).compareTo(new BigDecimal(100)) < 0) {
                Toast.makeText(ctx, "Min Amount Rs.100", Toast.LENGTH_SHORT).show();
            } else if (new BigDecimal(amnt).compareTo(new BigDecimal(user.getWithdraw())) > 0) {
                Toast.makeText(ctx, "You have not enough withdraw balance", Toast.LENGTH_SHORT).show();
            } else if (upi.equals("")) {
                Toast.makeText(ctx, "Fill UPI Id", Toast.LENGTH_SHORT).show();
            } else if (!upi.contains("@")) {
                Toast.makeText(ctx, "Invalid UPI", Toast.LENGTH_SHORT).show();
            } else {
                // Worked number: a balance of "250.00" minus an amount of "120" gives "130.00",
                // which is kept in w until the server answers.
                BigDecimal bd = new BigDecimal(user.getWithdraw()).subtract(new BigDecimal(amnt));
                String w = bd.toString();

                pb.setVisibility(View.VISIBLE);

                String txnDetails = "Withdraw," + amnt + "," + upi;

                String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
                // The user id and "=0=" go in front of the transaction text. For example, id 42,
                // amount 150 and UPI a@b give "42=0=Withdraw,150,a@b" before encoding.
                String txnData = Constant.USER_ID + "=0=" + txnDetails;
                // NO_WRAP: past 57 bytes DEFAULT breaks the text inside, and the URL with it
                String HASH = new String(Base64.encode(txnData.getBytes(), Base64.NO_WRAP));
                String URL = BASE + Constant.POST_TXN + HASH;
                // Volley callbacks arrive on the main thread, so the sheet and spinner are updated
                // directly.
                Method.queue(ctx).add(new JsonObjectRequest(URL, response -> {
                    try {
                        JSONArray res = response.getJSONArray("result");
                        JSONObject obj = res.getJSONObject(0);

                        dismiss();
                        pb.setVisibility(View.GONE);

                        // On "1" the user record gets the unchanged deposit and the new withdraw
                        // value w. Any other value only shows the server's msg.
                        if (obj.getString("success").equals("1")) {
                            // the balance goes down once the server has taken the request
                            Method.updateUser(ctx, user.getDeposit(), w, "0");
                            Toast.makeText(ctx, "Request Successful!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ctx, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        dismiss();
                        pb.setVisibility(View.GONE);
                        Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    dismiss();
                    pb.setVisibility(View.GONE);
                    Toast.makeText(ctx, error.getMessage(), Toast.LENGTH_SHORT).show();
                }));
            }

        });

        setCancelable(true);
        return v;
    }

}
