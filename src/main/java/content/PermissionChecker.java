package content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Tells whether a permission is granted (PackageManager.PERMISSION_GRANTED) or not.
 */
public class PermissionChecker {
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
