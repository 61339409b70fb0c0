/*
 * Shows a fixed list of ten bet amounts, 1 to 10, and writes the tapped amount into the game
 * screen chosen by type. type 1 sets the static field in SpinActivity, 2 the one in SlotActivity,
 * and 3, 4 and 5 set values on the TicTacToe, Scratch and Number holders. A single selected
 * position and the tick flag decide which row shows a check mark. Every tap rebinds the whole list
 * so only one tick is visible.
 */
package com.jalderix.bucksbuddy.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalderix.bucksbuddy.NumberActivity;
import com.jalderix.bucksbuddy.R;
import com.jalderix.bucksbuddy.ScratchActivity;
import com.jalderix.bucksbuddy.SlotActivity;
import com.jalderix.bucksbuddy.SpinActivity;
import com.jalderix.bucksbuddy.TictacActivity;

public class AmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position of the ticked row; it starts at 0, so creating the adapter with tick true marks
     * amount 1 at once.
     */
    private int selected;
    /**
     * While false, no row shows a tick; the first tap sets it to true for good.
     */
    private boolean tick;
    private final int type;
    public AmountAdapter(boolean tick,int type){
        this.tick=tick;
        this.type=type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bet, parent, false);
        return new CateView(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CateView cateView =(CateView)holder;

        // Amounts follow row order: position 0 is 1 and position 9 is 10.
        int amount=position+1;
        cateView.title.setText(""+amount);
        if(!tick)
            cateView.icon.setVisibility(View.GONE);
        else{
            if(selected==position)
                cateView.icon.setVisibility(View.VISIBLE);
            else
                cateView.icon.setVisibility(View.GONE);
        }
        cateView.itemView.setOnClickListener(view -> {
            tick=true;
            // The position is captured when the row is bound, which holds because every tap
            // rebinds all rows.
            selected=position;
            if (type==1)
                SpinActivity.Amount=amount;
            else if (type==2)
                SlotActivity.Amnt=amount;
            else if(type==3)
                TictacActivity.AmountTicTacToe.setValue(amount);
            else if (type==4)
                ScratchActivity.AmountCard.setValue(amount);
            else if (type==5)
                NumberActivity.AmountNumber.setValue(amount);
            // A full rebind clears the tick from the previously chosen row and shows it on the new
            // one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return 10;
    }

    private static class CateView extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView icon;

        public CateView(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt);
            icon = itemView.findViewById(R.id.tick);
        }
    }
}
