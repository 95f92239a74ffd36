/*
 * Caches image bytes in a SQLite table keyed by URL and shows them in an ImageView. load looks the
 * URL up on the calling thread, and a hit is shown at once. A miss starts an AsyncTask that
 * downloads the bytes off the main thread. Its onPostExecute then stores them, replacing any row
 * for the same URL, and shows them. show is the decoding step both paths share.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Keeps downloaded images by their URL, so a picture is fetched from the server once.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "images.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The URL is the primary key, so each address has at most one row.
        db.execSQL("CREATE TABLE images (url TEXT PRIMARY KEY, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Shows the stored copy of url, or downloads it in the background, stores it and shows it.
    public void load(final String url, final ImageView imageView) {
        Cursor cursor = getReadableDatabase().query("images", new String[]{"data"}, "url = ?", new String[]{url}, null, null, null);
        // A miss leaves stored null, which sends control to the download. The cursor is closed
        // before either path, so it never outlives this call.
        byte[] stored = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        if (stored != null) {
            show(stored, imageView);
            return;
        }
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... none) {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // The loop stops when read returns 0 or less; at end of stream it returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
                    return data.toByteArray();
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network error, yields null.
                    // onPostExecute then stores and shows nothing, so the view keeps its current
                    // image.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] data) {
                if (data != null) {
                    ContentValues values = new ContentValues();
                    values.put("url", url);
                    values.put("data", data);
                    // If the same URL was fetched twice before either finished, the later result
                    // overwrites the earlier row instead of failing on the key.
                    getWritableDatabase().insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    show(data, imageView);
                }
            }
        }.execute();
    }

    private static void show(byte[] data, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
