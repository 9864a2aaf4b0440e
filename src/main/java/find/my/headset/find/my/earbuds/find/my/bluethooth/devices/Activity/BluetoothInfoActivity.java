/*
 * Shows the phone's own Bluetooth adapter details on one screen: name, address, on/off state,
 * discovery flag, scan mode, the service UUIDs the adapter reports and the profile names those
 * UUIDs match. onCreate fills a lookup table of 16-bit Bluetooth UUIDs and binds the text views.
 * It then asks the adapter to turn on and either reads the info at once or waits for a
 * state-change broadcast to do so. getBluetoothDeviceInfo writes the plain values directly and
 * passes each UUID to setProfile, which reads the table that setUUIDHashMap filled. A toolbar menu
 * offers back navigation, a store rating link, sharing, an email chooser and a privacy screen; the
 * rating and sharing items are gated by isOnline.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Privacy_Policy_activity;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BluetoothInfoActivity extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Maps the four uppercase hex digits of a Bluetooth short UUID to a readable profile or
     * service name. It is filled once in onCreate and only read afterwards, by setProfile.
     */
    private final HashMap<String, String> uuidMapList = new HashMap<>();

    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null on hardware without Bluetooth; getBluetoothDeviceInfo looks the adapter up again if it
     * is still null when called.
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * The UUID and profile views are appended to, one line per entry, so any text already in them
     * is kept above the new lines; the other views are overwritten.
     */
    TextView txtUUIDList, txtState, txtName, txtAddress, txtProfileSupported, txtDiscovering, txtScanMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, and the color takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }

        // The layout must be set before the findViewById calls below, since each lookup searches
        // this content view.
        setContentView(R.layout.activity_my_bluetooth_info);

        // Logs one analytics event every time onCreate runs, which includes a recreation after a
        // configuration change.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("FindMyheadsetopenBluetoothInfoscreenid", 3);
        mFirebaseAnalytics.logEvent("FindMyheadsetopenBluetoothInfoscreen", bundle);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, which
        // leads to finishing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // enable() only starts switching Bluetooth on and returns at once, so isEnabled() below
        // can still be false on this first pass. In that case the info is read once the adapter
        // is on. A phone without Bluetooth has no adapter and its fields stay empty.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) mBluetoothAdapter.enable();

        txtState = findViewById(R.id.txtState);

        txtUUIDList = findViewById(R.id.txtUUIDList);

        txtName = findViewById(R.id.txtName);

        txtAddress = findViewById(R.id.txtAddress);

        txtDiscovering = findViewById(R.id.txtDiscovering);

        txtScanMode = findViewById(R.id.txtScanMode);

        txtProfileSupported = findViewById(R.id.txtProfileSupported);

        // The table must be filled before getBluetoothDeviceInfo runs, because setProfile looks
        // each UUID up in it; the views are bound first for the same reason.
        setUUIDHashMap();
        // Reads immediately when the adapter is already on; otherwise the read is deferred to
        // stateReceiver, and onDestroy copes with either path.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            getBluetoothDeviceInfo();
        } else {
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }

    }

    /**
     * Reads the info once the adapter that onCreate found off is on.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intermediate broadcasts such as turning on carry other EXTRA_STATE values and are
            // ignored, and a missing extra reads as ERROR. Unregistering before reading means the
            // info loads only once.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                unregisterReceiver(this);
                getBluetoothDeviceInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is registered only on the deferred path and may already have unregistered
        // itself after STATE_ON. Unregistering a receiver that is not registered throws
        // IllegalArgumentException, which is ignored here so super.onDestroy is always reached.
        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException notRegistered) {
        }
        super.onDestroy();
    }

    /**
     * Fills every info view from the adapter's current state and then appends the reported UUIDs
     * and their matching profile names. It is called from onCreate or from stateReceiver once the
     * adapter is on.
     */
    public void getBluetoothDeviceInfo() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        String deviceName = mBluetoothAdapter.getName();
        String deviceHardwareAddress = mBluetoothAdapter.getAddress(); // MAC address

        // The raw scan-mode constant is turned into text by getScanModeName, which yields an empty
        // string for any mode it does not list.
        int mode = mBluetoothAdapter.getScanMode();

        boolean isDiscovering = mBluetoothAdapter.isDiscovering();
        boolean isEnable = mBluetoothAdapter.isEnabled();

        txtName.setText(deviceName);
        txtAddress.setText(deviceHardwareAddress);
        // Booleans are shown as fixed words: "True"/"False" for discovery and "On"/"Off" for the
        // adapter state.
        txtDiscovering.setText(isDiscovering ? "True" : "False");
        txtState.setText(isEnable ? "On" : "Off");
        txtScanMode.setText(getScanModeName(mode));

        Method getUuidsMethod = null;
        try {
            // getUuids is hidden, so it is called through reflection
            getUuidsMethod = BluetoothAdapter.class.getDeclaredMethod("getUuids", null);
            // Invoked on this adapter instance with no arguments; the returned object is expected
            // to be a ParcelUuid array and is cast to one.
            Object result = getUuidsMethod.invoke(mBluetoothAdapter, null);
            Objects.requireNonNull(result);
            ParcelUuid[] uuids = (ParcelUuid[]) result;

            // Each UUID adds one line in lowercase string form, for example
            // "0000110b-0000-1000-8000-00805f9b34fb", and is then passed to setProfile, which may
            // add one profile line.
            for (ParcelUuid uuid : uuids) {
                txtUUIDList.setText(txtUUIDList.getText().toString() + "\n" + uuid.getUuid().toString());
                setProfile(uuid.getUuid().toString());
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes characters 4 to 7 of the UUID string, the 16-bit short form inside the Bluetooth base
     * UUID, upper-cases them and looks them up. For "0000110b-0000-1000-8000-00805f9b34fb" the key
     * is "110B", which appends "A2DP - SNK"; a key not in the table adds nothing. The upper-casing
     * matters because UUID strings are lowercase while the table keys are uppercase.
     */
    public void setProfile(String uuid) {

        if (uuid.substring(4, 8).toUpperCase() != null) {
            String profile = uuid.substring(4, 8).toUpperCase();

            if (uuidMapList.containsKey(profile)) {
                txtProfileSupported.setText(txtProfileSupported.getText().toString() + "\n" + uuidMapList.get(profile));
            }
        }
    }

    /**
     * Keys are four uppercase hex digits to match setProfile's lookup. Some names repeat under
     * different keys, so two different UUIDs can add the same profile line.
     */
    private void setUUIDHashMap() {
        uuidMapList.put("1101", "Serial Port(SPP)");
        uuidMapList.put("1102", "LAN Access");
        uuidMapList.put("1103", "Dial-up Networking(DUN)");
        uuidMapList.put("1104", "SYNC - IrMC");
        uuidMapList.put("1105", "OPP");
        uuidMapList.put("1106", "FTP");
        uuidMapList.put("1107", "SYNC - IrMC Command");
        uuidMapList.put("1108", "HSP");
        uuidMapList.put("1109", "Cordless Telephony(CTP)");
        uuidMapList.put("110A", "A2DP - SRC");
        uuidMapList.put("110B", "A2DP - SNK");
        uuidMapList.put("110C", "AVRCP - TG");
        uuidMapList.put("110D", "A2DP");
        uuidMapList.put("110E", "AVRCP");
        uuidMapList.put("110F", "AVRCP - CT");
        uuidMapList.put("1110", "Intercom Profile(ICP)");
        uuidMapList.put("1111", "FAX");
        uuidMapList.put("1112", "HSP");
        uuidMapList.put("1113", "WAP");
        uuidMapList.put("1114", "WAP_CLIENT");
        uuidMapList.put("1115", "Personal Area Networking(PAN) - PANU");
        uuidMapList.put("1116", "Personal Area Networking(PAN) - NAP");
        uuidMapList.put("1117", "Personal Area Networking(PAN) - GN");
        uuidMapList.put("1118", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1119", "Basic Printing(BPP) - Reference");
        uuidMapList.put("111A", "Basic Imaging(BIP)");
        uuidMapList.put("111B", "Basic Imaging(BIP) - Imaging Responder");
        uuidMapList.put("111C", "Basic Imaging(BIP) - Imaging Automotive Archive");
        uuidMapList.put("111D", "Basic Imaging(BIP) - Imaging Referenced Objects");
        uuidMapList.put("111E", "HFP");
        uuidMapList.put("111F", "HFP - Audio Gateway");
        uuidMapList.put("1120", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1121", "Basic Printing(BPP) - Reflected UI");
        uuidMapList.put("1122", "Basic Printing(BPP)");
        uuidMapList.put("1123", "Basic Printing(BPP)- Printing Status");
        uuidMapList.put("1124", "HID");
        uuidMapList.put("1125", "HCRP");
        uuidMapList.put("1126", "HCRP - Print");
        uuidMapList.put("1127", "HCRP - Scan");
        uuidMapList.put("1128", "Common ISDN Access(CIP)");
        uuidMapList.put("112D", "SAP");
        uuidMapList.put("112E", "Phonebook Access(PBAP) - PCE");
        uuidMapList.put("112F", "Phonebook Access(PBAP) - PSE");
        uuidMapList.put("1130", "Phonebook Access(PBAP)");
        uuidMapList.put("1131", "HSP - HS");
        uuidMapList.put("1132", "Message Access(MAP) - Server");
        uuidMapList.put("1133", "Message Access(MAP) - Notification");
        uuidMapList.put("1134", "Message Access(MAP)");
        uuidMapList.put("1135", "GNSS");
        uuidMapList.put("1136", "GNSS - Server");
        uuidMapList.put("1137", "3D Synchronization(3DSP) - Display");
        uuidMapList.put("1138", "3D Synchronization(3DSP) - Glasses");
        uuidMapList.put("1139", "3D Synchronization(3DSP) - Sync ");
        uuidMapList.put("113A", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113B", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113C", "Calendar, Task, and Notes(CTN) - Access");
        uuidMapList.put("113D", "Calendar, Task, and Notes(CTN) - Notification");
        uuidMapList.put("113E", "Calendar, Task, and Notes(CTN)");
        uuidMapList.put("1200", "Device Identification(DID)");
        uuidMapList.put("1201", "Generic Networking");
        uuidMapList.put("1202", "Generic FileTransfer");
        uuidMapList.put("1203", "Generic Audio");
        uuidMapList.put("1204", "Generic Telephony");
        uuidMapList.put("1205", "ESDP");
        uuidMapList.put("1206", "ESDP");
        uuidMapList.put("1300", "ESDP");
        uuidMapList.put("1301", "ESDP");
        uuidMapList.put("1302", "ESDP");
        uuidMapList.put("1303", "Video Distribution(VDP) - SRC");
        uuidMapList.put("1304", "Video Distribution(VDP) - SNK");
        uuidMapList.put("1305", "Video Distribution(VDP)");
        uuidMapList.put("1400", "Health Device(HDP)");
        uuidMapList.put("1401", "Health Device(HDP) - SRC");
        uuidMapList.put("1402", "Health Device(HDP) - SNK");
        uuidMapList.put("1800", "Generic Access");
        uuidMapList.put("1801", "Generic Attribute");
        uuidMapList.put("1802", "Immediate Alert");
        uuidMapList.put("1803", "Link Loss");
        uuidMapList.put("1804", "Tx Power");
        uuidMapList.put("1805", "Current Time Service");
        uuidMapList.put("1806", "Reference Time Update Service");
        uuidMapList.put("1807", "Next DST Change Service");
        uuidMapList.put("1808", "Glucose");
        uuidMapList.put("1809", "Health Thermometer");
        uuidMapList.put("180A", "Device Information");
        uuidMapList.put("180D", "Heart Rate");
        uuidMapList.put("180E", "Phone Alert Status Service");
        uuidMapList.put("180F", "Battery Service");
        uuidMapList.put("1810", "Blood Pressure");
        uuidMapList.put("1811", "Alert Notification Service");
        uuidMapList.put("1812", "GATT - HID");
        uuidMapList.put("1813", "Scan Parameters");
        uuidMapList.put("1814", "Running Speed and Cadence");
        uuidMapList.put("1815", "Automation IO");
        uuidMapList.put("1816", "Cycling Speed and Cadence");
        uuidMapList.put("1818", "Cycling Power");
        uuidMapList.put("1819", "Location and Navigation");
        uuidMapList.put("181A", "Environmental Sensing");
        uuidMapList.put("181B", "Body Composition");
        uuidMapList.put("181C", "User Data");
        uuidMapList.put("181D", "Weight Scale");
        uuidMapList.put("181E", "Bond Management Service");
        uuidMapList.put("181F", "Continuous Glucose Monitoring");
        uuidMapList.put("1820", "Internet Protocol Support Service");
        uuidMapList.put("1821", "Indoor Positioning");
        uuidMapList.put("1822", "Pulse Oximeter Service");
        uuidMapList.put("1823", "HTTP Proxy");
        uuidMapList.put("1824", "Transport Discovery");
        uuidMapList.put("1825", "Object Transfer Service");
        uuidMapList.put("1826", "Fitness Machine");
        uuidMapList.put("1827", "Mesh Provisioning Service");
        uuidMapList.put("1828", "Mesh Proxy Service");
        uuidMapList.put("1829", "Reconnection Configuration");
        uuidMapList.put("183A", "Insulin Delivery");
    }

    /**
     * Parses the response and reads the name string inside its top-level "results" object. JSON
     * errors, such as a missing key, are printed and swallowed.
     */
    private void saveData(String response) {
        try {
            JSONObject object = (JSONObject) new JSONTokener(response).nextValue();
            String name = (String) object.getJSONObject("results").get("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and returns
     * null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        try {
            InputStream is = getAssets().open("users_list.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeCodepoint(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        StringBuilder builder = new StringBuilder();
        for (char c : chars) {
            builder.append(String.format("\\u%04X", (int) c));
        }
        return builder.toString();
    }

    /**
     * Also called directly by the Up handler, so both the toolbar arrow and the system back key
     * end this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show in the toolbar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Opens the app's store page with a VIEW intent; NEW_TASK lets the target start from
            // this context. When offline, a centered toast is shown instead and the item still
            // counts as handled.
            case R.id.rate_us:
                if (isOnline()) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://play.google.com/store/apps/details?id=" +
                                    getApplicationContext().getPackageName()));
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            // Sends share text with the store address through a chooser, so the user picks the
            // target app. The same offline toast applies as for rating.
            case R.id.share_app:
                if (isOnline()) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Find My Headset application. Check it out: http://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sendIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.contact_us:
                // The message/rfc822 type limits the chooser to mail apps, and the subject and
                // body are left empty for the user to fill in.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");

                // If no activity can handle the chooser, the exception is swallowed and the item
                // is still reported as handled.
                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    return true;
                }
                return true;
            case R.id.Privacy_Policy:
                // CLEAR_TOP reuses an existing privacy screen in this task, finishing any
                // activities above it instead of stacking a second copy.
                Intent intent_privacy = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                intent_privacy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_privacy);
                return true;
            default:
                break;
        }

        // Ids not matched above go to the default AppCompat handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts a network that is still connecting as online. getActiveNetworkInfo returns null when
     * there is no default network, which yields false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Maps the three adapter scan-mode constants to their names. Any other value leaves the
     * initial empty string, so the scan-mode view shows nothing.
     */
    public String getScanModeName(int mode) {
        String scanMode = "";

        switch (mode) {
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                scanMode = "CONNECTABLE_DISCOVERABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                scanMode = "CONNECTABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_NONE:
                scanMode = "NONE";
                break;
        }

        return scanMode;
    }
}
