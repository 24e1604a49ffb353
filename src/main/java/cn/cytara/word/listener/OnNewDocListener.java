/*
 * Callback for creating a new document, with one method per document kind.
 */
package cn.cytara.word.listener;

/**
 * 创建文档监听
 *
 */
public interface OnNewDocListener {

    void onNewWordDoc();

    void onNewPptDoc();

    void onNewExcelDoc();

    void onNewMarkdownDoc();
}
