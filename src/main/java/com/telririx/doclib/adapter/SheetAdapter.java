/*
 * Shows workbook sheet names as a row of text tabs, colouring the tab at selectPos with themeColor
 * and the rest grey. Taps and long presses are passed, with the tab's position, to one
 * OnRecyclerViewItemClickListener. The owner calls setSelectPos after a choice, which redraws
 * every tab.
 */
package com.telririx.doclib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * The sheet tabs under a workbook; the selected tab is drawn in the theme colour.
 */
public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetHolder> {
    private final List<String> listSheets;
    private final Context context;
    private final String themeColor;
    private final OnRecyclerViewItemClickListener listener;
    /**
     * The first sheet is selected at start.
     */
    private int selectPos = 0;

    public SheetAdapter(List<String> listSheets, Context context, String themeColor, OnRecyclerViewItemClickListener listener) {
        this.listSheets = listSheets;
        this.context = context;
        this.themeColor = themeColor;
        this.listener = listener;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SheetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tab = new TextView(context);
        // Padding is 12dp at the sides and half that, 6dp, above and below.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        return new SheetHolder(tab);
    }

    @Override
    public void onBindViewHolder(@NonNull SheetHolder holder, int position) {
        holder.tab.setText(listSheets.get(position));
        // themeColor must be a string that Color.parseColor accepts, such as "#RRGGBB", or binding
        // throws.
        holder.tab.setTextColor(position == selectPos ? Color.parseColor(themeColor) : Color.parseColor("#666666"));
        // getAdapterPosition is read at tap time, so a tab that has moved since binding reports
        // its current place.
        holder.tab.setOnClickListener(v -> listener.OnItemClick(v, holder.getAdapterPosition()));
        holder.tab.setOnLongClickListener(v -> {
            listener.OnItemLongClick(v, holder.getAdapterPosition());
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return listSheets.size();
    }

    static class SheetHolder extends RecyclerView.ViewHolder {
        final TextView tab;

        SheetHolder(TextView tab) {
            super(tab);
            this.tab = tab;
        }
    }
}
