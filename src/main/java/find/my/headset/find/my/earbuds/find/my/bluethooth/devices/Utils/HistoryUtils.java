/*
 * Keeps a history of seen devices as one Gson JSON array under a single key in private
 * SharedPreferences. Every change reads the whole list, edits it in memory and writes it all back.
 * Entries are matched by address, and new ones go first. getInstance hands out one shared object
 * and records the context that all later calls use.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HistoryUtils {
    private static HistoryUtils instance;
    /**
     * Static and replaced on every getInstance call, so each method uses the context passed last;
     * calling any method before getInstance fails on a null context.
     */
    private static Context context;

    private static final String HISTORY_LIST = "HISTORY_LIST";
    private static final String HISTORY_KEY = "HISTORY_KEY";

    private HistoryUtils() {

    }

    public static HistoryUtils getInstance(Context c) {
        if (instance == null)
            instance = new HistoryUtils();
        context = c;
        return instance;
    }

    /**
     * A new address is stamped with a first and last time and put at index 0; a known one only
     * gets lastTime updated and keeps its other stored fields. Any exception, including a read or
     * parse failure, is swallowed.
     */
    public void saveHistoryDevice(BluetoothDevices device) {
        try {
            List<BluetoothDevices> list = getHistoryList();
            int pos = findDevicePosition(device, list);
            if (pos == -1) {
                device.setFirstTime(System.currentTimeMillis());
                device.setLastTime(System.currentTimeMillis());

                list.add(0, device);
            } else
                list.get(pos).setLastTime(System.currentTimeMillis());

            saveHistoryList(list);

        } catch (Exception ignored) {

        }
    }

    private void saveHistoryList(List<BluetoothDevices> list) {
        SharedPreferences prefs = context.getSharedPreferences(HISTORY_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        editor.putString(HISTORY_KEY, gson.toJson(list));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getHistoryList already sees the new list.
        editor.apply();
    }

    private int findDevicePosition(BluetoothDevices blueDevice, List<BluetoothDevices> list) {
        BluetoothDevices device;
        for (int i = 0; i < list.size(); i++) {
            device = list.get(i);
            if (device.getAddress().equals(blueDevice.getAddress()))
                return i;
        }
        return -1;
    }

    public List<BluetoothDevices> getHistoryList() {
        SharedPreferences prefs = context.getSharedPreferences(HISTORY_LIST, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // With no stored value, the method returns an empty, writable list.
        String json = prefs.getString(HISTORY_KEY, "");
        if (json.isEmpty())
            return new ArrayList<BluetoothDevices>();
        else {
            Type type = new TypeToken<List<BluetoothDevices>>() {
            }.getType();
            return gson.fromJson(json, type);

        }

    }

    /**
     * Removes only the first entry with the same address, and rewrites the list even when none
     * matched.
     */
    public void deleteDevice(BluetoothDevices device) {

        List<BluetoothDevices> list = getHistoryList();
        BluetoothDevices blueDevice;
        for (int i = 0; i < list.size(); i++) {
            blueDevice = list.get(i);
            if (device.getAddress().equals(blueDevice.getAddress())) {
                list.remove(blueDevice);
                break;
            }
        }
        saveHistoryList(list);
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
}
