/*
 * Tests RegisterActivity, the writer sign-up. Its country, city and place spinners fill in a
 * chain, each selection loading the next list from the fake server. The tests therefore wait on
 * item counts between selections. They cover a full registration ending in a working client login,
 * lower lists emptying when a choice has no entries, and the refusal of a form with empty fields.
 * They also cover a duplicate-mobile reply fed straight into onResult.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterActivityTest extends AppTest {

    @Test
    public void aWriterRegistersAndLogsIn() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        waitForItems(register, R.id.county, 3);
        waitForItems(register, R.id.catadeeb, 4);
        select(register, R.id.county, 1);
        waitForItems(register, R.id.city, 3);
        select(register, R.id.city, 1);
        waitForItems(register, R.id.places, 3);
        select(register, R.id.places, 2);
        select(register, R.id.catadeeb, 1);
        // The month argument counts from zero, as in Calendar: month 2 shows as 03, giving
        // 1990-03-05.
        pickDate(register, R.id.bd, 1990, 2, 5);
        assertEquals("1990-03-05", text(register, R.id.bd));
        pickDate(register, R.id.datesw, 2010, 10, 25);
        type(register, R.id.fullname, "Ali");
        type(register, R.id.lastname, "Saleh");
        type(register, R.id.place, "street 1");
        type(register, R.id.mobile, "0771000001");
        click(register, R.id.male);
        AlertDialog success = clickForDialog(register, R.id.btnregister);
        assertTrue(((TextView) success.findViewById(R.id.txtsuccess)).getText().toString().contains("0771000001"));
        success.findViewById(R.id.btngotologin).performClick();
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        // Following the dialog to login also finishes the registration screen.
        assertTrue(register.isFinishing());
        assertEquals(MainActivity.class.getName(), login("0771000001", "0771000001", false).getComponent().getClassName());
    }

    @Test
    public void aCountryOrCityWithoutEntriesEmptiesTheListsBelowIt() throws Exception {
        server.lists.getJSONArray("countries").put(new JSONObject().put("id", "3").put("country_name", "عمان"));
        // The added city 4 belongs to country 1, raising that country's city list from 3 to 4
        // items and leaving the new city without places.
        server.lists.getJSONArray("cities").put(new JSONObject().put("id", "4").put("country_id", "1").put("city_name", "تعز"));
        RegisterActivity register = launch(RegisterActivity.class);
        waitForItems(register, R.id.county, 4);
        select(register, R.id.county, 1);
        waitForItems(register, R.id.city, 4);
        select(register, R.id.city, 1);
        waitForItems(register, R.id.places, 3);
        // Choosing the new city at position 3 drops the places list to a single item.
        select(register, R.id.city, 3);
        waitForItems(register, R.id.places, 1);
        // Country 3, the added one, has no cities and leaves the city list with one item.
        select(register, R.id.county, 3);
        waitForItems(register, R.id.city, 1);
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Waiting for the category list makes the refusal happen with the lists loaded, when only
        // the first name is typed.
        waitForItems(register, R.id.catadeeb, 4);
        type(register, R.id.fullname, "Ali");
        assertRefused(register, R.id.btnregister, "جميع البيانات مطلوبة");
    }

    @Test
    public void aMobileAlreadyRegisteredIsRefused() throws Exception {
        registerClient("0771000001", "Ali");
        RegisterActivity register = launch(RegisterActivity.class);
        // The register reply for an existing mobile is fetched directly and handed to onResult
        // with the register tag, bypassing the form.
        register.onResult(call("register", "mobile", "0771000001").toString(), "register");
        assertEquals("رقم الجوال مسجل مسبقاً", dialogMessage());
        // On this refusal the screen stays open.
        assertFalse(register.isFinishing());
    }
}
