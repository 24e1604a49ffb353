/*
 * Renders a list of strings as selectable rows in a RecyclerView, marking one row as selected with
 * a white background, the given text color and hidden dividers. onBindViewHolder styles each row
 * from selectedPosition and stores the row's position as the tag of its item layout. The adapter
 * itself is the click and long-click listener: it reads that tag back and forwards it to the
 * OnRecyclerViewItemClickListener. setSelectedPosition changes the marked row and rebinds every
 * row.
 */
package cc.norsavio.sheetlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.sheetlib.R;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetViewholder> implements View.OnClickListener, View.OnLongClickListener {
    public Context context;
    public List<String> items;
    public OnRecyclerViewItemClickListener itemClickListener;
    /**
     * Index of the highlighted row. It is 0 by default, so the first row is marked until
     * setSelectedPosition is called.
     */
    public int selectedPosition = 0;
    public int selectedTextColor;

    public SheetAdapter(Context context, List<String> items, int selectedTextColor, OnRecyclerViewItemClickListener itemClickListener) {
        this.items = items;
        this.context = context;
        this.selectedTextColor = selectedTextColor;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(SheetViewholder sheetViewholder, int position) {
        // Every property is reset to the unselected look first because holders are recycled; a row
        // that was selected earlier would otherwise keep its white background and selected color.
        sheetViewholder.getTextView().setBackgroundColor(Color.parseColor("#00000000"));
        sheetViewholder.getTextView().setTextColor(ContextCompat.getColor(context, R.color.default_theme_color));
        sheetViewholder.getLineView().setVisibility(View.VISIBLE);
        // The divider of the row just above the selected one is hidden too, so the selected row
        // has no line on either side: with selectedPosition 2, rows 1 and 2 show no divider.
        if (position == selectedPosition - 1) {
            sheetViewholder.getLineView().setVisibility(View.GONE);
        }
        if (position == selectedPosition) {
            sheetViewholder.getLineView().setVisibility(View.GONE);
            sheetViewholder.getTextView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            sheetViewholder.getTextView().setTextColor(selectedTextColor);
        }
        // The last row never shows a divider, whatever the selection.
        if (position == items.size() - 1) {
            sheetViewholder.getLineView().setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(items.get(position))) {
            sheetViewholder.getTextView().setText(items.get(position));
        }

        // The position is boxed into the tag here and unboxed in onClick and onLongClick. It is
        // set again on each bind, so a recycled layout reports its current row.
        sheetViewholder.getItemLayout().setTag(position);
        sheetViewholder.getItemLayout().setOnClickListener(this);
        sheetViewholder.getItemLayout().setOnLongClickListener(this);
    }

    @Override
    public SheetViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sheet_default_item, viewGroup, false);
        return new SheetViewholder(itemView);
    }

    /**
     * A full notifyDataSetChanged is used because the old selected row, the new one and the rows
     * just above each of them all need rebinding.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored. The id check below passes only for the item
        // layout, the one view this adapter registers itself on.
        if (itemClickListener == null) return;

        if (v.getId() == R.id.rlSheetItem) {
            int position = (int) v.getTag();
            itemClickListener.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true even without a listener, so a long press is always consumed and no normal
        // click follows it.
        if (itemClickListener == null) return true;
        if (v.getId() == R.id.rlSheetItem) {
            int position = (int) v.getTag();
            itemClickListener.onItemLongClick(v, position);
        }
        return true;
    }

    /**
     * Looks up the row's views once, so binding does not call findViewById again.
     */
    public class SheetViewholder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View rootView;
        public RelativeLayout itemLayout;
        public View lineView;

        public SheetViewholder(View itemView) {
            super(itemView);
            rootView = itemView;
            textView = (TextView)itemView.findViewById(R.id.tvSheetText);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.rlSheetItem);
            lineView = itemView.findViewById(R.id.viewLine);
        }

        public RelativeLayout getItemLayout() {
            return itemLayout;
        }

        public TextView getTextView() {
            return textView;
        }

        public View getLineView() {
            return lineView;
        }
    }
}
