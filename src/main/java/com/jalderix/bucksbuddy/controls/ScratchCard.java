/*
 * Paints a grey bitmap over the view and erases strokes from it with a CLEAR-mode paint as a
 * finger drags. A boolean raster tracks which cell centres the brush has covered, so the share
 * reported to the listener needs no pixel reads. Touches count only after onSizeChanged has made
 * the bitmap.
 */
package com.jalderix.bucksbuddy.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain scratch surface laid over a card's result. A finger dragged over it clears what it
 * passes over; the listener hears the share of the surface cleared so far (0 to 1), counted on a
 * GRID x GRID raster of the touches.
 */
public class ScratchCard extends View {
    public interface OnScratchListener {
        void onScratch(ScratchCard scratchCard, float visiblePercent);
    }

    private static final int GRID = 20;
    private static final int SURFACE = 0xFF9E9E9E;

    /**
     * 400 cells; a cell once marked stays marked, so the reported share never falls.
     */
    private final boolean[] cleared = new boolean[GRID * GRID];
    private int clearedCount;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap surface;
    private Canvas surfaceCanvas;
    private float lastX, lastY;
    private OnScratchListener listener;

    public ScratchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnScratchListener(OnScratchListener listener) {
        this.listener = listener;
    }

    /**
     * An eighth of the shorter side: a 400 × 200 view gives radius 25 and a stroke 50 wide.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        surfaceCanvas = new Canvas(surface);
        surfaceCanvas.drawColor(SURFACE);
        eraser.setStrokeWidth(radius() * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (surface != null) canvas.drawBitmap(surface, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        // ACTION_DOWN resets the last point, so a new gesture does not draw a line from where the
        // previous one ended.
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        // Returning true for every event keeps the rest of the gesture coming here; up, cancel and
        // touches before the first size change erase nothing.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE || surfaceCanvas == null)
            return true;

        surfaceCanvas.drawLine(lastX, lastY, x, y, eraser);
        int before = clearedCount;
        // Samples the segment every half radius so a fast drag marks each cell it passes: length
        // 100 with radius 20 samples at 0, 10, 20 and on up to 100.
        float step = radius() / 2, length = (float) Math.hypot(x - lastX, y - lastY);
        for (float d = 0; d <= length; d += step) {
            float t = length == 0 ? 0 : d / length;
            clear(lastX + (x - lastX) * t, lastY + (y - lastY) * t);
        }
        // The end point is marked separately, since the steps need not land on it.
        clear(x, y);
        lastX = x;
        lastY = y;
        invalidate();
        // Heard only when new cells were marked; 100 of 400 cells reports 0.25.
        if (clearedCount != before && listener != null)
            listener.onScratch(this, clearedCount / (float) cleared.length);
        return true;
    }

    /** Marks the raster cells whose centre lies under the brush at (x, y). */
    private void clear(float x, float y) {
        float cw = getWidth() / (float) GRID, ch = getHeight() / (float) GRID, r = radius();
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                int i = row * GRID + col;
                if (!cleared[i] && Math.hypot((col + 0.5f) * cw - x, (row + 0.5f) * ch - y) <= r) {
                    cleared[i] = true;
                    clearedCount++;
                }
            }
        }
    }
}
