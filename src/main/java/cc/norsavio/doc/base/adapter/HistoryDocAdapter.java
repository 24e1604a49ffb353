/*
 * Feeds a RecyclerView with history documents plus one trailing footer row, grouping documents
 * under relative-date headers (today, yesterday, within a week, within a month, earlier).
 * refreshTimeBoundaries computes the day-start cut-offs that onBindViewHolder compares each
 * document's create time against, and a header appears on a row only when that row starts a new
 * bucket relative to the row above it. onCreateViewHolder tags each inflated view with its view
 * type so DocViewholder knows which child views to look up. The footer shows a loading animation
 * or a bottom-reached text depending on reachedEnd, and clicks on item rows go to the listener
 * with the row position.
 */
package cc.norsavio.doc.base.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.doc.base.R;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryDocAdapter extends RecyclerView.Adapter<HistoryDocAdapter.DocViewholder> implements View.OnClickListener {

    public static final int TYPE_ITEM   = 0;
    public static final int TYPE_FOOTER = 1;
    /**
     * The day-only pattern means formatting a time and parsing it back drops the time of day,
     * which is how every boundary below becomes the start of a calendar day.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Footer state: false shows the loading icon, true shows the bottom-reached text instead.
     */
    public Boolean reachedEnd;
    public Context context;
    public int iconResId;
    public int loadingResId;
    public List<NorsavioHistoryDoc> docs;
    public OnRecyclerViewItemClickListener itemClickListener;

    /**
     * Bucket cut-offs, ordered todayStart > yesterdayStart > weekStart > monthStart; they change
     * only when refreshTimeBoundaries runs, so the buckets drift if the adapter lives past
     * midnight without a new call.
     */
    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    /**
     * Held on the adapter, not on a holder, so the loading drawable is set and started on the
     * first footer bind only.
     */
    public boolean animationStarted = false;

    public HistoryDocAdapter(Context context, int iconResId, int loadingResId, List<NorsavioHistoryDoc> docs, OnRecyclerViewItemClickListener itemClickListener) {
        this.reachedEnd     = false;
        this.context        = context;
        this.iconResId      = iconResId;
        this.loadingResId   = loadingResId;
        this.docs           = docs;
        this.itemClickListener = itemClickListener;

        refreshTimeBoundaries();
    }

    /**
     * Called from the constructor; calling it later updates the cut-offs but does not rebind rows
     * already on screen.
     */
    public final void refreshTimeBoundaries() {
        long now     = System.currentTimeMillis();
        long today   = now;
        // For example, a time in the afternoon formats to its yyyy-MM-dd date and parses back to
        // that date's midnight.
        long todayMidnight = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(today, DATE_FORMAT), DATE_FORMAT);
        todayStart     =   todayMidnight;
        yesterdayStart = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(today - DateUtils.DAY_IN_MILLIS,   DATE_FORMAT), DATE_FORMAT);
        weekStart      = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(today - DateUtils.WEEK_IN_MILLIS,  DATE_FORMAT), DATE_FORMAT);
        // 31 days back
        monthStart     = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(today - 2678400000L, DATE_FORMAT), DATE_FORMAT);
    }

    public Boolean getReachedEnd() {
        return reachedEnd;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryDocAdapter.DocViewholder docViewholder, int position) {
        // The last position, docs.size(), is the footer row.
        if (position == docs.size()) {
            // The footer only gets a visible height of 52dp when more than 12 documents are
            // listed; otherwise its height is 0.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, docs.size() > 12 ? (int) DisplayUtils.dp2px(context, 52f) : 0);
            llParams.setMargins(0, 0, 0, 0);
            DocViewholder.getLoadingRootLayout(docViewholder).setLayoutParams(llParams);
            DocViewholder.getLoadingText(docViewholder).setText("已到底部");
            if (!animationStarted) {
                DocViewholder.getLoadingIcon(docViewholder).setImageResource(loadingResId);
                ((AnimationDrawable) DocViewholder.getLoadingIcon(docViewholder).getDrawable()).start();
                animationStarted = true;
            }
            if (reachedEnd) {
                DocViewholder.getLoadingText(docViewholder).setVisibility(View.VISIBLE);
                DocViewholder.getLoadingIcon(docViewholder).setVisibility(View.GONE);
            } else {
                DocViewholder.getLoadingText(docViewholder).setVisibility(View.GONE);
                DocViewholder.getLoadingIcon(docViewholder).setVisibility(View.VISIBLE);
            }
        } else {
            NorsavioHistoryDoc doc = docs.get(position);
            DocViewholder.getCycleTimeView(docViewholder).setVisibility(View.GONE);
            DocViewholder.getDividerView(docViewholder).setVisibility(View.VISIBLE);
            // The today bucket keeps this value, which lies ahead of now, so a previous row
            // normally never reaches it and today's header shows only at position 0.
            long nextDateThreshold = (System.currentTimeMillis() / 1000) + 1000;//初始化
            if (doc != null) {
                DocViewholder.getIconView(docViewholder).setImageResource(iconResId);
                // The first matching cut-off wins, and each bucket's threshold is the start of the
                // next newer bucket, used below to decide whether the header shows.
                if (doc.getCreateTime() >= todayStart) {
                    DocViewholder.getCycleTimeView(docViewholder).setText("今天");
                } else if (doc.getCreateTime() >= yesterdayStart) {
                    DocViewholder.getCycleTimeView(docViewholder).setText("昨天");
                    nextDateThreshold = todayStart;
                } else if (doc.getCreateTime() >= weekStart) {
                    DocViewholder.getCycleTimeView(docViewholder).setText("一周内");
                    nextDateThreshold = yesterdayStart;
                } else if (doc.getCreateTime() >= monthStart) {
                    DocViewholder.getCycleTimeView(docViewholder).setText("一月内");
                    nextDateThreshold = weekStart;
                } else {
                    DocViewholder.getCycleTimeView(docViewholder).setText("更早");
                    nextDateThreshold = monthStart;
                }
                if (!TextUtils.isEmpty(doc.getKey())) {
                    DocViewholder.getNameView(docViewholder).setText(doc.getKey());
                } else {
                    // Cleared explicitly so a recycled holder does not keep the previous row's
                    // name.
                    DocViewholder.getNameView(docViewholder).setText("");
                }
                try {
                    if (position == 0) {
                        DocViewholder.getCycleTimeView(docViewholder).setVisibility(View.VISIBLE);
                        DocViewholder.getDividerView(docViewholder).setVisibility(View.GONE);
                    } else {
                        NorsavioHistoryDoc preDoc = docs.get(position - 1);
                        // A header shows when the row above falls in a newer bucket: a yesterday
                        // row under a today row has threshold todayStart, the row above is at or
                        // past it, so the yesterday header is shown and the divider hidden.
                        if (preDoc.getCreateTime() >= nextDateThreshold) {
                            DocViewholder.getCycleTimeView(docViewholder).setVisibility(View.VISIBLE);
                            DocViewholder.getDividerView(docViewholder).setVisibility(View.GONE);
                        }
                    }
                    String createTime = TimeUtils.formatSeconds(doc.getCreateTime());
                    DocViewholder.getInfoView(docViewholder).setText(createTime);
                } catch (Exception ignored) { }
            }
            // The position tag is read back in onClick to tell the listener which row was tapped.
            DocViewholder.getItemLayout(docViewholder).setTag(position);
            DocViewholder.getItemLayout(docViewholder).setOnClickListener(this);
        }
    }

    @NonNull
    @Override
    public DocViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == TYPE_FOOTER ? LayoutInflater.from(parent.getContext()).inflate(R.layout.norsavio_footer_loading, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.history_doc_item, parent, false);
        // The tag must be set before the holder is built, because the DocViewholder constructor
        // reads it to choose which views to find.
        view.setTag(viewType);
        return new DocViewholder(view);
    }

    /**
     * The footer row is rebound only when the value actually changes.
     */
    public void setReachedEnd(Boolean reachedEnd) {
        if (this.reachedEnd != reachedEnd) {
            this.reachedEnd = reachedEnd;
            notifyItemChanged(docs.size());
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the footer alone.
        return docs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == docs.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onClick(View v) {
        // Without a listener clicks are dropped; a missing or non-integer tag is ignored by the
        // catch.
        if (null == itemClickListener) return;
        try {
            if (v.getTag() != null) {
                int position = (int) v.getTag();
                // Only the item layout, whose tag holds the position, forwards the click, and it
                // is passed on as onItemLongClick.
                if (v.getId() == R.id.rlDocItem) {
                    itemClickListener.onItemLongClick(v, position);
                }
            }
        } catch (Exception ignored) { }
    }


    public class DocViewholder extends RecyclerView.ViewHolder {
        public View               rootView;
        public View               dividerView;
        public TextView           cycleTimeView;
        public ImageView          iconView;
        public TextView           nameView;
        public TextView           infoView;
        public RelativeLayout     itemLayout;
        public RelativeLayout     loadingRootLayout;
        public ImageView          loadingIcon;
        public TextView           loadingText;
        public LinearLayout       loadingLayout;

        public DocViewholder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Only one group of fields is filled per holder; the other group stays null, so footer
            // and item accessors must match the row type.
            if ((Integer) itemView.getTag() == TYPE_FOOTER) {
                loadingLayout = (LinearLayout) itemView.findViewById(R.id.llLoading);
                loadingRootLayout = (RelativeLayout) itemView.findViewById(R.id.rlLoading);
                loadingIcon = (ImageView) itemView.findViewById(R.id.ivLoading);
                loadingText = (TextView) itemView.findViewById(R.id.tvLoading);
            } else {
                dividerView   = itemView.findViewById(R.id.viewLine);
                iconView      = (ImageView) itemView.findViewById(R.id.ivIcon);
                cycleTimeView = (TextView) itemView.findViewById(R.id.tvCycleTime);
                nameView      = (TextView) itemView.findViewById(R.id.tvDocName);
                infoView      = (TextView) itemView.findViewById(R.id.tvDocInfo);
                itemLayout    = (RelativeLayout) itemView.findViewById(R.id.rlDocItem);
            }
        }

        public static ImageView getLoadingIcon(DocViewholder docViewholder) {
            return docViewholder.loadingIcon;
        }

        public static View getDividerView(DocViewholder docViewholder) {
            return docViewholder.dividerView;
        }

        public static ImageView getIconView(DocViewholder docViewholder) {
            return docViewholder.iconView;
        }

        public static TextView getCycleTimeView(DocViewholder docViewholder) {
            return docViewholder.cycleTimeView;
        }

        public static TextView getNameView(DocViewholder docViewholder) {
            return docViewholder.nameView;
        }

        public static TextView getInfoView(DocViewholder docViewholder) {
            return docViewholder.infoView;
        }

        public static RelativeLayout getItemLayout(DocViewholder docViewholder) {
            return docViewholder.itemLayout;
        }

        public static RelativeLayout getLoadingRootLayout(DocViewholder docViewholder) {
            return docViewholder.loadingRootLayout;
        }

        public static TextView getLoadingText(DocViewholder docViewholder) {
            return docViewholder.loadingText;
        }

    }

}
