/*
 * Bottom sheet that back presses and outside taps cannot dismiss. Its only button opens
 * Constant.LINK with an ACTION_VIEW intent, so the screen below stays blocked until the user
 * follows that link.
 */
package com.jalderix.bucksbuddy.controls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalderix.bucksbuddy.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class UpdateBox extends BottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update, container, false);

        v.findViewById(R.id.btn).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Constant.LINK));
            startActivity(intent);
        });

        // The sheet stays open after the link is launched, so returning to the app shows it again.
        setCancelable(false);
        return v;
    }
}
