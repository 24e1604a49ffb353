/*
 * Binds a list of UserLabelBean into list rows. Each row shows the label name with a tag icon on
 * the left and, when the label is selected, a check mark on the right. Rows are recycled through a
 * LabelView holder stored in the view's tag.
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

import org.privevio.lib.bean.UserLabelBean;

public class ChapterLabelAdapter extends BaseAdapter {
    private List<UserLabelBean> listLabels;
    public ChapterLabelAdapter(List<UserLabelBean> listLabels){
        this.listLabels=listLabels;
    }
    @Override
    public int getCount() {
        return listLabels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the bean, so callers must read the data from the list
        // they passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LabelView labelView=null;
        if (view==null){
            // Only a new row is inflated and gets its holder; a recycled row reuses the holder
            // stored in its tag.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.label_item,null);
            labelView=new LabelView();
            labelView.tvName=view.findViewById(R.id.tvName);
           view.setTag(labelView);
        }else{
            labelView=(LabelView) view.getTag();
        }
        if (!StringUtils.isEmpty(listLabels.get(i).getName())){
            labelView.tvName.setText(listLabels.get(i).getName());
        }

        // Both icons are loaded on every bind. They need explicit bounds because
        // setCompoundDrawables draws each drawable using the bounds it already has.
        Drawable right = viewGroup.getResources().getDrawable(R.mipmap.ico_check_mark);

        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        Drawable left = viewGroup.getResources().getDrawable(R.mipmap.icon_tree_item_tag);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        // Both branches set all four sides, so a recycled row that was selected loses its check
        // mark.
        if (listLabels.get(i).isSelected()){
            labelView.tvName.setCompoundDrawables(left,null,right,null);
        }else{
            labelView.tvName.setCompoundDrawables(left,null,null,null);
        }
        return view;
    }

    class LabelView{
        TextView tvName;
    }
}
