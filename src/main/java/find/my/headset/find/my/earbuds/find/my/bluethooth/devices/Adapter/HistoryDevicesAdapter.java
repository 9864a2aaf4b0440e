/*
 * Lists previously seen devices with name, distance, and time since first and last seen, plus
 * share and delete icons. The share icon calls shareLocation, the delete icon calls deleteDevice,
 * and a row tap calls onClickItem, each with the bound device. The adapter changes no items
 * itself, so a deleted row disappears only once the owner calls updateList or notifies. A null
 * list gives zero rows.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HistoryDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BluetoothDevices> bluetoothDevices;
    /**
     * Must be set before any icon or row is tapped, because all three listeners call it without a
     * null check.
     */
    public ICallback callback;

    /**
     * One method per tappable target in a row, each receiving the device bound to that row at tap
     * time.
     */
    public interface ICallback {
        void onClickItem(BluetoothDevices device);
        void deleteDevice(BluetoothDevices device);
        void shareLocation(BluetoothDevices device);

    }
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public HistoryDevicesAdapter(Context context, List<BluetoothDevices> bluetoothDevices) {
        this.context = context;
        this.bluetoothDevices = bluetoothDevices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the history row layout with the adapter's context; attachToRoot is false so
        // RecyclerView adds the view.
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BluetoothDevices bluetoothDevice = this.bluetoothDevices.get(position);
        DevicesViewHolder devicesHolder = (DevicesViewHolder) holder;
        String name = bluetoothDevice.getName();

        // Concatenation shows a null name as "null" rather than failing.
        devicesHolder.tvDevice.setText("" + name);
        // One decimal in the default locale; for example 0.75 prints as "0.8 Metter".
        devicesHolder.tvDistance.setText(String.format("%.1f Metter", bluetoothDevice.getDistances()));
        // Both stored times are subtracted from currentTimeMillis, so they must be epoch
        // milliseconds. A first time 3600000 ms ago passes 3600000 to getTimeDelay, and a future
        // time gives a negative span.
        devicesHolder.tvFirstTime.setText(CommonUtils.getTimeDelay(System.currentTimeMillis() - bluetoothDevice.getFirstTime()));
        devicesHolder.tvLastTime.setText(CommonUtils.getTimeDelay(System.currentTimeMillis() - bluetoothDevice.getLastTime()));
        // All three listeners are set anew on each bind, capturing this row's device so recycled
        // holders report the right item.
        devicesHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.shareLocation(bluetoothDevice);
            }
        });

        devicesHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.deleteDevice(bluetoothDevice);
            }
        });

        devicesHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickItem(bluetoothDevice);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Keeps a null list from crashing the RecyclerView; it simply shows nothing.
        if (bluetoothDevices == null) return 0;
        return bluetoothDevices.size();
    }

    /**
     * Takes the new list by reference and redraws every row.
     */
    public void updateList(List<BluetoothDevices> bluetoothDevicesList) {
        this.bluetoothDevices = bluetoothDevicesList;
        notifyDataSetChanged();
    }

    public class DevicesViewHolder extends RecyclerView.ViewHolder {
        TextView tvDevice;
        ImageView ivShare,ivDelete;
        TextView tvDistance;
        TextView tvFirstTime,tvLastTime;

        public DevicesViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivShare = itemView.findViewById(R.id.iv_share);
            tvDevice = itemView.findViewById(R.id.tv_device);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvFirstTime = itemView.findViewById(R.id.tv_first_time);
            tvLastTime = itemView.findViewById(R.id.tv_last_time);

        }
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

}
