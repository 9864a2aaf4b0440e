/*
 * Lists scanned devices with name, MAC, RSSI and a signal-intensity code from 0 to 5, mapped to a
 * label and icon. The context comes from the parent in onCreateViewHolder and is then shared by
 * every bind and click. Tapping a row packs the device's name, MAC, RSSI text and signal label
 * into extras and starts BluetoothStrengthActivity.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Activity.BluetoothStrengthActivity;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.DeviceRecyclerView;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SignalStregthAdapter extends RecyclerView.Adapter<SignalStregthAdapter.DevicesViewHolder> {

    /**
     * The caller's list, held by reference; it must be non-null because getItemCount reads its
     * size directly.
     */
    public ArrayList<DeviceRecyclerView> listDeviceNames;
    /**
     * Stays null until the first onCreateViewHolder, so binds and clicks rely on holders having
     * been created first.
     */
    Context context;

    public SignalStregthAdapter(ArrayList<DeviceRecyclerView> deviceRecyclerViewArrayList) {
        listDeviceNames = deviceRecyclerViewArrayList;
    }


    @Override
    public SignalStregthAdapter.DevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispositivo_recycler_view, parent, false);
        return new SignalStregthAdapter.DevicesViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SignalStregthAdapter.DevicesViewHolder holder, int position) {

        // Stays empty when the intensity is outside 0 to 5. The text and image then keep what an
        // earlier bind of the recycled holder set, and an empty label goes into the extras.
        String signal = "";
        final DeviceRecyclerView device = listDeviceNames.get(position);

        String name;
        // Only a NullPointerException thrown while getting the name leads to "Unknown"; a name
        // that is just null prints as "Device: null".
        try {
            name = listDeviceNames.get(position).getdeviceName();
            holder.deviceName.setText("Device: " + name);

        } catch (NullPointerException ex) {
            holder.deviceName.setText("Device:" + " "  + "Unknown");
        }
        String macaddress = listDeviceNames.get(position).getMacaddress();
        holder.Macaddress.setText("MAC: " + macaddress);

        // A reading of -60 shows as "RSSI: -60 dBm".
        int rssi = listDeviceNames.get(position).getRssi();
        holder.rssi.setText("RSSI: " + rssi + " dBm");

        // imagenes y texto segun su intensidad de signal
        if (listDeviceNames.get(position).getSignalIntensity() == 0) {
            holder.signalIntensity.setText("Signal strength:" + " "  + "Unknown");
            holder.imageSignalIntensity.setImageDrawable(context.getResources().getDrawable(R.mipmap.desconocido));
            signal = "Unknkown";
        } else if (listDeviceNames.get(position).getSignalIntensity() == 1) {
            holder.signalIntensity.setText("Signal strength:" + " "  + "Excellent");
            holder.imageSignalIntensity.setImageDrawable(context.getResources().getDrawable(R.mipmap.excelente));
            signal = "Excellent";
        } else if (listDeviceNames.get(position).getSignalIntensity() == 2) {
            holder.signalIntensity.setText("Signal strength:" + " "  + "Very Good");
            holder.imageSignalIntensity.setImageDrawable(context.getResources().getDrawable(R.mipmap.muy_buena));
            signal = "Very Good";
        } else if (listDeviceNames.get(position).getSignalIntensity() == 3) {
            holder.signalIntensity.setText("Signal strength:" + " "  + "Good");
            holder.imageSignalIntensity.setImageDrawable(context.getResources().getDrawable(R.mipmap.buena));
            signal = "Good";
        } else if (listDeviceNames.get(position).getSignalIntensity() == 4) {
            holder.signalIntensity.setText("Signal strength:" + " "  + "Low Coverage");
            holder.imageSignalIntensity.setImageDrawable(context.getResources().getDrawable(R.mipmap.baja_cobertura));
            signal = "Low Coverage";
        } else if (listDeviceNames.get(position).getSignalIntensity() == 5) {
            holder.signalIntensity.setText("Signal strength:" + " "  + "Without Signal");
            holder.imageSignalIntensity.setImageDrawable(context.getResources().getDrawable(R.mipmap.sin_cobertura));
            signal = "Without Signal";
        }

        // The label is copied into a final local so the anonymous click listener can capture it.
        final String finalSignal = signal;
        holder.cardClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("dispositivo", device.getdeviceName());
                bundle.putString("mac", device.getMacaddress());
                // The RSSI is sent as text with its unit, so a reading of -60 arrives as the
                // string "-60 dBm" and not as a number.
                bundle.putString("rssi", device.getRssi() + " dBm");
                bundle.putString("signal", finalSignal);

                // Uses the parent's context, captured in onCreateViewHolder, to start the detail
                // activity with the bundle as extras.
                Intent intent = new Intent(context, BluetoothStrengthActivity.class);
                intent.putExtras(bundle);// copiamos los valores al nuevo activity
                context.startActivity(intent);
            }
        });

    }

    private void saveData(String response) {
        String username = null;
        try {
            JSONObject responseObj = (JSONObject) new JSONTokener(response).nextValue();
            JSONObject infoResponse = responseObj.getJSONObject("results");
            username = (String) infoResponse.get("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String encodeCodepoint(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        StringBuilder sb = new StringBuilder();
        for (char ch : chars) {
            sb.append(String.format("\\u%04X", (int) ch));
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return listDeviceNames.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    public class DevicesViewHolder extends RecyclerView.ViewHolder {

        TextView deviceName;//nombre del dispositivo
        TextView signalIntensity;//intensidad y signal
        TextView Macaddress;//MAC
        ImageView imageSignalIntensity;//imagen de intensidad de signal
        TextView rssi;//la energia de señal
        LinearLayout cardClick;//vista que nos da toda la información


        public DevicesViewHolder(View v) {
            super(v);
            imageSignalIntensity = v.findViewById(R.id.imgIntensidadSignal);
            deviceName = v.findViewById(R.id.txtNombreDispositivo);
            Macaddress = v.findViewById(R.id.txtDireccionMac);
            rssi = v.findViewById(R.id.txtRssi);
            signalIntensity = v.findViewById(R.id.txtIntensidadSignal);
            cardClick = v.findViewById(R.id.cardClick);
        }
    }
}
