/*
 * When an animation ends, puts back the reveal view's reveal info with an unbounded radius.
 */
package app.fab.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealInfoResetListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget reveal;
    public RevealInfoResetListener(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget circularRevealWidget) {
        this.reveal = circularRevealWidget;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        CircularRevealWidget.RevealInfo revealInfo = reveal.getRevealInfo();
        // Only the radius changes, because the current info is read, edited and set back; a radius
        // of Float.MAX_VALUE leaves no part of the view clipped.
        revealInfo.radius = Float.MAX_VALUE;
        reveal.setRevealInfo(revealInfo);
    }
}
