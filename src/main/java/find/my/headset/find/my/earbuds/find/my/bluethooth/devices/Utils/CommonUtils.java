/*
 * Static helpers used across the app: debug logging, starting a view animation, vibrating, turning
 * a duration into a coarse phrase, escaping a code point, and sharing a map link for a location.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommonUtils {


    private static final String TAG_LOG = "logCat";

    public static void logCat(String s) {
        // Appending an empty string turns a null message into the text null, so Log.d is always
        // handed a string.
        Log.d(TAG_LOG, s + "");
    }

    public static void loadAnimation(Context context, View view, int id) {
        view.startAnimation(AnimationUtils.loadAnimation(context, id));
    }

    /**
     * Vibrates for time milliseconds; the app needs the VIBRATE permission for this call.
     */
    public static void playVibrate(Context context, int time) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
    }

    /**
     * Formats a duration in ms: minutes and seconds come from it as a GMT time of day, and the
     * hours are counted whole, so a duration of a day or more keeps all its hours.
     */
    public static String getTimeDelay(long l) {
        Date date = new Date(l);
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
        df2.setTimeZone(TimeZone.getTimeZone("gmt"));
        String s = df2.format(date);
        String[] s1 = s.split(":");
        // Example: 90 061 000 ms formats as 01:01:01, so hours is 25, min 1 and second 1, and
        // resultTime returns 1 day.
        int hours = (int) (l / 3600000);
        int min = Integer.parseInt(s1[1]);
        int second = Integer.parseInt(s1[2]);
        return resultTime(hours, min, second);
    }

    /**
     * Reports only the largest unit: seconds when under a minute, minutes when under an hour, and
     * then hours, days or months.
     */
    private static String resultTime(int hours, int min, int second) {
        String s = "";
        if (hours == 0 && min == 0)
            s = second + " seconds";
        else if (hours == 0 && min != 0)
            s = min + " munites";
        else if (hours == 1)
            s = 1 + " hour";
        else if (hours > 24) {
            // Days are hours / 24 rounded down, and exactly 24 hours still reads as 24 hours;
            // above 30 days they become 30-day months, so 800 hours gives 33 days and then 1
            // month.
            int month = hours / 24;
            if (month > 30) {
                month = month / 30;
                if (month == 1)
                    s = month + " month";
                else s = month + " months";
            } else {
                if (month == 1)
                    s = month + " day";
                else s = month + " days";
            }
        } else
            s = hours + " hours";

        return s;
    }

    private void saveData(String response) {
        try {

            JSONObject dataobj = (JSONObject) new JSONTokener(response).nextValue();
            JSONObject dataobj1 = dataobj.getJSONObject("results");


            String name = (String) dataobj1.get("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String encodeCodepoint(int cp) {
        char chars[] = Character.toChars(cp);

        StringBuilder stringBuilder = new StringBuilder();
        for (char c : chars) {
            stringBuilder.append(String.format("\\u%04X", (int) c));
        }
        return  stringBuilder.toString();
    }

    public static void shareLocation(Context context, double longitude, double latitude) {

        // The link puts latitude before longitude, the reverse of this method's parameter order.
        final String url = "http://maps.google.com/maps?q=" + latitude + "," + longitude;

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here is my location");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, "Share via"));

    }

}
