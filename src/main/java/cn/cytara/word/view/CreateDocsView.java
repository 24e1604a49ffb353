/*
 * A bottom popup that offers ways to create or import a document and reports the choice as a
 * CreateDocType. When the popup content is initialised, the views are bound and this class
 * registers itself as click listener on eight of them. fastCreateLayout and newDocLayout are bound
 * but get no listener here. Each click maps the view id to a type, dismisses the popup, and then
 * passes the type to the listener if one is set.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.utilslib.utils.FakeBoldUtils;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;

public class CreateDocsView extends BottomPopupView implements View.OnClickListener {

    public LinearLayout fastCreateLayout;
    public TextView fastTitle;
    public LinearLayout templateCreateLayout;
    public LinearLayout aiGenerateLayout;
    public LinearLayout newDocLayout;
    public TextView newTitle;
    public LinearLayout createDocxLayout;
    public LinearLayout createPptxLayout;
    public LinearLayout createXlsxLayout;
    public LinearLayout createPdfLayout;
    public LinearLayout importDocLayout;
    public TextView cancelText;

    public OnCreateDocsListener createDocsListener;

    public CreateDocsView(@NonNull Context context) {
        super(context);
    }

    /**
     * Fields stay null until initPopupContent() calls this. The two section titles get fake-bold
     * text here rather than from the layout.
     */
    private void bindViews() {
        fastCreateLayout = findViewById(R.id.llFastCreate);
        fastTitle = findViewById(R.id.tvFastTitle);
        templateCreateLayout = findViewById(R.id.llTemplateCreate);
        aiGenerateLayout = findViewById(R.id.llAiGenerate);
        newDocLayout = findViewById(R.id.llNewDoc);
        newTitle = findViewById(R.id.tvNewTitle);
        createDocxLayout = findViewById(R.id.llCreateDocx);
        createPptxLayout = findViewById(R.id.llCreatePptx);
        createXlsxLayout = findViewById(R.id.llCreateXlsx);
        createPdfLayout = findViewById(R.id.llCreatePdf);
        importDocLayout = findViewById(R.id.llImportDoc);
        cancelText = findViewById(R.id.tvCancel);
        FakeBoldUtils.setFakeBold(fastTitle);
        FakeBoldUtils.setFakeBold(newTitle);
    }

    private void setClickListeners() {
        templateCreateLayout.setOnClickListener(this);
        aiGenerateLayout.setOnClickListener(this);
        createDocxLayout.setOnClickListener(this);
        createPptxLayout.setOnClickListener(this);
        createXlsxLayout.setOnClickListener(this);
        createPdfLayout.setOnClickListener(this);
        importDocLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void initPopupContent() {
        super.initPopupContent();
        // bindViews must run before setClickListeners, which dereferences every bound field and
        // would throw on a null one.
        bindViews();
        setClickListeners();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.create_docs_view;
    }

    @Override
    public void onClick(View v) {
        // NOTE is the fallback for any id not matched below, so the cancel button and an unknown
        // view both report NOTE. For example, tapping llCreatePptx sets PPTX and tapping tvCancel
        // leaves NOTE.
        CreateDocType type = CreateDocType.NOTE;
        if (v.getId() == R.id.llTemplateCreate) {
            type = CreateDocType.TEMPLATE;
        } else if (v.getId() == R.id.llAiGenerate) {
            type = CreateDocType.AIPPT;
        } else if (v.getId() == R.id.llCreateDocx) {
            type = CreateDocType.DOCX;
        } else if (v.getId() == R.id.llCreatePptx) {
            type = CreateDocType.PPTX;
        } else if (v.getId() == R.id.llCreateXlsx) {
            type = CreateDocType.XLSX;
        } else if (v.getId() == R.id.llCreatePdf) {
            type = CreateDocType.PDF;
        } else if (v.getId() == R.id.llImportDoc) {
            type = CreateDocType.IMPORT;
        } else if (v.getId() == R.id.tvCancel) {
            type = CreateDocType.NOTE;
        }

        // dismiss() runs on every click, even when no listener is set. The listener is called after it.
        dismiss();

        if (null != createDocsListener) {
            createDocsListener.onDocTypeSelected(type);
        }
    }

    /**
     * The listener receives one of these constants. onClick in this class yields NOTE for cancel
     * and the fallback, and one constant for each wired layout.
     */
    public enum CreateDocType {
        NOTE,           //笔记
        TEMPLATE,       //模板
        AIPPT,          //AI PPT
        DOCX,           //创建Word文档
        PPTX,           //创建PPT文档
        XLSX,           //创建表格
        PDF,            //创建PDF文档
        SCAN,           //文档扫描
        DRAW,           //画图
        PROCESS,        //流程图
        IMPORT;         //导入文档
    }

    /**
     * Passing null stops notification, but clicks still run dismiss().
     */
    public void setOnCreateDocsListener(OnCreateDocsListener createDocsListener) {
        this.createDocsListener = createDocsListener;
    }

    /**
     * Called at most once per click, after the popup has been dismissed, with a non-null type.
     */
    public interface OnCreateDocsListener {
        void onDocTypeSelected(CreateDocType type);
    }
}
