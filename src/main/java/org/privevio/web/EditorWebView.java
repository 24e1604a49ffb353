/*
 * Implements the rich editor commands by building one JavaScript call on the page's RICHEditor
 * object per method and handing it to exec, which holds it until the editor page has loaded.
 * Arguments are spliced into the script text. Numbers go in as they are, the names taken by
 * insertImage and setImage go through jsEscape, and HTML or inserted text goes through HtmlUtils,
 * each placed inside single-quoted JavaScript strings.
 */
package org.privevio.web;

import android.content.Context;
import android.util.AttributeSet;

import org.privevio.lib.utils.HtmlUtils;
import org.privevio.web.listener.RichEditorListener;

public class EditorWebView extends EditorWebViewAbstract implements RichEditorListener {

    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBaseFontSize(int size) {
    }

    @Override
    public void setFontSize(int size) {
        // An int is written as a literal, so setFontSize(3) runs RICHEditor.setFontSize(3).
        exec("RICHEditor.setFontSize(" + size + ")");
    }

    @Override
    public void setTextColor(String colors) {
        exec("RICHEditor.setTextColor('" + colors + "');");
    }

    @Override
    public void setPlaceholder(String placeholder) {
    }

    @Override
    public void setUnorderedList() {
        exec("RICHEditor.setUnorderedList();");
    }

    @Override
    public void setOrderedList() {
        exec("RICHEditor.setOrderedList();");
    }

    @Override
    public void insertImage(String url, String name, String uid, int size) {
        // For example, the url a'b<c becomes 'a\'b\x3Cc' in the script, while size stays an
        // unquoted number.
        exec("RICHEditor.insertImage('" + jsEscape(url) + "','" + jsEscape(name) + "','" + jsEscape(uid) + "'," + size + ");");
    }

    private static String jsEscape(String s) {
        // String.valueOf turns a null argument into the four letters null, so a null input does
        // not throw here.
        String v = String.valueOf(s);
        // The sixteen spare chars leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void undo() {
        exec("RICHEditor.undo();");
    }

    @Override
    public void redo() {
        exec("RICHEditor.redo();");
    }

    @Override
    public void setBold() {
        exec("RICHEditor.setBold();");
    }

    @Override
    public void setItalic() {
        exec("RICHEditor.setItalic();");
    }

    @Override
    public void setUnderline() {
        exec("RICHEditor.setUnderline();");
    }

    @Override
    public void setStrikeThrough() {
        exec("RICHEditor.setStrikeThrough();");
    }

    @Override
    public void setJustifyLeft() {
        exec("RICHEditor.setJustifyLeft();");
    }

    @Override
    public void setJustifyCenter() {
        exec("RICHEditor.setJustifyCenter();");
    }

    @Override
    public void setJustifyRight() {
        exec("RICHEditor.setJustifyRight();");
    }

    @Override
    public void setIndent() {
        exec("RICHEditor.setIndent();");
    }

    @Override
    public void setOutdent() {
        exec("RICHEditor.setOutdent();");
    }

    @Override
    public void setTodo() {
        exec("RICHEditor.setTodo();");
    }

    @Override
    public void setBackgroundColor() {
        exec("RICHEditor.setBackgroundColor();");
    }

    @Override
    public void removeEdit() {
        exec("RICHEditor.removeEdit();");
    }

    @Override
    public void removeProgress() {
        exec("RICHEditor.removeProgress();");
    }

    @Override
    public void getHtml(String callback) {
        exec("RICHEditor.getHtml('" + callback + "');");
    }

    @Override
    public void setImage(String fileName, String uuidName, String size) {
        exec("RICHEditor.setImage('" + jsEscape(fileName) + "','" + jsEscape(uuidName) + "','" + jsEscape(size) + "');");
    }

    @Override
    public void setHTML(String html) {
        // Whatever HtmlUtils.changeHtml returns is placed between single quotes as the only
        // argument.
        exec("RICHEditor.setHTML('" + HtmlUtils.changeHtml(html) + "');");
    }

    @Override
    public void insertHTML(String html) {
        exec("RICHEditor.insertHTML('" + HtmlUtils.changeHtml(html) + "');");
    }

    @Override
    public void insertText(String attr, int start) {
        exec("RICHEditor.insertText('" + HtmlUtils.changeStr(attr) + "'," + start + ");");
    }

    @Override
    public void setUploadProgress(String uuid, double progress, String size) {
        // progress is appended with Java double formatting, so 0.5 gives 0.5 and 0.0001 gives
        // 1.0E-4, which JavaScript also reads as a number.
        exec("RICHEditor.setUploadProgress('" + uuid + "'," + progress + ",'" + size + "');");
    }

    @Override
    public void setUploadFail(String uuid) {
        exec("RICHEditor.setUploadFail('" + uuid + "')");
    }

    @Override
    public void setNoteUpload(String result) {
        exec("RICHEditor.setNoteUpload('" + result + "')");
    }
}
