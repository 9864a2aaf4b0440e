/*
 * Shows one Bluetooth device's proximity (name, percent ring, distance and a hint chosen by level)
 * and, when the user taps the found button, saves the phone's position into that device's history.
 * The host passes the device to initDevice before the view is created. It then sends fresh scan
 * results through updateDevice and marks the end of each scan with scanDone, and the isFound flag
 * links those two calls. Tapping found sets isFinished, which freezes updateUI, checks the
 * location settings and requests high-accuracy updates. The first fix is written to history, and
 * then the updates are removed.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Customview.CircleProgress;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.CommonUtils;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.HistoryUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentDetail extends Fragment {

    /**
     * Set by initDevice and replaced by updateDevice only when the address matches. It is cleared
     * to null once its location is saved, and from then on updateDevice and scanDone ignore all
     * input.
     */
    private BluetoothDevices device;
    TextView tvDistance, tvInfo, tvPercent, tvTitle,btFound;

    CircleProgress cpDetail;
    private View view;
    private Context context;
    /**
     * True when updateDevice accepted a result after the last scanDone; scanDone clears it again.
     */
    private boolean isFound;

    private ICallback callback;
    /**
     * Set by onFound so that later updateUI calls leave the congratulation text in place; hideView
     * clears it.
     */
    private boolean isFinished;

    /**
     * This stored context, not getContext(), is used for vibration, animations, strings and the
     * location clients.
     */
    public FragmentDetail(Context context) {
        this.context = context;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public interface ICallback {
        void onBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; the field
        // must be set before updateUI, which returns while it is null.
        view = inflater.inflate(R.layout.fragment_detail, container, false);
        initView(view);

        return view;
    }

    /**
     * Order matters: the views are looked up before updateUI writes to them, and the location
     * clients are built before the found button can call startLocationUpdates.
     */
    private void initView(View view) {
        tvDistance = view.findViewById(R.id.tv_distance);
        tvInfo = view.findViewById(R.id.tv_info);
        tvPercent = view.findViewById(R.id.tv_percent);
        tvTitle = view.findViewById(R.id.tv_title);
        btFound = view.findViewById(R.id.bt_found);
        cpDetail = view.findViewById(R.id.cp_detail);
        showView();
        // Uses whatever initDevice stored; if nothing was stored, updateUI returns without
        // drawing.
        updateUI(device);
        initLocation();
        btFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFound();
            }
        });
    }

    public void initDevice(BluetoothDevices devices) {
        this.device = devices;
    }

    /**
     * Each accepted refresh vibrates for 1000 ms, so it vibrates once per matching scan result
     * until onFound sets isFinished.
     */
    private void updateUI(BluetoothDevices devices) {
        if (devices == null || view == null || isFinished) {
            return;
        }
        CommonUtils.playVibrate(context, 1000);
        tvTitle.setText(devices.getName());
        cpDetail.setValue(devices.getPercent());
        // Formatted with the default locale, so a distance of 2.345 shows as "2.3 Meter", with a
        // comma in locales that use one.
        tvDistance.setText(String.format("%.1f Meter", devices.getDistances()));
        // A zero percent sets the ring to 0.1 instead, while the text below still reads "0%".
        if (devices.getPercent() == 0) {
            cpDetail.setValue(0.1f);
        }
        int percent = devices.getPercent();
        tvPercent.setText(percent + "%");
        // Levels map in reverse: 0 shows txt_lv4 and 4 shows txt_lv0; any other level keeps the
        // previous text.
        int level = devices.getLevel();
        if (level == 0) {
            tvInfo.setText(R.string.txt_lv4);
        } else if (level == 1) {
            tvInfo.setText(R.string.txt_lv3);
        } else if (level == 2) {
            tvInfo.setText(R.string.txt_lv2);
        } else if (level == 3) {
            tvInfo.setText(R.string.txt_lv1);
        } else if (level == 4) {
            tvInfo.setText(R.string.txt_lv0);
        }
    }

    /**
     * Clears isFinished, so a later updateUI can refresh the screen again.
     */
    public void hideView() {
        isFinished = false;
        CommonUtils.loadAnimation(context, view, R.anim.anim_hide_detail);
    }

    public void showView() {
        CommonUtils.loadAnimation(context, view, R.anim.anim_show_detail);
    }

    /**
     * Reads the asset into a buffer sized by available(), using a single read, and decodes it as
     * UTF-8; an IOException is printed and null is returned. The fragment must be attached,
     * because getActivity() supplies the assets.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("users_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Expects a top-level object with a "results" object holding a string "name"; a JSONException
     * is printed and swallowed.
     */
    private void saveData(String json) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
            JSONObject objectResult = jsonObject.getJSONObject("results");
            String name = (String) objectResult.get("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String encodeCodepoint(int codepoint) {
        char[] chars = Character.toChars(codepoint);
        StringBuilder builder = new StringBuilder();
        for (int c : chars) {
            builder.append(String.format("\\u%04X", c));
        }
        return builder.toString();
    }

    /**
     * isFinished is set first so that scan results arriving later cannot overwrite the
     * congratulation. Disabling the button stops repeated taps from starting another settings
     * check.
     */
    private void onFound() {
        isFinished = true;
        tvInfo.setText(context.getString(R.string.txt_congratulation));
        btFound.setEnabled(false);
        startLocationUpdates();
    }

    /**
     * Updates are asked for every 10 s but are accepted as often as every 5 s, half the interval.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private LocationRequest mLocationRequest;
    /**
     * Holds the latest fix only until updateLocationUI saves it and resets it to null.
     */
    public Location mCurrentLocation;

    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;

    private void initLocation() {
        // Khởi tạo FusedLocationProviderClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
        // Only the newest location of each delivered batch is kept before the save is attempted.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Khi nhận được vị trí, gọi phương thức để thực thi các công việc như update UI
                // "location".
                mCurrentLocation = locationResult.getLastLocation();
                updateLocationUI();
            }
        };
        // Thiêt lập các tham số cho yêu cầu lấy vị trí, lưu trong instance cho LocationRequest.
        mLocationRequest = new LocationRequest();
        // Đặt khoảng thời gian làm mới định kỳ. Trong trường hợp này là 10 giây. Điều này chỉ
        // là lý tưởng, và nó có thể lâu hơn (hoặc sẽ không bao giờ xảy ra thậm chí còn sớm hơn),
        // ở một số tình huống.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Thiết lập để nhận thông báo nhanh thay đổi vị trí 5 giây 1 lần, kế thừa
        // UPDATE_INTERVAL_IN_MILLISECONDS.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // Đặt mức độ ưu tiên cho các yêu cầu. Quan trọng để đặt mức ưu tiên với các thiết lập của bạn
        // yêu cầu vị trí. Lưu ý PRIORITY_HIGH_ACCURACY, rất được chú trọng
        // đến độ chính xác GPS, là yêu cầu trong mẫu này.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings check is built from the same request that requestLocation later sends, so
        // it tests exactly what will be asked for.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Success leads straight to requestLocation. On failure, only RESOLUTION_REQUIRED is acted on,
     * and any other status leaves no updates running. Both listeners are scoped to the activity,
     * so they are dropped when it stops.
     */
    private void startLocationUpdates() {
        // Bắt đầu các thiết lập vị trí.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        requestLocation();
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Hiển thị hộp thoại để người dùng bật vị trí.
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The dialog's outcome goes to the activity with request code
                                    // 100; nothing in this class calls requestLocation after it.
                                    rae.startResolutionForResult(getActivity(), 100);
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Callbacks are delivered on the calling thread's looper, which is the main thread when this
     * is called from the onSuccess listener. Location permission must already be granted, or the
     * client throws SecurityException.
     */
    public void requestLocation() {
        // Nhận vị trí.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }


    /**
     * Lưu vị trí hiện tại vào lịch sử thiết bị rồi dừng cập nhật vị trí.
     */
    public void updateLocationUI() {
        // The save runs once: the device and the fix are nulled and the updates are removed, so
        // later fixes and later updateDevice calls find no device.
        if (mCurrentLocation != null && device!=null) {
            device.setLongitude(mCurrentLocation.getLongitude());
            device.setLatitude(mCurrentLocation.getLatitude());
            HistoryUtils.getInstance(getContext()).saveHistoryDevice(device);
            device = null;
            mCurrentLocation = null;
            // hủy đăng ky cap nhat vị trí
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }


    public void updateDevice(BluetoothDevices devices) {
        // Ignores results for other addresses and every result after the device has been cleared.
        if (device == null || !device.getAddress().equals(devices.getAddress())) {
            return;
        }
        this.device = devices;
        // Marks the device as seen during the current scan round for scanDone.
        isFound = true;
        updateUI(devices);
    }

    @Override
    public void onDestroy() {
        // Found may still be waiting for a fix; the updates stop with the fragment.
        if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }


    /**
     * A device that was not seen since the previous scanDone has its rssi zeroed and is redrawn.
     * For example, if scan 1 matches, isFound becomes true and scanDone clears it; if scan 2 has
     * no match, scanDone sets the rssi to 0.
     */
    public void scanDone() {
        if (this.device != null) {
            if (!isFound) {
                this.device.setRssi(0);
                updateUI(this.device);
            } else {
                isFound = false;
            }
        }
    }
}
