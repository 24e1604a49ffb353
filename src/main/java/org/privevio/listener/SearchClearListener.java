package org.privevio.listener;

/**
 * A search record removed from the list, by its position.
 */
public interface SearchClearListener {
    void onClear(int position);
}
