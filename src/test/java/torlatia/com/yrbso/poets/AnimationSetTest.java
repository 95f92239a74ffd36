/*
 * Tests anim.AnimationSet on buttons of a real HomeActivity. Starting the set should hand its
 * duration and interpolator to each added animation and ignore changes made after start. The
 * listener should hear one start and one end for the whole set, and an ended set should start
 * again. then should delay the second animation by the first's duration, and cancel should stop
 * the animations.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import anim.AnimationSet;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Robolectric runs an animation to its end on the next frames, so timing shows in the settings
// the set hands on, and in the listener.
@RunWith(RobolectricTestRunner.class)
public class AnimationSetTest {
    private final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    private final View first = activity.findViewById(R.id.btnads), second = activity.findViewById(R.id.btnworks),
            third = activity.findViewById(R.id.btnlogin);
    /**
     * heard[0] counts the starts and heard[1] the ends reported to the set's listener.
     */
    private final int[] heard = new int[2];
    private final ViewPropertyAnimatorListenerAdapter listener = new ViewPropertyAnimatorListenerAdapter() {
        public void onAnimationStart(View view) {
            heard[0]++;
        }

        public void onAnimationEnd(View view) {
            heard[1]++;
        }
    };

    private static void runFrames() {
        // 500 ms covers the longest duration that takes effect in these tests, 300 ms. The 1000
        // and 5000 ms values given after start never run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void animationsRunTogetherToTheirTargetsWithTheSetsSettingsAndTheSetIsHeardOnce() {
        ViewPropertyAnimatorCompat fade = ViewCompat.animate(first).alpha(0f), move = ViewCompat.animate(second).translationX(100f);
        LinearInterpolator linear = new LinearInterpolator();
        AnimationSet set = new AnimationSet().add(fade).add(move).setDuration(200)
                .setInterpolator(linear).setListener(listener);
        set.start();
        assertEquals(200, fade.getDuration());
        assertEquals(200, move.getDuration());
        assertSame(linear, move.getInterpolator());
        // Made after start: ignored, so the set ends with its own two animations.
        set.setDuration(5000).add(ViewCompat.animate(third).rotation(90f).setDuration(1000));
        runFrames();
        assertEquals(0f, first.getAlpha(), 0.001f);
        assertEquals(100f, second.getTranslationX(), 0.001f);
        // Two animations ran but the listener heard one start and one end, so it reports the set,
        // not each member.
        assertEquals(1, heard[0]);
        assertEquals(1, heard[1]);

        // Ended, the set starts again, still with the duration set before the first start.
        set.start();
        runFrames();
        // The duration is still 200, not 5000, so the later setDuration had no effect on the
        // restart.
        assertEquals(200, fade.getDuration());
        assertEquals(2, heard[0]);
        assertEquals(2, heard[1]);
    }

    @Test
    public void thenDelaysTheSecondByTheFirstsDuration() {
        ViewPropertyAnimatorCompat fade = ViewCompat.animate(first).alpha(0f).setDuration(300);
        ViewPropertyAnimatorCompat move = ViewCompat.animate(second).translationX(100f).setDuration(100);
        new AnimationSet().then(fade, move).setListener(listener).start();
        // fade lasts 300 ms, so move waits 300 ms and ends at 400 ms, inside the 500 ms of frames.
        assertEquals(300, move.getStartDelay());
        runFrames();
        assertEquals(100f, second.getTranslationX(), 0.001f);
        assertEquals(1, heard[1]);
    }

    @Test
    public void cancelStopsTheAnimations() {
        AnimationSet set = new AnimationSet().add(ViewCompat.animate(first).alpha(0f).setDuration(1000));
        set.start();
        set.cancel();
        runFrames();
        // Alpha stays at 1 because cancel came before any frame ran.
        assertEquals(1f, first.getAlpha(), 0.001f);
    }
}
