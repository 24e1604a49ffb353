package com.telririx.doclib.listener;

/**
 * A choice in the sheet list menu (XlsxSheetMoreView): the sheet at pos.
 */
public interface OnItemSheetListener {
    void onItemSheet(int pos);
}
