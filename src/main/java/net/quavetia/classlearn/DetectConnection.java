/*
 * Reports whether the device has an active network that is both available and connected, so a
 * screen can choose between loading data and showing an offline view.
 */
package net.quavetia.classlearn;

import android.content.Context;
import android.net.ConnectivityManager;

public class DetectConnection {

    public static boolean isConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
        && cm.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }


}
