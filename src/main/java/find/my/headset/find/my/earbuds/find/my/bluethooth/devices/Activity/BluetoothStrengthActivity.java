package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

/**
 * Signal detail of one row of the signal list: the name, MAC, RSSI and signal band that
 * SignalStregthAdapter sends as extras.
 */
public class BluetoothStrengthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_detail);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txtNombreDispositivo)).setText("Device: " + extras.getString("dispositivo"));
        ((TextView) findViewById(R.id.txtDireccionMac)).setText("MAC: " + extras.getString("mac"));
        ((TextView) findViewById(R.id.txtRssi)).setText("RSSI: " + extras.getString("rssi"));
        ((TextView) findViewById(R.id.txtIntensidadSignal)).setText("Signal strength: " + extras.getString("signal"));
    }
}
