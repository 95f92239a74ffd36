/*
 * Start screen that first sets its layout, then checks five runtime permissions and asks for any
 * that are missing in one request. If anything was missing, it shows a message dialog and finishes
 * the activity when that dialog is dismissed, so the user has to start again after granting. Each
 * click handler builds an explicit intent to another screen and does not finish this one, so it
 * stays on the back stack. gotoinfo also passes the clicked view's tag as the "section" extra that
 * InfoActivity reads.
 */
package torlatia.com.yrbso.poets;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import app.net.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    /**
     * Checks, in order, storage writing, internet, phone state, Wi-Fi state and network state, and
     * collects each one not granted. True means nothing was missing. False means a request was
     * just started, not that the user refused, so the user's answer is not yet known when this
     * returns.
     */
    private boolean checkPermissions() {
        int internetPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.INTERNET);
        int readPhoneStatePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int writeExternalStoragePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int accessWifiStatePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int accessNetworkStatePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        List<String> permissionsNeeded = new ArrayList<>();

        // Check for WRITE_EXTERNAL_STORAGE
        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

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

        // If any permissions need to be requested
        if (!permissionsNeeded.isEmpty()) {
            // An array sized to the list lets toArray fill it directly; 1000 is the request code
            // that any permission result for this call carries.
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1000);
            return false; // Return false to indicate that permissions are not yet granted
        }

        // All permissions are granted
        return true;
    }

    /**
     * Opens the client main screen; like the other goto handlers, it leaves this activity running
     * underneath.
     */
    public void gotologin(View view) {
        Intent mInt = new Intent();
        mInt.setClass(this, MainActivity.class);
        startActivity(mInt);
    }

    public void gotoads(View view) {
        Intent mInt = new Intent();
        mInt.setClass(this, AdsActivity.class);
        startActivity(mInt);
    }

    public void gotoworks(View view) {
        Intent mInt = new Intent();
        mInt.setClass(this, WorksActivity.class);
        startActivity(mInt);
    }

    public void gotoinfo(View view) {
        // The clicked view must carry a tag. Its string form, for example "terms", becomes the
        // "section" extra; with no tag, getTag() returns null and toString throws.
        String section = view.getTag().toString();
        Intent mInt = new Intent();
        mInt.setClass(this, InfoActivity.class);
        mInt.putExtra("section", section);
        startActivity(mInt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // On any missing permission the activity finishes once the user has closed the message.
        // The user has to reopen the app once the permissions are granted.
        if (!checkPermissions()) {
            // The listener is set on the dialog returned by showMessageDialog, so closing the
            // dialog in any way, not only with a button, calls finish.
            AppUtils.showMessageDialog(this, "يجب اتاحة الصلاحيات للتطبيق!", "من فضلك قم باتاحة الصلاحيات المطلوبة للتطبيق، من ثم قم باعادة فتح التطبيق مجدداً بعد اتاحة الصلاحيات!")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }

    }
}
