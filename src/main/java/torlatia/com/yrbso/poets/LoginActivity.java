/*
 * Login screen for two account kinds, where the radio group decides whether the typed username and
 * password go to the "loginvisitor" or the "login" endpoint. onResult routes each reply by its
 * tag. On success, it stores an id, a token and a full name under keys with a prefix for the
 * account kind, opens MainActivityv or MainActivity, and finishes this screen. onCreate requests
 * four permissions. It then starts the matching main screen right away if the stored preferences
 * show a visitor or client already logged in.
 */
package torlatia.com.yrbso.poets;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import app.net.AppUtils;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ResultCallback{

    private EditText passwordField, usernameField;
    private RadioGroup typeGroup;
    private LinearLayout registerButtons;

    /**
     * Same pattern as the home screen's check but without storage writing: four permissions, and
     * false only after a request has been started.
     */
    private boolean checkPermissions() {
        int internetPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.INTERNET);
        int readPhoneStatePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int accessWifiStatePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int accessNetworkStatePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        List<String> permissionsNeeded = new ArrayList<>();

        // Check for INTERNET
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.INTERNET);
        }

        // Check for READ_PHONE_STATE
        if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Check for ACCESS_WIFI_STATE
        if (accessWifiStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        // Check for ACCESS_NETWORK_STATE
        if (accessNetworkStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        // Request any missing permissions
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1000);
            return false; // Return false to indicate that permissions are not yet granted
        }

        // All permissions are granted
        return true;
    }

    /**
     * Sends the typed fields as they are, with no empty check. The reply is routed by the "login"
     * tag.
     */
    public void loginUser(){
        HashMap<String, String> params = new HashMap<>();

        params.put("username", usernameField.getText().toString());
        params.put("password", passwordField.getText().toString());

        String[] inputs = AppUtils.makeStringArray("login", "POST");
        ServerTask st = new ServerTask(this, params, null, "login");
        st.callback = this;
        st.execute(inputs);
    }

    /**
     * Sends the same two fields as loginUser, to the visitor endpoint.
     */
    public void loginVisitor(){
        HashMap<String, String> params = new HashMap<>();

        params.put("username", usernameField.getText().toString());
        params.put("password", passwordField.getText().toString());

        String[] inputs = AppUtils.makeStringArray("loginvisitor", "POST");
        // The endpoint is "loginvisitor" but the callback tag is "loginv". onResult matches on
        // "loginv", so the two must change together.
        ServerTask st = new ServerTask(this, params, null, "loginv");
        st.callback = this;
        st.execute(inputs);
    }

    /**
     * Reads only the first record. "id" becomes client_id, and full_name "A" with last_name "B"
     * becomes client_name "A B"; a missing key is concatenated as "null".
     */
    public void onLoginSuccess(ArrayList<HashMap<String, String>> ar){
        if(ar!=null&&ar.size()>0) {

            AppUtils.putCustomPref(this, "client_id", ar.get(0).get("id"));
            AppUtils.putCustomPref(this, "token", ar.get(0).get("token"));
            AppUtils.putCustomPref(this, "client_name", ar.get(0).get("full_name")+" "+ar.get(0).get("last_name"));

            Intent mInt = new Intent();
            mInt.setClass(this, MainActivity.class);
            startActivity(mInt);
            // Finishing removes the login screen, so Back from the main screen does not return
            // here.
            finish();


        } else {
            // A success code with an empty or missing list still counts as a failure here.
            AppUtils.showMessageDialog(this, "", "خطا");
        }
    }

    /**
     * Mirrors onLoginSuccess with the visitor_id, vtoken and visitor_name keys. Visitor and client
     * values are stored under separate keys and do not overwrite each other.
     */
    public void onVisitorLoginSuccess(ArrayList<HashMap<String, String>> ar){
        if(ar!=null&&ar.size()>0) {

            AppUtils.putCustomPref(this, "visitor_id", ar.get(0).get("id"));
            AppUtils.putCustomPref(this, "vtoken", ar.get(0).get("token"));
            AppUtils.putCustomPref(this, "visitor_name", ar.get(0).get("full_name")+" "+ar.get(0).get("last_name"));

            Intent mInt = new Intent();
            mInt.setClass(this, MainActivityv.class);
            startActivity(mInt);
            finish();


        } else {
            AppUtils.showMessageDialog(this, "", "خطا");
        }
    }

    public void gotoregister(View view) {
        Intent mInt = new Intent();
        mInt.setClass(this, RegisterActivity.class);
        startActivity(mInt);
    }

    public void gotoregisterv(View view) {
        Intent mInt = new Intent();
        mInt.setClass(this, RegVisitorActivity.class);
        startActivity(mInt);
    }

    /**
     * Server errors show "desc" only for the two login tags. Replies under any other tag are
     * ignored unless parsing fails.
     */
    @Override
    public void onResult(String str, String tag, String... args) {
        try {
            JSONObject jo = new JSONObject(str);
            String code = jo.getString("code");
            String desc = jo.getString("desc");
            // org.json's getString coerces values, so a numeric code 1 also matches "1".
            if (code.equals("1")) {
                if(tag.equals("login")){
                    // On success, "data" must be an array; if it is absent, a JSONException is
                    // thrown and the catch shows the toast.
                    onLoginSuccess(AppUtils.jsonToHashMapList(jo.getJSONArray("data")));
                }else if(tag.equals("loginv")){
                    onVisitorLoginSuccess(AppUtils.jsonToHashMapList(jo.getJSONArray("data")));
                }
            } else {
                if(tag.equals("loginv")||tag.equals("login")) {
                    AppUtils.showMessageDialog(this, "", desc);
                }
            }
        }catch(Exception ex){
            // The success handlers run inside the try, so any exception thrown while storing
            // preferences or starting the next screen also ends here.
            Toast.makeText(this, "خطا اثنا معالجة البيانات!", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    public void login(View view) {
        // Only the visitor radio button picks the visitor login; any other checked id, or none at
        // all (-1), uses the client login.
        if(typeGroup.getCheckedRadioButtonId()==R.id.idvisitor){
            loginVisitor();
        }else{
            loginUser();
        }
    }

    /**
     * Unlike InfoActivity.more, this does not finish, so Back returns to the login form.
     */
    public void more(View view) {
        String section = view.getTag().toString();
        Intent mInt = new Intent();
        mInt.setClass(this, InfoActivity.class);
        mInt.putExtra("section", section);
        startActivity(mInt);
    }

    public void showregister(View view) {
        // This only shows the register buttons; nothing in this class hides them again.
        registerButtons.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Unlike the home screen, this activity keeps running after the message, and the views are
        // bound whatever the permission state.
        if (!checkPermissions()) {
            AppUtils.showMessageDialog(this, "يجب اتاحة الصلاحيات للتطبيق!", "من فضلك قم باتاحة الصلاحيات المطلوبة للتطبيق، من ثم قم باعادة فتح التطبيق مجدداً بعد اتاحة الصلاحيات!");
        }
        passwordField = findViewById(R.id.password);
        usernameField = findViewById(R.id.username);
        registerButtons = findViewById(R.id.linregbtns);
        typeGroup = findViewById(R.id.gtype);

        // The two checks are independent and neither finishes this activity. When both hold, both
        // main screens are started, the client one last, and the login screen stays underneath.
        if(AppUtils.isVisitorLoggedIn(this)) {
            Intent mInt = new Intent();
            mInt.setClass(this, MainActivityv.class);
            startActivity(mInt);
        }
        if(AppUtils.isClientLoggedIn(this)) {
            Intent mInt = new Intent();
            mInt.setClass(this, MainActivity.class);
            startActivity(mInt);
        }
    }
}
