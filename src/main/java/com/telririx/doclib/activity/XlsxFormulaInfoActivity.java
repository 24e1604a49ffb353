/*
 * Shows one formula's tag as the title and its description, example and explanation in text views.
 * The FormulaBean arrives as the "formula" extra, the same key XlsxFormulaActivity returns.
 * initDatas fills the views found in initViews, so those views must exist first, and setDatas
 * draws the three section titles in synthetic bold.
 */
package com.telririx.doclib.activity;

import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.FormulaBean;

/**
 * 公式信息
 */

public class XlsxFormulaInfoActivity extends BaseSecureActivity {
    private TextView tvExampleTitle,tvExplainTitle,tvDescTitle,tvExample,tvExplain,tvDesc;
    private FormulaBean formula;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_xlsx_formula_info);
    }

    @Override
    public void initViews() {
        tvExampleTitle=findViewById(R.id.tvExampleTitle);
        tvExplainTitle=findViewById(R.id.tvExplainTitle);
        tvDescTitle=findViewById(R.id.tvDescTitle);
        tvExample=findViewById(R.id.tvExample);
        tvExplain=findViewById(R.id.tvExplain);
        tvDesc=findViewById(R.id.tvDesc);
    }

    @Override
    public void initDatas() {
        // A missing extra gives null and leaves the title and all text views at their layout
        // defaults.
        formula = (FormulaBean) getIntent().getSerializableExtra("formula");
        if(formula!=null){
            // Each field is applied only when non-empty, so a blank field keeps the layout's text.
            if(!StringUtils.isEmpty(formula.getTag())){
                setTitle(formula.getTag());
            }
            if(!StringUtils.isEmpty(formula.getDesc())){
                tvDesc.setText(formula.getDesc());
            }
            if(!StringUtils.isEmpty(formula.getExample())){
                tvExample.setText(formula.getExample());
            }
            if(!StringUtils.isEmpty(formula.getExplain())){
                tvExplain.setText(formula.getExplain());
            }
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvDescTitle);
        setFakeBoldText(tvExampleTitle);
        setFakeBoldText(tvExplainTitle);
    }

    private void setFakeBoldText(TextView textView){
        // Fake bold thickens the glyph strokes through the paint, without needing a bold typeface.
        textView.getPaint().setFakeBoldText(true);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void ResumeDatas() {

    }

}
