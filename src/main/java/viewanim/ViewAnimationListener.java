package viewanim;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

/**
 * Hears a ViewAnimation's start, end and cancel; override the ones needed.
 */
public class ViewAnimationListener extends ViewPropertyAnimatorListenerAdapter {
}
