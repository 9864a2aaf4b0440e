package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, the Android host here: the activity that the manifest names as
 * launcher, started as Android starts it, then prints the texts its screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.launch();
        System.out.println("Started " + activity.getClass().getSimpleName() + "; its screen shows:");
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
            if (!text.isEmpty()) System.out.println("  " + text);
        }
    }
}
