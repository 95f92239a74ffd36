/*
 * Static helpers the screens share. Session values live in one private SharedPreferences file,
 * which putCustomPref and getCustomPref write and read. The logged-in checks test whether
 * client_id or visitor_id is non-empty, so setting an id to "" logs that role out.
 * jsonToLinkedHashMapList turns server rows into string maps; jsonToHashMapList wraps it, and
 * indexOfId searches such lists by "id". The remaining helpers cover picked pictures (path lookup,
 * downscaling, File arrays for upload) and layout (tag search, grid height, action bar titles).
 */
package app.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the screens: the server address, the stored session, dialogs, JSON rows and
 * images.
 */
public class AppUtils {
    // The server's base URL; every action is appended to it. It points at this machine by default.
    public static String serverUrl = "http://localhost:8080/";

    public static String[] makeStringArray(String action, String method) {
        // ServerTask reads the pair back as request[0], the action appended to serverUrl, and
        // request[1], the HTTP method.
        return new String[]{action, method};
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("poets", Context.MODE_PRIVATE);
    }

    public static void putCustomPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getCustomPref(Context context, String key) {
        // A missing key reads as "", never null, which is what the logged-in checks compare
        // against.
        return prefs(context).getString(key, "");
    }

    public static boolean isClientLoggedIn(Context context) {
        return !getCustomPref(context, "client_id").equals("");
    }

    public static boolean isVisitorLoggedIn(Context context) {
        return !getCustomPref(context, "visitor_id").equals("");
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        // The positive button has no listener, so tapping it just dismisses the dialog. The dialog
        // is already shown when it is returned.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("موافق", null).show();
    }

    public static ArrayList<HashMap<String, String>> jsonToHashMapList(JSONArray rows) throws JSONException {
        // The elements are still LinkedHashMaps behind the wider type, so key order survives.
        return new ArrayList<HashMap<String, String>>(jsonToLinkedHashMapList(rows));
    }

    // One map of string values per object, in the order of its keys.
    public static ArrayList<LinkedHashMap<String, String>> jsonToLinkedHashMapList(JSONArray rows) throws JSONException {
        ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is read as a string, so every map holds text. A value getString
                // refuses makes the whole call throw JSONException.
                map.put(key, row.getString(key));
            }
            list.add(map);
        }
        return list;
    }

    // Every view below root whose tag equals the given tag.
    public static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Calling equals on tag lets views without a tag simply not match; tag itself must not
            // be null.
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                // The search recurses depth-first, so a matching group comes before the matches
                // inside it, in layout order.
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }
        }
        return views;
    }

    // The index of the row whose "id" equals id, or -1. A list not loaded yet throws.
    public static int indexOfId(String id, ArrayList<HashMap<String, String>> rows) {
        for (int i = 0; i < rows.size(); i++) {
            // A row with no "id" key makes get return null, and this line then throws
            // NullPointerException.
            if (rows.get(i).get("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public static File[] toFileArray(ArrayList<String> paths) {
        File[] files = new File[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            files[i] = new File(paths.get(i));
        }
        return files;
    }

    // Writes a JPEG copy of at most 1024 pixels a side and returns its path; an image that can't
    // be read keeps its own path.
    public static String compressImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        // The scale only ever shrinks. For a 4000×3000 image it is 1024/4000 = 0.256, giving
        // 1024×768. An 800×600 image keeps scale 1 and is re-encoded at its own size.
        float scale = Math.min(1f, 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a very thin image from scaling to a zero-pixel side, which
        // createScaledBitmap rejects.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        try {
            File copy = File.createTempFile("upload", ".jpg");
            FileOutputStream out = new FileOutputStream(copy);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return copy.getPath();
        } catch (Exception e) {
            return path;
        }
    }

    public static String getRealPathFromUri(Uri uri, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        // This is the file-system path that MediaStore records for the image, the form
        // compressImage and toFileArray take.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    // Makes the grid tall enough to show all its rows.
    public static void setGridViewHeight(GridView grid, int columns) {
        ListAdapter adapter = grid.getAdapter();
        int height = 0;
        // Only the first item of each row is measured, stepping by columns. For example, 7 items
        // in 3 columns measures items 0, 3 and 6. Each row is taken to be as tall as its first
        // item, and no spacing or padding is added.
        for (int i = 0; i < adapter.getCount(); i += columns) {
            View item = adapter.getView(i, null, grid);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = height;
        grid.setLayoutParams(params);
    }

    public static void setupActionBar(AppCompatActivity activity, String title, String subtitle) {
        ActionBar bar = activity.getSupportActionBar();
        // An activity whose theme has no action bar gets null here, and then nothing is set.
        if (bar != null) {
            bar.setTitle(title);
            bar.setSubtitle(subtitle);
        }
    }
}
