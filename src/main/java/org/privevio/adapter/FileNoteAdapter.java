/*
 * Shows ChapterBean notes in a RecyclerView, followed by one extra footer row that serves as a
 * load-more indicator. Position listChapters.size() is always the footer: getItemCount adds one,
 * getItemViewType returns FOOTER for it, and onCreateViewHolder tags the inflated view with that
 * type so RecViewholder knows which ids to look up. Note rows show a title, a time chosen by the
 * order set through setOrder, a cover loaded with Glide and an unsynced badge. In edit mode they
 * also show a selection marker, limited to notes owned by the logged-in user. Clicks and long
 * clicks on rlNote report the row position to the OnRecyclerViewItemClickListener.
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
import org.privevio.utils.OrderType;

/**
 * 文件笔记适配器
 */
public class FileNoteAdapter extends RecyclerView.Adapter<FileNoteAdapter.RecViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private List<ChapterBean> listChapters;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Compared with OrderType.CREATETIME on each bind; any other value shows the update time.
     * setOrder does not refresh, so the caller must notify.
     */
    private String order = OrderType.UPDATETIME;
    private boolean edit=false;
    /**
     * Read when the footer binds; setLoading does not redraw, so the caller must refresh the
     * footer row.
     */
    private boolean loading=false;
    /**
     * -1 means no note is selected.
     */
    private int selectPos=-1;
    /**
     * View type values; they must match the tag the RecViewholder constructor compares against.
     */
    private static final int NONE = 0;
    private static final int FOOTER = 2;

    public FileNoteAdapter(List<ChapterBean> listChapters, Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listChapters = listChapters;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }


    public boolean isLoading() {
        return loading;
    }

    /**
     * 设置编辑状态
     * @param edit
     * @param selectPos
     * @param notifyMode 0 刷新全部，其他不刷新
     */
    public void setEdit(boolean edit,int selectPos,int notifyMode) {
        this.edit = edit;
        this.selectPos=selectPos;
        // Any other mode leaves refreshing to the caller, for example a notify for only the rows
        // whose marker changed.
        if (notifyMode==0){
            notifyDataSetChanged();
        }

    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    //排序方式，默认按更新时间
    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 notes, positions 0 to 4 are NONE and position 5 is FOOTER; an empty list has only
        // the footer, at position 0.
        if (position == listChapters.size()) {
            return FOOTER;
        }
        return NONE;
    }

    @Override
    public RecViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        if (i == FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_item, viewGroup, false);
        }
        // The view type is stored as the tag so the RecViewholder constructor can pick footer or
        // note ids before any binding.
        view.setTag(i);
        RecViewholder recViewholder = new RecViewholder(view);
        return recViewholder;
    }

    @Override
    public void onBindViewHolder(RecViewholder viewholder, int pos) {
        if (pos == listChapters.size()) {
            //底部可见
            viewholder.rlFooter.setVisibility(View.VISIBLE);
            //设置尾部高度
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    BaseApplication.width/8);
            // The footer is one eighth of BaseApplication.width tall; a width of 1080 gives 135.
            viewholder.rlFooter.setLayoutParams(layoutParams);
            // The indicator appears only for a logged-in user with at least 11 notes; otherwise
            // the footer collapses.
            if (UserContants.userBean != null && listChapters.size() >=11) {
                // loading true shows the text and hides the progress bar; false does the reverse.
                if (loading) {
                    viewholder.tvLoading.setVisibility(View.VISIBLE);
                    viewholder.pbLoading.setVisibility(View.GONE);
                } else {
                    viewholder.tvLoading.setVisibility(View.GONE);
                    viewholder.pbLoading.setVisibility(View.VISIBLE);
                }
            }else{//未登录或条数不足时隐藏底部
                viewholder.rlFooter.setVisibility(View.GONE);
                //设置footer高度为1
                RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
                viewholder.rlFooter.setLayoutParams(layoutParams1);
            }
            // This early return keeps footer rows away from the rlNote code below; a footer holder
            // never looked up rlNote, so that field is null.
            return;
        } else {
            // The separator shows only under the last note and is hidden on every other row,
            // including recycled ones.
            viewholder.viewLine.setVisibility(View.INVISIBLE);
            if (pos==listChapters.size()-1){
                viewholder.viewLine.setVisibility(View.VISIBLE);
            }

            if (listChapters.get(pos) != null) {
                ChapterBean chapterBean = listChapters.get(pos);
                if (!StringUtils.isEmpty(chapterBean.getTitle())) {
                    viewholder.tvTitle.setText(chapterBean.getTitle());
                } else {
                    // An empty title is cleared so a recycled row does not keep the previous
                    // note's title.
                    viewholder.tvTitle.setText("");
                }
                // The time text is written only when it is non-empty.
                if (order.equals(OrderType.CREATETIME)) {
                    if (!StringUtils.isEmpty(chapterBean.getCreateTime())) {
                        viewholder.tvTime.setText(chapterBean.getCreateTime());
                    }
                } else {
                    if (!StringUtils.isEmpty(chapterBean.getUpdateTime())) {
                        viewholder.tvTime.setText(chapterBean.getUpdateTime());
                    }
                }
                if (!StringUtils.isEmpty(chapterBean.getImgUrl())) {
                    RoundedCorners roundedCorners= new RoundedCorners(10);
                    RequestOptions options=new RequestOptions();
                    // Corner radius 10, image decoded at 150 by 150, with the default cover shown
                    // while loading and on error.
                    options= RequestOptions.bitmapTransform(roundedCorners).override(150,150).error(R.mipmap.ico_default_chapter).placeholder(R.mipmap.ico_default_chapter);
                    Glide.with(context).load(chapterBean.getImgUrl()).apply(options).into(viewholder.ivCover);
                } else {
                    // Clearing cancels any pending Glide load into this recycled ImageView, so it
                    // cannot replace the default cover later.
                    Glide.with(context).clear(viewholder.ivCover);
                    viewholder.ivCover.setImageResource(R.mipmap.ico_default_chapter);
                }
                if (!chapterBean.isSync()){
                    viewholder.tvSync.setVisibility(View.VISIBLE);
                }else{
                    viewholder.tvSync.setVisibility(View.GONE);
                }
                if (edit){
                    viewholder.ivSelect.setVisibility(View.VISIBLE);
                    //编辑状态下其他用户不出现选择按钮
                    if (UserContants.userBean==null||UserContants.userBean.getId()!=chapterBean.getUserId()){
                        viewholder.ivSelect.setVisibility(View.GONE);
                    }
                    if (selectPos==pos){
                        viewholder.ivSelect.setImageResource(R.mipmap.ico_file_selected);
                    }else{
                        viewholder.ivSelect.setImageResource(R.mipmap.ico_file_unselected);
                    }
                }else{
                    viewholder.ivSelect.setVisibility(View.GONE);
                }
            }
        }
        // Only note rows reach this point; the tag is the position that onClick and onLongClick
        // read back.
        viewholder.rlNote.setTag(pos);
        viewholder.rlNote.setOnClickListener(this);
        viewholder.rlNote.setOnLongClickListener(this);
    }


    @Override
    public int getItemCount() {
        // The extra 1 is the footer, which exists even when the list is empty.
        return listChapters.size() + 1;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rlNote:
                onItemClickListener.OnItemClick(view, (Integer) view.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemClickListener == null) {
            // The long press is consumed even without a listener.
            return true;
        }
        switch (view.getId()) {
            case R.id.rlNote:
                onItemClickListener.OnItemLongClick(view, (Integer) view.getTag());
                break;
            default:
                break;
        }
        return true;
    }

    public class RecViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private RelativeLayout rlNote;
        private View viewLine;
        ImageView ivCover;
        ImageView ivSelect;
        TextView tvSync;
        private TextView tvTitle;
        private TextView tvTime;
        TextView tvLoading;
        ProgressBar pbLoading;
        RelativeLayout rlFooter;
        TextView  tvBorder;

        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The tag was set in onCreateViewHolder. Footer holders leave the note fields null and
            // note holders leave the footer fields null, so binding must check the position before
            // touching them.
            if ((Integer) itemView.getTag() == FOOTER) {
                //底部加载提示
                tvLoading = itemView.findViewById(R.id.tvLoading);
                //进度条
                pbLoading = itemView.findViewById(R.id.pbLoading);
                rlFooter = itemView.findViewById(R.id.rlFooter);
            }else {
                rlNote=itemView.findViewById(R.id.rlNote);
                viewLine=itemView.findViewById(R.id.viewLine);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                ivCover=itemView.findViewById(R.id.ivCover);
                ivSelect=itemView.findViewById(R.id.ivSelect);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvBorder=itemView.findViewById(R.id.tvBorder);
                tvSync=itemView.findViewById(R.id.tvSync);
            }
        }
    }
}
