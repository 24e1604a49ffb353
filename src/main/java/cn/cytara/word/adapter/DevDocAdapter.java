/*
 * Lists documents with an icon chosen by type code, a name, a formatted update time and a
 * time-group header: today, yesterday, within a week, within a month, or earlier. The group
 * boundaries are computed once in the constructor. onBindViewHolder compares each document's
 * update time with them and shows the header only on the first row, or when the previous row falls
 * in a newer group, which assumes the list is sorted newest first. A row click passes its
 * position, stored in the view tag, to the listener's onItemLongClick.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.R;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class DevDocAdapter extends RecyclerView.Adapter<DevDocAdapter.DocViewholder> implements View.OnClickListener {
    public Context context;
    public List<NorsavioDoc> docs;
    public OnRecyclerViewItemClickListener itemClickListener;

    //时间分组的起点
    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    public DevDocAdapter(Context context, List<NorsavioDoc> docs, OnRecyclerViewItemClickListener listener) {
        this.context = context;
        this.docs = docs;
        itemClickListener = listener;
        initTimeBoundaries();
    }

    /**
     * Each boundary formats an instant with the shared date format and parses it back, which
     * truncates it to the precision that format keeps. The offsets are one day (86,400,000 ms),
     * seven days and 31 days before the current time. The values are set only here and are not
     * refreshed later.
     */
    private void initTimeBoundaries() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = CommonConfig.dateFormat;

        todayStart = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(currentTime, sdf), sdf);
        yesterdayStart = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(currentTime - 86400000, sdf), sdf);
        // Seven days in milliseconds is 604,800,000, which still fits in an int; the 31-day
        // product, 2,678,400,000, does not, so the next line computes it as a long.
        weekStart = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(currentTime - 86400000 * 7, sdf), sdf);
        monthStart = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(currentTime - 86400000L * 31, sdf), sdf);
    }

    @Override
    public void onBindViewHolder(DocViewholder holder, int position) {
        NorsavioDoc doc = docs.get(position);
        // Reset because holders are reused: the header is hidden and the divider shown unless the
        // checks below decide otherwise.
        DocViewholder.getCycleTimeText(holder).setVisibility(View.GONE);
        DocViewholder.getLineView(holder).setVisibility(View.VISIBLE);

        //初始值
        long nextTime = System.currentTimeMillis() / 1000 + 1000;
        if(doc!=null){
            // Each known type code picks its own icon; any other code, for example 8, gets the
            // unknown icon.
            if (doc.getType()==4) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_xlsx);
            } else if (doc.getType()==1||doc.getType()==2) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_docx);
            } else if (doc.getType()==3) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_pptx);
            } else if (doc.getType()==7) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_markdown);
            } else if (doc.getType()==5) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_pdf);
            } else if (doc.getType()==6) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_pic);
            } else if (doc.getType()==9) {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_txt);
            } else {
                DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_unknown);
            }

            long docTime = doc.getUpdateTime();
            //分组
            if (docTime >= todayStart) {
                DocViewholder.getCycleTimeText(holder).setText("今天");
            } else if (docTime >= yesterdayStart) {
                DocViewholder.getCycleTimeText(holder).setText("昨天");
                nextTime = todayStart;
            } else if (docTime >= weekStart) {
                DocViewholder.getCycleTimeText(holder).setText("一周内");
                nextTime = yesterdayStart;
            } else if (docTime >= monthStart) {
                DocViewholder.getCycleTimeText(holder).setText("一月内");
                nextTime = weekStart;
            } else {
                DocViewholder.getCycleTimeText(holder).setText("更早");
                nextTime = monthStart;
            }
            DocViewholder.getDocInfoText(holder).setText(TimeUtils.formatSeconds(doc.getUpdateTime()));
            if (!TextUtils.isEmpty(doc.getName())) {
                DocViewholder.getDocNameText(holder).setText(doc.getName());
            } else {
                DocViewholder.getDocNameText(holder).setText("");
            }

            // Any exception while reading the previous document, such as a null entry at position
            // - 1, is swallowed and leaves the header hidden.
            try {
                //显示/隐藏
                if (position == 0) {
                    DocViewholder.getCycleTimeText(holder).setVisibility(View.VISIBLE);
                    DocViewholder.getLineView(holder).setVisibility(View.GONE);
                } else if (docs.get(position - 1).getUpdateTime() >= nextTime) {
                    DocViewholder.getCycleTimeText(holder).setVisibility(View.VISIBLE);
                    DocViewholder.getLineView(holder).setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
        }

        // The tag passes the adapter position to onClick; it is written again on every bind
        // because holders are reused.
        DocViewholder.getItemLayout(holder).setTag(position);
        DocViewholder.getItemLayout(holder).setOnClickListener(this);
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(cn.cytara.word.R.layout.dev_doc_item, parent, false);
        return new DocViewholder(view);
    }

    @Override
    public int getItemCount() {
        return docs.size();
    }

    @Override
    public void onClick(View v) {
        // Row taps are reported through onItemLongClick with the tagged position; a missing or
        // non-integer tag ends in the catch and nothing is reported.
        if (itemClickListener == null) return;

        try {
            int index = (int) v.getTag();
            itemClickListener.onItemLongClick(v, index);
        } catch (Exception exception) {
            return;
        }
    }

    public class DocViewholder extends RecyclerView.ViewHolder {
        public View rootView;

        public View lineView;
        public ImageView iconView;
        public TextView cycleTimeText;
        public TextView docNameText;
        public TextView docInfoText;
        public RelativeLayout itemLayout;

        public DocViewholder(View itemView) {
            super(itemView);
            rootView = itemView;
            lineView = itemView.findViewById(cn.cytara.word.R.id.viewLine);
            iconView = itemView.findViewById(cn.cytara.word.R.id.ivIcon);
            cycleTimeText = itemView.findViewById(cn.cytara.word.R.id.tvCycleTime);
            docNameText = itemView.findViewById(cn.cytara.word.R.id.tvDocName);
            docInfoText = itemView.findViewById(cn.cytara.word.R.id.tvDocInfo);
            itemLayout = itemView.findViewById(cn.cytara.word.R.id.rlDocItem);
        }

        public static ImageView getIconView(DocViewholder docViewholder) {
            return docViewholder.iconView;
        }

        public static RelativeLayout getItemLayout(DocViewholder docViewholder) {
            return docViewholder.itemLayout;
        }

        public static TextView getCycleTimeText(DocViewholder docViewholder) {
            return docViewholder.cycleTimeText;
        }

        public static TextView getDocInfoText(DocViewholder docViewholder) {
            return docViewholder.docInfoText;
        }

        public static TextView getDocNameText(DocViewholder docViewholder) {
            return docViewholder.docNameText;
        }

        public static View getLineView(DocViewholder docViewholder) {
            return docViewholder.lineView;
        }
    }
}
