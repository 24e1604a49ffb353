/*
 * Backs a list of past search records: each row shows a record's keyword and a close icon. Tapping
 * the icon reports the row position to the SearchClearListener, which decides what to remove. Rows
 * are recycled through a RecordView holder kept in each inflated view's tag.
 */
package org.privevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.dao.SearchRecord;
import org.privevio.listener.SearchClearListener;

public class SearchRecordAdapter extends BaseAdapter {
    private List<SearchRecord> listSearchRecords;
    private SearchClearListener clearListener;

    public SearchRecordAdapter(List<SearchRecord> listSearchRecords, SearchClearListener clearListener) {
        this.listSearchRecords = listSearchRecords;
        this.clearListener = clearListener;
    }

    @Override
    public int getCount() {
        return listSearchRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the SearchRecord, so getItem gives callers an
        // Integer index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordView recordView = null;
        // A row is inflated only when there is no recycled view. Its child lookups are cached in
        // the tag so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, null);
            recordView = new RecordView();
            recordView.ivClose = (ImageView) convertView.findViewById(R.id.ivClose);
            recordView.tvHistory = (TextView) convertView.findViewById(R.id.tvHistory);
            convertView.setTag(recordView);
        }else {
            recordView = (RecordView) convertView.getTag();
        }

        if (!StringUtils.isEmpty(listSearchRecords.get(position).getKeyWord())) {
            recordView.tvHistory.setText(listSearchRecords.get(position).getKeyWord());
        }
        // The listener is replaced on every bind, so a recycled row reports its current position,
        // not the position it was first built for.
        recordView.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping the close icon does nothing.
                if (clearListener != null) {
                    clearListener.onClear(position);
                }
            }
        });
        return convertView;
    }

    class RecordView {
        ImageView ivClose;
        TextView tvHistory;

    }
}
