/*
 * Checks the works list screen against the server. Each row shows author, title, category, reason,
 * content, dates and picture, and its buttons toggle the content, share the work or open it for
 * editing. Other tests check that the scope and age filters reload the list, that scrolling
 * fetches past a full page, and who may see or edit a work. Works are added by logged-in clients,
 * and clearing the token and client_id prefs switches or drops the caller.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import app.net.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WorksActivityTest extends AppTest {

    @Test
    public void worksShowWithTheirPicturesAndRowActions() throws Exception {
        loginClient("0771000001", "Ali Hassan");
        addWork("الغربة", "1", "1", "1", "1", jpeg());
        // Clearing the session before the second login makes only the second work the caller's
        // own. That is why row 0 hides its edit button and row 1 shows it.
        AppUtils.putCustomPref(app, "token", "");
        AppUtils.putCustomPref(app, "client_id", "");
        loginClient("0771000002", "Omar");
        addWork("الوطن", "2", "3", "2", "1");
        WorksActivity works = launch(WorksActivity.class);
        // The list loads asynchronously, so the test waits until both rows are present before
        // reading them.
        waitForRows(works, 2);
        ListAdapter adapter = list(works).getAdapter();
        View first = adapter.getView(0, null, list(works));
        assertEquals("شاعر/ Ali Saleh", text(first, R.id.adeebname));
        assertEquals("قصيدة بعنوان: الغربة", text(first, R.id.txttitle));
        assertEquals("الشعر/ الشعر العمودي/ العصر الحديث", text(first, R.id.txtcat));
        assertEquals("مناسبة العمل: عيد", text(first, R.id.txtreason));
        assertEquals("نص الغربة", text(first, R.id.txtcontent));
        // The add date is the server's current time, so only its leading century digits are fixed.
        assertTrue(text(first, R.id.txtdate).startsWith("تأريخ العمل: 2026-01-02 تأريخ الاضافة: 20"));
        ImageView picture = first.findViewById(R.id.img);
        // The picture is fetched from its upload path after the row is built, so it shows up later
        // as a BitmapDrawable.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, first.findViewById(R.id.imgedit).getVisibility());

        View second = adapter.getView(1, null, list(works));
        // The second work was added with no picture, so the row falls back to the logo resource.
        assertEquals(R.drawable.logo, shadowOf(((ImageView) second.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        View toggle = second.findViewById(R.id.txtdisplaycontent);
        // The content toggle flips visibility each click: two clicks take it from shown back to
        // gone.
        toggle.performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.txtcontent).getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, second.findViewById(R.id.txtcontent).getVisibility());
        second.findViewById(R.id.imgshare).performClick();
        Intent chooser = next(works);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text puts author, bare title, reason and content on separate lines, without
        // the labelled title prefix the row shows.
        assertEquals("شاعر/ Omar Saleh\nالوطن\nمناسبة العمل: عيد\nنص الوطن", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgedit).getVisibility());
        second.findViewById(R.id.imgedit).performClick();
        Intent edit = next(works);
        assertEquals(AddWorkActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent passes the row's own id as the "id" string extra.
        assertEquals(((java.util.Map<?, ?>) adapter.getItem(1)).get("id"), edit.getStringExtra("id"));
    }

    @Test
    public void theFiltersReloadTheListAndAnEmptyResultClearsIt() throws Exception {
        loginClient("0771000001", "Ali");
        addWork("a", "1", "1", "1", "1");
        addWork("b", "2", "3", "1", "1");
        WorksActivity works = launch(WorksActivity.class);
        waitForRows(works, 2);
        waitForItems(works, R.id.scope, 3);
        waitForItems(works, R.id.age, 3);
        // The two works differ in scope and subcategory, so the scope chosen here leaves only work
        // b.
        select(works, R.id.scope, 2);
        // The chosen scope's subcategories replace the list.
        waitForItems(works, R.id.subcat, 3);
        waitForRows(works, 1);
        assertTrue(text(list(works).getAdapter().getView(0, null, list(works)), R.id.txttitle).endsWith("b"));
        // Both works share age id 1, so this age leaves nothing. The adapter is then set to null
        // and the no-data toast shows.
        select(works, R.id.age, 2);
        waitFor(() -> list(works).getAdapter() == null);
        assertEquals("لم يتم العثور على بيانات", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullPageLoadsTheNextOnScrollAndRefreshStartsOver() throws Exception {
        loginClient("0771000001", "Ali");
        // 31 works are one more than SocietyServer's page of 30, so the last work appears only
        // after a second page is fetched on scroll.
        for (int i = 0; i < 31; i++) addWork("w" + i, "1", "1", "1", "1");
        WorksActivity works = launch(WorksActivity.class);
        pageToTheEndAndRefresh(works, 31);
    }

    @Test
    public void onlyVisibleWorksAndTheCallersOwnAreListedAndOnlyOwnAreEditable() throws Exception {
        loginClient("0771000001", "Ali");
        // An empty isvisible hides the work from others, but its owner still sees it with the edit
        // button.
        addWork("hidden", "1", "1", "1", "");
        WorksActivity own = launch(WorksActivity.class);
        waitForRows(own, 1);
        assertEquals(View.VISIBLE, list(own).getAdapter().getView(0, null, list(own)).findViewById(R.id.imgedit).getVisibility());
        AppUtils.putCustomPref(app, "client_id", "");
        AppUtils.putCustomPref(app, "token", "");
        WorksActivity other = launch(WorksActivity.class);
        // With the session cleared, the caller sees no hidden work, so the list gets no adapter.
        // The test waits for the toast because the reply arrives asynchronously.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(list(other).getAdapter());
    }
}
