/*
 * Checks MainActivity after a client login. The header must show the stored name and the notices
 * list must fill from the server. Each of four buttons must start its screen with no id extra.
 * After addWork, a new MainActivity must show two rows instead of one. The second test checks that
 * DatabaseHelper.load keeps a downloaded picture. A second load of the same URL must set the
 * drawable without waiting, and the server must see only one request for that path.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ImageView;

import app.db.DatabaseHelper;
import app.net.AppUtils;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void theClientsHomeShowsNameNoticesAndOpensTheClientScreens() throws Exception {
        registerClient("0771000001", "Ali");
        MainActivity main = launch(MainActivity.class, login("0771000001", "0771000001", false));
        assertEquals("Ali Saleh", text(main, R.id.txtname));
        waitForRows(main, 1);
        // getView with a null convertView builds row 0 afresh, so its note and title can be read
        // without laying out the list.
        assertEquals("مرحباً بك في المؤسسة", text(list(main).getAdapter().getView(0, null, list(main)), R.id.txtnote));
        assertEquals("اشعار", text(list(main).getAdapter().getView(0, null, list(main)), R.id.txttitle));
        int[] buttons = {R.id.btnprofile, R.id.btnaddwork, R.id.btnworks, R.id.btnads};
        Class<?>[] screens = {ProfileActivity.class, AddWorkActivity.class, WorksActivity.class, AdsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            Intent intent = next(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertNull(intent.getStringExtra("id"));
        }
        // Adding a work raises the notice count from 1 to 2, which the new launch below waits for.
        addWork("قصيدة", "1", "1", "1", "1");
        MainActivity again = launch(MainActivity.class);
        waitForRows(again, 2);
        assertFalse(again.isFinishing());
    }

    @Test
    public void aPictureDownloadedOnceIsShownAgainFromTheStore() throws Exception {
        // The fake server serves the bytes of a real JPEG file under this path.
        server.uploads.put("uploads/p.jpg", java.nio.file.Files.readAllBytes(jpeg().toPath()));
        String url = AppUtils.serverUrl + "uploads/p.jpg";
        ImageView first = new ImageView(app);
        new DatabaseHelper(app).load(url, first);
        waitFor(() -> first.getDrawable() != null);
        ImageView second = new ImageView(app);
        new DatabaseHelper(app).load(url, second);
        // The second load is checked without any wait, so the picture must already be set when the
        // load call returns.
        assertFalse(second.getDrawable() == null);
        // Counting requests for the path shows that the second load did not download again.
        assertEquals(1, server.requests.stream().filter("uploads/p.jpg"::equals).count());
    }
}
