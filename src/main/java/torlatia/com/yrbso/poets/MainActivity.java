/*
 * Client home screen. onCreate sends anyone without a stored client_id to LoginActivity and closes
 * itself. Otherwise it shows the stored name and calls loadNotes, whose reply arrives in onResult
 * on the main thread. A reply with code "1" fills the list from its data array, and any other code
 * toasts desc. A reply that isn't JSON toasts an error followed by the raw text.
 */
package torlatia.com.yrbso.poets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;
import app.net.NoteAdapter;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The client's home: their name, their notices, and the screens only a client reaches.
 */
public class MainActivity extends AppCompatActivity implements ResultCallback {

    private ListView listView;

    public void loadNotes() {
        String[] request = AppUtils.makeStringArray("getmynotes", "POST");
        // The request sends no parameters of its own; ServerTask adds the session tokens.
        ServerTask task = new ServerTask(this, new HashMap<String, String>(), null, "getmynotes");
        task.callback = this;
        task.execute(request);
    }

    @Override
    public void onResult(String result, String action, String... args) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("1")) {
                listView.setAdapter(new NoteAdapter(this, R.layout.item_note, AppUtils.jsonToLinkedHashMapList(jsonObject.getJSONArray("data"))));
            } else {
                Toast.makeText(this, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "خطا اثنا معالجة البيانات!" + result, Toast.LENGTH_SHORT).show();
        }
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent();
        intent.setClass(this, screen);
        startActivity(intent);
    }

    public void gotoprofile(View view) {
        open(ProfileActivity.class);
    }

    public void gotoaddwork(View view) {
        open(AddWorkActivity.class);
    }

    public void gotoworks(View view) {
        open(WorksActivity.class);
    }

    public void gotoads(View view) {
        open(AdsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Returning here, before loadNotes, means no request goes out and listView stays unset on
        // the closed screen.
        if (!AppUtils.isClientLoggedIn(this)) {
            open(LoginActivity.class);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txtname)).setText(AppUtils.getCustomPref(this, "client_name"));
        listView = findViewById(R.id.listview);
        loadNotes();
    }
}
