/*
 * Reports whether the device has an active network connection, using the Context given at
 * construction to query the connectivity system service on each call.
 */
package com.zenrinex.darttaxi.rider.Misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    private Context context;

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    public boolean isConnectedToNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Only Wi-Fi or mobile count; any other active type, such as Ethernet, yields false,
            // as does having no active network.
            return networkInfo != null &&
                    (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        } else
            return false;
    }
}
