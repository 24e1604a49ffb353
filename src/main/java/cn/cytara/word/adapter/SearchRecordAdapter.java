/*
 * A ListView adapter over search records: each row shows a key word and a clear button that
 * reports the row's position to OnSearchClearListener.
 */
package cn.cytara.word.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnSearchClearListener;

import com.telririx.doclib.dao.SearchRecord;

import java.util.List;

/**
 * The search history: each key word with a button that deletes it.
 */
public class SearchRecordAdapter extends BaseAdapter {
    private final List<SearchRecord> listRecords;
    private final OnSearchClearListener onSearchClearListener;

    public SearchRecordAdapter(List<SearchRecord> listRecords, OnSearchClearListener onSearchClearListener) {
        this.listRecords = listRecords;
        this.onSearchClearListener = onSearchClearListener;
    }

    @Override
    public int getCount() {
        return listRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return listRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when records are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full, so the text and listener always match the current
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_record_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvKeyWord)).setText(listRecords.get(position).getKeyWord());
        // position is captured at bind time; after a record is removed the list must be refreshed,
        // or a stale row reports an old index.
        convertView.findViewById(R.id.ivClear).setOnClickListener(v -> onSearchClearListener.onClear(position));
        return convertView;
    }
}
