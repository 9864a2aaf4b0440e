/*
 * Drives the history, intro and pair screens from the launcher activity, which launch starts anew
 * before each test. Each test seeds data first, through HistoryUtils or Robolectric's Bluetooth
 * shadows, and then clicks the screen's button. Each list is passed to layOut before its children
 * are read, and again after any change. idle runs work posted to the main looper before its
 * effects are checked.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.device;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.idle;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.layOut;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.texts;
import static find.my.headset.find.my.earbuds.find.my.bluethooth.devices.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.HistoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Set;

/**
 * The history, intro and pair screens, each opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryIntroPairTest {
    /**
     * Launcher activity for the current test, set anew by launch before each test.
     */
    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = AppTestSupport.launch();
    }

    @Test
    public void historyListsSharesDeletesAndOpensAFoundDevice() {
        // An RSSI of -69 is the reading RulesTest maps to 1.0 m, which gives the "1.0 Metter" row
        // text. The latitude and longitude reappear in the shared maps link.
        BluetoothDevices buds = new BluetoothDevices("Buds", "00:11:22:33:44:55", -69, 0);
        buds.setLatitude(21.03);
        buds.setLongitude(105.85);
        HistoryUtils.getInstance(activity).saveHistoryDevice(buds);
        // Watch is saved after Buds but expected at row 0, with Buds at row 1, so the list shows
        // the newest save first.
        HistoryUtils.getInstance(activity).saveHistoryDevice(new BluetoothDevices("Watch", "00:11:22:33:44:66", -79, 0));

        activity.findViewById(R.id.bt_history).performClick();
        RecyclerView history = activity.findViewById(R.id.rv_history);
        layOut(history);
        assertEquals(2, history.getChildCount());
        // Both time texts read "0 seconds" because the entry was saved moments earlier.
        assertEquals(List.of("Buds", "1.0 Metter", "0 seconds", "0 seconds"), texts(history.getChildAt(1)));

        history.getChildAt(1).findViewById(R.id.iv_share).performClick();
        // Share starts a chooser, and the chooser's EXTRA_INTENT holds the share intent that
        // carries the link text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?q=21.03,105.85", share.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting row 0 removes Watch. The checks cover both the bound rows and the stored list,
        // so the view and storage must stay in step.
        history.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        layOut(history);
        assertEquals(1, history.getChildCount());
        assertEquals("Buds", texts(history.getChildAt(0)).get(0));
        List<BluetoothDevices> stored = HistoryUtils.getInstance(activity).getHistoryList();
        assertEquals(1, stored.size());
        assertEquals("Buds", stored.get(0).getName());

        // Tapping a history row hides the history list and shows the device's name in the
        // container. idle lets the posted screen change run before the check.
        history.getChildAt(0).performClick();
        idle(Duration.ZERO);
        assertFalse(history.isShown());
        assertTrue(texts(activity.findViewById(R.id.container)).get(0).equals("Buds"));
    }

    @Test
    public void introPagerShowsItsFourImages() throws Exception {
        activity.findViewById(R.id.bt_intro).performClick();
        ViewPager pager = activity.findViewById(R.id.vp_intro);
        assertTrue(pager.isShown());
        assertEquals(4, pager.getAdapter().getCount());
        // Each of the four pages is selected without animation. Its fragment is found by the tag
        // FragmentPagerAdapter gives it: "android:switcher:", then the pager id and the position.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle(Duration.ZERO);
            Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_intro + ":" + page);
            ImageView image = shown.getView().findViewById(R.id.image);
            // The drawable is checked through waitFor, so an image set some time after the page is
            // selected still passes.
            assertTrue("page " + page + " shows its image", waitFor(() -> image.getDrawable() != null));
        }
        // Back hides the intro pager.
        activity.onBackPressed();
        assertFalse(pager.isShown());
    }

    @Test
    public void pairListUnpairsABondedDevice() {
        // A bonded device whose createBond reports success, set as the adapter's only bonded
        // device before the pair screen opens.
        BluetoothDevice buds = device("Buds", "00:11:22:33:44:55", BluetoothClass.Device.PHONE_SMART);
        shadowOf(buds).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(buds).setCreatedBond(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(buds));

        activity.findViewById(R.id.bt_pair).performClick();
        RecyclerView pairs = activity.findViewById(R.id.rv_pair);
        layOut(pairs);
        assertEquals(List.of("Buds", "00:11:22:33:44:55", "Unpair"), texts(pairs.getChildAt(0)));
        assertNotNull(((ImageView) pairs.getChildAt(0).findViewById(R.id.bluetoothDeviceType)).getDrawable());

        // Unpair drops the bond to BOND_NONE, and the row's button then reads Pair.
        pairs.getChildAt(0).findViewById(R.id.btnPair).performClick();
        layOut(pairs);
        assertEquals("Pair", texts(pairs.getChildAt(0)).get(2));
        assertEquals(BluetoothDevice.BOND_NONE, buds.getBondState());

        // Pairing again is set to succeed, so the row first reads Unpair. A later bond-state
        // broadcast with BOND_NONE, as when the user cancels, must turn the button back to Pair.
        shadowOf(buds).setCreatedBond(true);
        pairs.getChildAt(0).findViewById(R.id.btnPair).performClick();
        layOut(pairs);
        assertEquals("Unpair", texts(pairs.getChildAt(0)).get(2));
        shadowOf(buds).setBondState(BluetoothDevice.BOND_NONE);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds));
        idle(Duration.ZERO);
        layOut(pairs);
        assertEquals("a pairing the user cancels shows Pair again", "Pair", texts(pairs.getChildAt(0)).get(2));
    }
}
