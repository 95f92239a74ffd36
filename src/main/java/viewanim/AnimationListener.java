package viewanim;

import android.view.View;

/**
 * Hears the start and the end of a whole animation set.
 */
public interface AnimationListener {
    void onStart(View view);

    void onEnd(View view);
}
