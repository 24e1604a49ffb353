/*
 * Shows the details of one formula, chosen by the "tag" string extra of the launching intent. The
 * same formula asset is scanned for the first entry with that tag, and its name, example,
 * explanation and description are copied into the title and text views. onCreate runs initViews,
 * initData and setListeners in that order. Views must be bound before initData, because the lookup
 * writes straight into them. Without a tag, nothing is loaded and the layout's default texts
 * remain.
 */
package cc.norsavio.sheetlib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.sheetlib.R;
import cc.norsavio.utilslib.utils.AssetsUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.viewlib.view.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetFormulaIntroActivity extends AppCompatActivity implements TopTitleView.OnTopTitleListener {

    public String formulaTag;
    public TopTitleView titleView;
    public TextView exampleTitleView;
    public TextView exampleView;
    public TextView explainTitleView;
    public TextView explainView;
    public TextView descTitleView;
    public TextView descView;

    private void initViews() {
        titleView = findViewById(R.id.topTitleView);
        exampleTitleView = findViewById(R.id.tvExampleTitle);
        exampleView = findViewById(R.id.tvExample);
        explainTitleView = findViewById(R.id.tvExplainTitle);
        explainView = findViewById(R.id.tvExplain);
        descTitleView = findViewById(R.id.tvDescTitle);
        descView = findViewById(R.id.tvDesc);

        FakeBoldUtils.setFakeBold(exampleTitleView);
        FakeBoldUtils.setFakeBold(explainTitleView);
        FakeBoldUtils.setFakeBold(descTitleView);
    }

    private void initData() {
        // getStringExtra can return null. TextUtils.isEmpty treats null as empty, so
        // loadFormulaDetail only runs with a non-null tag and can call formulaTag.equals safely.
        formulaTag = getIntent().getStringExtra("tag");
        if(!TextUtils.isEmpty(formulaTag)) {
            loadFormulaDetail();
        }
    }

    private void setListeners() {
        titleView.setOnTopTitleListener(this);
    }

    /**
     * Reads and parses the whole asset on each call and scans it in order. The break stops at the
     * first match, so with duplicate tags only the first entry is shown. Any JSONException aborts
     * the scan silently, and fields already set stay as they are.
     */
    public final void loadFormulaDetail() {
        String json = AssetsUtils.readAssetText(this, "json/sheet_formulas.json");
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONArray formulas = new JSONArray(json);
                if(formulas.length() > 0) {
                    int count = formulas.length();
                    JSONObject obj;
                    for(int i=0; i<count; i++) {
                        obj = formulas.getJSONObject(i);
                        if(obj!=null && obj.has("tag") && formulaTag.equals(obj.getString("tag"))) {
                            // Each field is set only when its key exists and its value is
                            // non-empty. For example, an entry with "name" and "desc" but no
                            // "example" updates the title and description and leaves the example
                            // view's layout text in place.
                            if(obj.has("name") && !TextUtils.isEmpty(obj.getString("name"))) titleView.setAppTitle(obj.getString("name"));
                            if(obj.has("example") && !TextUtils.isEmpty(obj.getString("example"))) exampleView.setText(obj.getString("example"));
                            if(obj.has("explain") && !TextUtils.isEmpty(obj.getString("explain"))) explainView.setText(obj.getString("explain"));
                            if(obj.has("desc") && !TextUtils.isEmpty(obj.getString("desc"))) descView.setText(obj.getString("desc"));
                            break;
                        }
                    }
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
        setContentView(R.layout.activity_sheet_formula_intro);

        initViews();
        initData();
        setListeners();
    }
}
