/*
 * Routes JSON messages from the sheet page to the host app's OnSheetListener. The page calls
 * onMessage through the JavaScript interface that SheetWebViewAbstract registers. Each message
 * names a "target", and the target picks the listener method and how "data" is read (object,
 * array, string, boolean, int or double). One shared instance serves every view, so a single
 * listener gets messages from all of them. SheetWebViewAbstract also calls onMessage directly to
 * report pinch begin and end as SHEETZOOM messages.
 */
package cc.norsavio.sheetlib.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.sheetlib.view.OnSheetListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every SheetWebViewAbstract constructor registers the instance returned by getInstance, so the
 * listener set here is shared by all sheet views in the process.
 */
public class JsCallbackReceiver {
    public static JsCallbackReceiver instance;


    /**
     * Creates the instance lazily on first call and returns that same object on later calls.
     */
    public static JsCallbackReceiver getInstance() {
        if (null == instance) {
            instance = new JsCallbackReceiver();
        }
        return instance;
    }


    /**
     * Holds the one receiver of page events; until it is set, onMessage drops every message.
     */
    public OnSheetListener listener;

    /**
     * Page messages arrive on the WebView's JavaScript bridge thread, not the main thread, so
     * listener methods run there. The gesture messages posted from SheetWebViewAbstract run on the
     * thread that handles touch events.
     */
    @JavascriptInterface
    public void onMessage(String data) {
        // Empty input or a missing listener ends the call silently. Bad JSON, or "data" of the
        // wrong type for its target (for example a string where LOADED expects a boolean), throws
        // a JSONException. The catch below swallows it, so the listener is not called.
        if (!TextUtils.isEmpty(data) && null != listener) {
            try {
                JSONObject ob = new JSONObject(data);
                // Both keys must be present; a message with only "target" is ignored, even when
                // the target needs no data.
                if (ob.has("target") && ob.has("data")) {
                    String target = ob.getString("target");
                    if (!TextUtils.isEmpty(target)) {
                        // Each target calls one listener method. Targets not listed here fall
                        // through without effect. For example,
                        // {"target":"SETSHEETZOOM","data":1.5} calls onScaleChanged(1.5f).
                        switch (target) {
                            case "JSLOADED":
                                listener.onJsLoaded(ob.getJSONObject("data"));
                                break;
                            case "LOADED":
                                listener.onSheetLoaded(ob.getBoolean("data"));
                                break;
                            case "SHEETZOOM":
                                listener.onZoomStateChanged(ob.getString("data"));
                                break;
                            case "SETSHEETZOOM":
                                listener.onScaleChanged((float) ob.getDouble("data"));
                                break;
                            case "SHEETMAXNUM":
                                listener.onMaxSheetCountChanged(ob.getInt("data"));
                                break;
                            case "SHEETACTIVE":
                                listener.onActiveSheetsChanged(ob.getJSONArray("data"));
                                break;
                            case "SELECTED":
                                listener.onSelectedChanged(ob.getBoolean("data"));
                                break;
                            case "SELECTCELLTAG":
                                listener.onSelectCellTagChanged(ob.getString("data"));
                                break;
                            case "GETCELLVALUE":
                                listener.onSelectedCellValueChanged(ob.getString("data"));
                                break;
                            case "SELECTEDWH":
                                listener.onSelectedSizeChanged(ob.getJSONObject("data"));
                                break;
                            case "SETCELLSTYLES":
                                listener.onStylesChanged(ob.getJSONObject("data"));
                                break;
                            case "SETSHEETACTIVE":
                                listener.onSheetSelected(ob.getInt("data"));
                                break;
                            case "DBSELECTCELLTAG":
                                listener.onCellDoubleClick(ob.getString("data"));
                                break;
                            case "DELETECELL":
                                listener.onCellDeleted(ob.getBoolean("data"));
                                break;
                            case "INSERTROW":
                                listener.onRowInserted(ob.getJSONObject("data"));
                                break;
                            case "DELETEROW":
                                listener.onRowDeleted(ob.getBoolean("data"));
                                break;
                            case "INSERTCOLUMN":
                                listener.onColumnInserted(ob.getJSONObject("data"));
                                break;
                            case "DELETECOLUMN":
                                listener.onColumnDeleted(ob.getBoolean("data"));
                                break;
                            case "SETRANGEMERGE":
                                listener.onRangeMerged(ob.getBoolean("data"));
                                break;
                            case "CANCELRANGEMERGE":
                                listener.onRangeMergeCancelled(ob.getBoolean("data"));
                                break;
                            case "FORMULA":
                                listener.onFormulaSubmit(ob.getString("data"));
                                break;
                            case "SETRANGEBORDER":
                                listener.onRangeBorderChanged(ob.getJSONObject("data"));
                                break;
                            case "SETSHEETNAME":
                                listener.onSheetNameChanged(ob.getJSONObject("data"));
                                break;
                            case "DELSHEET":
                                listener.onSheetDelete(ob.getInt("data"));
                                break;
                            case "SHEETDATA":
                                listener.onSheetDataChanged(ob.getJSONObject("data"));
                                break;
                            // These two targets are recognised but call no listener method.
                            case "SETCELLVALUE":

                                break;
                            case "CLEARCELL":

                                break;
                            // The exported workbook arrives under this MIME-type string as its
                            // target, with the payload passed on as a string.
                            case "application/octet-stream":
                                listener.onXlsxExported(ob.getString("data"));
                                break;

                        }
                    }

                }
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setOnSheetListener(OnSheetListener listener) {
        this.listener = listener;
    }

}
