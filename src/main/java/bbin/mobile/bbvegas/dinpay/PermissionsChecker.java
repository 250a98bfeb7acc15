/*
 * Tells whether any of a set of runtime permissions is still denied; with no permissions given it
 * returns false.
 */
package bbin.mobile.bbvegas.dinpay;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, not the caller's, so a checker never holds on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    // true when any of the permissions is not granted
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
