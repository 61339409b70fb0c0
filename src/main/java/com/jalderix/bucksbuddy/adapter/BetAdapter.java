/*
 * Lists bet choices for two games, chosen by type, and stores the tapped choice in a static field
 * of that game's activity. Type 1 shows six multipliers as "X n" for SpinActivity.Number. Type 2
 * shows fourteen fruit images for SlotActivity.Nmbr. Any other type shows no rows. As in the
 * amount list, the selected position and the tick flag control a single check mark, and each tap
 * rebinds every row.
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

import com.jalderix.bucksbuddy.R;
import com.jalderix.bucksbuddy.SlotActivity;
import com.jalderix.bucksbuddy.SpinActivity;

@SuppressLint("NotifyDataSetChanged")
public class BetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int selected;
    private boolean tick;
    /**
     * betList holds the spin multipliers and iconLst the fruit drawables; their lengths set the
     * item count for types 1 and 2.
     */
    private final int[] betList,iconLst;
    private final int type;
    public BetAdapter(boolean tick,int type){
        this.tick=tick;
        this.type = type;
        iconLst=new int[]{R.drawable.apple, R.drawable.pineapple, R.drawable.banana, R.drawable.grape, R.drawable.guava,
                R.drawable.lychee, R.drawable.orange, R.drawable.dates, R.drawable.watermelon, R.drawable.coconut,
                R.drawable.cherry, R.drawable.peach, R.drawable.strawberry, R.drawable.mango};
        betList=new int[]{1, 2, 3, 4, 5, 10};
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bet, parent, false);
        return new CateView(view);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CateView cateView =(CateView)holder;
        if(this.type==1) {
            cateView.title.setText("X " + betList[position]);
            if (!tick)
                cateView.icon.setVisibility(View.GONE);
            else {
                if (selected == position)
                    cateView.icon.setVisibility(View.VISIBLE);
                else
                    cateView.icon.setVisibility(View.GONE);
            }
            cateView.itemView.setOnClickListener(view -> {
                tick = true;
                selected = position;
                // The multiplier value itself is stored, so the last row sets 10, not 6.
                SpinActivity.Number = betList[position];
                notifyDataSetChanged();
            });
        }
        else if(this.type==2){
            cateView.title.setText("");
            // The fruit image is drawn as the label's background, with its text left empty.
            cateView.title.setBackgroundResource(iconLst[position]);
            // Clears any drawables around the label's text so the fruit background is the only
            // image shown.
            cateView.title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            if (!tick)
                cateView.icon.setVisibility(View.GONE);
            else {
                if (selected == position)
                    cateView.icon.setVisibility(View.VISIBLE);
                else
                    cateView.icon.setVisibility(View.GONE);
            }
            cateView.itemView.setOnClickListener(view -> {
                tick = true;
                selected = position;
                // Stores the drawable resource id of the chosen fruit rather than its position, so
                // the slot game compares against resource ids.
                SlotActivity.Nmbr = iconLst[position];
                notifyDataSetChanged();
            });
        }

    }

    @Override
    public int getItemCount() {
        if(this.type==1)
            return betList.length;
        else if (this.type==2)
            return iconLst.length;
        // Any type other than 1 or 2 gives an empty list, so onBindViewHolder is never called for
        // it.
        return 0;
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
