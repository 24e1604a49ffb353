/*
 * Lists spreadsheet formulas read from the asset json/sheet_formulas.json and hands the tapped
 * entry's tag back to the caller. onCreate inflates the layout, then initViews binds the title bar
 * and list, initData parses the asset and attaches the adapter, and setListeners wires the back
 * button and list taps. The views must be bound before loadFormulas runs, because it sets the
 * adapter on formulaList. A tap returns the entry's "tag" string as the result extra "tag" with
 * result code 10001, then closes the screen.
 */
package cc.norsavio.sheetlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.adapter.SheetFormulaAdapter;
import cc.norsavio.utilslib.utils.AssetsUtils;
import cc.norsavio.viewlib.view.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;

public class SheetFormulaActivity extends AppCompatActivity implements TopTitleView.OnTopTitleListener, AdapterView.OnItemClickListener {

    public TopTitleView titleView;
    public ListView formulaList;

    public SheetFormulaAdapter formulaAdapter;

    public JSONArray formulas;

    private void initViews() {
        titleView = findViewById(R.id.topTitleView);
        formulaList = findViewById(R.id.lvFormulas);
    }

    private void initData() {
        loadFormulas();
    }

    private void setListeners() {
        titleView.setOnTopTitleListener(this);
        formulaList.setOnItemClickListener(this);
    }

    /**
     * An empty asset, unparsable JSON or an empty array leaves the list without an adapter. A
     * parse error is swallowed, so the screen simply shows nothing.
     */
    public final void loadFormulas() {
        String json = AssetsUtils.readAssetText(this, "json/sheet_formulas.json");
        if(!TextUtils.isEmpty(json)) {
            try {
                formulas = new JSONArray(json);
                if(formulas.length() > 0) {
                    formulaAdapter = new SheetFormulaAdapter(formulas);
                    formulaList.setAdapter(formulaAdapter);
                }

            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_formula);

        initViews();
        initData();
        setListeners();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes the same JSONArray the adapter was built from, so a position
        // in range maps straight to that entry.
        if(null != formulas && position>=0 && position < formulas.length()) {
            try {
                Intent data = new Intent();
                // If the entry is not an object or lacks a "tag" key, a JSONException is thrown
                // and swallowed before setResult. No result is set and the activity stays open.
                data.putExtra("tag", formulas.getJSONObject(position).getString("tag"));
                setResult(10001, data);
                finish();
            } catch (JSONException e) {
            }
        }
    }
}
