/*
 * Shows the workbook's sheets as a horizontal tab strip plus an add-sheet button, forwarding taps
 * to sheetListener. A tap on a tab reports its position through onSheetItemClick, a long press
 * reports it through setSheetIndex, and the add button calls onAddSheetClick. setListDatas builds
 * a fresh SheetAdapter around the given list, tinted with defaultColor, and setSelectPos drives
 * that adapter's selection, so setListDatas has to run first. setHide and setShow react only to
 * Type.ADDSHEET, toggling the add-sheet container.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.adapter.SheetAdapter;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class SheetDefaultListView extends SheetBaseView implements OnRecyclerViewItemClickListener {
    public RelativeLayout addSheetContainer;
    public RelativeLayout addSheetButton;
    public RecyclerView sheetRecyclerView;
    public LinearLayoutManager layoutManager;
    public SheetAdapter sheetAdapter;

    public SheetDefaultListView(Context context) {
        this(context, null);
    }

    public SheetDefaultListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_list_view, this);
        this.initViews();
        this.bindClickListeners();
    }

    private void initViews() {
        addSheetContainer = findViewById(R.id.rlAddSheetContainer);
        addSheetButton = findViewById(R.id.rlAddSheet);
        sheetRecyclerView = findViewById(R.id.recyclerSheets);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sheetRecyclerView.setLayoutManager(layoutManager);
    }

    private void bindClickListeners() {
        addSheetButton.setOnClickListener(this);
    }

    /**
     * This view is the adapter's item listener; like onClick, it does nothing until a
     * sheetListener is attached.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (sheetListener == null) return;
        sheetListener.onSheetItemClick(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (sheetListener == null) return;
        sheetListener.setSheetIndex(position);
    }

    @Override
    public void onClick(View v) {
        if (sheetListener == null) {
            return;
        }
        if (v.getId() == R.id.rlAddSheet) {
            sheetListener.onAddSheetClick();
        }
    }

    @Override
    public void setHide(Type type) {
        if (type == Type.ADDSHEET) {
            addSheetContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces the adapter instead of updating the old one, so any selection held by the
     * previous adapter is discarded with it; call setSelectPos afterwards to mark a tab again.
     */
    @Override
    public void setListDatas(List<?> datas) {
        super.setListDatas(datas);
        sheetAdapter = new SheetAdapter(getContext(), (List) datas, defaultColor, this);
        sheetRecyclerView.setAdapter(sheetAdapter);
    }

    /**
     * Throws if called before setListDatas, since sheetAdapter is still null; scrolling brings the
     * selected tab into view.
     */
    @Override
    public void setSelectPos(int position) {
        sheetAdapter.setSelectedPosition(position);
        sheetRecyclerView.scrollToPosition(position);
    }

    @Override
    public void setShow(Type type) {
        if (type == Type.ADDSHEET) {
            addSheetContainer.setVisibility(View.VISIBLE);
        }
    }
}
