/*
 * Reports whether the device's active network has been validated as having working internet
 * access.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkUtils {

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.getActiveNetwork()
        );

        // Connected is not enough: the network must carry NET_CAPABILITY_VALIDATED, so a network
        // stuck behind a sign-in page reports false, as does a null capabilities result.
        if (networkCapabilities != null) {
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }

        return false;
    }
}
