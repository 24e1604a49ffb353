package cc.norsavio.sheetlib.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback contract between the sheet views and their host. There are no default methods, so an
 * implementer must provide all of them. The views shown here check for null before calling.
 */
public interface OnSheetListener {
    void onFormulaInput(String formula);
    void onFormulasLoaded(JSONArray formulas);
    void onFormulaSubmit(String formula);
    void onCellAlignChanged(JSONObject textAlign);
    void onMoreClick();
    void onUndo();
    void onRedo();
    void onSave();
    void onRangeChanged(int width, int height);
    void onFormulaTagChanged(String tag);
    void onRowEvent(int type);
    void onBorderStyleChanged(JSONObject borderStyle);
    /**
     * The type passed is the bottom panel open at the time of the click, or Type.NONE if none is
     * open. onAddImageClick, onFontStyleClick and onCellSettingClick receive it the same way.
     */
    void onCellStyleClick(SheetBaseView.Type type);
    void onAddImageClick(SheetBaseView.Type type);
    void onCellPositionChanged(int row, int column);
    void onSheetDelete(int sheetNo);
    void onFormatChanged(JSONObject format);
    void onFontColorChanged(String fontColor);
    void onScaleStart();
    void onSelectPhotoClick();
    void onSheetSelected(int sheetNo);
    void onScaleEnd();
    /**
     * SheetDefaultBottomView calls this without the onMenuDismissed that follows its other
     * buttons.
     */
    void onKeyboardClick();
    void onMenuDismissed();
    void onSheetRenamed(String oldSheetName, String sheetName);
    void onFormulaChanged(String tag, String formula);
    void onNavClick();
    /**
     * Boolean parameters here are boxed, so a caller can pass null, and an implementation that
     * unboxes it throws NullPointerException.
     */
    void onGridToggled(Boolean isHideGrid);
    void onLockChanged(Boolean lock);
    void onRangeMerged(JSONObject scope);
    void onFinishClick();
    void onSheetDataChanged(JSONObject sheetData);
    void onFillColorChanged(String fillColor);
    void onPrintClick();
    void onHistoryClick();
    void onSelectTagChanged(String selectTag);
    void onCellDataChanged(JSONObject cellData);
    void onHideMenu();
    void onAddSheetClick();
    void onCameraPhotoClick();
    void onScaleChanged(float scale);
    void onStylesChanged(JSONObject styles);
    void onCellLinkChanged(String href, String title);
    void onLoadFinish();
    void onSetSelectedCellValue(String value);
    /**
     * Methods named get and set below are also callbacks on this same interface.
     */
    void getSheetData();
    void onLoadStart();
    void onReset();
    void onCellValueChanged(String tag, String value);
    void onSheetClosed();
    void onError(String msg);
    void onBoldToggled(Boolean isBold);
    void onSheetReady();
    void onSheetChanged(int sheetNo, String tag, String sheetName);
    void onLinkEditClick();
    void onFontStyleClick(SheetBaseView.Type type);
    void onCancelRangeMerged(JSONObject scope);
    void onFontSizeChanged(int fontSize);
    void onDataFilled(String tag, int row, String value);
    void onInsertRow();
    void onDeleteRow();
    void onDeletePhotoClick();
    void onFontItalicChanged(Boolean isItalic);
    void onJsMessage(String key, String value);
    void onCellSettingClick(SheetBaseView.Type type);
    void onWrapTextChanged(Boolean wrap);
    void onPinchZoom(float scale, int center);
    void onInsertColumn();
    void setBackgroundColor(String color);
    void setCellValue(String value);
    void setFontColor(String color);
    void setFontFamily(int fontFamily);
    void setFontSize(int fontSize);
    void setSheetDelete(int sheetNo);
    void setSheetIndex(int sheetNo);
    void setSheetName(int sheetNo, String sheetName);
    void onDeleteColumn();
    void onClearCell();
    void onCellSelected(String tag, String value);
    void onFontFamilyChanged(String fontFamily);
    void onUnderlineToggled(Boolean isUnderline);
    void onDeleteCell();
    void onCloseClick();
    void onAllClick();
    void onMergeClick();
    void onCellStyleChanged(String key, String value);
    void onStrikethroughToggled(Boolean isStrikethrough);
}
