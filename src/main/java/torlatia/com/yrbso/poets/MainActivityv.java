/*
 * Visitor home screen. onCreate sends anyone without a stored visitor_id to LoginActivity and
 * finishes. Otherwise it shows the stored visitor name, and the two goto methods open the
 * visitor's screens. It sends no server request.
 */
package torlatia.com.yrbso.poets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;

/**
 * The visitor's home: their name and the screens a visitor reaches.
 */
public class MainActivityv extends AppCompatActivity {

    private void open(Class<?> screen) {
        Intent intent = new Intent();
        intent.setClass(this, screen);
        startActivity(intent);
    }

    public void gotoprofile(View view) {
        open(ProfileVisitorActivity.class);
    }

    public void gotoworks(View view) {
        open(WorksActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_visitor);
        if (!AppUtils.isVisitorLoggedIn(this)) {
            open(LoginActivity.class);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txtname)).setText(AppUtils.getCustomPref(this, "visitor_name"));
    }
}
