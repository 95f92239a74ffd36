/*
 * Groups ViewPropertyAnimatorCompat animations so they are set up and started together, with one
 * listener hearing the first start and the last end. The add and then calls collect animators, and
 * the setters store shared settings, until start(). start() then pushes the duration, interpolator
 * and a shared proxy listener onto each animator and starts it. The proxy counts end callbacks
 * against the list size, then resets its counters and clears the started flag so the set can run
 * again. cancel() clears the flag directly.
 */
package anim;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * Runs a group of view animations together and reports them to one listener. Settings, add() and
 * then() are ignored once started.
 */
public class AnimationSet {
    /**
     * Holds animators in the order they were added; its size is the number of end callbacks the
     * proxy waits for.
     */
    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<ViewPropertyAnimatorCompat>();

    /**
     * -1 means unset; start() overrides each animator's own duration only when this is 0 or more.
     */
    private long duration = -1;
    private Interpolator interpolator;
    ViewPropertyAnimatorListener listener;

    private boolean started;

    public void cancel() {
        if (!started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    /**
     * Called by the proxy after the last end, so a finished set accepts settings and start()
     * again.
     */
    void clearRunning() {
        started = false;
    }

    public AnimationSet add(ViewPropertyAnimatorCompat anim) {
        if (!started) {
            animators.add(anim);
        }
        return this;
    }

    public AnimationSet then(ViewPropertyAnimatorCompat before, ViewPropertyAnimatorCompat after) {
        if (!started) {
            animators.add(before);
            // The delay is read from before's duration now; a later setDuration changes both
            // durations at start() but does not recompute this delay.
            after.setStartDelay(before.getDuration());
            animators.add(after);
        }
        return this;
    }

    public AnimationSet setDuration(long duration) {
        if (!started) {
            this.duration = duration;
        }

        return this;
    }

    public AnimationSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public AnimationSet setListener(ViewPropertyAnimatorListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    // Reports the first start and the last end of all animations to the set's listener.
    private final ViewPropertyAnimatorListenerAdapter proxyListener = new ViewPropertyAnimatorListenerAdapter() {
        private boolean dispatchedStart = false;
        private int endedCount;

        @Override
        public void onAnimationEnd(View view) {
            endedCount++;
            // Only the end that brings the count up to the list size is reported, so three
            // animators need three ends.
            if (endedCount == animators.size()) {
                if (listener != null) {
                    // The set's listener gets null rather than a view because the event stands for
                    // the whole group.
                    listener.onAnimationEnd(null);
                }
                reset();
            }
        }

        @Override
        public void onAnimationStart(View view) {
            if (dispatchedStart) {
                return;
            }
            dispatchedStart = true;

            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        void reset() {
            endedCount = 0;
            dispatchedStart = false;

            clearRunning();
        }
    };

    public void start() {
        if (started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            if (listener != null) {
                // The proxy is attached only when a listener is set, so without one nothing ever
                // calls reset and started stays true until cancel().
                animator.setListener(proxyListener);
            }
            animator.start();
        }

        // Set after every animator has started.
        started = true;
    }
}
