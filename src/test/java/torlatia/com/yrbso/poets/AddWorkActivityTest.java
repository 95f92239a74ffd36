/*
 * Drives AddWorkActivity end to end against the local server that AppTest starts. One test adds a
 * work with a gallery pick and a camera photo, then finds it in WorksActivity. Another edits an
 * existing work opened through the "id" extra. A third checks that an incomplete form is refused
 * before anything is sent. The last checks that, when permission is denied, both picture buttons
 * ask for it instead of starting the picker or camera. Each test starts with loginClient so its
 * requests carry a session.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AddWorkActivityTest extends AppTest {

    @Test
    public void aWorkIsAddedWithPicturesAndShowsInWorks() throws Exception {
        loginClient("0771000001", "Ali");
        AddWorkActivity add = launch(AddWorkActivity.class);
        assertEquals("اضافة عمل ادبي", text(add, R.id.maintitle));
        // The four spinners fill from server replies. Waiting for their counts keeps select from
        // acting on an empty adapter.
        waitForItems(add, R.id.scope, 3);
        waitForItems(add, R.id.subcat, 5);
        waitForItems(add, R.id.age, 3);
        waitForItems(add, R.id.catwork, 4);
        // Choosing a scope reloads the subcategories, so their new count of 3 is awaited before
        // one is picked.
        select(add, R.id.scope, 2);
        waitForItems(add, R.id.subcat, 3);
        select(add, R.id.subcat, 2);
        select(add, R.id.age, 1);
        select(add, R.id.catwork, 3);
        // The month is zero-based as in DatePickerDialog, so 0 is January and the field reads
        // 2026-01-09.
        pickDate(add, R.id.datework, 2026, 0, 9);
        assertEquals("2026-01-09", text(add, R.id.datework));
        type(add, R.id.title, "رحلة");
        type(add, R.id.reason, "سفر");
        type(add, R.id.workcontent, "نص الرحلة");
        click(add, R.id.btnstudio);
        assertEquals(Intent.ACTION_PICK, shadowOf(add).peekNextStartedActivityForResult().intent.getAction());
        // null makes pickResult insert a new MediaStore entry, as a gallery pick would return. The
        // camera case below reuses the EXTRA_OUTPUT uri the activity supplied.
        pickResult(add, null);
        click(add, R.id.btncamera);
        Uri photo = shadowOf(add).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        pickResult(add, photo);
        GridView grid = add.findViewById(R.id.imageslayout);
        // There is one cell per picture in the order added, so cell 1 holds the camera photo.
        assertEquals(2, grid.getAdapter().getCount());
        ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid);
        assertTrue(cell.getDrawable() instanceof BitmapDrawable);
        click(add, R.id.btnsubmit);
        waitFor(() -> text(add, R.id.lblresult).equals("تم حفظ العمل بنجاح"));
        // After an add is saved, title and content are cleared while reason keeps its text.
        assertEquals("", text(add, R.id.title));
        assertEquals("", text(add, R.id.workcontent));
        assertEquals("سفر", text(add, R.id.reason));

        WorksActivity works = launch(WorksActivity.class);
        waitForRows(works, 1);
        JSONObject row = new JSONObject((java.util.Map<?, ?>) list(works).getAdapter().getItem(0));
        assertEquals("رحلة", row.getString("title"));
        assertEquals("4", row.getString("subcat_id"));
        assertEquals("3", row.getString("catwork_id"));
        // Both pictures reached the server, and the row's path_img names one of the stored
        // uploads, which the works list then loads into its image.
        assertEquals(2, server.uploads.size());
        assertTrue(server.uploads.containsKey(row.getString("path_img")));
        ImageView picture = list(works).getAdapter().getView(0, null, list(works)).findViewById(R.id.img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anOwnWorkIsEditedInPlace() throws Exception {
        loginClient("0771000001", "Ali");
        addWork("قديم", "2", "4", "2", "1");
        // The test takes row 0 of this reply as the work just added.
        String id = call("getworks", "lastid", "").getJSONArray("data").getJSONObject(0).getString("id");
        AddWorkActivity edit = launch(AddWorkActivity.class, new Intent(app, AddWorkActivity.class).putExtra("id", id));
        assertEquals("تحديث عمل ادبي", text(edit, R.id.maintitle));
        assertEquals("تحديث", text(edit, R.id.btnsubmit));
        waitFor(() -> text(edit, R.id.title).equals("قديم") && position(edit, R.id.subcat) == 2);
        assertEquals(2, position(edit, R.id.scope));
        assertEquals(2, position(edit, R.id.age));
        assertEquals(1, position(edit, R.id.catwork));
        assertEquals("2026-01-02", text(edit, R.id.datework));
        type(edit, R.id.title, "جديد");
        // Another scope reloads its subcategories and leaves what was edited as it is.
        ((Spinner) edit.findViewById(R.id.scope)).setSelection(1);
        // settle waits until the requests this scope change started have been answered.
        settle();
        assertEquals(1, position(edit, R.id.scope));
        assertEquals("جديد", text(edit, R.id.title));
        select(edit, R.id.subcat, 1);
        click(edit, R.id.btnsubmit);
        waitFor(() -> text(edit, R.id.lblresult).equals("تم حفظ العمل بنجاح"));
        // In edit mode the save leaves the typed title on screen, unlike an add.
        assertEquals("جديد", text(edit, R.id.title));
        JSONObject saved = call("getwork", "id", id).getJSONArray("data").getJSONObject(0);
        assertEquals("جديد", saved.getString("title"));
        assertEquals("1", saved.getString("subcat_id"));
    }

    @Test
    public void anEmptyFieldOrSpinnerIsRefusedAndNothingIsSent() throws Exception {
        loginClient("0771000001", "Ali");
        AddWorkActivity add = launch(AddWorkActivity.class);
        waitForItems(add, R.id.catwork, 4);
        type(add, R.id.title, "t");
        type(add, R.id.reason, "r");
        type(add, R.id.datework, "2026-01-01");
        type(add, R.id.workcontent, "c");
        // Every text field is filled but the spinners are left as loaded, so the refusal comes
        // from the spinners and server.requests must not grow.
        assertRefused(add, R.id.btnsubmit, "جميع الحقول مطلوبة");
    }

    @Test
    public void pictureButtonsAskForTheirPermissionFirst() throws Exception {
        loginClient("0771000001", "Ali");
        // Permissions that AppTest grants are withdrawn here, so the buttons take the request
        // path.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AddWorkActivity add = launch(AddWorkActivity.class);
        click(add, R.id.btnstudio);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        click(add, R.id.btncamera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        // The camera's permission request uses request code 1.
        assertEquals(1, shadowOf(add).getLastRequestedPermission().requestCode);
        // Drains every activity started for a result and checks that none is a gallery pick or an
        // image capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(add).getNextStartedActivityForResult()) != null; ) {
            assertTrue(!Intent.ACTION_PICK.equals(started.intent.getAction()) && !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }
}
