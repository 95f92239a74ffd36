package torlatia.com.yrbso.poets;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's AbsSpinner.setSelection(int) tells the listener at once and again when the real
 * selection lands, even for the position already selected; a device tells it once, on a change.
 * This keeps only the device's behaviour, so screens that select from code (AddWorkActivity's
 * fillForm) run as they do on a device.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(DirectSpinner.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface DirectSpinner {
        @Direct
        void setSelection(int position);
    }
}
