/*
 * Bottom sheet offering PDF or DOCX generation; the clicked row is forwarded to an
 * OnGenerateDocListener and the sheet then closes.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.R;

public class GenerateDocsView extends BottomPopupView implements View.OnClickListener {

    private TextView tvCancel;
    private LinearLayout llCreatePdf, llCreateDocx;

    private OnGenerateDocListener onGenerateDocListener;

    public void setOnGenerateDocListener(OnGenerateDocListener onGenerateDocListener) {
        this.onGenerateDocListener = onGenerateDocListener;
    }

    public GenerateDocsView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // The views exist only after the base class inflates the layout, so the lookup must follow
        // super.initPopupContent().
        assignViews();
    }

    private void assignViews() {

        tvCancel = (TextView)findViewById(R.id.tvCancel);
        llCreatePdf = (LinearLayout)findViewById(R.id.llCreatePdf);
        llCreateDocx = (LinearLayout)findViewById(R.id.llCreateDocx);

        tvCancel.setOnClickListener(this);
        llCreatePdf.setOnClickListener(this);
        llCreateDocx.setOnClickListener(this);

    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.generatedocsview;
    }

    @Override
    public void onClick(View view) {
        // Without a listener every click, including Cancel, returns here and the sheet stays open.
        if(onGenerateDocListener == null) return;
        if(view.getId() == R.id.llCreateDocx){
            onGenerateDocListener.onGenerateDocx();
        }else if(view.getId() == R.id.llCreatePdf){
            onGenerateDocListener.onGeneratePdf();
        }
        // Cancel matches neither branch above, so with a listener set it only reaches this
        // dismiss.
        dismiss();
    }

    public interface OnGenerateDocListener{
        void onGeneratePdf();
        void onGenerateDocx();
    }
}
