/*
 * Drives the visitor screens through Robolectric against the server. Without a session, the
 * visitor home and the visitor profile both hand off to LoginActivity and finish. After a visitor
 * login, the home shows the visitor's name and routes its buttons to the profile and works
 * screens, and the profile loads, saves and re-reads the visitor's details. Tests that need a
 * session call loginVisitor first.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;

public class VisitorActivitiesTest extends AppTest {

    /**
     * Registers a visitor, then logs in with the mobile number as both username and password,
     * which is what the registervisitor action in SocietyServer gives a new account. The country
     * "2" and the gender set here are what the profile test expects the form to show.
     */
    private void loginVisitor() throws Exception {
        call("registervisitor", "fname", "Mona", "lname", "Ahmed", "country", "2", "gender", "انثى", "mobile", "0772000002");
        login("0772000002", "0772000002", true);
    }

    @Test
    public void theVisitorsHomeOpensTheVisitorScreens() throws Exception {
        MainActivityv none = launch(MainActivityv.class);
        // loginVisitor has not run yet, so no session exists and the activity finishes at once,
        // starting LoginActivity.
        assertTrue(none.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(none).getComponent().getClassName());
        loginVisitor();
        MainActivityv home = launch(MainActivityv.class);
        // The name view joins the registered first and last names with one space.
        assertEquals("Mona Ahmed", text(home, R.id.txtname));
        click(home, R.id.btnprofile);
        assertEquals(ProfileVisitorActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.btnworks);
        assertEquals(WorksActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void theVisitorProfileFillsUpdatesAndCloses() throws Exception {
        loginVisitor();
        ProfileVisitorActivity profile = launch(ProfileVisitorActivity.class);
        // The profile arrives asynchronously, so the test waits for the first name before reading
        // the other fields.
        waitFor(() -> text(profile, R.id.fullname).equals("Mona"));
        assertEquals("Ahmed", text(profile, R.id.lastname));
        assertEquals("0772000002", text(profile, R.id.mobile));
        assertEquals(2, position(profile, R.id.county));
        assertTrue(((RadioButton) profile.findViewById(R.id.female)).isChecked());
        type(profile, R.id.lastname, "Saeed");
        select(profile, R.id.county, 1);
        click(profile, R.id.male);
        clickForDialog(profile, R.id.btnupdate);
        assertEquals("تم تحديث البيانات", dialogMessage());
        // A fresh launch reads the details again, so the new last name, country and gender show
        // only if the update was stored.
        ProfileVisitorActivity reloaded = launch(ProfileVisitorActivity.class);
        waitFor(() -> text(reloaded, R.id.lastname).equals("Saeed"));
        assertEquals(1, position(reloaded, R.id.county));
        assertTrue(((RadioButton) reloaded.findViewById(R.id.male)).isChecked());
        // With the first name cleared, the update reports that all fields are required.
        type(reloaded, R.id.fullname, "");
        click(reloaded, R.id.btnupdate);
        assertEquals("جميع البيانات مطلوبة", dialogMessage());
        click(reloaded, R.id.btnclose);
        assertTrue(reloaded.isFinishing());
    }

    @Test
    public void theVisitorProfileWithNoSessionOpensLogin() {
        // No login runs before this launch, so the profile finds no session, starts LoginActivity
        // and finishes.
        ProfileVisitorActivity profile = launch(ProfileVisitorActivity.class);
        assertEquals(LoginActivity.class.getName(), next(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}
