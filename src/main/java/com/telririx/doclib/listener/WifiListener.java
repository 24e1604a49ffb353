package com.telririx.doclib.listener;

/**
 * A tap on the "no network" state of a LoadingView: load again.
 */
public interface WifiListener {
    void Refresh();
}
