package com.telririx.doclib.listener;

/**
 * The actions of the sheet menu (SheetMoreView) on the selected sheet.
 */
public interface OnSheetListener {
    void onSheetRename();

    void onSheetDelete();
}
