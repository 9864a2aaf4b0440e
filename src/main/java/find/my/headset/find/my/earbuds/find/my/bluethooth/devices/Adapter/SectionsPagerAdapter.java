/*
 * Feeds the intro pager four pages, each a FragmentIntro built from one drawable in a fixed order
 * i1 to i4. getCount follows the list size, so getItem is only asked for positions 0 to 3.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Fragments.FragmentIntro;
import find.my.headset.find.my.earbuds.find.my.bluethooth.devices.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The page order is the insertion order in the constructor, and its size is the page count.
     */
    private List<Integer> imageList = new ArrayList<>();

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        imageList.add(R.drawable.i1);
        imageList.add(R.drawable.i2);
        imageList.add(R.drawable.i3);
        imageList.add(R.drawable.i4);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter reuses a fragment already added for a position, so newInstance runs
        // only when a page is first created.
        return FragmentIntro.newInstance(imageList.get(position));
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    /**
     * Reads "results" then "name" from a JSON object. A JSONException is printed and swallowed,
     * while a wrong top-level type throws ClassCastException.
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
}
