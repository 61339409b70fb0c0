/*
 * Bottom sheet that shows one text message and a single button that closes it. The text travels in
 * the fragment arguments under the key "msg" and is read back in onCreateView. show quietly does
 * nothing when the manager can no longer take a transaction.
 */
package com.jalderix.bucksbuddy.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.jalderix.bucksbuddy.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MessageBox extends BottomSheetDialogFragment {
    /** The FragmentManager's: it brings a shown box back this way, after a rotation. */
    public MessageBox() {
    }

    /**
     * Arguments are kept by the framework across recreation, so a box rebuilt through the empty
     * constructor still finds "msg".
     */
    public MessageBox(String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomSheet);
    }

    /** An answer that lands after its screen has closed, or saved its state, shows nowhere. */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        if (!manager.isStateSaved() && !manager.isDestroyed()) super.show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message, container, false);

        TextView msg = v.findViewById(R.id.ttx);
        TextView button = v.findViewById(R.id.btn);

        msg.setText(requireArguments().getString("msg"));
        // Back presses and outside taps do not close it, so the button's dismiss is the only way
        // out.
        setCancelable(false);

        button.setOnClickListener(view -> dismiss());

        return v;
    }

}
