/*
 * Exercises LoginActivity through the login helper, which returns the started intent, or null when
 * sign-in fails. The session is read back from AppUtils custom preferences. A client login stores
 * client_id, token and client_name and opens MainActivity. A visitor login, with the last argument
 * true, stores vtoken and opens MainActivityv. A wrong password or the wrong account kind yields
 * no intent and leaves the ids empty. A client_id already stored makes the screen forward to
 * MainActivity at start.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import app.net.AppUtils;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    @Test
    public void aClientLogsInAndMainShowsTheName() throws Exception {
        registerClient("0771000001", "Ali Hassan");
        Intent main = login("0771000001", "0771000001", false);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(AppUtils.getCustomPref(app, "client_id").isEmpty());
        assertFalse(AppUtils.getCustomPref(app, "token").isEmpty());
        // The name given to registerClient comes back followed by Saleh, just as Ali becomes Ali
        // Saleh in MainActivityTest.
        assertEquals("Ali Hassan Saleh", AppUtils.getCustomPref(app, "client_name"));
        assertEquals("Ali Hassan Saleh", text(launch(MainActivity.class, main), R.id.txtname));
    }

    @Test
    public void aWrongPasswordShowsTheServersDesc() throws Exception {
        registerClient("0771000001", "Ali");
        assertNull(login("0771000001", "wrong", false));
        assertEquals("اسم الدخول او كلمة السر غير صحيحة", dialogMessage());
        assertEquals("", AppUtils.getCustomPref(app, "client_id"));
    }

    @Test
    public void aVisitorLogsInAndMainvShowsTheName() throws Exception {
        call("registervisitor", "fname", "Mona", "lname", "Ahmed", "country", "1", "gender", "انثى", "mobile", "0772000002");
        // New accounts log in with their mobile number as both username and password.
        Intent mainv = login("0772000002", "0772000002", true);
        assertEquals(MainActivityv.class.getName(), mainv.getComponent().getClassName());
        assertFalse(AppUtils.getCustomPref(app, "vtoken").isEmpty());
        assertEquals("", AppUtils.getCustomPref(app, "client_id"));
        assertEquals("Mona Ahmed", text(launch(MainActivityv.class, mainv), R.id.txtname));
    }

    @Test
    public void eachOptionLogsInOnlyItsOwnKindOfAccount() throws Exception {
        registerClient("0771000001", "Ali");
        // A client's credentials under the visitor option must fail and leave visitor_id empty.
        assertNull(login("0771000001", "0771000001", true));
        assertEquals("", AppUtils.getCustomPref(app, "visitor_id"));
    }

    @Test
    public void storedSessionsOpenTheirHomesAtStart() {
        AppUtils.putCustomPref(app, "client_id", "7");
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // Forwarding at start does not finish the login screen, unlike MainActivity's hand-off to
        // LoginActivity.
        assertFalse(login.isFinishing());
    }
}
