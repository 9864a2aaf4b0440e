package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model;

import android.view.View;

/**
 * One bubble of the radar: the device it stands for, its view, and the place the view moves to.
 */
public class Detector {
    private BluetoothDevices device;
    private View view;
    private int toX;
    private int toY;

    public Detector(BluetoothDevices device) {
        this.device = device;
    }

    public BluetoothDevices getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevices device) {
        this.device = device;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getToX() {
        return toX;
    }

    public void setToX(int toX) {
        this.toX = toX;
    }

    public int getToY() {
        return toY;
    }

    public void setToY(int toY) {
        this.toY = toY;
    }

    /**
     * Slides the view from where it is to (toX, toY).
     */
    public void move() {
        view.animate().x(toX).y(toY).setDuration(500).start();
    }
}
