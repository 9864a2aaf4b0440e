package find.my.headset.find.my.earbuds.find.my.bluethooth.devices;

/**
 * App-wide ad settings: whether the banner ad is on, and the ad unit it loads.
 */
public class Epic_const {
    public static boolean isActive_adMob = true;
    public static String BANNER_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000";
}
