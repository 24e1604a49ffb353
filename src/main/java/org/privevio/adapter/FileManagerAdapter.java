/*
 * Lists File objects in a RecyclerView. Each row shows the file name, an icon chosen by the type
 * given to the constructor, the last-modified date with the file size, and a check marker for the
 * single selected position. Row positions are stored as tags on rlFile, so clicks and long clicks
 * report them to the OnRecyclerViewItemClickListener. setSelectPos redraws all rows, so that call
 * alone is enough to move the marker.
 */
package org.privevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.utils.FormatUtils;

public class FileManagerAdapter extends RecyclerView.Adapter<FileManagerAdapter.FileViewholder> implements View.OnClickListener,  View.OnLongClickListener {
    private List<File> files;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener=null;
    /**
     * Chooses the row icon: 1 gives the Word export icon, 3 the PDF one, and any other value the
     * image one.
     */
    private int type=1;
    /**
     * -1 marks no row, since no position equals it.
     */
    private int selectPos=-1;
    public FileManagerAdapter(List<File> files, Context context, OnRecyclerViewItemClickListener onItemClickListener,int type){
        this.files=files;
        this.context=context;
        this.onItemClickListener=onItemClickListener;
        this.type=type;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    public FileViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_manager_item,viewGroup,false);
        FileViewholder fileViewholder=new FileViewholder(view);
        return fileViewholder;
    }

    @Override
    public void onBindViewHolder(FileViewholder viewholder, int pos) {
        // The marker is reset to unselected first, so a recycled row that held the selection does
        // not keep it.
        viewholder.ivCheck.setImageResource(R.mipmap.ico_file_unselected);
        if (selectPos==pos){
            viewholder.ivCheck.setImageResource(R.mipmap.ico_file_selected);
        }
        // If reading the file throws, the row stays partly bound, but the click tag and listeners
        // below are still set.
        try {
            File file = files.get(pos);
            if (file != null) {
                String name = file.getName();
                // Name and icon are set only for a non-empty name; otherwise the holder keeps what
                // it showed before.
                if (!StringUtils.isEmpty(name)) {
                    viewholder.tvName.setText(name);
                    if (type==1){
                        viewholder.ivIco.setImageResource(R.mipmap.ico_export_word);
                    }else if (type==3){
                        viewholder.ivIco.setImageResource(R.mipmap.ico_export_pdf);
                    }else{
                        viewholder.ivIco.setImageResource(R.mipmap.ico_export_image);
                    }
                }
                // Formats lastModified with FormatUtils.dateformat and joins it to the size text
                // with two spaces.
                viewholder.tvContent.setText(FormatUtils.dateformat.format(new Date(file.lastModified()))+"  "+ FormatUtils.getFileSizes(file));
            }
        }catch (Exception e){

        }
        viewholder.rlFile.setTag(pos);
        viewholder.rlFile.setOnClickListener(this);
        viewholder.rlFile.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener==null){
            return;
        }
        switch (view.getId()){
            case R.id.rlFile:
                onItemClickListener.OnItemClick(view,(Integer) view.getTag());
                break;
                default:
                    break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemClickListener==null){
            // The long press is consumed even without a listener.
            return true;
        }
        switch (view.getId()){
            case R.id.rlFile:
                onItemClickListener.OnItemLongClick(view,(Integer) view.getTag());
                break;
                default:
                    break;
        }
        return true;
    }

    public class FileViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        ImageView ivIco;
        ImageView ivCheck;
        TextView tvContent;
        TextView tvName;
        RelativeLayout rlFile;
        public FileViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivIco=itemView.findViewById(R.id.ivIco);
            ivCheck=itemView.findViewById(R.id.ivCheck);
            tvContent=itemView.findViewById(R.id.tvContent);
            tvName=itemView.findViewById(R.id.tvName);
            rlFile=itemView.findViewById(R.id.rlFile);
        }
    }
}
