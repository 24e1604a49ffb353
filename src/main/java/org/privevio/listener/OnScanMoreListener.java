/*
 * Callbacks for replacing a scan or deleting all scans at once.
 */
package org.privevio.listener;

public interface OnScanMoreListener {
    void onReplaceScan();
    void onAllDeleteScan();
}
