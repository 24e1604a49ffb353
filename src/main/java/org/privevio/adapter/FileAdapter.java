/*
 * Binds ContentsBean entries into RecyclerView rows, each with a file icon and name; in edit mode
 * a marker shows which single position is selected. In edit mode, items with id 1 or 2 are greyed
 * out and never get a marker. Each row's position is stored as the tag of rlFile, and both click
 * and long click pass that position to the OnRecyclerViewItemClickListener. setEdit redraws every
 * row, while setSelectPos only stores the position until the next redraw.
 */
package org.privevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.bean.ContentsBean;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private List<ContentsBean> listContents;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private boolean edit = false;
    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    private int selectPos = -1;

    public FileAdapter(List<ContentsBean> listContents, Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listContents = listContents;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectPos(int selectPos) {
        // No notify call here, so the marker moves only after setEdit or another refresh redraws
        // the rows.
        this.selectPos = selectPos;
    }


    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    @Override
    public FileViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_item, viewGroup, false);
        FileViewholder fileViewholder = new FileViewholder(view);
        return fileViewholder;
    }

    @Override
    public void onBindViewHolder(FileViewholder viewholder, int pos) {
        if (!StringUtils.isEmpty(listContents.get(pos).getName())) {
            viewholder.tvName.setText(listContents.get(pos).getName());
        }
        // Icon and text color are reset on every bind before the edit branch may change them, so a
        // recycled holder does not keep the greyed look of id 1 or 2.
        viewholder.ivIco.setImageResource(R.mipmap.icon_file);
        viewholder.tvName.setTextColor(ContextCompat.getColor(context,R.color.color_555));
        if (edit) {
            // In edit mode, ids 1 and 2 cannot be selected: the marker is hidden and the icon and
            // name are greyed.
            if (listContents.get(pos).getId()==1||listContents.get(pos).getId()==2){
                viewholder.ivSelect.setVisibility(View.GONE);
                viewholder.ivIco.setImageResource(R.mipmap.icon_file_n);
                viewholder.tvName.setTextColor(ContextCompat.getColor(context,R.color.color_AAA));
            }else{
                viewholder.ivSelect.setVisibility(View.VISIBLE);
                if (selectPos == pos) {
                    viewholder.ivSelect.setImageResource(R.mipmap.ico_file_selected);
                } else {
                    viewholder.ivSelect.setImageResource(R.mipmap.ico_file_unselected);
                }
            }
        } else {
            viewholder.ivSelect.setVisibility(View.GONE);
        }

        // The tag is the bound position, which onClick and onLongClick read back as an Integer.
        viewholder.rlFile.setTag(pos);
        viewholder.rlFile.setOnClickListener(this);
        viewholder.rlFile.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listContents.size();
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener == null) {
            return;
        }
        // Only clicks on rlFile reach the listener; any other view id is ignored.
        switch (view.getId()) {
            case R.id.rlFile:
                onItemClickListener.OnItemClick(view, (Integer) view.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemClickListener == null) {
            // Returning true consumes the long press even with no listener, so no plain click
            // follows it.
            return true;
        }
        switch (view.getId()) {
            case R.id.rlFile:
                onItemClickListener.OnItemLongClick(view, (Integer) view.getTag());
                break;
            default:
                break;
        }
        return true;
    }

    public class FileViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView ivIco;
        private ImageView ivSelect;
        private TextView tvName;
        private RelativeLayout rlFile;
        private View viewLine;
        public FileViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivIco = itemView.findViewById(R.id.ivIco);
            viewLine=itemView.findViewById(R.id.viewLine);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            tvName = itemView.findViewById(R.id.tvName);
            rlFile = itemView.findViewById(R.id.rlFile);
        }
    }
}
