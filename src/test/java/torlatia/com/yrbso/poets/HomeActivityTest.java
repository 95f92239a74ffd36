/*
 * Checks HomeActivity's navigation and its startup permission check. The first test clicks each
 * home button and reads the next started intent to confirm where it goes. It follows the login
 * button into MainActivity, which finishes and hands on to LoginActivity when no client is stored.
 * The second test denies READ_PHONE_STATE before launch. It then expects a showing dialog and a
 * request with code 1000 for exactly that permission, and the screen finishes only after the
 * dialog's positive button is clicked and the main looper has run.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.Manifest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends AppTest {

    @Test
    public void homeShowsAndItsButtonsOpenTheirScreens() {
        HomeActivity home = launch(HomeActivity.class);
        assertFalse(home.isFinishing());
        click(home, R.id.btnlogin);
        Intent main = next(home);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With no client session MainActivity hands on to LoginActivity.
        MainActivity mainActivity = launch(MainActivity.class, main);
        assertTrue(mainActivity.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(mainActivity).getComponent().getClassName());
        click(home, R.id.btnads);
        assertEquals(AdsActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.btnworks);
        assertEquals(WorksActivity.class.getName(), next(home).getComponent().getClassName());
        // The terms entry is found by its view tag under the content root, not by an id, so
        // renaming that tag breaks this lookup.
        home.findViewById(android.R.id.content).findViewWithTag("terms").performClick();
        Intent info = next(home);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("terms", info.getStringExtra("section"));
    }

    @Test
    public void aMissingPermissionIsRequestedAndHomeFinishesOnceTheMessageIsRead() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = launch(HomeActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1000, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertFalse(home.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run so that any work queued by the click completes before isFinishing
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
