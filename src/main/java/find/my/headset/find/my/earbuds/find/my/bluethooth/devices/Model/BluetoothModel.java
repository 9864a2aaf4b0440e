/*
 * Pairs a device's display name, hardware address, icon resource, bond state and service UUIDs
 * with the platform BluetoothDevice object they describe; the constructor sets them all, and
 * setters can replace each one.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.io.Serializable;

public class BluetoothModel implements Serializable {
    String bluetoothName;
    String bluetoothDeviceMAC;
    int deviceIcon;
    /**
     * Marked transient, as is UUID, so Java serialization skips both and they come back null after
     * deserialization; the name, address, icon, bond state and the other plain fields are kept.
     */
    transient BluetoothDevice bluetoothDevice;
    int bondState;
     transient ParcelUuid[] UUID;
    float ght;
    boolean flag;
    double add;
    /**
     * Stores the given arguments as they are, including null ones; ght, flag and add keep their
     * defaults of 0, false and 0.0 until set.
     */
    public BluetoothModel(String bluetoothName, String bluetoothDeviceMAC, int deviceIcon, BluetoothDevice bluetoothDevice, int bondState, ParcelUuid[] UUID) {
        this.bluetoothName = bluetoothName;
        this.bluetoothDeviceMAC = bluetoothDeviceMAC;
        this.deviceIcon = deviceIcon;
        this.bluetoothDevice = bluetoothDevice;
        this.bondState = bondState;
        this.UUID = UUID;
    }

    public ParcelUuid[] getUUID() {
        return UUID;
    }

    public void setUUID(ParcelUuid[] UUID) {
        this.UUID = UUID;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }


    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothDeviceMAC() {
        return bluetoothDeviceMAC;
    }

    public void setBluetoothDeviceMAC(String bluetoothDeviceMAC) {
        this.bluetoothDeviceMAC = bluetoothDeviceMAC;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public float getGht() {
        return ght;
    }

    public void setGht(float ght) {
        this.ght = ght;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public double getAdd() {
        return add;
    }

    public void setAdd(double add) {
        this.add = add;
    }


}
