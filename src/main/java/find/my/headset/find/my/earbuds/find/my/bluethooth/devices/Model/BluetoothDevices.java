/*
 * Holds one discovered Bluetooth device: its name, hardware address, signal strength and device
 * class, plus online state, timestamps and coordinates. BluetoothManager builds one of these for
 * each discovery broadcast. HistoryUtils keeps lists of them as JSON and matches entries by
 * address. getDistances turns the stored RSSI into a rough distance, and getPercent and getLevel
 * both derive their display values from that distance.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model;

import android.bluetooth.BluetoothClass;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

public class BluetoothDevices {
    private String name;

    private String address;
    private int rssi;
    private int type;
    private int image;
    private long timeOff;
    private boolean isOnline = true;
    /**
     * HistoryUtils sets this when an address is first saved, and refreshes lastTime on each later
     * save.
     */
    private long firstTime;
    private long lastTime;
    private double longitude;
    private double Latitude;
    /**
     * Distance cut-off shared by getPercent and getLevel; beyond it both report 0.
     */
    private static final double DISTANCE_MAX = 30;
    int id;
    float gst;
    boolean flag;


    /**
     * Leaves a null name as null and type at 0, unlike the four-argument constructor, which stores
     * "Unknown" for a null name.
     */
    public BluetoothDevices(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public BluetoothDevices(String name, String address, int rssi, int type) {
        this.name = name;
        if (name == null)
            this.name = "Unknown";
        this.address = address;
        this.rssi = rssi;
        this.type = type;

    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setTimeOff(long timeOff) {
        this.timeOff = timeOff;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public long getTimeOff() {
        return timeOff;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getImage() {
        // Maps the stored type to an icon resource and caches it in image; any type outside the
        // listed wearable, phone and computer constants gets the unknown icon.
        switch (getType()) {
            case BluetoothClass.Device.WEARABLE_HELMET:
            case BluetoothClass.Device.WEARABLE_GLASSES:
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
            case BluetoothClass.Device.WEARABLE_PAGER:
            case BluetoothClass.Device.WEARABLE_JACKET:
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                image = R.drawable.ic_wearable;
                break;


            case BluetoothClass.Device.PHONE_CORDLESS:
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
            case BluetoothClass.Device.PHONE_SMART:
            case BluetoothClass.Device.PHONE_CELLULAR:

            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
            case BluetoothClass.Device.PHONE_ISDN:
                image = R.drawable.ic_phone;
                break;

            case BluetoothClass.Device.COMPUTER_SERVER:
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
            case BluetoothClass.Device.COMPUTER_LAPTOP:
            case BluetoothClass.Device.COMPUTER_WEARABLE:
            case BluetoothClass.Device.COMPUTER_DESKTOP:
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:

            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:

                image = R.drawable.ic_computer;
                break;

            default:
                image = R.drawable.ic_unknown;
                break;


        }
        return image;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    // Path-loss estimate with a -69 dBm reference and exponent 2
    public double getDistances() {
        // BluetoothManager stores an RSSI of 0 when the broadcast carries none; 31 places it just
        // past DISTANCE_MAX, so percent and level both come out 0.
        if (rssi == 0)
            return 31;
        // Worked values: -69 dBm gives 10^0 = 1, -89 gives 10^1 = 10, and -99 gives about 31.6,
        // already beyond DISTANCE_MAX.
        return Math.pow(10d, ((double) -69 - rssi) / (10 * 2));
    }

    public int getPercent() {
        if (getDistances() > DISTANCE_MAX)
            return 0;
        if (getDistances() == 0)
            return 100;
        // Linear scale where each unit of distance costs 100/30 points; a distance of 10 gives
        // 66.67, which the int cast cuts to 66.
        double percent = 100 - getDistances() * (100 / DISTANCE_MAX);

        return (int) percent;


    }

    public int getLevel() {

        // Bands run (15,30] to 1, (10,15] to 2, (5,10] to 3 and (0,5] to 4; for example -89 dBm
        // gives distance 10, which lands in level 3.
        if (getDistances() > DISTANCE_MAX) return 0;
        if (getDistances() > 15) return 1;
        if (getDistances() > 10) return 2;
        if (getDistances() > 5) return 3;
        if (getDistances() > 0) return 4;
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getGst() {
        return gst;
    }

    public void setGst(float gst) {
        this.gst = gst;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }


}
