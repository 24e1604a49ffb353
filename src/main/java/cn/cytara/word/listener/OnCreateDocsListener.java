package cn.cytara.word.listener;

import cn.cytara.word.view.CreateDocsView;

/**
 * The old home's create choices, taken from the create popup (CreateDocsView): each kind of
 * document the popup reports opens its own create hook; other choices start nothing here.
 */
public interface OnCreateDocsListener extends CreateDocsView.OnCreateDocsListener {
    void onCreateDocx();

    void onCreatePptx();

    void onCreateXlsx();

    void onCreatePdf();

    void onCreateDoodle();

    void onScanDoc();

    @Override
    default void onDocTypeSelected(CreateDocsView.CreateDocType type) {
        if (type == CreateDocsView.CreateDocType.DOCX) {
            onCreateDocx();
        } else if (type == CreateDocsView.CreateDocType.PPTX) {
            onCreatePptx();
        } else if (type == CreateDocsView.CreateDocType.XLSX) {
            onCreateXlsx();
        } else if (type == CreateDocsView.CreateDocType.PDF) {
            onCreatePdf();
        } else if (type == CreateDocsView.CreateDocType.DRAW) {
            onCreateDoodle();
        } else if (type == CreateDocsView.CreateDocType.SCAN) {
            onScanDoc();
        }
    }
}
