/*
 * Starts a view intent for the given uri as a new task, which a non-activity context needs. When
 * no app can open the uri, the error is only printed.
 */
package org.privevio.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the app store.
 */
public class InstallUtils {

    public static void goToMarket(Context context, String uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
