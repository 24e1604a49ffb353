/*
 * Callbacks for leaving search, submitting a query and reacting to each typed input.
 */
package org.privevio.listener;

public interface SearchListener {
    void onBack();
    void onSearch(String searchContent);
    void onInput(String searchContent);
}
