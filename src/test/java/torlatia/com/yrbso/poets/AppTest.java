package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import app.net.AppUtils;
import app.net.ServerTask;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import society.SocietyServer;

/**
 * Starts the server stand-in on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};
    protected Application app;
    protected SocietyServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SocietyServer(0);
        AppUtils.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Runs the main looper until done holds, or fails after ten seconds.
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected JSONObject call(String action, String... keysAndValues) throws Exception {
        return call(action, null, keysAndValues);
    }

    // Sends one request through the app's ServerTask, with the stored session, and returns the reply.
    protected JSONObject call(String action, File[] files, String... keysAndValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        String[] reply = new String[1];
        ServerTask task = new ServerTask(app, params, files, action);
        task.callback = (result, tag, args) -> reply[0] = result;
        task.execute(AppUtils.makeStringArray(action, "POST"));
        waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    protected void registerClient(String mobile, String name) throws Exception {
        call("register", "fullname", name, "lname", "Saleh", "ctryid", "1", "cityid", "1", "place", "street 1", "bd", "1990-01-02",
                "gender", "ذكر", "dsw", "2010-05-06", "mobile", mobile, "placeid", "2", "catadeebid", "1", "about", "");
    }

    // Registers a writer and logs them in, so the session is stored.
    protected void loginClient(String mobile, String name) throws Exception {
        registerClient(mobile, name);
        login(mobile, mobile, false);
    }

    protected JSONObject addWork(String title, String scope, String subcat, String age, String visible, File... images) throws Exception {
        return call("addwork", images, "scopeid", scope, "subcatid", subcat, "ageid", age, "catworkid", "1", "title", title,
                "reason", "عيد", "datework", "2026-01-02", "workcontent", "نص " + title, "isvisible", visible, "idget", "");
    }

    // A small real JPEG file, as a picked picture would be.
    protected static File jpeg() throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    // Logs in through LoginActivity, as the user does, and returns the screen it opens.
    protected Intent login(String username, String password, boolean visitor) {
        AppUtils.putCustomPref(app, "client_id", "");
        AppUtils.putCustomPref(app, "visitor_id", "");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login, visitor ? R.id.idvisitor : R.id.idclient);
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(login, R.id.btnlogin);
        waitFor(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
        return next(login);
    }

    // Clicks the view and waits for the dialog that the reply shows.
    protected static android.app.AlertDialog clickForDialog(Activity activity, int id) {
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(activity, id);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Answers a gallery pick or a capture: a picture is written to the MediaStore entry (a new one
    // for a pick), and the activity gets the result of the request it started last.
    protected static void pickResult(Activity activity, android.net.Uri uri) throws Exception {
        if (uri == null) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.TITLE, "picked");
            uri = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            java.nio.file.Files.copy(jpeg().toPath(), out);
        }
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Clicks the button and checks that the screen refuses with the message and sends nothing.
    protected void assertRefused(Activity activity, int buttonId, String message) {
        int sent = server.requests.size();
        click(activity, buttonId);
        assertEquals(message, dialogMessage());
        assertEquals(sent, server.requests.size());
    }

    protected static void waitForItems(Activity activity, int spinnerId, int count) {
        Spinner spinner = activity.findViewById(spinnerId);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
    }

    // Runs the main looper until no request has reached the server for 200 ms.
    protected void settle() throws InterruptedException {
        int seen = -1;
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 200; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (server.requests.size() != seen) {
                seen = server.requests.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    // Selects as the user does, once the spinner has been laid out, and again if a list still on
    // its way reset it.
    protected void select(Activity activity, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = activity.findViewById(spinnerId);
        do {
            settle();
            spinner.setSelection(position);
            settle();
        } while (spinner.getSelectedItemPosition() != position);
    }

    protected static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    protected static void waitForRows(Activity activity, int count) {
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == count);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Scrolls the list to the end of what it shows, as the user does.
    protected static void scrollToEnd(ListView list) {
        int total = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, total - 10, 10, total);
    }

    // Shows the first page of 30, the rest (total rows in all) on a scroll to the end, keeps them
    // when the page after the last is empty, and starts over from the first page on a refresh.
    protected static void pageToTheEndAndRefresh(Activity activity, int total) throws Exception {
        waitForRows(activity, 30);
        scrollToEnd(list(activity));
        waitForRows(activity, total);
        scrollToEnd(list(activity));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(total, list(activity).getAdapter().getCount());
        pullToRefresh(activity);
        waitForRows(activity, 30);
    }

    protected static void pullToRefresh(Activity activity) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swiperefresh))).onRefresh();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int position(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
    }

    // Picks a date in the picker that the date field opens.
    protected static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
