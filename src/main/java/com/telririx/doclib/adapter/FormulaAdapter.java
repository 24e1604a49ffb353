/*
 * Feeds a BaseAdapter list with FormulaBean rows from the formula_item layout, and reuses convert
 * views through a FormulaView holder stored as the view's tag. Each row shows the bean's tag text
 * and hides its divider if it is the last row. Its help icon starts XlsxFormulaInfoActivity with
 * that bean as the "formula" extra.
 */
package com.telririx.doclib.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.activity.XlsxFormulaInfoActivity;
import com.telririx.doclib.bean.FormulaBean;

import java.io.Serializable;
import java.util.List;

public class FormulaAdapter extends BaseAdapter {

    private List<FormulaBean> listFormulas;

    public FormulaAdapter(List<FormulaBean> list){
        this.listFormulas = list;
    }

    @Override
    public int getCount() {
        return listFormulas.size();
    }

    /**
     * Returns the index itself rather than the bean, the same value getItemId gives.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        FormulaView formulaView = null;
        if (view == null){
            // With a null root, the row's own root layout params are not resolved against the
            // parent.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.formula_item, null);
            formulaView = new FormulaView();
            formulaView.tvName = (TextView) view.findViewById(R.id.tvName);
            formulaView.ivHelp = (ImageView) view.findViewById(R.id.ivHelp);
            formulaView.viewLine = view.findViewById(R.id.viewLine);
            view.setTag(formulaView);
        }else {
            formulaView = (FormulaView) view.getTag();
        }
        // Reset first because a reused view may come from the last row, where the divider was
        // hidden.
        formulaView.viewLine.setVisibility(View.VISIBLE);
        if (position == listFormulas.size() - 1){
            formulaView.viewLine.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(listFormulas.get(position).getTag()))formulaView.tvName.setText(listFormulas.get(position).getTag());
        // A fresh listener is attached on every getView, so the captured position matches the row
        // now shown; the bean must be Serializable, or the cast throws ClassCastException on tap.
        formulaView.ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(viewGroup.getContext(), XlsxFormulaInfoActivity.class);
                intent.putExtra("formula", (Serializable) listFormulas.get(position));
                viewGroup.getContext().startActivity(intent);
            }
        });
        return view;
    }

    class FormulaView{
        TextView tvName;
        ImageView ivHelp;
        View viewLine;
    }
}
