/*
 * Checks three animator listeners against one RevealFrameLayout under Robolectric. The update
 * listener must invalidate its view, the overlay listener must show its drawable only between
 * start and end, and the reset listener must lift the reveal clip. JUnit builds a new instance for
 * each test, so behavior, reveal and animator are fresh every time.
 */
package app.fab.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FabListenersTest {
    private final FabTransformSupport behavior = new FabTransformSupport();
    private final RevealFrameLayout reveal = new RevealFrameLayout(RuntimeEnvironment.getApplication());
    /**
     * The animator is never started. Each test calls the listener callbacks directly with it.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    @Test
    public void updateListenerRedrawsItsViewOnEachFrame() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Clears any invalidation from constructing the view, so the assertion sees only the
        // listener's own redraw.
        shadowOf(view).clearWasInvalidated();
        new InvalidateUpdateListener(behavior, view).onAnimationUpdate(animator);
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void overlayShowsOnlyWhileTheAnimationRuns() {
        Drawable overlay = new ColorDrawable();
        CircularRevealOverlayListener listener = new CircularRevealOverlayListener(behavior, reveal, overlay);
        listener.onAnimationStart(animator);
        assertSame(overlay, reveal.getCircularRevealOverlayDrawable());
        listener.onAnimationEnd(animator);
        assertNull(reveal.getCircularRevealOverlayDrawable());
    }

    @Test
    public void revealClipIsLiftedWhenTheAnimationEnds() {
        // Centres the reveal at (3, 4) with radius 1, so any change to the radius after the end
        // callback shows that the clip was lifted.
        reveal.setRevealInfo(new CircularRevealWidget.RevealInfo(3f, 4f, 1f));
        new RevealInfoResetListener(behavior, reveal).onAnimationEnd(animator);
        // Without a clip the reveal reaches the furthest corner: (0, 0) is 5 from (3, 4).
        assertEquals(5f, reveal.getRevealInfo().radius, 0.001f);
    }
}
