/*
 * Callback pair that reports a template chosen by document file type and the use of that template.
 */
package cn.cytara.word.listener;

public interface OnTemplateDetailsListener {
    //选择模板
    void onTemplateSelected(int docFileType);

    void onTemplateUse();
}
