/*
 * Checks and requests single runtime permissions through the AndroidX compatibility helpers.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

    }

    public static void requestPermission(Context context, String permission) {
        int MY_PERMISSIONS_REQUEST_LOCATION = 1;
        // The context must be an Activity or the cast throws; the result comes back to its
        // permission callback with request code 1.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }

}
