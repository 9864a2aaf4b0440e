/*
 * Plain holder for one row of device data: name, hardware address, a signal intensity value, an
 * RSSI and a star flag, plus adType and typel with their own setters.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model;

public class DeviceRecyclerView {
    String deviceName;
    String Macaddress;
    int signalIntensity;
    int rssi;
    boolean star;
    double adType;

    public float getTypel() {
        return typel;
    }

    public void setTypel(float typel) {
        this.typel = typel;
    }

    float typel;

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public double getAdType() {
        return adType;
    }

    public void setAdType(double adType) {
        this.adType = adType;
    }

    /**
     * Leaves the strings null and every number and the star flag at zero or false.
     */
    public DeviceRecyclerView() {
    }

    /**
     * The only way to set rssi, since it has a getter but no setter; star, adType and typel stay
     * at their defaults here.
     */
    public DeviceRecyclerView(String deviceName, String macaddress, int signalIntensity, int rssi) {
        this.deviceName = deviceName;
        Macaddress = macaddress;
        this.signalIntensity = signalIntensity;
        this.rssi = rssi;
    }

    public String getdeviceName() {
        return deviceName;
    }

    public void setdeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacaddress() {
        return Macaddress;
    }

    public void setMacaddress(String macaddress) {
        Macaddress = macaddress;
    }

    public int getSignalIntensity() {
        return signalIntensity;
    }

    public void setSignalIntensity(int signalIntensity) {
        this.signalIntensity = signalIntensity;
    }

    public int getRssi() {
        return rssi;
    }
}
