/*
 * Runs Bluetooth discovery on the device's default adapter and collects the results in
 * devicesList. The constructor registers a receiver for found-device and adapter-state broadcasts.
 * scanAllDevices switches the adapter on if needed, starts discovery and arms a 10-second timer
 * that cancels it and calls onScanDone. Each found broadcast becomes a BluetoothDevices that
 * either replaces the entry with the same address or is appended, and is then passed to the
 * callback. unRegister drops the timer, cancels discovery and removes the receiver.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BluetoothManager {
    /**
     * Holds at most one entry per address, in order of first discovery; getBluetoothDevices hands
     * out this same list, not a copy.
     */
    public List<BluetoothDevices> devicesList;
    private BluetoothAdapter mBlueAdapter;

    /**
     * Must be set before a scan round ends, since the timer calls onScanDone on it without a null
     * check.
     */
    public ICallback mCallback;
    private static final long DELAY_SCANNER = 10000;
    private final Handler handler = new Handler();

    /**
     * Registers the receiver on the given context at once, so found-device broadcasts arrive from
     * any discovery, not just those started here.
     */
    public BluetoothManager(Context context) {
        init(context);
    }
    /**
     * updateList fires for every found broadcast, repeats included; onScanDone fires when the
     * timer armed by scanAllDevices runs.
     */
    public interface ICallback {
        void updateList(BluetoothDevices bluetoothDevice);

        void onScanDone();
    }

    private void init(Context context) {
        mBlueAdapter = BluetoothAdapter.getDefaultAdapter();

        devicesList = new ArrayList<>();
         register(context);
    }

    public void setmCallback(ICallback mCallback) {
        this.mCallback = mCallback;
    }

    public void turnOnBluetooth() {
        if (mBlueAdapter != null && !mBlueAdapter.isEnabled()) {
            mBlueAdapter.enable();
        }
    }

    public boolean isTurnOnBluetooth() {
        return mBlueAdapter != null && mBlueAdapter.isEnabled();
    }


    private void saveData(String response) {
        try {

            JSONObject dataobj = (JSONObject) new JSONTokener(response).nextValue();
            JSONObject dataobj1 = dataobj.getJSONObject("results");


            String name = (String) dataobj1.get("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String encodeCodepoint(int cp) {
        char chars[] = Character.toChars(cp);

        StringBuilder stringBuilder = new StringBuilder();
        for (char c : chars) {
            stringBuilder.append(String.format("\\u%04X", (int) c));
        }
        return  stringBuilder.toString();
    }

    /**
     * Does nothing when the device has no adapter. enable() returns before the adapter is on, so
     * discovery that cannot start yet is started by the receiver once the adapter is on.
     */
    public void scanAllDevices() {

        if (mBlueAdapter != null) {
            if (!isTurnOnBluetooth())
                turnOnBluetooth();

            mBlueAdapter.startDiscovery();

            // The Handler binds to the looper of the thread that built the manager, such as the
            // main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanDevices();
                    mCallback.onScanDone();
                }
            }, DELAY_SCANNER);
        }
    }


    private void register(Context context) {
        try {

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(receiverDevices, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver receiverDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // A device that reports no class counts as uncategorized.
                    int type = device.getBluetoothClass() != null
                            ? device.getBluetoothClass().getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED;
                    // When the broadcast has no RSSI extra the value is 0, which BluetoothDevices
                    // treats as out of range.
                    BluetoothDevices devices =
                            new BluetoothDevices(device.getName(), device.getAddress()
                                    , intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0), type);
                    devices.setOnline(true);
                    int pos = findDevices(devices);
                    // Replacing in place keeps the list order and drops the earlier reading for
                    // that address.
                    if (pos != -1)
                        devicesList.set(pos, devices);
                    else {
                        devicesList.add(devices);
                        CommonUtils.logCat(device.getName() + " ---" + device.getAddress() + "--" + type);
                    }

                    if (mCallback != null)
                        mCallback.updateList(devices);

                }
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // Any broadcast other than a found device that carries STATE_ON restarts
                // discovery, so every switch-on while registered starts a scan, though without
                // arming a new timer.
                mBlueAdapter.startDiscovery();
            }
        }
    };

    /**
     * Linear scan comparing addresses; returns the first match or -1.
     */
    public int findDevices(BluetoothDevices devices) {
        for (int i = 0; i < devicesList.size(); i++) {
            if (devicesList.get(i).getAddress().equals(devices.getAddress()))
                return i;
        }
        return -1;
    }

    public void stopScanDevices() {
        if (mBlueAdapter != null)
            mBlueAdapter.cancelDiscovery();
    }

    public List<BluetoothDevices> getBluetoothDevices() {
        return devicesList;
    }

    /**
     * Also ends the running scan round, so no next round is asked for. Exceptions such as
     * unregistering twice are caught and only printed.
     */
    public void unRegister(Context context) {
        handler.removeCallbacksAndMessages(null);
        stopScanDevices();
        try {

            context.unregisterReceiver(receiverDevices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
