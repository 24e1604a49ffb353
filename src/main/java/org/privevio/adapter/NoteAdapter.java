/*
 * Feeds a RecyclerView with a chapter list framed by a header row and a footer row, so adapter
 * positions are shifted by one relative to listChapters. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout and tags the view with that kind, and
 * RecViewholder reads the tag to look up only that layout's widgets. onBindViewHolder fills the
 * header with the message count, the footer with loading state, and each chapter row with title,
 * time, cover, sync mark and edit selection. Row taps reach onClick and onLongClick, which pass
 * the list index taken from the row's tag to the listener.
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
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnNoteMsgListener;
import org.privevio.utils.OrderType;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.RecViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<ChapterBean> listChapters;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnNoteMsgListener onNoteMsgListener;
    /**
     * Chooses which timestamp a chapter row shows: OrderType.CREATETIME shows the creation time,
     * and any other value shows the update time.
     */
    private String order = OrderType.UPDATETIME;
    private boolean edit = false;
    private boolean loading = false;//是否正在加载
    /**
     * List index (not adapter position) of the chapter drawn with the selected icon in edit mode;
     * -1 matches no row.
     */
    private int selectPos = -1;
    private static final int FOOTER = 2;//底部
    private static final int NONE = 0;//普通
    public static final int HEADER = 1;//头部
    /**
     * Count shown on the header badge; zero or a negative value hides the badge.
     */
    private int msgNum = 0;

    public NoteAdapter(List<ChapterBean> listChapters, Context context, OnRecyclerViewItemClickListener listener) {
        this.listChapters = listChapters;
        this.context = context;
        this.onItemClickListener = listener;
    }

    /**
     * Only stores the count; the header shows it the next time position 0 is bound, so callers
     * must refresh that row themselves.
     */
    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }



    public boolean isLoading() {
        return loading;
    }


    public void setOnNoteMoreListener(OnNoteMsgListener onNoteMsgListener) {
        this.onNoteMsgListener = onNoteMsgListener;
    }

    /**
     * Stores edit mode and the selected index; only type 0 rebinds every row here, and any other
     * type leaves refreshing to the caller.
     */
    public void setEdit(boolean edit, int selectPos, int type) {
        this.edit = edit;
        this.selectPos = selectPos;
        if (type == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag; the footer reflects it the next time it is bound.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Position 0 is the header and size()+1 is the footer, with chapters in between; with 3
     * chapters the positions are 0 header, 1 to 3 chapters and 4 footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == listChapters.size() + 1) {
            return FOOTER;
        } else {
            if (position == 0) {
                return HEADER;
            } else {
                return NONE;
            }
        }
    }

    @Override
    public RecViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_header, parent, false);
        } else if (viewType == FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent, false);
        }
        // The view type is stored on the view so the RecViewholder constructor can decide which
        // widgets to look up, so it has to be set before the holder is built.
        v.setTag(viewType);
        RecViewholder vh = new RecViewholder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecViewholder viewholder, int position) {
        // Header row: only tvMsgNum is bound for this type, so the method returns before any
        // chapter widgets are touched.
        if (position == 0) {
            if (msgNum <= 0) {
                viewholder.tvMsgNum.setVisibility(View.GONE);
            } else {
                viewholder.tvMsgNum.setVisibility(View.VISIBLE);
                viewholder.tvMsgNum.setText(msgNum + "");
            }

            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onNoteMsgListener!=null)
                        onNoteMsgListener.onMsg();

                }
            });
            return;
        }
        // footer
        if (position == (listChapters.size() + 1)) {
            // The footer starts full width and one eighth of BaseApplication.width tall, then
            // collapses to a hidden 1-pixel row when no user is signed in or fewer than 11
            // chapters are listed.
            viewholder.rlFooter.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseApplication.width / 8);
            viewholder.rlFooter.setLayoutParams(layoutParam);

            if (UserContants.userBean == null) {
                viewholder.rlFooter.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParamT = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewholder.rlFooter.setLayoutParams(layoutParamT);
                return;

            }
            if (listChapters.size() < 11) {
                viewholder.rlFooter.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParamT = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewholder.rlFooter.setLayoutParams(layoutParamT);
                return;
            }
            // While loading, tvLoading is shown and the progress bar hidden; otherwise the
            // progress bar is shown and the text hidden.
            if (loading) {
                viewholder.tvLoading.setVisibility(View.VISIBLE);
                viewholder.pbLoading.setVisibility(View.GONE);

            } else {
                viewholder.tvLoading.setVisibility(View.GONE);
                viewholder.pbLoading.setVisibility(View.VISIBLE);

            }
            return;
        }
        // Reset first because holders are recycled; the divider is then shown only on the last
        // chapter row, at position size().
        viewholder.viewLine.setVisibility(View.INVISIBLE);

        if (position == listChapters.size())
            viewholder.viewLine.setVisibility(View.VISIBLE);
        // Chapter rows map to listChapters index position - 1; a null entry leaves the row's
        // widgets as they were but still wires the click handlers below.
        if (listChapters.get(position - 1) != null) {

            ChapterBean chapterBean = listChapters.get(position - 1);
            if (!StringUtils.isEmpty(chapterBean.getTitle())) {
                viewholder.tvTitle.setText(chapterBean.getTitle());
            } else {
                viewholder.tvTitle.setText("");
            }
            // An empty time string leaves tvTime untouched instead of clearing it.
            if (order.equals(OrderType.CREATETIME)) {
                if (!StringUtils.isEmpty(chapterBean.getCreateTime())) {
                    viewholder.tvTime.setText(chapterBean.getCreateTime());

                }
            } else {
                if (!StringUtils.isEmpty(chapterBean.getUpdateTime())) {
                    viewholder.tvTime.setText(chapterBean.getUpdateTime());

                }
            }
            // Covers load through Glide with radius-10 rounded corners, scaled to 150 by 150
            // pixels, with the default chapter icon as placeholder and on error.
            if (!StringUtils.isEmpty(chapterBean.getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners(10);
                RequestOptions options = new RequestOptions();
                options = RequestOptions.bitmapTransform(roundedCorners).override(150, 150).error(R.mipmap.ico_default_chapter).placeholder(R.mipmap.ico_default_chapter);
                Glide.with(context).load(chapterBean.getImgUrl()).apply(options).into(viewholder.ivCover);
            } else {
                // Clearing cancels any Glide request still bound to this recycled view, so an
                // earlier load cannot replace the default icon afterwards.
                Glide.with(context).clear(viewholder.ivCover);
                viewholder.ivCover.setImageResource(R.mipmap.ico_default_chapter);
            }
            if (!chapterBean.isSync()) {
                viewholder.tvSync.setVisibility(View.VISIBLE);
            } else {
                viewholder.tvSync.setVisibility(View.GONE);

            }
            // In edit mode the select mark stays visible only when a user is signed in and getId()
            // does not differ from the chapter's getUserId() under !=; its icon shows selected for
            // the row whose index equals selectPos.
            if (edit) {
                viewholder.ivSelect.setVisibility(View.VISIBLE);
                if (UserContants.userBean == null || UserContants.userBean.getId() != chapterBean.getUserId()) {
                    viewholder.ivSelect.setVisibility(View.GONE);

                }
                if (selectPos == (position - 1)) {
                    viewholder.ivSelect.setImageResource(R.mipmap.ico_file_selected);
                } else {
                    viewholder.ivSelect.setImageResource(R.mipmap.ico_file_unselected);
                }
            } else {
                viewholder.ivSelect.setVisibility(View.GONE);

            }
        }
        // The tag carries the list index, not the adapter position, so listeners receive 0 for the
        // first chapter at position 1.
        viewholder.rlNote.setTag(position - 1);
        viewholder.rlNote.setOnClickListener(this);
        viewholder.rlNote.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer; an empty list still yields a count of 2.
        return listChapters.size() + 2;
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
        TextView tvMsgNum;


        /**
         * Only the widgets of the tagged layout are looked up and the other fields stay null, so
         * onBindViewHolder must follow the same position rules as getItemViewType.
         */
        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            if ((int) itemView.getTag() == FOOTER) {
                tvLoading = itemView.findViewById(R.id.tvLoading);
                pbLoading = itemView.findViewById(R.id.pbLoading);
                rlFooter = itemView.findViewById(R.id.rlFooter);
            } else if ((int) itemView.getTag() == HEADER) {
                tvMsgNum = itemView.findViewById(R.id.tvMsgNum);
            } else {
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
    }


    /**
     * Forwards taps on a chapter row with the list index stored in its tag; does nothing when no
     * listener was given.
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
     * Returns true in every case, so the long press is consumed and no ordinary click follows it.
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
