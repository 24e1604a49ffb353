package com.telririx.doclib.listener;

/**
 * The choice made in the file pickers of the customer-service page: take a photo or video, or pick
 * one; code is the request code the picker is opened with.
 */
public interface OnOPenFileListener {
    void onTakePhoto(int code);

    void onSelectPhoto(int code);
}
