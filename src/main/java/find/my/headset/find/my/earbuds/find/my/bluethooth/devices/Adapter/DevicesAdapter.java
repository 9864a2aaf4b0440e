/*
 * Shows tracked Bluetooth devices with name, estimated distance, a signal-level icon and a
 * last-seen time, and reports row taps through ICallback. Online devices show their own level and
 * "Just Now". Offline ones are forced to level 0 and "> 35m" and show how long ago getTimeOff was.
 * updateList swaps in a new list and redraws all rows; a null list shows no rows.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BluetoothDevices> bluetoothDevices;
    /**
     * Must be set through setCallback before the first row tap, since the click listener calls it
     * without a null check.
     */
    public ICallback callback;

    public interface ICallback {
        void onClickItem(BluetoothDevices device);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public DevicesAdapter(Context context, List<BluetoothDevices> bluetoothDevices) {
        this.context = context;
        this.bluetoothDevices = bluetoothDevices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, with attachToRoot false so
        // RecyclerView adds the row.
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BluetoothDevices bluetoothDevices = this.bluetoothDevices.get(position);
        DevicesViewHolder devicesHolder = (DevicesViewHolder) holder;
        String name = bluetoothDevices.getName();
        // String concatenation turns a null name into the text "null" instead of throwing.
        devicesHolder.tvDevice.setText("" + name);
        // Formats with one decimal in the default locale; a distance of 2.36 shows as "2.4 meter".
        // The getter must return a floating-point type, or the format throws.
        devicesHolder.tvDistance.setText(String.format("%.1f meter", bluetoothDevices.getDistances()));

        // The level is set on the ImageView's current drawable in place; the drawable must be
        // non-null and level-aware for the level to change the image.
        Drawable drawable = devicesHolder.ivCell.getDrawable();
        drawable.setLevel(bluetoothDevices.getLevel());
        devicesHolder.ivDevices.setImageResource(bluetoothDevices.getImage());

        // Runs after the online values are set, so for an offline device it overrides both the
        // level and the distance text.
        if (!bluetoothDevices.isOnline()) {
            drawable.setLevel(0);
            devicesHolder.tvDistance.setText("> 35m");
            // Elapsed milliseconds since the device went offline; a device off for 90000 ms passes
            // 90000 to getTimeDelay.
            String timeDelay = CommonUtils.getTimeDelay(System.currentTimeMillis() - bluetoothDevices.getTimeOff());
            devicesHolder.tvTime.setText(timeDelay + " ago");
        }else {
            devicesHolder.tvTime.setText("Just Now");
        }

        // Captures this row's item, so a recycled holder reports whichever device it last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickItem(bluetoothDevices);
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list, including one passed to updateList, gives zero rows instead of a
        // NullPointerException.
        if (bluetoothDevices == null) return 0;
        return bluetoothDevices.size();
    }

    /**
     * Replaces the list reference and redraws every row, since no item-level changes are reported.
     */
    public void updateList(List<BluetoothDevices> bluetoothDevicesList) {
        this.bluetoothDevices = bluetoothDevicesList;
        notifyDataSetChanged();
    }

    public class DevicesViewHolder extends RecyclerView.ViewHolder {
        TextView tvDevice;
        ImageView ivDevices;
        TextView tvDistance;
        TextView tvTime;
        ImageView ivCell;

        public DevicesViewHolder(View itemView) {
            super(itemView);
            ivCell = itemView.findViewById(R.id.iv_cell);
            ivDevices = itemView.findViewById(R.id.iv_devices);
            tvDevice = itemView.findViewById(R.id.tv_device);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvTime = itemView.findViewById(R.id.tv_time);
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
