/*
 * Shows a RecyclerView list of DocSelectBean rows from the doc_select_item layout; a row is a
 * document when the bean's type is 1 and a folder for any other type. onBindViewHolder first hides
 * every optional view in the recycled holder. It then shows the icon, title and formatted time for
 * a document, or the name and arrow for a folder, and hides the divider on the last row. Each
 * row's rlDocItem carries its position as a tag and uses this adapter as its click and long-click
 * listener, so onClick and onLongClick read that tag back and pass it to the
 * OnRecyclerViewItemClickListener given to the constructor.
 */
package com.telririx.doclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.DocSelectBean;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FormatUtils;

import java.util.List;

public class DocSelectAdapter extends RecyclerView.Adapter<DocSelectAdapter.DocViewholder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Kept by reference, not copied, so getItemCount and each bind read the owner's current list.
     */
    private List<DocSelectBean> listDocs;
    private Context context;
    /**
     * May be null; onClick then does nothing, and onLongClick still consumes the press.
     */
    private OnRecyclerViewItemClickListener onItemClickListener = null;

    public DocSelectAdapter(List<DocSelectBean> listDocs, Context context, OnRecyclerViewItemClickListener listener){
        this.listDocs = listDocs;
        this.context = context;
        this.onItemClickListener = listener;
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_select_item, parent, false);
        return new DocViewholder(view);
    }

    @Override
    public void onBindViewHolder(DocViewholder holder, final int position) {
        // Holders are reused between document and folder rows, so every optional view is reset
        // first; without this, a recycled folder row shown as a document would keep its arrow and
        // folder name visible.
        holder.viewLine.setVisibility(View.VISIBLE);
        holder.ivIcon.setVisibility(View.GONE);
        holder.tvDocName.setVisibility(View.GONE);
        holder.tvDocInfo.setVisibility(View.GONE);
        holder.tvFolder.setVisibility(View.GONE);
        holder.ivArrow.setVisibility(View.GONE);
        if (listDocs.get(position).getType() == 1){ //文件
            Docs docs = listDocs.get(position).getDoc();
            if (docs != null) {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvDocName.setVisibility(View.VISIBLE);
                holder.tvDocInfo.setVisibility(View.VISIBLE);
                // Document type codes pick icons in pairs: 1–2 icon_excel, 3–4 icon_docx, 5–6
                // icon_pptx, 7–8 icon_pdf, then 9 icon_png and 10 icon_txt; any other code, such
                // as 0 or 11, falls through to icon_unknown.
                if (docs.getType() == 1 || docs.getType() == 2){
                    holder.ivIcon.setImageResource(R.mipmap.icon_excel);
                }else if (docs.getType() ==3 || docs.getType() == 4){
                    holder.ivIcon.setImageResource(R.mipmap.icon_docx);
                }else if (docs.getType() == 5 || docs.getType() == 6){
                    holder.ivIcon.setImageResource(R.mipmap.icon_pptx);
                }else if (docs.getType() == 7 || docs.getType() == 8){
                    holder.ivIcon.setImageResource(R.mipmap.icon_pdf);
                }else if (docs.getType() == 9){
                    holder.ivIcon.setImageResource(R.mipmap.icon_png);
                }else if (docs.getType() == 10){
                    holder.ivIcon.setImageResource(R.mipmap.icon_txt);
                }else {
                    holder.ivIcon.setImageResource(R.mipmap.icon_unknown);
                }
                if (!StringUtils.isEmpty(docs.getTitle())) {
                    holder.tvDocName.setText(docs.getTitle());
                }
                try {
                    // updateTime is treated as seconds and multiplied into milliseconds as a long
                    // before formatting, e.g. 1,600,000,000 becomes 1,600,000,000,000; any
                    // exception from this conversion or the formatter is caught, and tvDocInfo
                    // keeps its current text.
                    String dateStr = FormatUtils.xdateformat.format(Long.valueOf(docs.getUpdateTime() * 1000L));
                    holder.tvDocInfo.setText(dateStr);
                }catch (Exception e){}
            }
        }else { //文件夹
            Folder folder = listDocs.get(position).getFolder();
            if (folder != null) {
                holder.tvFolder.setVisibility(View.VISIBLE);
                holder.ivArrow.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(folder.getName())) {
                    holder.tvFolder.setText(folder.getName());
                }
            }
        }
        // The divider is dropped only under the final row, e.g. with 5 items only position 4 hides
        // it.
        if (position == listDocs.size() - 1){
            holder.viewLine.setVisibility(View.GONE);
        }
        // The bind-time position is stored as an Integer tag, which the click handlers cast back,
        // and one adapter instance listens for every row.
        holder.rlDocItem.setTag(position);
        holder.rlDocItem.setOnClickListener(this);
        holder.rlDocItem.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listDocs.size();
    }


    @Override
    public void onClick(View v) {
        // The id check limits callbacks to rlDocItem, the only view this adapter registers on.
        if (v.getId() == R.id.rlDocItem) {
            if(onItemClickListener == null)return;
            onItemClickListener.OnItemClick(v, (Integer) v.getTag());
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Both paths return true, so a long press is consumed even without a listener and no click
        // follows it.
        if(onItemClickListener == null)return true;
        if (v.getId() == R.id.rlDocItem) {
            onItemClickListener.OnItemLongClick(v, (Integer) v.getTag());
        }
        return true;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    public class  DocViewholder extends RecyclerView.ViewHolder {

        private View itemView;
        private View viewLine;
        private ImageView ivIcon;
        private TextView tvDocName;
        private TextView tvDocInfo;
        private RelativeLayout rlDocItem;
        private TextView tvFolder;
        private ImageView ivArrow;

        public DocViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            viewLine = itemView.findViewById(R.id.viewLine);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvDocName = itemView.findViewById(R.id.tvDocName);
            tvDocInfo = itemView.findViewById(R.id.tvDocInfo);
            rlDocItem = itemView.findViewById(R.id.rlDocItem);
            tvFolder = itemView.findViewById(R.id.tvFolder);
            ivArrow = itemView.findViewById(R.id.ivArrow);
        }
    }
}
