/*
 * Runs the finder. BluetoothManager reports each device it finds and the end of each scan round to
 * this activity, which passes them on to the scanner list and, only while they are visible, to the
 * radar and detail fragments. The fragments call back here to start the next round, open the radar
 * or a detail, or go back. Separately, the history, intro and pair pages are views shown over the
 * fragment container one at a time, and Back closes an open page before it touches the fragment
 * back stack. Scanning starts only once fine location is granted.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.BluetoothDeviceAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.DevicesAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.HistoryDevicesAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.SectionsPagerAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments.FragmentDetail;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments.FragmentDetector;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments.FragmentScanner;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothModel;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.BluetoothManager;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.CommonUtils;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.HistoryUtils;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: scans round after round and lists the devices found; opens the radar, the detail
 * of a device, the history of found devices, the intro pages, the pair list and the other screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, BluetoothManager.ICallback,
        FragmentScanner.ICallback, DevicesAdapter.ICallback, FragmentDetail.ICallback, HistoryDevicesAdapter.ICallback {
    /**
     * Created once in onCreate and handed to the scanner and radar fragments, so they all drive
     * the same scan.
     */
    BluetoothManager manager;
    FragmentScanner fragmentScanner;
    FragmentDetector fragmentDetector;
    /**
     * Stays null until the first item click. Each later click replaces it with a new fragment.
     */
    FragmentDetail fragmentDetail;
    RecyclerView rvHistory, rvPair;
    ViewPager vpIntro;
    /**
     * Loaded when the history page opens. deleteDevice edits this same list, and it is only called
     * from the adapter built alongside it.
     */
    List<BluetoothDevices> historyList;
    HistoryDevicesAdapter historyAdapter;
    /**
     * The history, intro or pair page shown over the finder, or null.
     */
    View page;

    /**
     * Redraws the pair list when the system reports a bond change, so each row shows the real state.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pair list has no adapter until the pair page is first opened, so early bond
            // broadcasts are ignored.
            if (rvPair.getAdapter() != null) rvPair.getAdapter().notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments get their manager, callbacks and device from this activity when it makes
        // them, and none of that is saved; so a rebuilt activity makes them anew, rather than have
        // the system restore them without it.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        rvHistory = findViewById(R.id.rv_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvPair = findViewById(R.id.rv_pair);
        rvPair.setLayoutManager(new LinearLayoutManager(this));
        vpIntro = findViewById(R.id.vp_intro);
        vpIntro.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        // These five buttons all route to onClick.
        for (int id : new int[]{R.id.bt_info, R.id.bt_signal, R.id.bt_history, R.id.bt_intro, R.id.bt_pair}) {
            findViewById(id).setOnClickListener(this);
        }

        manager = new BluetoothManager(this);
        // The callback is set before any scan starts, so no report is missed.
        manager.setmCallback(this);
        // This registration is paired with the unregister in onDestroy.
        registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        fragmentScanner = new FragmentScanner(this);
        fragmentScanner.setManager(manager, this);
        fragmentScanner.setCallback(this);
        // The scanner is added without a back-stack entry. Radar and detail later replace it with
        // one, so Back returns to it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentScanner).commit();

        // Without fine location, the permission result decides whether the first scan starts.
        if (PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            manager.scanAllDevices();
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever requested, so the first result decides. An empty result, as
        // from a cancelled dialog, starts no scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            manager.scanAllDevices();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_info:
                startActivity(new Intent(this, BluetoothInfoActivity.class));
                break;
            case R.id.bt_signal:
                startActivity(new Intent(this, BluetoothStrengthScanDeviceActivity.class));
                break;
            case R.id.bt_history:
                // Reloaded on each open so that saved and deleted entries show.
                historyList = HistoryUtils.getInstance(this).getHistoryList();
                historyAdapter = new HistoryDevicesAdapter(this, historyList);
                historyAdapter.setCallback(this);
                rvHistory.setAdapter(historyAdapter);
                showPage(rvHistory);
                break;
            case R.id.bt_intro:
                showPage(vpIntro);
                break;
            case R.id.bt_pair:
                List<BluetoothModel> models = new ArrayList<>();
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    // A bonded device with no BluetoothClass falls back to UNCATEGORIZED. A
                    // throwaway BluetoothDevices is built only for its class-to-icon mapping.
                    int type = device.getBluetoothClass() != null
                            ? device.getBluetoothClass().getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED;
                    int icon = new BluetoothDevices(null, null, 0, type).getImage();
                    models.add(new BluetoothModel(device.getName(), device.getAddress(), icon, device,
                            device.getBondState(), device.getUuids()));
                }
                rvPair.setAdapter(new BluetoothDeviceAdapter(this, models));
                showPage(rvPair);
                break;
        }
    }

    private void showPage(View view) {
        // The current page is hidden first, so at most one page shows. A null argument just hides
        // it.
        if (page != null) page.setVisibility(View.GONE);
        page = view;
        if (page != null) page.setVisibility(View.VISIBLE);
    }

    private void showFragment(Fragment fragment) {
        // Each fragment gets its own back-stack entry, so Back pops it and shows the fragment
        // beneath.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // An open page is closed first. Only with no page open does Back pop a fragment or leave.
        if (page != null) {
            showPage(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void updateList(BluetoothDevices bluetoothDevice) {
        fragmentScanner.updateList(bluetoothDevice);
        // The detail follows a device only while it is visible, so a popped detail is not updated.
        if (fragmentDetail != null && fragmentDetail.isVisible()) fragmentDetail.updateDevice(bluetoothDevice);
    }

    @Override
    public void onScanDone() {
        // The scanner always hears of the round's end. The other fragments hear only while
        // visible.
        fragmentScanner.scanDone();
        if (fragmentDetector != null && fragmentDetector.isVisible()) fragmentDetector.scanDone();
        if (fragmentDetail != null && fragmentDetail.isVisible()) fragmentDetail.scanDone();
    }

    @Override
    public void continueScan() {
        // A fragment asks for the next round here once it has handled the end of the last one.
        manager.scanAllDevices();
    }

    @Override
    public void onDetector() {
        // A new radar is built on each open, sharing the same manager.
        fragmentDetector = new FragmentDetector(manager);
        fragmentDetector.setCallback(this);
        showFragment(fragmentDetector);
    }

    @Override
    public void onClickItem(BluetoothDevices device) {
        // The click may come from the history page, so that page is closed before the detail
        // opens.
        showPage(null);
        fragmentDetail = new FragmentDetail(this);
        fragmentDetail.initDevice(device);
        fragmentDetail.setCallback(this);
        showFragment(fragmentDetail);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void deleteDevice(BluetoothDevices device) {
        // The device is dropped from storage and from the shown list before the adapter redraws.
        HistoryUtils.getInstance(this).deleteDevice(device);
        historyList.remove(device);
        historyAdapter.updateList(historyList);
    }

    @Override
    public void shareLocation(BluetoothDevices device) {
        CommonUtils.shareLocation(this, device.getLongitude(), device.getLatitude());
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone, so a destroyed launcher leaves no
        // receiver behind.
        manager.unRegister(this);
        unregisterReceiver(bondReceiver);
        super.onDestroy();
    }
}
