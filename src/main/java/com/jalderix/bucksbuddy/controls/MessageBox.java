package com.jalderix.bucksbuddy.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderix.bucksbuddy.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MessageBox extends BottomSheetDialogFragment {
    private final String mssg;

    public MessageBox(String msg) {
        mssg = msg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message, container, false);

        TextView msg = v.findViewById(R.id.ttx);
        TextView button = v.findViewById(R.id.btn);

        msg.setText(mssg);
        setCancelable(false);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomSheet);

        button.setOnClickListener(view -> dismiss());

        return v;
    }

}
