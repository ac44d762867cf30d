/*
 * Invalidates the given view on every animation frame, so it is redrawn with whatever the running
 * animation changed.
 */
package app.fab.listener;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class InvalidateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public InvalidateUpdateListener(FabTransformationBehavior fabTransformationBehavior, View view) {
        this.view = view;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.invalidate();
    }
}
