/*
 * Checks the rules on plain objects, without opening a screen. These are what BluetoothDevices
 * derives from an RSSI and a device class, the elapsed-time text from CommonUtils, and how
 * HistoryUtils merges and deletes stored entries.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.CommonUtils;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.HistoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules under the finder: distance, percent and level from the signal, the device icon, the
 * elapsed-time text, and the stored history.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void distancePercentAndLevelFollowTheSignal() {
        // The expected distances follow 10^((-69 - rssi) / 20) m for the negative readings. For
        // example, -89 gives 10^(20/20) = 10 m and -99 gives 31.62 m. An RSSI of 0 expects 31 m, 0
        // percent and level 0.
        int[] rssi = {-69, -79, -89, -90, -93, -99, 0};
        double[] meters = {1.0, 3.162, 10.0, 11.22, 15.85, 31.62, 31};
        int[] percent = {96, 89, 66, 62, 47, 0, 0};
        int[] level = {4, 4, 3, 2, 1, 0, 0};
        for (int i = 0; i < rssi.length; i++) {
            BluetoothDevices device = new BluetoothDevices("Buds", "00:11:22:33:44:55", rssi[i], 0);
            // Distance is compared within 0.01 m, as the expected 3.162, 11.22, 15.85 and 31.62
            // are rounded.
            assertEquals("rssi " + rssi[i], meters[i], device.getDistances(), 0.01);
            assertEquals("rssi " + rssi[i], percent[i], device.getPercent());
            assertEquals("rssi " + rssi[i], level[i], device.getLevel());
        }
    }

    @Test
    public void iconFollowsTheMajorClassAndANullNameIsUnknown() {
        // The phone, computer and wearable major classes each get their own icon. Audio/video
        // falls back to the unknown icon, and a null name reads "Unknown".
        assertEquals(R.drawable.ic_phone, new BluetoothDevices(null, "a", 0, BluetoothClass.Device.Major.PHONE).getImage());
        assertEquals(R.drawable.ic_computer, new BluetoothDevices(null, "a", 0, BluetoothClass.Device.Major.COMPUTER).getImage());
        assertEquals(R.drawable.ic_wearable, new BluetoothDevices(null, "a", 0, BluetoothClass.Device.Major.WEARABLE).getImage());
        assertEquals(R.drawable.ic_unknown, new BluetoothDevices(null, "a", 0, BluetoothClass.Device.Major.AUDIO_VIDEO).getImage());
        assertEquals("Unknown", new BluetoothDevices(null, "a", 0, 0).getName());
    }

    @Test
    public void timeDelayNamesTheLargestUnit() {
        // Only the largest whole unit is named and the rest is dropped. So 125 000 ms (2 min 5 s)
        // reads "2 munites", 3 659 000 ms reads "1 hour", and 65 days reads "2 months".
        assertEquals("5 seconds", CommonUtils.getTimeDelay(5_000));
        assertEquals("2 munites", CommonUtils.getTimeDelay(125_000));
        assertEquals("1 hour", CommonUtils.getTimeDelay(3_600_000 + 59_000));
        assertEquals("2 hours", CommonUtils.getTimeDelay(2 * 3_600_000 + 5_000));
        assertEquals("3 days", CommonUtils.getTimeDelay(3 * 86_400_000L + 5_000));
        assertEquals("2 months", CommonUtils.getTimeDelay(65 * 86_400_000L));
    }

    @Test
    public void historyKeepsOneEntryPerAddressNewestFirst() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        HistoryUtils history = HistoryUtils.getInstance(context);
        history.saveHistoryDevice(new BluetoothDevices("Buds", "A", -69, 0));
        history.saveHistoryDevice(new BluetoothDevices("Watch", "B", -69, 0));
        // Buds, saved first, sits at index 1. Its first-seen time is kept to check that a later
        // save under the same address does not reset it.
        long first = history.getHistoryList().get(1).getFirstTime();
        // The 5 ms pause makes the re-save's last-seen time strictly later than the stored first
        // time at millisecond resolution.
        Thread.sleep(5);
        // A second save for address A, under another name and RSSI, updates that entry in place.
        // The count stays 2, Watch stays first and the name stays "Buds".
        history.saveHistoryDevice(new BluetoothDevices("Buds again", "A", -80, 0));
        List<BluetoothDevices> list = history.getHistoryList();
        assertEquals(2, list.size());
        assertEquals("Watch", list.get(0).getName());
        assertEquals("Buds", list.get(1).getName());
        assertEquals(first, list.get(1).getFirstTime());
        assertTrue(list.get(1).getLastTime() > first);

        // Deletion matches by address alone, since the name "x" matches no entry. Deleting the
        // absent address C changes nothing.
        history.deleteDevice(new BluetoothDevices("x", "A", 0, 0));
        history.deleteDevice(new BluetoothDevices("x", "C", 0, 0));
        list = history.getHistoryList();
        assertEquals(1, list.size());
        assertEquals("B", list.get(0).getAddress());
    }
}
