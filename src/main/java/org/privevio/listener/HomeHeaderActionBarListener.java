/*
 * Callbacks the home header bar fires for right, search, personal and sync taps.
 */
package org.privevio.listener;

import android.view.View;

public interface HomeHeaderActionBarListener {
    void onRight(View view);
    void onActionSearch();
    void onPersonal();
    void onSyncRefresh();
}
