/*
 * Lists scanned Bluetooth devices and marks those missing from the latest scan round. setManager
 * builds the adapter over the manager's device list, and onCreateView later attaches it to the
 * RecyclerView. updateList records each device reported in the current round and refreshes the
 * count and the list from the manager. scanDone marks online devices that this round did not see
 * as offline, clears the round's record and, 5 seconds later, asks callback to continue scanning.
 * The detector button forwards to callback.onDetector.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.DevicesAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.BluetoothManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentScanner extends Fragment {
    RecyclerView rcDevices;
    private View view;
    RelativeLayout rlHeader;
    private DevicesAdapter adapter;
    private Context context;
    private List<BluetoothDevices> bluetoothDevices;
    private BluetoothManager manager;
    public ICallback callback;
    TextView tvNumDevice;
    /**
     * Bound to the thread that builds the fragment; onDestroy clears everything posted on it.
     */
    private final Handler handler = new Handler();

    /**
     * The adapter uses the context passed to the constructor, so setManager must run after
     * construction and before onCreateView.
     */
    public void setManager(BluetoothManager manager, DevicesAdapter.ICallback callback) {
        this.manager = manager;
        adapter = new DevicesAdapter(context, manager.getBluetoothDevices());
        adapter.setCallback(callback);
    }

    public FragmentScanner(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scaner, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rcDevices = view.findViewById(R.id.rc_devices);
        rlHeader = view.findViewById(R.id.rl_header);
        tvNumDevice = view.findViewById(R.id.tv_num_device);

        // Holds only the devices reported in the current scan round; updateList must not run
        // before this list exists.
        bluetoothDevices = new ArrayList<>();
        rcDevices.setLayoutManager(new LinearLayoutManager(context));

        rcDevices.setAdapter(adapter);
        view.findViewById(R.id.bt_detector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDetector();
            }
        });
    }


    public void setCallback(ICallback c) {
        callback = c;
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, including a queued
        // continueScan.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public interface ICallback {
        void onDetector();

        void continueScan();
    }

    public void updateList(BluetoothDevices device) {
        bluetoothDevices.add(device);
        // The count shows the manager's whole list, not only this round's devices.
        int i = manager.getBluetoothDevices().size();
        tvNumDevice.setText(i + " Devices found");
        adapter.updateList(manager.getBluetoothDevices());
    }

    public void scanDone() {
        for (int i = 0; i < manager.getBluetoothDevices().size(); i++) {
            BluetoothDevices devices = manager.getBluetoothDevices().get(i);
            // Example: the manager holds A, B and C and this round saw A and C. An online B goes
            // offline with timeOff set to now and rssi 0; if B was already offline, its earlier
            // timeOff is kept.
            if (!isFound(devices)) {
                if (devices.isOnline()) {
                    devices.setOnline(false);
                    devices.setTimeOff(System.currentTimeMillis());
                    devices.setRssi(0);
                }
            }
        }
        adapter.updateList(manager.getBluetoothDevices());
        // Cleared after the marking so the next round starts empty.
        bluetoothDevices.clear();
        // The next scan is asked for 5 seconds later, unless the fragment is destroyed first;
        // callback must be set first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.continueScan();
            }
        }, 5000);
    }

    public String loadJSONFromAsset() {
        String json = null;
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("users_list.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    private void saveData(String s) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(s).nextValue();
            JSONObject results = jsonObject.getJSONObject("results");
            String name = (String) results.get("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String encodeCodepoint(int codepoint)
    {
        char[] chars = Character.toChars(codepoint);
        StringBuilder sb = new StringBuilder();
        for (char ch : chars)
            sb.append(String.format("\\u%04X", (int) ch));
        return sb.toString();
    }

    /**
     * Matches by address against the current round's devices.
     */
    private boolean isFound(BluetoothDevices device) {
        for (BluetoothDevices item : bluetoothDevices) {
            if (item.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public void hideView() {

    }

    public void showView() {

    }
}
