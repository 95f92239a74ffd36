/*
 * Tests ProfileActivity for a client logged in through the fake server. The open helper registers
 * a full client record and logs in. It then waits until the text fields and the chained country,
 * city and place spinners have loaded, which later steps rely on before they act. The tests cover
 * showing every saved field, adding a picture and updating, and refusing a missing field. They
 * also cover the username length rule and the password change checks, ending in a login with the
 * new password.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;

public class ProfileActivityTest extends AppTest {

    private ProfileActivity open() throws Exception {
        // Every profile field is set here. ctryid 2 and catadeebid 2 show at position 2, while
        // cityid 3 and placeid 4 show at position 1, so spinner positions are not the ids.
        call("register", "fullname", "Ali", "lname", "Saleh", "ctryid", "2", "cityid", "3", "place", "street 1", "bd", "1990-01-02",
                "gender", "انثى", "dsw", "2010-05-06", "mobile", "0771000001", "placeid", "4", "catadeebid", "2", "about", "poet");
        login("0771000001", "0771000001", false);
        ProfileActivity profile = launch(ProfileActivity.class);
        // The text fields fill before the spinner chain, which has its own wait below.
        waitFor(() -> text(profile, R.id.fullname).equals("Ali") && text(profile, R.id.username).equals("0771000001"));
        // The saved country is selected, which loads its cities; the saved city and place, each
        // first in its list, are chosen once their lists arrive.
        waitFor(() -> position(profile, R.id.city) == 1 && position(profile, R.id.places) == 1);
        return profile;
    }

    @Test
    public void theProfileFillsAndUpdatesWithPictures() throws Exception {
        ProfileActivity profile = open();
        assertEquals("Saleh", text(profile, R.id.lastname));
        assertEquals("1990-01-02", text(profile, R.id.bd));
        assertEquals("2010-05-06", text(profile, R.id.datesw));
        assertEquals("poet", text(profile, R.id.about));
        // Gender sent as انثى must check the female radio button.
        assertTrue(((RadioButton) profile.findViewById(R.id.female)).isChecked());
        assertEquals(2, position(profile, R.id.county));
        assertEquals(2, position(profile, R.id.catadeeb));
        click(profile, R.id.btnselectimages);
        // Even with a null result the grid gains one picture, and that picture is the single
        // upload counted after the update.
        pickResult(profile, null);
        assertEquals(1, ((GridView) profile.findViewById(R.id.grddisplayimgs)).getAdapter().getCount());
        // The grid's new height may lay the form out again and reload the lists: they settle on
        // the saved city and place.
        settle();
        assertEquals(1, position(profile, R.id.places));
        type(profile, R.id.fullname, "Omar");
        type(profile, R.id.about, "novelist");
        clickForDialog(profile, R.id.btnupdate);
        assertEquals("تم تحديث البيانات", dialogMessage());
        assertEquals(1, server.uploads.size());
        // A new launch reads the profile back from the server, so the update must have been
        // stored, not only shown.
        ProfileActivity reloaded = launch(ProfileActivity.class);
        waitFor(() -> text(reloaded, R.id.fullname).equals("Omar"));
        assertEquals("novelist", text(reloaded, R.id.about));
    }

    @Test
    public void aSavedCountryCategoryAndCityFirstInTheirListsShow() throws Exception {
        // This client's saved country, category and city sit at position 1 in their lists, and its
        // place sits at position 2.
        loginClient("0771000002", "Omar");
        ProfileActivity profile = launch(ProfileActivity.class);
        waitFor(() -> text(profile, R.id.fullname).equals("Omar"));
        assertEquals(1, position(profile, R.id.county));
        assertEquals(1, position(profile, R.id.catadeeb));
        waitFor(() -> position(profile, R.id.city) == 1 && position(profile, R.id.places) == 2);
    }

    @Test
    public void aMissingFieldIsRefused() throws Exception {
        // A third country with no cities is added before open, so that it can be selected further
        // down.
        server.lists.getJSONArray("countries").put(new JSONObject().put("id", "3").put("country_name", "عمان"));
        ProfileActivity profile = open();
        type(profile, R.id.mobile, "");
        // Clearing a single field is enough to bring the all-fields-required refusal.
        assertRefused(profile, R.id.btnupdate, "جميع البيانات مطلوبة");
        type(profile, R.id.mobile, "0771000001");
        // A country without cities empties the city list.
        select(profile, R.id.county, 3);
        waitForItems(profile, R.id.city, 1);
        // The city list holds one item and the update is refused, even though the mobile field has
        // been filled again.
        assertRefused(profile, R.id.btnupdate, "جميع البيانات مطلوبة");
    }

    @Test
    public void theUsernameChangesWhenLongEnough() throws Exception {
        ProfileActivity profile = open();
        type(profile, R.id.username, "ali12");
        // A five-character name is refused and the six-character name below passes, which places
        // the limit at six.
        assertRefused(profile, R.id.btnupdateusername, "يجب كتابة اسم الدخول، يجب ان لا يقل طول اسم الدخول عن ستة رموز");
        type(profile, R.id.username, "ali123");
        clickForDialog(profile, R.id.btnupdateusername);
        assertEquals("تم تحديث اسم الدخول", dialogMessage());
        // The new username works with the unchanged password.
        assertEquals(MainActivity.class.getName(), login("ali123", "0771000001", false).getComponent().getClassName());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightCurrentOne() throws Exception {
        ProfileActivity profile = open();
        // Each row holds the current, new and confirm values and the refusal they must bring:
        // empty current, empty new, empty confirm, then a mismatch.
        String[][] cases = {{"", "n", "n", "يجب كتابة كلمة السر الحالية"}, {"c", "", "n", "يجب كتابة كلمة السر الجديدة"},
                {"c", "n", "", "يجب كتابة تاكيد كلمة السر الجديدة"}, {"c", "n", "m", "كلمة السر الجديدة غير متطابقة"}};
        for (String[] c : cases) {
            type(profile, R.id.currpass, c[0]);
            type(profile, R.id.newpass, c[1]);
            type(profile, R.id.cnewpass, c[2]);
            assertRefused(profile, R.id.btnupdatepass, c[3]);
        }
        type(profile, R.id.currpass, "wrong");
        type(profile, R.id.newpass, "secret7");
        type(profile, R.id.cnewpass, "secret7");
        // All three fields are filled and the new ones match, so this refusal turns on the current
        // password alone.
        clickForDialog(profile, R.id.btnupdatepass);
        assertEquals("كلمة السر الحالية غير صحيحة", dialogMessage());
        type(profile, R.id.currpass, "0771000001");
        clickForDialog(profile, R.id.btnupdatepass);
        assertEquals("تم تحديث كلمة السر", dialogMessage());
        // After the change, the old password, the mobile number, no longer logs in.
        assertNull(login("0771000001", "0771000001", false));
        assertEquals(MainActivity.class.getName(), login("0771000001", "secret7", false).getComponent().getClassName());
    }
}
