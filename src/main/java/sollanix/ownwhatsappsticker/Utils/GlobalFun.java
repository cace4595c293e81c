package sollanix.ownwhatsappsticker.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State shared by the app's screens. The caller sets id (the user's id) and mypoint before it
 * starts a screen; mode and id are what the next server request sends.
 */
public class GlobalFun {
    public static String lang = "en";
    public static String id = "";
    public static String mode = "";
    public static boolean mypoint = false;
    public static boolean teleglink = false;
    // The app's server: by default the stand-in of stubs/server on this machine.
    public static String server = "http://localhost:8080/";

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
