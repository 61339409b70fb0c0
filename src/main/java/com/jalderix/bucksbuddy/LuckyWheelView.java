/*
 * Draws a pie wheel from a list of LuckyItem slices and spins it by the View's own rotation, so
 * onDraw always works in the unrotated frame. startLuckyWheelWithTargetIndex animates to the
 * chosen slice and tells the listener only when the turn ends. Detaching the view cancels a
 * running spin, and a cancelled spin never reaches the listener.
 */
package com.jalderix.bucksbuddy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The spin wheel: one slice per LuckyItem, drawn clockwise from the top, where the pointer stands.
 * A spin turns the wheel until the chosen slice stops under the pointer.
 */
public class LuckyWheelView extends View {
    public interface LuckyRoundItemSelectedListener {
        /** index: the slice under the pointer, counted from 1 */
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Starts empty so onDraw draws nothing until setData, which keeps the caller's list itself
     * rather than a copy.
     */
    private List<LuckyItem> items = new ArrayList<>();
    private int round = 1;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<LuckyItem> data) {
        items = data;
        invalidate();
    }

    /** How many full turns a spin makes before it slows down on its slice. */
    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Turns the wheel, animated, until slice index (from 0) stops under the pointer. */
    public void startLuckyWheelWithTargetIndex(int index) {
        // With 8 slices sweep is 45, and target index 2 with round 1 gives 360 + 360 - 112.5 =
        // 607.5 degrees: one full turn plus 247.5.
        float sweep = 360f / items.size();
        // slice i spans [i, i + 1) * sweep clockwise from the top: a clockwise turn by
        // 360 - (i + 0.5) * sweep brings its middle under the pointer
        setRotation(getRotation() % 360);
        // The angle folded below 360 just before keeps this target at least 360 × round ahead, so
        // every spin turns clockwise; it lasts 300 ms per round.
        animate().rotation(360f * round + 360f - (index + 0.5f) * sweep)
                .setDuration(round * 300L)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    // withEndAction runs only when the animation ends without being cancelled.
                    if (listener != null) listener.onItemSelected(index + 1);
                })
                .start();
    }

    /** A screen left mid-spin charges the stake itself: the turn stops unreported. */
    @Override
    protected void onDetachedFromWindow() {
        animate().cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        float sweep = 360f / items.size();
        box.set(cx - r, cy - r, cx + r, cy + r);
        paint.setTextSize(r / 8);
        for (int i = 0; i < items.size(); i++) {
            LuckyItem item = items.get(i);
            // Canvas angles run clockwise from three o'clock, so -90 starts slice 0 at the top,
            // under the pointer.
            float start = -90 + i * sweep;
            paint.setColor(item.color);
            canvas.drawArc(box, start, sweep, true, paint);

            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(Color.WHITE);
            // The label sits at 0.8 r along the slice's middle angle; drawText puts the baseline
            // at y, hence the r / 24 drop.
            canvas.drawText(item.text, cx + (float) Math.cos(mid) * r * 0.8f,
                    cy + (float) Math.sin(mid) * r * 0.8f + r / 24, paint);
            Drawable icon = AppCompatResources.getDrawable(getContext(), item.icon);
            if (icon != null) {
                int half = (int) (r / 12);
                int ix = (int) (cx + Math.cos(mid) * r * 0.55), iy = (int) (cy + Math.sin(mid) * r * 0.55);
                icon.setBounds(ix - half, iy - half, ix + half, iy + half);
                icon.draw(canvas);
            }
        }
    }
}
