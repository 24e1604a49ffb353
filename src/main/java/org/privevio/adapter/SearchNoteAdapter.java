/*
 * Shows note search results as a flat RecyclerView list with no header or footer, one note_item
 * row per Note, so adapter positions equal list indexes. onBindViewHolder picks a cover image from
 * the note's attached image, its local image or a stored default, formats the update time and
 * hides the sync mark. It then wires the row to onClick and onLongClick, which pass the index to
 * the OnRecyclerViewItemClickListener.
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

import org.privevio.lib.dao.Note;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;

public class SearchNoteAdapter extends RecyclerView.Adapter<SearchNoteAdapter.RecViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<Note> listNotes;
    private OnRecyclerViewItemClickListener onItemClickListener = null;


    public SearchNoteAdapter(List<Note> listNotes, Context context, OnRecyclerViewItemClickListener listener) {
        this.listNotes = listNotes;
        this.context = context;
        this.onItemClickListener = listener;
    }


    @Override
    public RecViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Every row uses the note layout; the view-type tag is stored, but the holder binds the
        // same widgets whatever its value.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent, false);
        v.setTag(viewType);

        RecViewholder vh = new RecViewholder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecViewholder viewholder, int position) {
        // Reset for recycled holders; the divider is then shown only on the last result.
        viewholder.viewLine.setVisibility(View.INVISIBLE);

        if (position == listNotes.size() - 1)
            viewholder.viewLine.setVisibility(View.VISIBLE);
        if (listNotes.get(position) != null) {

            Note note = listNotes.get(position);
            if (!StringUtils.isEmpty(note.getTitle())) {
                viewholder.tvTitle.setText(note.getTitle());
            } else {
                viewholder.tvTitle.setText("");
            }
            // Cover source order: the attached image's URL, else the local image's URL, else
            // SharedUtils.getDefalutImg(context); when even that is empty, no load starts and the
            // view keeps what it showed before.
            if (note.getNoteImage() != null) {
                String imgUrl = "";

                if (note.getNoteImage().getImage() != null && !StringUtils.isEmpty(note.getNoteImage().getImage().getImgUrl())) {
                    imgUrl = note.getNoteImage().getImage().getImgUrl();
                } else if (note.getNoteImage().getLocalImage() != null && !StringUtils.isEmpty(note.getNoteImage().getLocalImage().getImgUrl())) {
                    imgUrl = note.getNoteImage().getLocalImage().getImgUrl();
                } else {
                    imgUrl = SharedUtils.getDefalutImg(context);
                }
                if (!StringUtils.isEmpty(imgUrl)) {
                    RoundedCorners roundedCorners = new RoundedCorners(10);
                    RequestOptions options = new RequestOptions();
                    // Rounded corners of radius 10, scaled to 150 by 150 pixels, with the default
                    // chapter icon as placeholder and on error.
                    options = RequestOptions.bitmapTransform(roundedCorners).override(150, 150).error(R.mipmap.ico_default_chapter).placeholder(R.mipmap.ico_default_chapter);
                    Glide.with(context).load(imgUrl).apply(options).into(viewholder.ivCover);
                }
            } else {
                // With no attached image, clearing cancels any pending Glide load on this recycled
                // view before the default icon is set.
                Glide.with(context).clear(viewholder.ivCover);
                viewholder.ivCover.setImageResource(R.mipmap.ico_default_chapter);
            }
            // Errors from the timestamp conversion are ignored, leaving tvTime unchanged.
            try {
                viewholder.tvTime.setText(TimeUtils.timestampToDate(note.getUpdateTime()));
            } catch (Exception e) {
            }
        }
        // Search rows never show the unsynced mark.
        viewholder.tvSync.setVisibility(View.GONE);

        // The tag carries the list index that the click listener receives.
        viewholder.rlNote.setTag(position);
        viewholder.rlNote.setOnClickListener(this);
        viewholder.rlNote.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listNotes.size();
    }

    public class RecViewholder extends RecyclerView.ViewHolder {
        private RelativeLayout rlNote;
        private View viewLine;
        private TextView tvTitle;
        ImageView ivCover;
        ImageView ivSelect;
        private TextView tvTime;
        private View itemView;
        TextView tvLoading;
        ProgressBar pbLoading;
        RelativeLayout rlFooter;
        TextView tvBorder;
        TextView tvSync;


        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rlNote = (RelativeLayout) itemView.findViewById(R.id.rlNote);
            viewLine = itemView.findViewById(R.id.viewLine);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvBorder = (TextView) itemView.findViewById(R.id.tvBorder);
            tvSync = (TextView) itemView.findViewById(R.id.tvSync);

        }
    }


    /**
     * Forwards a tap with the row's index; does nothing when no listener was given.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rlNote) {
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }

    }

    /**
     * Always returns true, so the long press is consumed and no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener == null) {
            return true;
        }
        int id = v.getId();
        if (id == R.id.rlNote) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }
}
