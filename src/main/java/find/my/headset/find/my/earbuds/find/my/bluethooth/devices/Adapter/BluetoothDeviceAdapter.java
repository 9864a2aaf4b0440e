/*
 * Lists Bluetooth devices as rows showing name, MAC, an icon and a Pair/Unpair button. On each
 * bind, the row's model takes the device's current bond state, and both the button text and the
 * click action follow that stored state. A click calls createBond or removeBond on the
 * BluetoothDevice through reflection. An accepted request rereads the bond state and redraws the
 * whole list; any exception ends in a short failure toast.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothModel;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ToDoViewHolder> {

    /**
     * The caller's list, held by reference, so positions index straight into it and any change to
     * it must be followed by a notify.
     */
    private List<BluetoothModel> bluetoothModels;
    public Context context;

    public BluetoothDeviceAdapter(Context context, List<BluetoothModel> bluetoothModels) {
        this.bluetoothModels = bluetoothModels;
        this.context = context;
    }


    @Override
    public BluetoothDeviceAdapter.ToDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets its layout params from the RecyclerView, which
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_list_item, parent, false);
        return new ToDoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceAdapter.ToDoViewHolder holder, int position) {
        final BluetoothModel bluetoothModel = bluetoothModels.get(position);
        // The row shows the bond state the system reports now, so a pairing that was cancelled or
        // failed shows "Pair" again once the list is redrawn.
        bluetoothModel.setBondState(bluetoothModel.getBluetoothDevice().getBondState());
        holder.deviceName.setText(bluetoothModels.get(position).getBluetoothName());
        holder.deviceMAC.setText(bluetoothModels.get(position).getBluetoothDeviceMAC());
        holder.bluetoothDeviceType.setImageResource(bluetoothModel.getDeviceIcon());
        // Only BOND_BONDED shows "Unpair"; BOND_BONDING and BOND_NONE both show "Pair", so a tap
        // during bonding takes the createBond branch.
        if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.txtBondStatus.setText("Unpair");
        } else {
            holder.txtBondStatus.setText("Pair");
        }

        // Each bind sets a new listener that replaces the old one and captures this row's model,
        // so a recycled holder acts on its current item.
        holder.btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen from the model's stored bond state, which is taken from the
                // device on each bind and after each request.
                if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
                    try {
                        boolean success = removeBond(bluetoothModel.getBluetoothDevice());
                        // A true result only means the request was accepted; the model takes the
                        // state the device reports, not the one asked for.
                        if (success) {
                            bluetoothModel.setBondState(bluetoothModel.getBluetoothDevice().getBondState());
                            // notifyDataSetChanged rebinds every row, and each bind rereads its
                            // device's bond state, so all buttons match the system afterwards.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unpairing failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        boolean success = createBond(bluetoothModel.getBluetoothDevice());
                        if (success){
                            bluetoothModel.setBondState(bluetoothModel.getBluetoothDevice().getBondState());
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Pairing failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Looks up a public no-argument removeBond method on BluetoothDevice and invokes it on
     * btDevice. The Boolean result is unboxed, so a null return would throw NullPointerException.
     * Lookup and invocation exceptions reach the click handler's catch.
     */
    public boolean removeBond(BluetoothDevice btDevice) throws Exception {
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }

    /**
     * Works the same way as removeBond, but invokes createBond; a true result means the request
     * started, not that the bond exists yet.
     */
    public boolean createBond(BluetoothDevice btDevice) throws Exception {
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * Expects a top-level JSON object whose "results" object holds a string "name". A
     * JSONException from malformed text or a missing key is printed and swallowed. A non-object
     * top level or a non-string name throws ClassCastException instead.
     */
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
        // The list is not null-checked, so the constructor must get a non-null list.
        return bluetoothModels.size();
    }


    /**
     * Caches the row's views once per inflated layout so binds do not search the hierarchy again.
     */
    public class ToDoViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public TextView deviceMAC, txtBondStatus;
        ImageView bluetoothDeviceType;
        RelativeLayout btnPair;
        RelativeLayout clickToConnect;

        public ToDoViewHolder(View inflate) {
            super(inflate);
            deviceName = inflate.findViewById(R.id.deviceName);
            deviceMAC = inflate.findViewById(R.id.deviceMAC);
            txtBondStatus = inflate.findViewById(R.id.txtBondStatus);
            btnPair = inflate.findViewById(R.id.btnPair);
            bluetoothDeviceType = inflate.findViewById(R.id.bluetoothDeviceType);
            clickToConnect = inflate.findViewById(R.id.clickToConnect);
        }
    }
}
