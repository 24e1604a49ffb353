/*
 * Reuses DocAdapter's row layout and holder to show search results, colouring the first match of
 * keyWord in each title. Taps and more-button taps reach the listeners with the current adapter
 * position; no long-press handler is set here.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnMoreListener;

import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FormatUtils;
import com.telririx.doclib.utils.KeyUtils;

import java.util.List;

/**
 * The documents found by a search, with the key word marked in their titles.
 */
public class SearchDocAdapter extends RecyclerView.Adapter<DocAdapter.DocHolder> {
    private final List<SearchDocBean> listDocs;
    private final Context context;
    private final OnRecyclerViewItemClickListener itemClickListener;
    private final OnMoreListener moreListener;
    private final String keyWord;

    public SearchDocAdapter(List<SearchDocBean> listDocs, Context context, OnRecyclerViewItemClickListener itemClickListener,
                            OnMoreListener moreListener, String keyWord) {
        this.listDocs = listDocs;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.moreListener = moreListener;
        this.keyWord = keyWord;
    }

    @NonNull
    @Override
    public DocAdapter.DocHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocAdapter.DocHolder(LayoutInflater.from(context).inflate(R.layout.docs_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocAdapter.DocHolder holder, int position) {
        SearchDocBean doc = listDocs.get(position);
        holder.ivIcon.setImageResource(KeyUtils.getResId(doc.getType()));
        // A null title becomes empty so the span and indexOf still work; it then has no match.
        String title = doc.getTitle() == null ? "" : doc.getTitle();
        SpannableString span = new SpannableString(title);
        // Only the first occurrence is coloured and the match is case-sensitive; a null or empty
        // key word skips colouring. E.g. key "plan" in "plan and planning" colours characters 0 to
        // 4 only.
        int start = keyWord == null || keyWord.isEmpty() ? -1 : title.indexOf(keyWord);
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#0188fb")), start, start + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvDocName.setText(span);
        // Same seconds-to-milliseconds scaling as DocAdapter.
        holder.tvDocInfo.setText(FormatUtils.xdateformat.format(doc.getUpdateTime() * 1000L));
        // Positions are read at click time and may be NO_POSITION (-1), so listeners must check
        // bounds.
        holder.itemView.setOnClickListener(v -> itemClickListener.OnItemClick(v, holder.getAdapterPosition()));
        holder.ivMore.setOnClickListener(v -> moreListener.onClickMore(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return listDocs.size();
    }
}
