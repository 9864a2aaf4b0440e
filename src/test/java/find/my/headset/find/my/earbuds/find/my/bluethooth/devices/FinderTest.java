/*
 * Tests the launcher under Robolectric. Each test launches MainActivity, grants fine location, and
 * then feeds discovery broadcasts through AppTestSupport.found. Between steps it advances the main
 * looper's clock so that scan rounds end and restart, where a round is expected to stop
 * discovering after 10 s and start the next one 5 s later. The checks read the texts and icons
 * that the list, radar and detail show, plus the vibration, the saved history and the receivers
 * still registered.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.found;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.idle;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity.MainActivity;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments.FragmentDetector;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.Detector;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.HistoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * The finder that the launcher runs: the list, the radar and the detail of a device.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderTest {
    private static final String BUDS = "00:11:22:33:44:55";
    private static final String WATCH = "00:11:22:33:44:66";
    private Activity activity;

    /**
     * No discovery may start before the permission is granted. The test then grants it and replays
     * the result the system would deliver.
     */
    @Before
    public void launchAndGrantLocation() throws Exception {
        activity = AppTestSupport.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    private RecyclerView list() {
        // The list only binds rows once it has been measured and laid out.
        return AppTestSupport.layOut(activity.findViewById(R.id.rc_devices));
    }

    private String screen() {
        // All shown texts under the fragment container, joined with "|", for example "Buds|96%|1.0
        // Meter|...".
        return String.join("|", texts(activity.findViewById(R.id.container)));
    }

    @Test
    public void listsFoundDevicesRoundAfterRound() {
        found("Buds", BUDS, -69);
        found("Watch", WATCH, -79);
        RecyclerView list = list();
        assertEquals(2, list.getChildCount());
        // A -69 dBm report shows as 1.0 meter with the cell icon at level 4.
        assertEquals(List.of("Buds", "1.0 meter", "Just Now"), texts(list.getChildAt(0)));
        assertEquals(4, ((ImageView) list.getChildAt(0).findViewById(R.id.iv_cell)).getDrawable().getLevel());
        assertTrue(screen().startsWith("2 Devices found"));

        // After 10 s discovery stops, and after 5 s more the next round has begun without any call
        // from the test.
        idle(Duration.ofSeconds(10));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        idle(Duration.ofSeconds(5));
        assertTrue("the next round starts by itself", BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("Buds", BUDS, -69);
        // Only Buds is re-reported in this round. The watch keeps its old data, shows "> 35m" and
        // an elapsed time in seconds, and its cell icon drops to level 0.
        idle(Duration.ofSeconds(12));
        list = list();
        assertEquals(List.of("Buds", "1.0 meter", "Just Now"), texts(list.getChildAt(0)));
        List<String> watch = texts(list.getChildAt(1));
        assertEquals("> 35m", watch.get(1));
        assertTrue(watch.get(2).endsWith(" seconds ago"));
        assertEquals(0, ((ImageView) list.getChildAt(1).findViewById(R.id.iv_cell)).getDrawable().getLevel());

        // This device has neither a name nor a BluetoothClass.
        found(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77"), -69);
        assertTrue("a device that reports no class is listed too", screen().startsWith("3 Devices found"));
    }

    @Test
    @Config(shadows = AppTestSupport.SlowToTurnOnAdapter.class)
    public void aRoundThatFindsBluetoothOffScansOnceItIsOn() {
        // The shadow's constructor turns the adapter on, so it is switched off here. A full 15 s
        // round then passes without discovery until the adapter comes on and the state broadcast
        // arrives.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        idle(Duration.ofSeconds(10 + 5));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        AppTestSupport.turnOn();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void aRebuiltFinderMakesItsFragmentsAnew() {
        found("Buds", BUDS, -69);
        list().getChildAt(0).performClick();
        idle(Duration.ZERO);
        // The recreated activity passes null to super.onCreate, so no old fragment comes back. The
        // fresh scanner counts one device, and the radar shows one bubble.
        activity = AppTestSupport.controller.recreate().get();
        idle(Duration.ZERO);
        found("Buds", BUDS, -69);
        assertTrue(screen().startsWith("1 Devices found"));
        activity.findViewById(R.id.bt_detector).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fr_content)).getChildCount());
    }

    @Test
    public void theLauncherTakesItsReceiverAlongWhenItGoes() {
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        // Building and destroying a second launcher must leave the number of registered receivers
        // unchanged.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(receivers, shadowOf(activity.getApplication()).getRegisteredReceivers().size());

        AppTestSupport.controller.pause().stop().destroy();
        // Once the tested launcher is destroyed, waiting a full round and gap must not start
        // discovery again.
        idle(Duration.ofSeconds(10 + 5));
        assertFalse("its scan rounds end with it", BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    @Config(qualifiers = "h1000dp") // bands more than a bubble's 150 px apart, so a tap meets one bubble only
    public void radarShowsABubblePerDeviceAndATapOpensItsDetail() {
        found("Buds", BUDS, -69);
        // At -100 dBm the watch should show as 35.5 m on the radar.
        found("Watch", WATCH, -100);
        activity.findViewById(R.id.bt_detector).performClick();
        idle(Duration.ofSeconds(1));
        ViewGroup radar = activity.findViewById(R.id.fr_content);
        assertEquals(2, radar.getChildCount());
        assertEquals(List.of("Buds", "1.0 m"), texts(radar.getChildAt(0)));
        assertEquals(List.of("Watch", "35.5 m"), texts(radar.getChildAt(1)));
        // A full stop and restart of the activity must not add a second bubble for either device.
        AppTestSupport.controller.pause().stop().restart().start().resume();
        idle(Duration.ofSeconds(10));
        assertEquals("a stop and a start keep one bubble per device", 2, radar.getChildCount());

        Detector watch = FragmentDetector.detectorList.get(1);
        // The available height is the screen height less a 150 px bubble. A far device is expected
        // to have its target above a third of that.
        int height = activity.getResources().getDisplayMetrics().heightPixels - 150;
        assertTrue("a far device goes to the top third", watch.getToY() < height / 3);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the bubble's target point is the tap that opens that device's detail.
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, watch.getToX(), watch.getToY(), 0));
        idle(Duration.ZERO);
        assertTrue(screen().startsWith("Watch|"));
    }

    @Test
    public void detailFollowsTheDeviceAndFoundSavesWhereItWas() {
        found("Buds", BUDS, -69);
        list().getChildAt(0).performClick();
        idle(Duration.ZERO);
        // A -69 dBm report shows 96%, 1.0 Meter and the txt_lv0 level, and the phone vibrates for
        // 1000 ms.
        assertEquals("Buds|96%|1.0 Meter|" + activity.getString(R.string.txt_lv0) + "|Found", screen());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        // At -95 dBm the detail drops to 33%, 20.0 Meter and the txt_lv3 level.
        found("Buds", BUDS, -95);
        assertEquals("Buds|33%|20.0 Meter|" + activity.getString(R.string.txt_lv3) + "|Found", screen());
        // 25 s covers the rest of this round, the 5 s gap and a whole round in which Buds is not
        // re-reported.
        idle(Duration.ofSeconds(10 + 5 + 10));
        assertTrue("a round without the device drops it to 0 %", screen().startsWith("Buds|0%|31.0 Meter|"));

        activity.findViewById(R.id.bt_found).performClick();
        assertTrue(screen().contains(activity.getString(R.string.txt_congratulation)));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(21.03);
        location.setLongitude(105.85);
        location.setTime(System.currentTimeMillis());
        // The location fix arrives after Found is pressed. The history entry must carry its
        // latitude and longitude.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(Duration.ZERO);
        List<BluetoothDevices> history = HistoryUtils.getInstance(activity).getHistoryList();
        assertEquals(1, history.size());
        assertEquals(BUDS, history.get(0).getAddress());
        assertEquals(21.03, history.get(0).getLatitude(), 1e-9);
        assertEquals(105.85, history.get(0).getLongitude(), 1e-9);

        // Back pops the detail, leaving the device list and the radar button on screen.
        activity.onBackPressed();
        idle(Duration.ZERO);
        assertNotNull(activity.findViewById(R.id.rc_devices));
        assertTrue(screen().contains("Radar"));
    }
}
