/*
 * Shows history notes in a RecyclerView followed by one extra footer row that reports paging
 * state. getItemCount adds one to the note count, getItemViewType marks the row at index size as
 * the footer, and onCreateViewHolder stores that type in the view tag so the holder knows which
 * child views to look up. Each note row binds title, a Glide-loaded cover thumbnail and update
 * time, and routes clicks and long clicks on its rlNote container to the supplied listener with
 * the row position.
 */
package org.privevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.base.BaseApplication;
import org.privevio.lib.dao.HistoryNote;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.TimeUtils;

public class HistoryNoteAdapter extends RecyclerView.Adapter<HistoryNoteAdapter.RecViewholder> implements View.OnClickListener, View.OnLongClickListener{

    private static final int NONE = 0;
    private static final int FOOTER = 2;

    private List<HistoryNote> listNotes;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Only read when the footer is bound, so a change shows after that row is bound again.
     */
    private boolean loading = false;

    public HistoryNoteAdapter(List<HistoryNote> listNotes, Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listNotes = listNotes;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 是否加载更多
     * @return
     */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == listNotes.size()) {
            return FOOTER;
        } else {
            return NONE;
        }
    }

    @Override
    public RecViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent, false);
        }
        // The holder constructor reads this tag to pick which views to find, so it must be set
        // before the holder is built.
        view.setTag(viewType);
        RecViewholder holder = new RecViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecViewholder holder, int position) {
        // 底部加载栏
        if(position == listNotes.size()) {
            holder.rlFooter.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    BaseApplication.width/8);
            holder.rlFooter.setLayoutParams(params);
            // With ten notes or fewer the footer is collapsed to a gone, one-pixel row and no
            // loading state is shown.
            if (listNotes.size() < 11){
                holder.rlFooter.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
                holder.rlFooter.setLayoutParams(params1);
                return;
            }
            // loading true shows the text and hides the progress bar; false does the reverse.
            if (loading){
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.pbLoading.setVisibility(View.GONE);
            }else{
                holder.tvLoading.setVisibility(View.GONE);
                holder.pbLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Recycled holders may carry a visible divider, so it is reset first and shown only under
        // the last note.
        holder.viewLine.setVisibility(View.INVISIBLE);
        if (position == listNotes.size()-1){
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        // 对内容进行填充
        if (listNotes.get(position) != null){
            HistoryNote note = listNotes.get(position);
            if (!StringUtils.isEmpty(note.getTitle())){
                holder.tvTitle.setText(note.getTitle());
            } else {
                holder.tvTitle.setText("");
            }
            // Clearing any pending Glide request before setting the default icon keeps a load
            // started for a recycled row from landing in this one.
            Glide.with(context).clear(holder.ivCover);
            holder.ivCover.setImageResource(R.mipmap.ico_default_chapter);
            if (note.getNoteImage() != null){
                String url = null;
                // A remote image gets a size suffix, so a URL u becomes
                // u?imageView2/1/w/150/h/150; the local image is used only when the remote image
                // object is null.
                if (note.getNoteImage().getImage() != null){
                    if (!StringUtils.isEmpty(note.getNoteImage().getImage().getImgUrl())){
                        url = note.getNoteImage().getImage().getImgUrl()+"?imageView2/1/w/" + 150+"/h/"+150;
                    }
                }else{
                    if (note.getNoteImage().getLocalImage() != null){
                        if (!StringUtils.isEmpty(note.getNoteImage().getLocalImage().getImgUrl())){
                            url = note.getNoteImage().getLocalImage().getImgUrl();
                        }
                    }
                }
                // With no usable URL the default icon set above stays; otherwise the image is
                // fitted to 150 by 150 pixels with corners rounded by 10, the default icon serving
                // as placeholder and error image.
                if (!StringUtils.isEmpty(url)){
                    RoundedCorners roundedCorners = new RoundedCorners(10);
                    RequestOptions options = new RequestOptions();
                    options = RequestOptions.bitmapTransform(roundedCorners)
                            .override(150,150)
                            .error(R.mipmap.ico_default_chapter)
                            .placeholder(R.mipmap.ico_default_chapter);
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(holder.ivCover);
                }
            }
            holder.tvSync.setVisibility(View.GONE);
            // Any exception while formatting the update time is swallowed, leaving tvTime with its
            // previous text.
            try {
                holder.tvTime.setText(TimeUtils.timestampToDate(note.getUpdateTime()));
            }catch (Exception e){

            }
        }
        // The position stored here is what onClick and onLongClick read back as the row index.
        holder.rlNote.setTag(position);
        holder.rlNote.setOnClickListener(this);
        holder.rlNote.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        // One extra for the footer row, so an empty list still has one row.
        return listNotes.size() + 1;
    }

    @Override
    public void onClick(View view) {
        // Only the rlNote container reports clicks, since it is the only view given this listener.
        if (onItemClickListener == null){
            return;
        }
        int id = view.getId();
        if (id == R.id.rlNote){
            onItemClickListener.OnItemClick(view, (int)view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemClickListener == null){
            return true;
        }
        int id = view.getId();
        if (id == R.id.rlNote){
            onItemClickListener.OnItemLongClick(view, (int)view.getTag());
        }
        // Returning true in every case marks the long press as handled, so no click follows it.
        return true;
    }

    /**
     * Holds the views of either layout; fields for the other layout stay null, which is why
     * onBindViewHolder returns before touching note views on the footer row.
     */
    public class RecViewholder extends RecyclerView.ViewHolder{

        private View itemView;

        private RelativeLayout rlNote;
        private View viewLine;
        private TextView tvTitle;
        ImageView ivCover;
        TextView tvSync;
        ImageView ivSelect;
        private TextView tvTime;
        TextView tvBorder;

        TextView tvLoading;
        ProgressBar pbLoading;
        RelativeLayout rlFooter;

        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            int viewType = (int) itemView.getTag();
            // 获取控件
            if (viewType == FOOTER) {
                tvLoading = itemView.findViewById(R.id.tvLoading);
                pbLoading = itemView.findViewById(R.id.pbLoading);
                rlFooter = itemView.findViewById(R.id.rlFooter);
            } else {
                rlNote = itemView.findViewById(R.id.rlNote);
                viewLine = itemView.findViewById(R.id.viewLine);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                ivCover = itemView.findViewById(R.id.ivCover);
                ivSelect = itemView.findViewById(R.id.ivSelect);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvBorder = itemView.findViewById(R.id.tvBorder);
                tvSync = itemView.findViewById(R.id.tvSync);
            }
        }
    }
}
