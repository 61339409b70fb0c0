/*
 * Flips a card by rotating the transformation matrix about the vertical axis with a Camera,
 * showing the second view from the halfway point. Build it with both views and the pivot,
 * optionally set the direction, then start it; initialize makes the Camera that every frame uses.
 */
package com.jalderix.bucksbuddy.controls;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a pair of views half a turn about the vertical axis through (centerX, centerY): half way,
 * the first view hides and the second shows.
 */
public class FlipAnimator extends Animation {
    private final View from;
    private final View to;
    private final float centerX;
    private final float centerY;
    private Camera camera;
    private int direction = 1;
    /**
     * Makes the visibility swap happen once; it is never reset, so one instance flips only once.
     */
    private boolean turned;

    public FlipAnimator(View from, View to, int centerX, int centerY) {
        this.from = from;
        this.to = to;
        this.centerX = centerX;
        this.centerY = centerY;
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /** 1 turns to the left, any other value to the right. */
    public void setRotationDirection(int rotationDirection) {
        direction = rotationDirection == 1 ? -1 : 1;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With direction 1 at time 0.75, degrees is 135 - 180 = -45: the second face, halfway back
        // from edge-on (-90 at time 0.5) to flat (0 at time 1).
        float degrees = 180f * interpolatedTime * direction;
        if (interpolatedTime >= 0.5f) {
            // the second half shows the other face, turning from edge-on back to flat
            degrees -= 180f * direction;
            if (!turned) {
                turned = true;
                from.setVisibility(View.GONE);
                to.setVisibility(View.VISIBLE);
            }
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre- and post-translation move the rotation's pivot from the origin to (centerX,
        // centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
