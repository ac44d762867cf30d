/*
 * Shows a drawable over a circular reveal view only while an animation runs: it is set as the
 * reveal overlay at start and removed at end.
 */
package app.fab.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class CircularRevealOverlayListener extends AnimatorListenerAdapter {
    public final Drawable overlay;
    public final CircularRevealWidget reveal;
    public CircularRevealOverlayListener(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget circularRevealWidget, Drawable drawable) {
        this.reveal = circularRevealWidget;
        this.overlay = drawable;
    }
    @Override
    public void onAnimationStart(Animator animation) {
        reveal.setCircularRevealOverlayDrawable(this.overlay);
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // Passing null removes the overlay, so it is not drawn after the animation.
        reveal.setCircularRevealOverlayDrawable(null);
    }
}
