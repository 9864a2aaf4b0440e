/*
 * Opens the info and signal screens from the launcher with fine location granted, and drives them
 * through Robolectric's Bluetooth, toast, permission and network shadows. Most signal tests start
 * with openSignalScreenGranted, which checks the first toast and the coarse location request
 * before granting it. A tap on the update control then starts a search, and devices are reported
 * through found or over GATT. Idling the looper ten seconds comes before any rows or end-of-search
 * toasts are checked. Both screens share a menu, checked with and without a network.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.device;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.found;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.idle;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.startNext;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity.BluetoothInfoActivity;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity.BluetoothStrengthActivity;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity.BluetoothStrengthScanDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The info, signal strength and signal detail screens, and the menu they share.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Grants fine location, launches the launcher activity, clicks the given button and returns,
     * through startNext, the activity that click started.
     */
    private static Activity open(int button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity launcher = AppTestSupport.launch();
        launcher.findViewById(button).performClick();
        return startNext(launcher);
    }

    /**
     * Opens the signal screen and takes it through its location prompt. It expects the "To start,
     * press update" toast and a coarse location request that starts the system permission
     * activity, then delivers the grant with request code 1.
     */
    private static Activity openSignalScreenGranted() throws Exception {
        Activity signal = open(R.id.bt_signal);
        assertEquals("To start, press update", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(signal).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(signal).getNextStartedActivity().getAction());
        // The grant is set on the application before the result is delivered, so a permission
        // check made while handling the result sees it granted.
        shadowOf(signal.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        signal.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return signal;
    }

    /**
     * Returns the signal list with its rows laid out so their children can be read.
     */
    private static RecyclerView rows(Activity signal) {
        return AppTestSupport.layOut(signal.findViewById(R.id.rvDispositivos));
    }

    @Test
    @Config(shadows = AppTestSupport.SlowToTurnOnAdapter.class)
    public void infoScreenShowsTheAdapter() throws Exception {
        // This test runs with SlowToTurnOnAdapter, which matters later when the adapter is
        // switched off and turnOn is called. The address, scan mode and name set here are what the
        // first five texts of the info block must show.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        BluetoothAdapter.getDefaultAdapter().setName("My phone");
        Activity info = open(R.id.bt_info);
        assertEquals(BluetoothInfoActivity.class, info.getClass());
        assertEquals(List.of("My phone", "AA:BB:CC:DD:EE:FF", "On", "CONNECTABLE", "True"),
                texts((View) info.findViewById(R.id.txtName).getParent()).subList(0, 5));

        BluetoothInfoActivity screen = (BluetoothInfoActivity) info;
        // The UUID 0000110b adds a newline and "A2DP - SNK" to the supported profiles, while
        // 0000ffff adds nothing. An unknown scan mode such as -1 is named by an empty string.
        screen.setProfile("0000110b-0000-1000-8000-00805f9b34fb");
        screen.setProfile("0000ffff-0000-1000-8000-00805f9b34fb");
        assertEquals("\nA2DP - SNK", ((TextView) screen.findViewById(R.id.txtProfileSupported)).getText().toString());
        assertEquals("NONE", screen.getScanModeName(BluetoothAdapter.SCAN_MODE_NONE));
        assertEquals("", screen.getScanModeName(-1));

        // With the adapter off, a newly opened info screen leaves the name empty. It fills the
        // name once turnOn brings the adapter on while the screen is open.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        Activity off = open(R.id.bt_info);
        assertEquals("", ((TextView) off.findViewById(R.id.txtName)).getText().toString());
        AppTestSupport.turnOn();
        assertEquals("the info comes once Bluetooth is on", "My phone", ((TextView) off.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void signalScreenListsDevicesStrongestFirstAndOpensTheirDetail() throws Exception {
        Activity signal = openSignalScreenGranted();
        View banner = signal.findViewById(R.id.adView);
        // The banner stays GONE until a search has found devices.
        assertEquals(View.GONE, banner.getVisibility());
        signal.findViewById(R.id.animacionActualizar).performClick();
        // Devices are found in weak, strong, good order. The rows must come out sorted by RSSI:
        // -60, -90, then -100, with bands Excellent, Good and Low Coverage.
        found("Weak", "00:00:00:00:00:01", -100);
        found("Strong", "00:00:00:00:00:02", -60);
        found("Good", "00:00:00:00:00:03", -90);
        idle(Duration.ofSeconds(10));

        RecyclerView rows = rows(signal);
        assertEquals(3, rows.getChildCount());
        assertEquals(List.of("Device: Strong", "MAC: 00:00:00:00:00:02", "RSSI: -60 dBm", "Signal strength: Excellent"),
                texts(rows.getChildAt(0)));
        assertEquals("Signal strength: Good", texts(rows.getChildAt(1)).get(3));
        assertEquals("Signal strength: Low Coverage", texts(rows.getChildAt(2)).get(3));
        ImageView icon = rows.getChildAt(0).findViewById(R.id.imgIntensidadSignal);
        assertEquals(R.mipmap.excelente, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // After results the banner shows with one child view. The first row must still have a
        // visible area, so the banner may not cover the list.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, ((android.view.ViewGroup) banner).getChildCount());
        assertTrue("the banner leaves the rows in sight", rows.getChildAt(0).getGlobalVisibleRect(new Rect()));

        // Tapping a row starts BluetoothStrengthActivity, whose first four texts repeat that row's
        // device, MAC, RSSI and band.
        rows.getChildAt(0).performClick();
        Activity detail = startNext(signal);
        assertEquals(BluetoothStrengthActivity.class, detail.getClass());
        assertEquals(List.of("Device: Strong", "MAC: 00:00:00:00:00:02", "RSSI: -60 dBm", "Signal strength: Excellent"),
                texts(detail.findViewById(R.id.txtRssi).getRootView()).subList(0, 4));
    }

    @Test
    public void connectedDevicesAreReadOverGattAndTheirClientsClosed() throws Exception {
        Activity signal = openSignalScreenGranted();
        // Band has a device class, while Tag comes straight from the adapter with only a name. The
        // BluetoothManager shadow reports both as GATT-connected, so pressing update opens one
        // BluetoothGatt client per device.
        BluetoothDevice band = device("Band", "00:00:00:00:04:01", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        BluetoothDevice tag = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:04:02");
        shadowOf(tag).setName("Tag");
        ShadowBluetoothManager connected = shadowOf((BluetoothManager) signal.getSystemService(Context.BLUETOOTH_SERVICE));
        connected.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, band);
        connected.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, tag);
        signal.findViewById(R.id.animacionActualizar).performClick();
        BluetoothGatt bandGatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGatt tagGatt = shadowOf(tag).getBluetoothGatts().get(0);
        // Band's RSSI read fails and Tag's has not come yet, so no device is listed. The search
        // ends with the failed client closed and the "No devices found." toast.
        shadowOf(bandGatt).getGattCallback().onReadRemoteRssi(bandGatt, -70, BluetoothGatt.GATT_FAILURE);
        idle(Duration.ofSeconds(10));
        assertTrue("a client whose read failed is closed when the search ends", shadowOf(bandGatt).isClosed());
        assertEquals("No devices found.", ShadowToast.getTextOfLatestToast());

        // A read already under way as the search ends comes on a binder thread.
        Thread binder = new Thread(() -> shadowOf(tagGatt).getGattCallback().onReadRemoteRssi(tagGatt, -60, BluetoothGatt.GATT_SUCCESS));
        // The callback thread is joined, so the check after it sees any direct change it made.
        // devicelist must still be empty, with the change waiting on the main looper until idle
        // runs it and lists Tag at -60 dBm.
        binder.start();
        binder.join();
        assertTrue("the list changes on the main thread only", ((BluetoothStrengthScanDeviceActivity) signal).devicelist.isEmpty());
        idle(Duration.ZERO);
        assertEquals(List.of("Device: Tag", "MAC: 00:00:00:00:04:02", "RSSI: -60 dBm", "Signal strength: Excellent"),
                texts(rows(signal).getChildAt(0)));
    }

    @Test
    public void signalBandsFollowTheRssiAndANameIsListedOnce() throws Exception {
        Activity signal = openSignalScreenGranted();
        signal.findViewById(R.id.animacionActualizar).performClick();
        // The readings come in pairs across each band edge: -71 Excellent and -72 Very Good, -87
        // Very Good and -88 Good, -97 Good and -98 Low Coverage, -111 Low Coverage and -112
        // Without Signal.
        int[] rssi = {-71, -72, -87, -88, -97, -98, -111, -112};
        for (int i = 0; i < rssi.length; i++) found("D" + i, "00:00:00:00:01:0" + i, rssi[i]);
        // A second D0 at another address with a stronger -40 is left out, and so is a nameless
        // device. The count stays at eight and D0's row keeps -71, so each name is listed from its
        // first report only.
        found("D0", "00:00:00:00:02:00", -40);
        found(null, "00:00:00:00:03:00", -40);
        idle(Duration.ofSeconds(10));
        RecyclerView rows = rows(signal);
        assertEquals(rssi.length, rows.getChildCount());
        String[] bands = {"Excellent", "Very Good", "Very Good", "Good", "Good", "Low Coverage", "Low Coverage", "Without Signal"};
        for (int i = 0; i < rssi.length; i++) {
            // The MAC text at index 1 is skipped. Device, RSSI and band are compared in sorted
            // order, which for these readings matches the order they were found.
            assertEquals(List.of("Device: D" + i, "RSSI: " + rssi[i] + " dBm", "Signal strength: " + bands[i]),
                    List.of(texts(rows.getChildAt(i)).get(0), texts(rows.getChildAt(i)).get(2), texts(rows.getChildAt(i)).get(3)));
        }
    }

    @Test
    public void anEmptySearchSaysSoAndKeepsTheBannerHidden() throws Exception {
        Activity signal = openSignalScreenGranted();
        LottieAnimationView update = signal.findViewById(R.id.animacionActualizar);
        // waitFor gives the Lottie update control time to load its composition before it is
        // pressed.
        assertTrue("the update control shows before the first search", AppTestSupport.waitFor(() -> update.getComposition() != null));
        update.performClick();
        assertEquals("Searching...", ShadowToast.getTextOfLatestToast());
        // Pressing update shows "Searching..." and starts adapter discovery. When nothing is
        // found, the banner stays hidden and the update control is visible and enabled for another
        // try.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        idle(Duration.ofSeconds(10));
        assertEquals("No devices found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signal.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, signal.findViewById(R.id.animacionActualizar).getVisibility());
        assertTrue(signal.findViewById(R.id.animacionActualizar).isEnabled());
    }

    @Test
    public void bondChangesAreToldAndAPaidUserGetsNoAd() throws Exception {
        // Sets the ad-free flag in the PREF_MANAGER preferences before the screen opens. commit
        // writes it at once, and the banner container must then hold no ad view.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_MANAGER", Context.MODE_PRIVATE)
                .edit().putBoolean("KEY_AD_FREE", true).commit();
        Activity signal = openSignalScreenGranted();
        assertEquals(0, ((android.view.ViewGroup) signal.findViewById(R.id.adView)).getChildCount());
        BluetoothDevice buds = device("Buds", "00:11:22:33:44:55", AppTestSupport.HEADPHONES);
        shadowOf(buds).setBondState(BluetoothDevice.BOND_BONDED);
        // Each ACTION_BOND_STATE_CHANGED broadcast carries the device, and the toast follows its
        // bond state: BOND_BONDED shows "Pairing completed" and BOND_NONE shows "Not paired".
        signal.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds));
        idle(Duration.ZERO);
        assertEquals("Pairing completed", ShadowToast.getTextOfLatestToast());
        shadowOf(buds).setBondState(BluetoothDevice.BOND_NONE);
        signal.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds));
        idle(Duration.ZERO);
        assertEquals("Not paired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signalScreenAsksToTurnBluetoothOnAndClosesWithoutLocation() throws Exception {
        Activity signal = open(R.id.bt_signal);
        // Bluetooth is switched off after the screen opens, so the update tap asks Android to
        // enable it. A cancelled result brings the "You must activate the bluetooth" toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        signal.findViewById(R.id.animacionActualizar).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(signal).getNextStartedActivity().getAction());
        shadowOf(signal).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_CANCELED, null);
        assertEquals("You must activate the bluetooth", ShadowToast.getTextOfLatestToast());

        // A denied coarse location result finishes the screen.
        signal.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(signal.isFinishing());
    }

    @Test
    public void menuOfBothScreens() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is saved so each pass of the loop can restore it after its offline
        // checks set it to null.
        NetworkInfo online = network.getActiveNetworkInfo();
        for (int button : new int[]{R.id.bt_info, R.id.bt_signal}) {
            shadowOf(network).setActiveNetworkInfo(online);
            Activity screen = open(button);
            // Clearing this start means later getNextStartedActivity calls see only what the menu
            // items start.
            shadowOf(screen).getNextStartedActivity(); // the signal screen's permission request
            assertTrue(shadowOf(screen).clickMenuItem(R.id.Privacy_Policy));
            Activity privacy = startNext(screen);
            assertEquals(Privacy_Policy_activity.class, privacy.getClass());
            // The privacy screen must show the privacy_policy_text string somewhere in its window.
            assertTrue(texts(privacy.getWindow().getDecorView()).contains(privacy.getString(R.string.privacy_policy_text)));

            shadowOf(screen).clickMenuItem(R.id.contact_us);
            // Contact us opens a chooser wrapping an email intent of type message/rfc822.
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

            shadowOf(screen).clickMenuItem(R.id.rate_us);
            assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
            shadowOf(screen).clickMenuItem(R.id.share_app);
            Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared text must end with "?id=" followed by the package name.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + screen.getPackageName()));

            // Offline, rate and share only show "No Internet Connection.." and start nothing. The
            // toast record is reset before each tap, so each check reads that tap's own toast.
            shadowOf(network).setActiveNetworkInfo(null);
            for (int item : new int[]{R.id.rate_us, R.id.share_app}) {
                ShadowToast.reset();
                shadowOf(screen).clickMenuItem(item);
                assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
                assertEquals(null, shadowOf(screen).getNextStartedActivity());
            }

            // The home item finishes the screen, ending this pass.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }
}
