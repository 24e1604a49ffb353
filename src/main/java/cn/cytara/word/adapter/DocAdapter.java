/*
 * Binds each Docs entry to a docs_item row and forwards taps, long presses and more-button taps to
 * the supplied listeners with the holder's current adapter position. DocHolder looks the row views
 * up once per inflated row and is reused by SearchDocAdapter.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnMoreListener;

import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FormatUtils;
import com.telririx.doclib.utils.KeyUtils;

import java.util.List;

/**
 * The documents of a folder: icon, title, last change and a "more" button per row.
 */
public class DocAdapter extends RecyclerView.Adapter<DocAdapter.DocHolder> {
    private final List<Docs> listDocs;
    private final Context context;
    private final OnRecyclerViewItemClickListener itemClickListener;
    private final OnMoreListener moreListener;
    private final List<?> banners;
    private final boolean showBanner;

    public DocAdapter(List<Docs> listDocs, Context context, OnRecyclerViewItemClickListener itemClickListener,
                      OnMoreListener moreListener, List<?> banners, boolean showBanner) {
        this.listDocs = listDocs;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.moreListener = moreListener;
        this.banners = banners;
        this.showBanner = showBanner;
    }

    @NonNull
    @Override
    public DocHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocHolder(LayoutInflater.from(context).inflate(R.layout.docs_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocHolder holder, int position) {
        Docs doc = listDocs.get(position);
        // The icon is chosen from the document type through KeyUtils.
        holder.ivIcon.setImageResource(KeyUtils.getResId(doc.getType()));
        holder.tvDocName.setText(doc.getTitle());
        // The stored time is multiplied by 1000 before formatting, treating it as seconds; e.g.
        // 1700000000 becomes 1700000000000 milliseconds.
        holder.tvDocInfo.setText(FormatUtils.xdateformat.format(doc.getUpdateTime() * 1000L));
        // getAdapterPosition is read at click time rather than captured from position, so moved
        // rows report where they are now; it can be NO_POSITION (-1), so listeners must
        // bound-check it.
        holder.itemView.setOnClickListener(v -> itemClickListener.OnItemClick(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            itemClickListener.OnItemLongClick(v, holder.getAdapterPosition());
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        });
        holder.ivMore.setOnClickListener(v -> moreListener.onClickMore(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // One row per document; the banners list adds no rows.
        return listDocs.size();
    }

    /**
     * Shared with SearchDocAdapter, hence static and package-visible.
     */
    static class DocHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvDocName;
        final TextView tvDocInfo;
        final ImageView ivMore;

        DocHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvDocName = itemView.findViewById(R.id.tvDocName);
            tvDocInfo = itemView.findViewById(R.id.tvDocInfo);
            ivMore = itemView.findViewById(R.id.ivMore);
        }
    }
}
