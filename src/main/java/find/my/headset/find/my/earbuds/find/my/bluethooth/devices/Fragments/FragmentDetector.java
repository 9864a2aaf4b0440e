/*
 * Shows scanned Bluetooth devices as coloured bubbles on a frame and places each device in a
 * vertical band by its distance. scanDone merges the manager's device list into detectorList by
 * address. updateUI then restarts a handler loop that draws one detector every 100 ms. Each draw
 * sets the name and distance text, picks a new random target and calls move. A tap on the frame
 * looks for a detector whose target lies near the touch point and passes its device to callback.
 * onStart starts the drawing again, and onStop drops all bubble views and stops the loop.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter.DevicesAdapter;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.BluetoothDevices;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Model.Detector;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils.BluetoothManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentDetector extends Fragment {
    private View view;
    private BluetoothManager manager;
    /**
     * Static, so all instances share it; each call to the manager constructor replaces it with an
     * empty list.
     */
    public static List<Detector> detectorList;
    public Handler handler;
    public DevicesAdapter.ICallback callback;

    /**
     * Twelve tints; drawView picks one at random for each newly inflated bubble.
     */
    private static final int[] ARR_COLOR = {Color.parseColor("#6F5BAC"),
            Color.parseColor("#F6227C"), Color.parseColor("#CACC7B"),
            Color.parseColor("#601687"), Color.parseColor("#967740"),
            Color.parseColor("#920944"), Color.parseColor("#1A75E9"),
            Color.parseColor("#2C599C"), Color.parseColor("#6A8638"),
            Color.parseColor("#BB85B6"), Color.parseColor("#72E6AD"),
            Color.parseColor("#471519")};

    FrameLayout frContent;
    private int widthScreen;
    private int heightScreen;
    /**
     * Raw screen coordinates of the last finger release on the frame.
     */
    public int dY;
    public int dX;

    public void setCallback(DevicesAdapter.ICallback callback) {
        this.callback = callback;
    }

    /**
     * Only this constructor sets manager, detectorList and handler, which initView and updateUI
     * need; the Handler binds to the looper of the thread that builds the fragment.
     */
    public FragmentDetector(BluetoothManager manager) {
        this.manager = manager;
        detectorList = new ArrayList<>();
        handler = new Handler();
    }

    public FragmentDetector() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detector, container, false);
        initView();
        return view;
    }

    private void initView() {
        frContent = view.findViewById(R.id.fr_content);
        // Taking off the 150 px bubble size bounds the random targets, e.g. a 1080 px wide screen
        // gives x targets from 0 to 929.
        widthScreen = getResources().getDisplayMetrics().widthPixels - 150;
        heightScreen = getResources().getDisplayMetrics().heightPixels - 150;

        loadDetector();
        frContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release is handled; raw coordinates are screen-relative and are
                // compared directly with the detectors' target positions.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dY = (int) motionEvent.getRawY();
                    dX = (int) motionEvent.getRawX();
                    Detector detector = findDeviceAtPosition(dX, dY);
                    if (detector != null) {
                        callback.onClickItem(detector.getDevice());
                    }
                }

                return false;
            }
        });
    }


    public Detector findDeviceAtPosition(float x, float y) {
        // Returns the first detector whose target position lies within 150 px of (x, y)
        for (Detector detector : detectorList) {
            // Example: a target of (300, 800) and a tap at (420, 700) match, since 120 and 100 are
            // both at most 150; the check uses the target, not where the view currently sits.
            if (Math.abs(x - detector.getToX()) <= 150 && (Math.abs(y - detector.getToY()) <= 150)) {
                return detector;
            }
        }
        return null;
    }

    public void loadDetector() {
        scanDone();
    }

    public void scanDone() {
        // A device whose address already has a detector replaces that detector's device; otherwise
        // a new detector is appended. Detectors are never removed here.
        for (int i = 0; i < manager.getBluetoothDevices().size(); i++) {
            BluetoothDevices item = manager.getBluetoothDevices().get(i);
            int indexDevice = findDevice(item);
            if (indexDevice != -1) {
                detectorList.get(indexDevice).setDevice(item);
            } else {
                Detector detector = new Detector(item);
                detectorList.add(detector);
            }
        }

        updateUI();
    }

    public void updateUI() {
        // Starts the draw loop over from the first detector; a pass still under way is dropped, so
        // only one chain runs on the shared index.
        handler.removeCallbacks(rnLoadDetector);
        index = 0;
        handler.postDelayed(rnLoadDetector, 100);
    }

    // Draws one detector per tick; stops and resets the index once the list is exhausted
    private Runnable rnLoadDetector = new Runnable() {
        @Override
        public void run() {
            try {
                drawView(detectorList.get(index));
                index++;
                // Each tick schedules the next one. For five detectors, updateUI draws index 0 at
                // 100 ms and index 4 at 500 ms, and the loop ends at 600 ms when get(5) throws.
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                // Any exception ends the loop, including one thrown inside drawView.
                index = 0;
            }
        }
    };

    public int index;

    public void drawView(Detector detector) {
        // A view is made once per detector; onStop removes it, so the next draw inflates and adds a
        // new one.
        if (detector.getView() == null) {
            View view = View.inflate(getContext(), R.layout.item_detector, null);
            // The tint is chosen only when the view is created, so it stays the same on later
            // redraws until onStop drops the view.
            view.setBackgroundTintList(ColorStateList.valueOf(ARR_COLOR[new Random().nextInt(ARR_COLOR.length)]));
            view.setLayoutParams(new FrameLayout.LayoutParams(150, 150));
            detector.setView(view);
            frContent.addView(detector.getView());
        }

        TextView tvDistance = detector.getView().findViewById(R.id.tv_distance);
        TextView tvDevice = detector.getView().findViewById(R.id.tv_device);
        tvDevice.setText(detector.getDevice().getName());
        // Uses the default locale, so the decimal separator can be a comma; 3.46 shows as "3.5 m".
        tvDistance.setText(String.format("%.1f m", detector.getDevice().getDistances()));
        setNewPosition(detector);
        detector.move();
    }

    private void setNewPosition(Detector detector) {
        // Under 10 m goes to the bottom third, 10 to under 20 m to the middle third, and 20 m or
        // more to the top third. With heightScreen 1770, a 5 m device gets y from 1180 to 1769.
        // The x value is drawn again on every pass.
        if (detector.getDevice().getDistances() < 10) {
            detector.setToX(new Random().nextInt(widthScreen));
            detector.setToY(heightScreen * 2 / 3 + new Random().nextInt(heightScreen / 3));

        } else if (detector.getDevice().getDistances() < 20) {
            detector.setToX(new Random().nextInt(widthScreen));
            detector.setToY(heightScreen / 3 + new Random().nextInt(heightScreen / 3));
        } else {
            detector.setToX(new Random().nextInt(widthScreen));
            detector.setToY(new Random().nextInt(heightScreen / 3));
        }
    }

    /**
     * Sizes the buffer from available(), decodes it as UTF-8 and returns null after an
     * IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("users_list.json");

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
     * Expects a top-level object holding a "results" object with a "name" entry; a JSONException
     * is only logged.
     */
    private void saveData(String s) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(s).nextValue();
            JSONObject results = jsonObject.getJSONObject("results");
            String name = (String) results.get("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String encodeCodepoint(int codepoint)
    {
        char[] chars = Character.toChars(codepoint);
        StringBuilder sb = new StringBuilder();
        for (char ch : chars)
            sb.append(String.format("\\u%04X", (int) ch));
        return sb.toString();
    }

    /**
     * Linear match on address; returns -1 when no detector holds that address.
     */
    private int findDevice(BluetoothDevices item) {
        for (int i = 0; i < detectorList.size(); i++) {
            if (item.getAddress().equals(detectorList.get(i).getDevice().getAddress())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws again the bubbles that onStop took away.
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        for (Detector detector : detectorList) {
            // Drops the views once the screen stops; the handler callback is then removed so no
            // stale draw runs.
            detector.setView(null);
        }
        frContent.removeAllViews();
        handler.removeCallbacks(rnLoadDetector);
    }
}
