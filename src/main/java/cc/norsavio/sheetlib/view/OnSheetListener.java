/*
 * Callback contract between the sheet views and their host: views such as SheetDefaultBottomView
 * and SheetDefaultAddImgView call these methods on user actions, and the host implements them.
 * None of the methods has a default body, so an implementer must define every method even if it
 * ignores most of them. Several parameters are passed through as JSONObject or JSONArray, which
 * leaves their fields to the caller and the implementer.
 */
package cc.norsavio.sheetlib.view;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OnSheetListener {
    void onSelectCellTagChanged(String formula);
    void onActiveSheetsChanged(JSONArray formulas);
    void onFormulaSubmit(String formula);
    void onSelectedSizeChanged(JSONObject textAlign);
    void onCancelEnter();
    void onUndo();
    void onRedo();
    void onSave();
    void onInsertColumn(int width, int height);
    void onLoadScript(String tag);
    void onMaxSheetCountChanged(int type);
    void onColumnInserted(JSONObject borderStyle);
    /**
     * SheetDefaultBottomView passes the panel type that was current before the click and calls
     * onScrollToCell right after. The same holds for onAddImageClick, onFontStyleClick and
     * onCellSettingClick.
     */
    void onCellStyleClick(SheetBaseView.Type type);
    void onAddImageClick(SheetBaseView.Type type);
    void onInsertRow(int row, int column);
    void onSheetDelete(int sheetNo);
    void onRowInserted(JSONObject format);
    void onDeleteCell(String fontColor);
    void onUnderlineClick();
    /**
     * Called by SheetDefaultAddImgView. Its text reads as insert or replace depending on
     * setStyles, but the same callback fires either way; the same holds for onCameraPhotoClick.
     */
    void onSelectPhotoClick();
    void onSheetSelected(int sheetNo);
    void onStrikeThroughClick();
    /**
     * SheetDefaultBottomView calls this without the onScrollToCell that follows its other
     * buttons.
     */
    void onKeyboardClick();
    /**
     * Sent only after a panel callback has been delivered, so an implementer sees the panel click
     * first.
     */
    void onScrollToCell();
    void setCellImage(String oldSheetName, String sheetName);
    void onFormulaChanged(String tag, String formula);
    void onMoreClick();
    void onCellDeleted(Boolean isHideGrid);
    void onSheetLoaded(Boolean lock);
    void onRangeBorderChanged(JSONObject scope);
    void onEnterClick();
    void onSheetDataChanged(JSONObject sheetData);
    void onZoomStateChanged(String fillColor);
    void onVerticalBottomClick();
    void onHistoryClick();
    void onCellDoubleClick(String selectTag);
    void onJsLoaded(JSONObject cellData);
    void onNextCell();
    void onAddSheetClick();
    void onCameraPhotoClick();
    void onScaleChanged(float scale);
    void onStylesChanged(JSONObject styles);
    void onLoadJs(String href, String title);
    void onItalicClick();
    void onSaveSheet(String value);
    void getSheetData();
    void onBoldClick();
    void onJustifyRightClick();
    void onImportData(String tag, String value);
    void onSheetClosed();
    void onXlsxExported(String msg);
    void onSelectedChanged(Boolean isBold);
    void onJustifyLeftClick();
    void onCreateSheet(int sheetNo, String tag, String sheetName);
    void onJustifyCenterClick();
    void onFontStyleClick(SheetBaseView.Type type);
    void onSheetNameChanged(JSONObject scope);
    void onSheetItemClick(int fontSize);
    void setRangeBorder(String tag, int row, String value);
    void onVerticalTopClick();
    void onDeleteRow();
    /**
     * Reachable only while SheetDefaultAddImgView shows its delete row, which setStyles does when
     * isSelectEditImg is true.
     */
    void onDeletePhotoClick();
    void onColumnDeleted(Boolean isItalic);
    void onApplyFormula(String key, String value);
    void onCellSettingClick(SheetBaseView.Type type);
    void onRangeMergeCancelled(Boolean wrap);
    void onPinchZoom(float scale, int center);
    void onVerticalCenterClick();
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
    void onReplaceCellImage(String tag, String value);
    void onSelectedCellValueChanged(String fontFamily);
    void onRowDeleted(Boolean isUnderline);
    void onCancelMergeClick();
    void onCloseClick();
    void onFormulaClick();
    void onMergeClick();
    void setThemeColor(String key, String value);
    void onRangeMerged(Boolean isStrikethrough);
}
