/*
 * Bottom sheet where the user enters another user's referral code. It rejects an empty code and
 * the user's own code, then sends a GET to the check_refer path with the user id, the code and the
 * refer value packed into a Base64 hash. On any reply it hides the spinner, closes itself and
 * shows a toast. On success it also reloads the user through Method.getUser and disables the
 * TextView that opened the sheet.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.jalderix.bucksbuddy.BuildConfig;
import com.jalderix.bucksbuddy.MainActivity;
import com.jalderix.bucksbuddy.Method;
import com.jalderix.bucksbuddy.R;
import com.jalderix.bucksbuddy.model.User;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferBox extends BottomSheetDialogFragment {
    private Activity ctx;
    private TextView tv;
    private ProgressBar pb;

    /** The FragmentManager's: it brings a shown box back this way, after a rotation. */
    public ReferBox() {
    }

    public ReferBox(Activity ctx, TextView tv) {
        this.ctx = ctx;
        this.tv = tv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.refer, container, false);
        // When the sheet is recreated with the empty constructor, both fields are null. The
        // activity is taken from the host, and the TextView is looked up by R.id.subrefer in the
        // activity's layout.
        if (ctx == null) {
            ctx = requireActivity();
            tv = ctx.findViewById(R.id.subrefer);
        }

        pb = v.findViewById(R.id.load);
        EditText code = v.findViewById(R.id.tt);

        v.findViewById(R.id.btn).setOnClickListener(view -> {
            User user = MainActivity.USER.getValue();
            // The click needs a loaded user, because the user's own refer code is compared below.
            if (user == null) throw new AssertionError();

            String cod = code.getText().toString();

            if (cod.equals("")) {
                Toast.makeText(ctx, "Enter Referral Code", Toast.LENGTH_SHORT).show();
            } else if (cod.equals(user.getRefercode())) {
                Toast.makeText(ctx, "You can't use your own referral code", Toast.LENGTH_SHORT).show();
            } else {

                // The base URL is stored Base64-encoded in BuildConfig and is decoded again on
                // every submit.
                String BASE = new String(Base64.decode(BuildConfig.BASE_URL, Base64.DEFAULT));
                // Fields are joined with '@'. For example, user id 42, code ABC and REFER 5 give
                // "42@ABC@5", which is then Base64-encoded into the query.
                String referData = Constant.USER_ID + "@" + cod + "@" + Constant.REFER;
                String HASH = new String(Base64.encode(referData.getBytes(), Base64.DEFAULT));
                String URL = BASE + Constant.CHECK_REFER + HASH;

                pb.setVisibility(View.VISIBLE);
                // Volley delivers both callbacks on the main thread, so the spinner, the sheet and
                // the toasts are touched directly.
                Method.queue(ctx).add(new JsonObjectRequest(URL, response -> {
                    try {
                        JSONArray res = response.getJSONArray("result");
                        JSONObject obj = res.getJSONObject(0);

                        pb.setVisibility(View.GONE);
                        dismiss();

                        // success is compared as the string "1". Any other value still closes the
                        // sheet and shows msg.
                        if (obj.getString("success").equals("1")) {
                            Method.getUser(ctx);
                            // The refer entry is switched off so that it cannot open this sheet
                            // for a second code.
                            tv.setEnabled(false);
                            tv.setClickable(false);
                        }

                        Toast.makeText(ctx, obj.getString("msg"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        pb.setVisibility(View.GONE);
                        dismiss();
                        Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    pb.setVisibility(View.GONE);
                    dismiss();
                    Toast.makeText(ctx, error.getMessage(), Toast.LENGTH_SHORT).show();
                }));

            }
        });

        setCancelable(true);
        return v;
    }
}
