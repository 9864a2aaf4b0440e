/*
 * Shows one intro image, a drawable resource id passed at construction, loaded through Glide with
 * both its disk and memory caches turned off, so each view creation loads the image again. It also
 * carries the same helpers for reading an asset, parsing JSON and escaping code points as the
 * other fragments.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentIntro extends Fragment {
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int image;
    ImageView imageView;

    public FragmentIntro(int image) {
        this.image = image;
    }

    public FragmentIntro() {
    }

    public static FragmentIntro newInstance(int image) {
        return new FragmentIntro(image);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        imageView = view.findViewById(R.id.image);
        // Glide is tied to this fragment's context, and the image it loads fills the ImageView
        // from the inflated layout.
        Glide.with(getContext()).load(image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
        return view;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and returns null after an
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
     * Looks for "results" then "name" and only logs a JSONException.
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

}
