package com.weldenia.faraqkitir2017;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation on a view.
 */
final class AnimationStarter implements Runnable {

    /** Weak link to the view this handler is used for. */
    private final WeakReference viewRef;

    /** The animation to handle. */
    private final Animation animation;

    /**
     * Construct an object.
     *
     * @param view The View to apply animation to.
     * @param animation The animation.
     */
    public AnimationStarter(final View view, final Animation animation) {
        // The weak reference lets the view be collected while this runnable waits to run.
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    /**
     * Run animation on the View unless the view is gone.
     */
    @Override
    public final void run() {
        final View v = ((View) this.viewRef.get());
        final Animation a = this.animation;

        if (v != null) {
            if (a != null) {
                // Only GONE views are skipped, so an INVISIBLE view still gets the animation. A
                // collected view or a null animation does nothing.
                if (v.getVisibility() != View.GONE) {
                    v.startAnimation(a);
                }
            }
        }
    }
}
