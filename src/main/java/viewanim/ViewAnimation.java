package viewanim;

import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * One view's animation, as its caller configured it (view, property, target), e.g.
 * new ViewAnimation(ViewCompat.animate(view).alpha(0f)).
 */
public class ViewAnimation {
    private final ViewPropertyAnimatorCompat animator;

    public ViewAnimation(ViewPropertyAnimatorCompat animator) {
        this.animator = animator;
    }

    public ViewAnimation setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public long getDuration() {
        return animator.getDuration();
    }

    public ViewAnimation setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimation setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimation setListener(ViewAnimationListener listener) {
        animator.setListener(listener);
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
