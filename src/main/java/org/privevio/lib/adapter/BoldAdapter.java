/*
 * Shows a list of drawable resource ids as images in an AdapterView, one bold_item row per entry.
 * Rows are recycled: a newly inflated row gets a holder that caches its ImageView and is stored as
 * the view's tag, and a reused row reads that holder back instead of searching its layout again.
 */
package org.privevio.lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.privevio.lib.R;

public class BoldAdapter extends BaseAdapter {

    private List<Integer> listIcos;

    public BoldAdapter(List<Integer> listIcos) {
        this.listIcos = listIcos;
    }

    @Override
    public int getCount() {
        return listIcos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the resource id stored at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BoldView boldView;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bold_item, null);
            boldView = new BoldView();
            boldView.ivBold = view.findViewById(R.id.ivBold);
            view.setTag(boldView);
        } else {
            boldView = (BoldView) view.getTag();
        }

        boldView.ivBold.setImageResource(listIcos.get(i));

        return view;
    }

    class BoldView {
        ImageView ivBold;
    }
}
