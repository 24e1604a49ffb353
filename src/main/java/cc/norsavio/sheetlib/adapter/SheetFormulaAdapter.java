/*
 * Lists formulas from a JSONArray in a ListView, showing each object's "tag" string as its name.
 * getView reuses rows through a FormulaView holder stored as the row view's tag and hides the
 * divider on the last row. It also wires the help icon to open SheetFormulaIntroActivity with the
 * formula's tag as the "tag" extra.
 */
package cc.norsavio.sheetlib.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.activity.SheetFormulaIntroActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetFormulaAdapter extends BaseAdapter {
    public JSONArray formulas;

    public SheetFormulaAdapter(JSONArray formulas) {
        this.formulas = formulas;
    }

    @Override
    public int getCount() {
        return formulas.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON object, so callers must read formulas
        // to get the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        FormulaView formulaView = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied. The holder is then stored in the tag for reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_formula_item, null);
            formulaView = new FormulaView();
            formulaView.nameView = (TextView)convertView.findViewById(R.id.tvName);
            formulaView.helpView = (ImageView)convertView.findViewById(R.id.ivHelp);
            formulaView.lineView = convertView.findViewById(R.id.viewLine);
            convertView.setTag(formulaView);
        } else {
            formulaView = (FormulaView)convertView.getTag();
        }
        // Reset first because a recycled row may come from the last position, where the divider
        // was hidden.
        formulaView.lineView.setVisibility(View.VISIBLE);
        try {
            if (position == formulas.length() - 1) {
                formulaView.lineView.setVisibility(View.GONE);
            }
            final JSONObject formulaObject = formulas.getJSONObject(position);
            // A missing or empty tag leaves the name text unchanged.
            if (formulaObject.has("tag") && !TextUtils.isEmpty(formulaObject.getString("tag"))) {
                formulaView.nameView.setText(formulaObject.getString("tag"));
            }

            formulaView.helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), SheetFormulaIntroActivity.class);
                    // If the tag cannot be read, the activity is still started, just without the
                    // extra.
                    try {
                        intent.putExtra("tag", formulaObject.getString("tag"));
                    } catch (JSONException e) {

                    }
                    parent.getContext().startActivity(intent);
                }
            });

        } catch (JSONException e) {
            // On a JSON error, the row is returned without its name or its help listener being
            // updated.
            return convertView;
        }
        return convertView;
    }

    public class FormulaView {
        public TextView nameView;
        public ImageView helpView;
        public View lineView;
    }
}
