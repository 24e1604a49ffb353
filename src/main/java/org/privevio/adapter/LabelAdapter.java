/*
 * Builds rows for a list of labels, each a single text view showing the label name with a tag icon
 * on the left and, for selected labels, a check mark on the right. Converted views are reused
 * through a LabelView holder stored in the view tag.
 */
package org.privevio.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.bean.LabelBean;

public class LabelAdapter extends BaseAdapter {

    private List<LabelBean> listLabels;
    class LabelView{
        TextView tvName;
    }

    public LabelAdapter(List<LabelBean> listLabels) {
        this.listLabels = listLabels;
    }

    @Override
    public int getCount() {
        return listLabels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the LabelBean at it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LabelView labelView = null;
        if (view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // With a null root the layout's own root layout parameters are not applied.
            view = layoutInflater.inflate(R.layout.label_item, null);
            labelView = new LabelView();
            labelView.tvName = view.findViewById(R.id.tvName);
            view.setTag(labelView);
        }else{
            labelView = (LabelView) view.getTag();
        }
        if (!StringUtils.isEmpty(listLabels.get(i).getName())){
            labelView.tvName.setText(listLabels.get(i).getName());
        }else{
            labelView.tvName.setText("");
        }
        // setCompoundDrawables draws each drawable at its bounds, so bounds are set to the minimum
        // size first; with empty bounds the icons would not show.
        Drawable rightDrawable = viewGroup.getResources().getDrawable(R.mipmap.ico_check_mark);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
        Drawable leftDrawable = viewGroup.getResources().getDrawable(R.mipmap.icon_tree_item_tag);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
        if (listLabels.get(i).isSelected()){
            // ico_check_mark
            labelView.tvName.setCompoundDrawables(leftDrawable,null,rightDrawable,null);
        }else{
            // Passing null on the right clears a check mark left over from a reused selected row.
            labelView.tvName.setCompoundDrawables(leftDrawable,null,null,null);
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
