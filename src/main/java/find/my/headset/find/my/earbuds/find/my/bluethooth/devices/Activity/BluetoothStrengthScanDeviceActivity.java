/*
 * Measures the Bluetooth signal strength of nearby and connected devices and lists them, strongest
 * first, as rows with a band from 1 to 5. A search starts in updateDevices and draws on three
 * sources. The first is classic discovery broadcasts, handled in the receiver. The second is GATT
 * RSSI reads of devices connected on audio profiles. The third is GATT RSSI reads of devices
 * already connected over GATT. All three append to the shared devicelist, keeping one row per
 * device name. The search runs for as long as its CountDownTimer is set; onFinish stops discovery,
 * closes the search's GATT clients, then sorts and shows the rows. The screen also hosts a banner
 * ad and the options-menu actions.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.SignalStregthAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Epic_const;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.DeviceRecyclerView;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.PrefManager;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Privacy_Policy_activity;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BluetoothStrengthScanDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Rows of the current search, filled by the receiver and by GATT reads, with at most one row
     * per device name; updateDevices empties it at the start of each search.
     */
    public ArrayList<DeviceRecyclerView> devicelist;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public BluetoothAdapter BTAdapter;
    public LottieAnimationView animationUpdate;
    /**
     * Devices found connected over GATT or GATT_SERVER, rebuilt on each readConnectedDevicesGatt
     * call.
     */
    public ArrayList<BluetoothDevice> listConnectedDevicesGatt;
    /**
     * Devices that the A2DP, HEADSET and HEALTH profile proxies report as connected or connecting;
     * readConnectedDevicesAudio opens a GATT client for each entry.
     */
    public ArrayList<BluetoothDevice> listConnectedDevicesAudio;
    /**
     * Every GATT client that a search opens; they are closed when the search ends or the screen goes.
     */
    private final ArrayList<BluetoothGatt> gattClients = new ArrayList<>();
    /**
     * Holds the running search's timer and is non-null only from updateDevices until onFinish,
     * which is how onDestroy tells that a search is still in progress.
     */
    private   CountDownTimer countDownTimer=null;
    /**
     * Default shared preferences, read for the search length under "opcionTiempoBusqueda".
     */
    private SharedPreferences preferences;
    /**
     * Replaced by every SetBtAdapter call; addRowOnMainThread notifies whichever instance is
     * current.
     */
    SignalStregthAdapter signalStregthAdapter;
    PrefManager prefManager ;
    /**
     * Container for the banner ad; it starts hidden and is shown the first time SetBtAdapter sees
     * at least one row.
     */
    RelativeLayout layout;
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units; for example, 1080 px at density 2.75 gives
        // 392 after the cast truncates.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onCreate (Bundle savedInstanceState){

        super.onCreate (savedInstanceState);
        // setStatusBarColor exists only from API 21, so the status bar is tinted on those versions
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }
        setContentView (R.layout.activity_bluetooth_strength);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("FindMyheadsetopenBluetoothStrengthscreenid", 12345);
        // Logs one analytics event with a fixed id each time this screen is created.
        mFirebaseAnalytics.logEvent("FindMyheadsetopenBluetoothStrengthscreen", bundle);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar (toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setHomeButtonEnabled (true);
        getSupportActionBar ().setDisplayShowTitleEnabled (false);
        prefManager = new PrefManager(this);
         layout = findViewById(R.id.adView);
        layout.setVisibility(View.GONE);
        // The banner is built and loaded only when prefManager.getvalue() is false and
        // Epic_const.isActive_adMob is true; even then it stays invisible until the container is
        // shown.
        if(!prefManager.getvalue()&&Epic_const.isActive_adMob) {
            AdView adView = new AdView(this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // The permission answer arrives later in onRequestPermissionsResult, after onCreate has
        // returned, so BTAdapter is assigned by the time that callback calls TurnOnBluetooth.
        requestPermissions();
        BTAdapter = BluetoothAdapter.getDefaultAdapter ();
        devicelist =new ArrayList<>();
       listConnectedDevicesGatt = new ArrayList<>();
        listConnectedDevicesAudio = new ArrayList<>();
        swipeRefreshLayout = findViewById (R.id.swipeRefresh);
        recyclerView = findViewById (R.id.rvDispositivos);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager (getApplicationContext ());
        recyclerView.setLayoutManager (lManager);
        recyclerView.setItemAnimator (new DefaultItemAnimator ());
        animationUpdate= findViewById (R.id.animacionActualizar);
        animationUpdate.setOnClickListener (this);
        // A pull-to-refresh and a tap on the animation view both start a search through
        // updateDevices.
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh () {
                updateDevices ();
            }
        });
        TooltipCompat.setTooltipText (animationUpdate, "Press update");
        preferences = PreferenceManager.getDefaultSharedPreferences (this);
        Toast toast1 =
                Toast.makeText(getApplicationContext(),
                        "To start, press update", Toast.LENGTH_LONG);
        toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
        toast1.show();
        // The receiver stays registered for the whole life of the screen and is unregistered in
        // onDestroy; ACTION_FOUND broadcasts arrive only while discovery is running.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction (BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver (receiver, filter);
    }
    @Override
    public void onClick (View view) {
        // Only the animation view is registered with this listener, so any other id is ignored.
        if (view.getId () == R.id.animacionActualizar)
            updateDevices ();
    }
    /**
     * Method to know the connected audio devices
     */
    public void getConnectedDevicesAudio () {
        // Clearing first means each search starts from an empty set of audio devices.
        listConnectedDevicesAudio.clear ();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter ();
        // With Bluetooth off or absent, the user is asked to turn it on and no profile proxies are
        // requested, so this search gets no audio-profile readings.
        if (adapter == null || !adapter.isEnabled ()) {
            TurnOnBluetooth();
            return;
        }
        // Connecting devices are included along with connected ones, so a headset still setting up
        // its link is also probed.
        final int[] states = {BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING};
        // Called once for each profile requested below; every branch appends that profile's
        // devices, opens GATT clients through readConnectedDevicesAudio and then releases the
        // proxy.
        BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener () {
            public void onServiceConnected (int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    List<BluetoothDevice> devices = proxy.getDevicesMatchingConnectionStates (states);
                    listConnectedDevicesAudio.addAll (devices);
                    readConnectedDevicesAudio ();
                    adapter.closeProfileProxy (BluetoothProfile.A2DP, proxy);
                }
                else if (profile == BluetoothProfile.HEADSET) {
                    List<BluetoothDevice> devices = proxy.getDevicesMatchingConnectionStates (states);
                    listConnectedDevicesAudio.addAll (devices);
                    readConnectedDevicesAudio ();
                    adapter.closeProfileProxy (BluetoothProfile.HEADSET, proxy);
                }
                else if (profile == BluetoothProfile.HEALTH) {
                    List<BluetoothDevice> devices = proxy.getDevicesMatchingConnectionStates (states);
                    listConnectedDevicesAudio.addAll (devices);
                    readConnectedDevicesAudio ();
                    adapter.closeProfileProxy (BluetoothProfile.HEALTH, proxy);
                }
            }
            public void onServiceDisconnected (int profile) {
            }
        };
        // getProfileProxy returns at once and the listener runs later, so
        // listConnectedDevicesAudio fills up asynchronously after this method returns.
        adapter.getProfileProxy (this, mProfileListener, BluetoothProfile.A2DP);
        adapter.getProfileProxy (this, mProfileListener, BluetoothProfile.HEADSET);
        adapter.getProfileProxy (this, mProfileListener, BluetoothProfile.HEALTH);
        HashSet hs = new HashSet ();
        hs.addAll (listConnectedDevicesAudio);
        listConnectedDevicesAudio.clear ();
        listConnectedDevicesAudio.addAll (hs);
    }
    /**
     * Method to make the connection with audio devices
     */
    public void readConnectedDevicesAudio () {

            // Opens an auto-connecting GATT client for each listed device and records it in
            // gattClients, so closeGattClients can close it when the search ends. A
            // NullPointerException for one device skips only that device.
            for (int i = 0; i < listConnectedDevicesAudio.size (); i++) {
                try {
                    gattClients.add (listConnectedDevicesAudio.get(i).connectGatt (BluetoothStrengthScanDeviceActivity.this, true, new BluetoothGattCallback () {
                        @Override
                        public void onConnectionStateChange (BluetoothGatt gatt, int status, int newState) {
                            super.onConnectionStateChange (gatt, status, newState);
                            // An RSSI read is requested on every connection-state change; its
                            // answer comes back in onReadRemoteRssi below.
                            gatt.readRemoteRssi ();
                        }

                        @Override
                        public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status) {
                            super.onReadRemoteRssi (gatt, rssi, status);
                            // A failed read produces no row.
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                int k = 0;
                                String name = null, address = null;
                                // The name and address come from the GATT device itself; a null
                                // name later makes addRowOnMainThread drop the row.
                                if (listConnectedDevicesAudio.size () > 0) {
                                    name = gatt.getDevice().getName();
                                    address = gatt.getDevice().getAddress();
                                }
                                // Every reading on this path is shifted down by 62 before banding.
                                // For example, a raw -20 becomes -82 (band 2), and a raw -40
                                // becomes -102 (band 4).
                                rssi -= 62;
                                // The ladder covers every integer, so k always ends between 1 and
                                // 5. The bands are -71 and above for band 1, -72 to -87 for band
                                // 2, -88 to -97 for band 3, -98 to -111 for band 4, and -112 or
                                // lower for band 5.
                                if (rssi >= -71) {
                                    k = 1;
                                } else if (rssi < -71 && rssi >= -87) {
                                    k = 2;
                                } else if (rssi < -87 && rssi >= -97) {
                                    k = 3;
                                } else if (rssi < -97 && rssi >= -111) {
                                    k = 4;
                                } else if (rssi < -111) {
                                    k = 5;
                                }
                                // The shifted value is stored, so sorting ranks this device by the
                                // shifted reading.
                                addRowOnMainThread (name, address, k, rssi);
                                // After one successful read the client is shut, so each client
                                // yields at most one row.
                                if (gatt != null) {
                                    try{
                                        gatt.close();
                                        gatt.disconnect();
                                    }catch (Exception e){}
                                }
                            }
                        }
                    }));
                }catch (NullPointerException n){}
                    }

    }
    /**
     * Method to make the connection with any bluetooth devices
     */
    public void readConnectedDevicesGatt () {
        // Gathers devices connected as GATT clients or to a GATT server. The HashSet merges a
        // device that appears in both lists, since BluetoothDevice equality compares addresses;
        // the list order is lost in the process.
        listConnectedDevicesGatt.clear ();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService (Context.BLUETOOTH_SERVICE);
        listConnectedDevicesGatt.addAll (bluetoothManager.getConnectedDevices (BluetoothGatt.GATT));
        listConnectedDevicesGatt.addAll (bluetoothManager.getConnectedDevices (BluetoothGatt.GATT_SERVER));
        HashSet hs = new HashSet ();
        hs.addAll (listConnectedDevicesGatt);
        listConnectedDevicesGatt.clear ();
        listConnectedDevicesGatt.addAll (hs);
        for (int h = 0; h < listConnectedDevicesGatt.size (); h++) {
            try{
                // As on the audio path, each client auto-connects and is kept in gattClients so
                // the search can close it.
                gattClients.add (listConnectedDevicesGatt.get(h).connectGatt (BluetoothStrengthScanDeviceActivity.this, true, new BluetoothGattCallback () {
                    @Override
                    public void onConnectionStateChange (BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange (gatt, status, newState);
                        // Here the RSSI is read only once the link is up, and a disconnect closes
                        // the client without producing a row.
                        if (BluetoothProfile.STATE_CONNECTED == newState) {
                            gatt.readRemoteRssi ();
                        }
                        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            if (gatt != null) {
                                try{
                                    gatt.close();
                                    gatt.disconnect();
                                }catch (Exception e){}
                            }
                        }
                    }
                    @Override
                    public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status) {
                        super.onReadRemoteRssi (gatt, rssi, status);
                        // Failed reads are ignored, so a device that never answers simply has no
                        // row.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            int i = 0;
                            String name = null, address = null;
                            if (listConnectedDevicesGatt.size () > 0) {
                                name = gatt.getDevice ().getName ();
                                address = gatt.getDevice ().getAddress ();
                            }
                            // The 62 offset applies only to the classes that enProfileAudio
                            // accepts, and other devices keep the raw reading. For example, a
                            // reading of -80 stays -80 (band 2) for a non-audio device, but
                            // becomes -142 (band 5) for headphones. A device without a class keeps
                            // the raw reading.
                            if (gatt.getDevice ().getBluetoothClass () != null
                                    && enProfileAudio (gatt.getDevice ().getBluetoothClass ().getDeviceClass ()))
                                rssi -= 62;
                            // Same bands as the audio path and the discovery receiver, applied
                            // after the optional offset.
                            if (rssi >= -71) {
                                i = 1;
                            } else if (rssi < -71 && rssi >= -87) {
                                i = 2;
                            } else if (rssi < -87 && rssi >= -97) {
                                i = 3;
                            } else if (rssi < -97 && rssi >= -111) {
                                i = 4;
                            } else if (rssi < -111) {
                                i = 5;
                            }
                            // The row goes through the main thread because this callback arrives
                            // off it.
                            addRowOnMainThread (name, address, i, rssi);
                            if (gatt != null) {
                                try{
                                    gatt.close();
                                    gatt.disconnect();
                                }catch (Exception e){}
                            }
                        }
                    }
                }));
            }catch (NullPointerException e){}

        }
    }
    /**
     * Sorts rows strongest first and attaches a fresh adapter to the same list object. For
     * example, readings of -80, -50 and -65 end up as -50, -65, -80. Collections.sort is stable,
     * so equal readings keep their arrival order.
     */
    public void SetBtAdapter () {
        try{
            Collections.sort(devicelist, new Comparator<DeviceRecyclerView>() {
                @Override
                public int compare(DeviceRecyclerView device1, DeviceRecyclerView device2) {
                    if (device1.getRssi() < device2.getRssi())
                        return 1;
                    else if (device1.getRssi() > device2.getRssi()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }catch (NullPointerException n){}

        signalStregthAdapter = new SignalStregthAdapter (devicelist);
        recyclerView.setAdapter (signalStregthAdapter);
        // The ad container is only ever made visible here; nothing in this class hides it again
        // once a search has found rows.
        if (devicelist.size() > 0) {
            layout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Adds the row of a GATT read. Null and empty names never make a row, and two devices with the
     * same name show once, with the reading that arrived first. The read comes on a binder thread,
     * so the row is added on the main thread, which sorts and shows the list, and the list is told.
     */
    private void addRowOnMainThread (final String name, final String address, final int band, final int rssi) {
        runOnUiThread (new Runnable () {
            @Override
            public void run () {
                if(name != null && !name.isEmpty()){
                    if(!containsElement(name, devicelist)) {
                        devicelist.add(new DeviceRecyclerView(name, address, band, rssi));
                        // This relies on signalStregthAdapter being set, which the first
                        // SetBtAdapter call in updateDevices guarantees before any GATT read
                        // starts.
                        signalStregthAdapter.notifyDataSetChanged ();
                    }
                }
            }
        });
    }
    /**
     * Method to find out if a bluetooth device is already on the list
     */
    public boolean containsElement (String elemento, ArrayList<DeviceRecyclerView> arrayList) {
        // Performs a linear, case-sensitive name comparison. A null elemento raises a
        // NullPointerException that is caught, so the loop runs to the end and returns false.
        for (DeviceRecyclerView device : arrayList) {
            try{
                if (elemento.equals (device.getdeviceName ()))
                    return true;
            }catch (NullPointerException e){}
        }
        return false;
    }
    private void requestPermissions() {
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                1);
    }
    public void TurnOnBluetooth () {
        // The system dialog is launched only when Bluetooth is off; its answer comes back under
        // request code 0 in onActivityResult.
        if (BTAdapter.isEnabled ()==false) {
            Intent turnOn = new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult (turnOn, 0);
        }
    }
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Either way only a toast is shown; the user still has to start a search.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Toast toast1 =
                        Toast.makeText(this,
                                "Activating bluetooth, please wait...", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                toast1.show();
            }
            else {
                Toast toast1 =
                        Toast.makeText(this,
                                "You must activate the bluetooth", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                toast1.show();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        // An empty grantResults array, as happens when the request is interrupted, counts as a
        // denial, and a denial closes the screen.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    TurnOnBluetooth ();
                } else {
                    Toast toast1 =
                            Toast.makeText(this,
                                    "Approximate location permission is necessary to be able to access the scan results of bluetooth devices", Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                    toast1.show();
                    finish ();
                }
        }
    }
    public void updateDevices () {
        // A search runs only with Bluetooth on; otherwise the user is asked to enable it and
        // nothing else happens.
        if (BTAdapter.isEnabled ()) {
            // The list is cleared and a new adapter attached before any GATT client opens, so
            // addRowOnMainThread always has an adapter to notify.
            devicelist.clear();
            SetBtAdapter ();
            animationUpdate.cancelAnimation ();
            animationUpdate.setProgress (0);
            animationUpdate.setAnimation ("bluetooth.json");
            animationUpdate.setVisibility (View.VISIBLE);
            animationUpdate.playAnimation ();
            animationUpdate.setRepeatCount (LottieDrawable.INFINITE);
            Toast toast1 =
                    Toast.makeText(getApplicationContext(),
                            "Searching...",Toast.LENGTH_SHORT);
            toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
            toast1.show();
            // The value is in seconds, so the default "10" gives a 10000 ms search; a stored value
            // that is not a number makes parseInt throw NumberFormatException.
            timeSearch = Integer.parseInt (preferences.getString ("opcionTiempoBusqueda", "10"));
            // Discovery results arrive through the receiver registered in onCreate.
            BTAdapter.startDiscovery ();
            // The refresh controls stay disabled until onFinish, so a second search cannot start
            // while this timer is set.
            animationUpdate.setEnabled (false);
            recyclerView.setVisibility (View.GONE);
            swipeRefreshLayout.setRefreshing (false);
            swipeRefreshLayout.setEnabled (false);
            getConnectedDevicesAudio ();
            readConnectedDevicesGatt ();
            // The 333 ms tick does nothing; only onFinish ends the search.
            countDownTimer = new CountDownTimer (timeSearch * 1000, 333) {
                @Override
                public void onTick (long l) {
                }
                @Override
                public void onFinish () {
                    animationUpdate.setVisibility (View.GONE);
                    animationUpdate.cancelAnimation ();
                    animationUpdate.setProgress (0);
                    // Discovery stops only here, so ACTION_FOUND rows keep arriving for the whole
                    // timer. The search's GATT clients are closed with it, read or not.
                    BTAdapter.cancelDiscovery ();
                    closeGattClients ();
                    countDownTimer = null;
                    animationUpdate.setEnabled (true);
                    recyclerView.setVisibility (View.VISIBLE);
                    swipeRefreshLayout.setEnabled (true);
                    // With no rows, the animation switches to the looping "actualizar.json"
                    // prompt; otherwise it is hidden.
                    if (devicelist.size () == 0) {
                        animationUpdate.setAnimation ("actualizar.json");
                        animationUpdate.setVisibility (View.VISIBLE);
                        animationUpdate.playAnimation ();
                        animationUpdate.setRepeatCount (LottieDrawable.INFINITE);
                        Toast toast1 =
                                Toast.makeText(BluetoothStrengthScanDeviceActivity.this,
                                        "No devices found.",Toast.LENGTH_SHORT);
                        toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                        toast1.show();
                    }
                    else
                        animationUpdate.setVisibility (View.GONE);
                    // Results are sorted and handed to the list here. A GATT read that was
                    // already under way when the timer ended adds its row at the end of the list.
                    SetBtAdapter ();
                }
            }.start ();
        }
        else
            TurnOnBluetooth ();
    }
    /**
     * BroadcastReceiver to recognize the found devices
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver () {
        // For ACTION_FOUND, the broadcast's RSSI is banded with no offset. A missing RSSI extra
        // yields Short.MIN_VALUE (-32768), which lands in band 5. If reading the device throws
        // before its name is taken, devicesName stays "Unknown" and a row "Unknown" with band 0
        // and rssi -1000 is added, once per search.
        public void onReceive (Context context, Intent intent) {
       String devicesName = "Unknown";
            if (BluetoothDevice.ACTION_FOUND.equals (intent.getAction ())) {
               String devicesAddress = "Unknown";
               short rssi = -1000;
               int k = 0;
               try {
                   BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                   String name = device.getName();
                   devicesAddress = device.getAddress();
                   rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                   if(rssi >= -71){
                       k = 1;
                   }
                   else if(rssi < -71 && rssi >=-87){
                       k = 2;
                   }
                   else if(rssi < -87 && rssi >=-97){
                       k = 3;
                   } else if(rssi < -97 && rssi >=-111){
                       k = 4;
                   }else if(rssi < -111){
                       k = 5;
                   }
                   devicesName = name;
               }catch (Exception E){
                   devicesAddress = "Unknown";
               }
                // Devices whose name is null or empty make no row. Rows added here are not
                // announced to the adapter; they appear when SetBtAdapter runs at the end of the
                // search.
                if(devicesName != null && !devicesName.isEmpty()){
                    if(!containsElement(devicesName, devicelist)) {
                        devicelist.add(new DeviceRecyclerView(devicesName, devicesAddress, k, rssi));
                    }
                }
            } else  if (intent.getAction().equals (BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final int state = ((BluetoothDevice) intent.getParcelableExtra (BluetoothDevice.EXTRA_DEVICE)).getBondState ();
                if (state == BluetoothDevice.BOND_NONE) {
                    Toast toast1 =
                            Toast.makeText(BluetoothStrengthScanDeviceActivity.this,
                                    "Not paired", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                    toast1.show();
                }
                else if (state == BluetoothDevice.BOND_BONDED) {
                    Toast toast1 =
                            Toast.makeText(BluetoothStrengthScanDeviceActivity.this,
                                    "Pairing completed", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                    toast1.show();
                }
            }
        }
    };
    @Override
    public void onDestroy () {
        // The receiver field is final and always set; an exception from unregistering is swallowed
        // so the rest of the teardown still runs.
        try{
        if(receiver!=null){
        unregisterReceiver (receiver);
        }}catch (Exception e){}
        // A search that is still running (its timer is set until it ends) stops with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel ();
            BTAdapter.cancelDiscovery ();
        }
        closeGattClients ();
        super.onDestroy ();
    }

    /**
     * Closes every client opened by the current search and empties the list; it is called both
     * when the search ends and when the screen is destroyed.
     */
    private void closeGattClients () {
        for (BluetoothGatt gatt : gattClients) {
            if (gatt != null) gatt.close ();
        }
        gattClients.clear ();
    }
    Toolbar toolbar;
    /**
     * Search length in seconds, loaded from preferences at the start of each search.
     */
    private int timeSearch = 0;
    /**
     * Reads the whole "users_list.json" asset as UTF-8, sizing the buffer from available(), and
     * returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("users_list.json");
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

    private void saveData(String JSONString) {
        JSONObject json;

        try {
            json = (JSONObject) new JSONTokener(JSONString).nextValue();
            JSONObject fullNameObject = json.getJSONObject("results");
            String fname = (String)fullNameObject.get("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public static String encodeCodepoint(int codePoint) {
        char[] chars = Character.toChars(codePoint);

        StringBuilder encodedValue = new StringBuilder();
        for (char aChar : chars) {
            encodedValue.append(String.format("\\u%04X", (int) aChar));
        }

        return encodedValue.toString();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu, whose items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like the back button, and Privacy_Policy opens its activity with CLEAR_TOP.
        // contact_us opens a mail chooser and ignores a device with no mail app. rate_us and
        // share_app act only when isOnline is true and otherwise show a toast.
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.Privacy_Policy:
                Intent  intent=  new Intent(getApplicationContext(),
                        Privacy_Policy_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.contact_us:
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-studio.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                }catch (android.content.ActivityNotFoundException r)
                {}
                return true;
            case R.id.rate_us:
                if(isOnline()) {
                    intent =new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else {
                    Toast toast1 = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                    toast1.show();
                }
                return true;
            case R.id.share_app:
                if(isOnline()) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String sAux = "Hi! I'm using a great Find My Headset application. Check it out: http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, sAux);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                }
                else {
                    Toast toast1 = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
                    toast1.show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public boolean isOnline() {
        // Returns true when an active network exists and is connected or connecting; a null active
        // network yields false.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Returns true for the 17 audio/video device classes listed below and false for any other
     * class. Only the GATT path uses it, to decide whether to apply the 62 offset.
     */
    public boolean enProfileAudio (int deviceClass) {
        boolean x = false;
        switch (deviceClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                x = true;
                break;
        }
        return x;
    }
}
