/*
 * Lists the formulas read from the bundled asset json/xlsx-formula.json and returns the one the
 * user taps to the caller. getFormulas parses the JSON into FormulaBean objects during initDatas
 * and attaches the adapter only for a non-empty list. The click listener sends the chosen bean
 * back as the "formula" extra with RESULT_OK, then closes.
 */
package com.telririx.doclib.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.adapter.FormulaAdapter;
import com.telririx.doclib.bean.FormulaBean;
import cc.norsavio.utilslib.utils.AssetsUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 选择参考公式
 */

public class XlsxFormulaActivity extends BaseSecureActivity {
    private ListView lvFormulas;
    private final String formolaPath="json/xlsx-formula.json";
    private List<FormulaBean> listFormulas;
    private FormulaAdapter formulaAdapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_xlsx_formula);
    }

    @Override
    public void initViews() {
        lvFormulas=findViewById(R.id.lvFormulas);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.use_formula));
        getFormulas();
    }

    /**
     * 获取常用公式
     */
    private void getFormulas(){
        String json = AssetsUtils.readAssetText(this, formolaPath);
        if(!StringUtils.isEmpty(json)){
            // The TypeToken keeps the List element type, which Gson needs to build FormulaBean
            // objects rather than generic maps.
            listFormulas = new Gson().fromJson(json,new TypeToken<List<FormulaBean>>(){}.getType());
            // A null or empty result leaves the list without an adapter, so there are no rows to
            // click.
            if(listFormulas!=null&&listFormulas.size()>0){
                formulaAdapter = new FormulaAdapter(listFormulas);
                lvFormulas.setAdapter(formulaAdapter);
            }
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        lvFormulas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the index against the list before reading from it.
                if(position>=0&&position<listFormulas.size()){
                    intent = new Intent();
                    // The bean is cast to Serializable to fit the intent, so FormulaBean must
                    // implement it or the cast fails at run time.
                    intent.putExtra("formula",(Serializable) listFormulas.get(position));
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void ResumeDatas() {

    }

}
