package org.privevio.lib.utils;

import java.util.UUID;

/**
 * Names for new files and storage keys.
 */
public class KeyUtils {

    /** A new unique key of 32 hex digits. */
    public static String getKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The name of a new note file of the user. */
    public static String getWlKey(long userId) {
        return userId + "/" + getKey() + ".wl";
    }
}
