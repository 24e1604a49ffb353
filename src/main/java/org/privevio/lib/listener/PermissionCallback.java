/*
 * Single-method callback invoked for a permission request that answers with a boolean.
 */
package org.privevio.lib.listener;

public interface PermissionCallback {
    boolean onRequestPermission();
}
