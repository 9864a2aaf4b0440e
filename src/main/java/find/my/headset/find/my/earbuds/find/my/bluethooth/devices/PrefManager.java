package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the stored ad-free flag. Nothing in the app stores it, so it stays false and ads show.
 */
public class PrefManager {
    private static final String PREF_NAME = "PREF_MANAGER";
    private static final String KEY_AD_FREE = "KEY_AD_FREE";
    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getvalue() {
        return preferences.getBoolean(KEY_AD_FREE, false);
    }
}
