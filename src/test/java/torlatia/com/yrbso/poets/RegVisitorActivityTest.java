/*
 * Registers a visitor through RegVisitorActivity once its country list holds three items. The
 * success dialog must quote the mobile number, and its button must lead to LoginActivity. Logging
 * in with the visitor option must then open MainActivityv. The second test fills only the text
 * fields and expects the all-fields-required refusal.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;

public class RegVisitorActivityTest extends AppTest {

    @Test
    public void aVisitorRegistersAndLogsIn() throws Exception {
        RegVisitorActivity register = launch(RegVisitorActivity.class);
        waitForItems(register, R.id.county, 3);
        select(register, R.id.county, 2);
        type(register, R.id.fullname, "Mona");
        type(register, R.id.lastname, "Ahmed");
        type(register, R.id.mobile, "0772000002");
        click(register, R.id.female);
        AlertDialog success = clickForDialog(register, R.id.btnregister);
        // The dialog quotes the mobile number because it serves as both login name and password,
        // as the final login shows.
        assertTrue(((TextView) success.findViewById(R.id.txtsuccess)).getText().toString().contains("0772000002"));
        success.findViewById(R.id.btngotologin).performClick();
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals(MainActivityv.class.getName(), login("0772000002", "0772000002", true).getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() {
        RegVisitorActivity register = launch(RegVisitorActivity.class);
        waitForItems(register, R.id.county, 3);
        type(register, R.id.fullname, "Mona");
        type(register, R.id.lastname, "Ahmed");
        type(register, R.id.mobile, "0772000002");
        // No gender and no country are chosen here, and that must be enough to refuse the form.
        assertRefused(register, R.id.btnregister, "جميع البيانات مطلوبة");
    }
}
